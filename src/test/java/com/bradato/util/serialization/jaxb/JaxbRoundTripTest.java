/*
 * Marshals library objects to XML and unmarshals them back through one JAXBContext, then compares
 * the copy with the original. The context is built once before any test by walking the class
 * directory that holds QueryRequest and registering each top-level class annotated with
 * XmlRootElement. roundTrip can therefore handle any of those classes without naming it. The tests
 * cover a query request, phrase parameters in a parsed query, a query response, a document with an
 * ACL, and a schema.
 */
package com.bradato.util.serialization.jaxb;

import static org.junit.Assert.assertEquals;

import com.bradato.messages.QueryRequest;
import com.bradato.messages.QueryResponse;
import com.bradato.model.Point;
import com.bradato.model.document.BradatoDocument;
import com.bradato.model.document.ResponseDocument;
import com.bradato.model.document.ResponseDocumentList;
import com.bradato.model.request.FacetResponse;
import com.bradato.model.request.StringBucket;
import com.bradato.model.request.geometry.Ellipse;
import com.bradato.model.request.geometry.ShapeFilter;
import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;
import com.bradato.model.security.BradatoAcl;
import com.bradato.model.security.BradatoAclEntry;
import com.bradato.model.security.BradatoPermission;
import com.bradato.model.security.BradatoPrincipal;
import com.bradato.model.security.SecurityUtils;
import com.bradato.util.parser.QueryParsers;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.annotation.XmlRootElement;

import org.junit.BeforeClass;
import org.junit.Test;

/** The library's root classes marshal to XML and read back equal. */
public class JaxbRoundTripTest {

  /**
   * It is shared by all tests and set once in createContext, while a new marshaller and
   * unmarshaller are created for each call.
   */
  private static JAXBContext context;

  @BeforeClass
  public static void createContext() throws Exception {
    // The code-source location of QueryRequest is converted to a path and walked as a directory
    // tree.
    final Path classes = Paths.get(QueryRequest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    final List<Class<?>> roots = new ArrayList<Class<?>>();
    try (Stream<Path> files = Files.walk(classes)) {
      for (Path file : (Iterable<Path>) files::iterator) {
        // A relative path such as a/b/C.class becomes a.b.C.class.
        String name = classes.relativize(file).toString().replace(File.separatorChar, '.');
        // Names containing $ are nested or anonymous classes and are skipped, so only top-level
        // classes are checked.
        if (name.endsWith(".class") && !name.contains("$")) {
          // Drops the six characters of .class, turning a.b.C.class into a.b.C; Class.forName also
          // initializes the class.
          Class<?> type = Class.forName(name.substring(0, name.length() - 6));
          if (type.isAnnotationPresent(XmlRootElement.class)) {
            roots.add(type);
          }
        }
      }
    }
    // Only the annotated roots are passed, and JAXB also brings in the classes they statically
    // reference.
    context = JAXBContext.newInstance(roots.toArray(new Class<?>[0]));
  }

  @SuppressWarnings("unchecked")
  private static <T> T roundTrip(T value) throws Exception {
    StringWriter xml = new StringWriter();
    context.createMarshaller().marshal(value, xml);
    return (T) context.createUnmarshaller().unmarshal(new StringReader(xml.toString()));
  }

  /**
   * Uses the same marshalling as roundTrip but returns the XML text, so two objects' output can be
   * compared.
   */
  private static String xml(Object value) throws Exception {
    StringWriter xml = new StringWriter();
    context.createMarshaller().marshal(value, xml);
    return xml.toString();
  }

  @Test
  public void queryRequestReadsBackTheSameRequest() throws Exception {
    // Uses query text in the advanced language, filters given both as text and as a shape object,
    // two facets, a sort property and fields.
    QueryRequest request = new QueryRequest("AND(title:\"search\", OR(\"java\", \"jvm\"))", "advanced");
    request.addFilter("category:\"books\"");
    request.addFilter(new ShapeFilter("location", new Ellipse(1, 2, 3, 1, 0.5)));
    request.setFacets("category", "price(type=long)");
    request.setProperty("sort", "price:descending");
    request.setFields("title", "price");
    QueryRequest back = roundTrip(request);
    assertEquals(request.getQuery(), back.getQuery());
    assertEquals("advanced", back.getQueryLanguage());
    assertEquals(request.getFilters(), back.getFilters());
    assertEquals(request.getFacets(), back.getFacets());
    // Comparing the CGI strings and the marshalled XML of both requests covers properties that the
    // getters above do not check.
    assertEquals(request.toCgiString(), back.toCgiString());
    assertEquals(xml(request), xml(back));
  }

  @Test
  public void phraseParametersReadBack() throws Exception {
    QueryRequest request = new QueryRequest();
    // The query is parsed from text with a weight on an inner term and a slop on NEAR, and
    // comparing printed forms checks that those parameters survive XML.
    request.setQuery(new QueryParsers().parse("t:PHRASE(NEAR(\"a\", TERM(\"b\", weight=2), slop=1))"));
    assertEquals(request.getQuery().toString(), roundTrip(request).getQuery().toString());
  }

  @Test
  public void queryResponseReadsBackDocumentsAndFacets() throws Exception {
    QueryResponse response = new QueryResponse(new QueryRequest("java"));
    ResponseDocumentList documents = new ResponseDocumentList();
    ResponseDocument document = new ResponseDocument("d1");
    document.setField("title", "Java");
    documents.add(document);
    // numberFound is set apart from the list contents and is checked again after reading back.
    documents.setNumberFound(1);
    response.setDocuments(documents);
    FacetResponse facet = new FacetResponse("category", "Category");
    facet.add(new StringBucket("category", "books", 3));
    response.setFacets(new FacetResponse[] {facet});
    QueryResponse back = roundTrip(response);
    assertEquals(response, back);
    assertEquals(1, back.getDocuments().getNumberFound());
    assertEquals(response.getFacets(), back.getFacets());
  }

  @Test
  public void documentWithTypedFieldsAndAclReadsBackEqual() throws Exception {
    BradatoDocument document = new BradatoDocument("doc-1");
    document.setField("title", "Search engines");
    // Holds int, long, double, boolean, Date and Point values, so the document's equals covers
    // each kind after reading back.
    document.setField("pages", 320);
    document.setField("size", 5L);
    document.setField("price", 12.5d);
    document.setField("available", true);
    // 86400000 ms is exactly one day after the epoch.
    document.setField("published", new Date(86400000L));
    document.setField("location", new Point(1.5, -2));
    BradatoAcl acl = new BradatoAcl("doc-1-acl");
    acl.addEntry(new BradatoAclEntry(new BradatoPrincipal("corp", "u1", "alice", BradatoPrincipal.PrincipalType.USER),
        Collections.singletonList(BradatoPermission.READ), false));
    // attachAcl links the ACL to the document before it is marshalled.
    SecurityUtils.attachAcl(document, acl);
    document.setLocale(Locale.FRENCH);
    // The locale and read-only flag are also part of the round trip.
    document.setReadOnly(true);
    assertEquals(document, roundTrip(document));
  }

  @Test
  public void schemaReadsBackEqual() throws Exception {
    Schema schema = new Schema("products");
    SchemaField title = new SchemaField("title", SchemaField.Type.STRING);
    // Only the title field is marked as a facet, so a flag that differs between fields must
    // survive.
    title.setFacet(true);
    schema.addField(title);
    schema.addField(new SchemaField("pages", SchemaField.Type.INTEGER));
    assertEquals(schema, roundTrip(schema));
  }
}
