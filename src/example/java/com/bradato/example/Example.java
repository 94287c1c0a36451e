/*
 * Runs once from main and prints each step in order. It builds a query request from CGI parameters
 * and shows its parsed parts. It then sends the request through a JAXB XML round trip. Last, it
 * builds a document with typed fields and an ACL and round-trips it through the same JAXB context
 * and marshaller. Both XML round trips print whether the copy read back matches.
 */
package com.bradato.example;

import com.bradato.messages.CgiRequest;
import com.bradato.messages.QueryRequest;
import com.bradato.model.document.BradatoDocument;
import com.bradato.model.security.BradatoAcl;
import com.bradato.model.security.BradatoAclEntry;
import com.bradato.model.security.BradatoPermission;
import com.bradato.model.security.BradatoPrincipal;
import com.bradato.model.security.SecurityUtils;
import com.bradato.util.parser.QueryParsers;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

/**
 * The library as a caller uses it: a query request from CGI-style parameters, its query parsed and printed back, the
 * request written as XML and read back, and a document with typed fields and an ACL.
 */
public final class Example {

    /**
     * The private constructor keeps the class from being instantiated, so only the static main is
     * used.
     */
    private Example() {
    }

    public static void main(final String[] args) throws Exception {
        CgiRequest cgi = new CgiRequest("example");
        // Gives the request an empty, insertion-ordered parameter map before the parameters are
        // set one by one.
        cgi.setCgiParameters(new LinkedHashMap<String, String[]>());
        cgi.setCgiParameter("q", "AND(title:\"search engine\", OR(\"java\", \"jvm\"), boost=150)");
        cgi.setCgiParameter("q.type", "advanced");
        cgi.setCgiParameter("filter", "category:\"books\"");
        cgi.setCgiParameter("facet", "category");
        cgi.setCgiParameter("sort", "price:descending");
        cgi.setCgiParameter("fields", "title,price");
        QueryRequest request = QueryRequest.create(cgi);
        System.out.println("query text:   " + request.getQueryString() + " (" + request.getQueryLanguage() + ")");
        // Parses the raw query text apart from the request and prints the result's text form,
        // which can be set against the original text above.
        System.out.println("parsed query: " + new QueryParsers().parse(request.getQueryString()));
        System.out.println("filters:      " + request.getFilters());
        System.out.println("facets:       " + request.getFacets());
        System.out.println("sort:         " + request.getSortSpecification());
        System.out.println("fields:       " + Arrays.toString(request.getFields()));

        JAXBContext context = JAXBContext.newInstance(QueryRequest.class, BradatoDocument.class);
        Marshaller marshaller = context.createMarshaller();
        StringWriter xml = new StringWriter();
        marshaller.marshal(request, xml);
        System.out.println("request XML:  " + xml.toString().length() + " characters");
        // unmarshal returns Object, so the result is cast back to the request type.
        QueryRequest back = (QueryRequest) context.createUnmarshaller().unmarshal(new StringReader(xml.toString()));
        System.out.println("read back:    " + back.toCgiString());
        // Compares the two requests by their CGI text, not by equals.
        System.out.println("same request: " + request.toCgiString().equals(back.toCgiString()));

        BradatoDocument document = new BradatoDocument("doc-1");
        document.setField("title", "Search engines");
        // Autoboxing stores an Integer here and a Double on the next line, so the document holds
        // fields of several value types.
        document.setField("pages", 320);
        document.setField("price", 12.5d);
        document.setField("published", new Date(0));
        BradatoAcl acl = new BradatoAcl("doc-1-acl");
        acl.addEntry(new BradatoAclEntry(new BradatoPrincipal("corp", "u1", "alice", BradatoPrincipal.PrincipalType.USER),
            Collections.singletonList(BradatoPermission.READ), false));
        SecurityUtils.attachAcl(document, acl);
        System.out.println("document:     " + document);
        StringWriter documentXml = new StringWriter();
        marshaller.marshal(document, documentXml);
        // The unmarshalled object is left as Object and passed to equals, so a result of another
        // class simply compares false.
        Object documentBack = context.createUnmarshaller().unmarshal(new StringReader(documentXml.toString()));
        System.out.println("same document after XML: " + document.equals(documentBack));
    }
}
