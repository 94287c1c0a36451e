/*
 * Exercises documents built from named, typed fields. The first value given to a field picks its
 * field class, and later values must either match that class or be text that the field can parse
 * into it. The tests then cover document-level rules such as the zone, renaming and read-only
 * mode, then merging one document into another and replacing one with another. The last test reads
 * the score and id of search-result documents and of their lists. Each test builds its own
 * documents, so no state is shared between tests.
 */
package com.bradato.model.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradato.model.Point;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

/** Typed document fields, merging documents, and search-result documents and lists. */
public class BradatoDocumentTest {

    @Test
    public void choosesTheFieldTypeFromTheValueAndReadsItBack() throws Exception {
        BradatoDocument doc = new BradatoDocument("d1");
        doc.setField("title", "Hello");
        // The varargs ints make an IntegerField, and the addToField below appends 3, so the values
        // become [1, 2, 3], as checked further down.
        doc.setField("nums", 1, 2);
        // A List of Long values yields a LongField, so the element type decides the field class,
        // not the collection that holds the elements.
        doc.setField("big", Arrays.asList(10L, 20L));
        doc.setField("when", new Date(0));
        doc.setField("at", new Point(1, 2));
        // A value of no recognised type falls back to ObjectField instead of being rejected.
        doc.setField("obj", new StringBuilder("x"));
        doc.addToField("nums", 3);
        doc.addToField("tags", "a", "b");
        assertTrue(doc.getField("title") instanceof StringField);
        assertTrue(doc.getField("nums") instanceof IntegerField);
        assertTrue(doc.getField("big") instanceof LongField);
        assertTrue(doc.getField("when") instanceof DateField);
        assertTrue(doc.getField("at") instanceof PointField);
        assertTrue(doc.getField("obj") instanceof ObjectField);
        // createField chooses the field from a Class; Timestamp is a subclass of Date, so it maps
        // to DateField.
        assertTrue(BradatoDocument.createField("ts", java.sql.Timestamp.class) instanceof DateField);
        assertEquals(Arrays.asList(1, 2, 3), doc.getFieldValues("nums"));
        // getStringValue joins the values with the given separator: 1, 2 and 3 joined with ", "
        // give "1, 2, 3".
        assertEquals("1, 2, 3", doc.getField("nums").getStringValue(", "));
        assertEquals(1, doc.getFirstValue("nums"));
        // A field that does not exist gives null here rather than an exception.
        assertNull(doc.getFirstValue("missing"));

        // Text is parsed into the field's own type: "4" is stored as Integer 4 and "30" as Long
        // 30L, as the getLastValue checks below show.
        doc.getField("nums").addValue("4");
        doc.getField("big").addValue("30");
        assertEquals(4, doc.getField("nums").getLastValue());
        assertEquals(30L, doc.getField("big").getLastValue());
        StringField bytes = new StringField("s");
        // The bytes are decoded with the named charset before they are stored, so the accented
        // character comes back intact.
        bytes.addValue("h\u00e9".getBytes("UTF-8"), "UTF-8");
        assertEquals("h\u00e9", bytes.getFirstValue());
        DateField dates = new DateField("d");
        // The keyword NOW resolves to the current time; the assertion allows up to one minute of
        // slack for a slow run.
        dates.addValue("NOW");
        assertTrue(System.currentTimeMillis() - dates.getFirstValue().getTime() < 60000);

        doc.setZone("z1");
        assertEquals("z1", doc.getZone());
        // renameField returns true and moves the values to the new name, so the old name no longer
        // exists afterwards.
        assertTrue(doc.renameField("title", "heading"));
        assertEquals("Hello", doc.getFirstValueAsString("heading"));
        assertFalse(doc.containsField("title"));
        // Passing a Class instead of values creates an empty field: containsField is true, but
        // containsFieldValue is false.
        doc.setField("empty", String.class);
        assertTrue(doc.containsField("empty"));
        assertFalse(doc.containsFieldValue("empty"));
    }

    @Test
    public void rejectsWrongTypesZoneCountsAndWritesToReadOnlyDocuments() {
        BradatoDocument doc = new BradatoDocument("d1");
        doc.setField("n", 1);
        // The IntegerField refuses a Long (wrong type) and refuses "x" (not a number); both fail
        // with IllegalArgumentException.
        for (Object bad : new Object[] {5L, "x"}) {
            try {
                doc.getField("n").addValue(bad);
                fail("accepted " + bad);
            } catch (IllegalArgumentException expected) {
                // wrong type or not a number
            }
        }
        try {
            new DateField("d").addValue("not a date");
            fail();
        } catch (IllegalArgumentException expected) {
            // not a date
        }
        // Writing two values straight into ".zone" makes getZone fail with IllegalStateException,
        // because a document may hold only one zone.
        doc.addToField(".zone", "z1", "z2");
        try {
            doc.getZone();
            fail();
        } catch (IllegalStateException expected) {
            // two zones
        }
        try {
            // Renaming a field that does not exist throws rather than returning false.
            doc.renameField("missing", "x");
            fail();
        } catch (IllegalArgumentException expected) {
            // nothing to rename
        }
        // Once the document is read-only, any setField fails with IllegalStateException.
        doc.setReadOnly(true);
        try {
            doc.setField("x", "y");
            fail();
        } catch (IllegalStateException expected) {
            // read-only
        }
    }

    @Test
    public void mergesAndReplacesContent() {
        BradatoDocument target = new BradatoDocument("t");
        target.setField("tags", "a");
        target.setLocale(Locale.FRENCH);
        target.setCorrelationId("c1");
        // The source uses DELETE mode and a different locale, so the replace checks below can tell
        // which metadata is copied from it.
        BradatoDocument source = new BradatoDocument("s", DocumentMode.DELETE);
        source.setField("tags", "b");
        source.setField("count", 9L);
        source.setLocale(Locale.GERMAN);

        // The merge runs on a clone, so the assertion below can confirm that target keeps only its
        // own "a".
        BradatoDocument merged = target.clone();
        // addAll appends the source values to fields that already exist. It creates any field the
        // target lacks with the source's type, so "count" arrives as a LongField.
        merged.addAll(source);
        assertEquals(Arrays.asList("a", "b"), merged.getFieldValues("tags"));
        assertTrue(merged.getField("count") instanceof LongField);
        assertEquals(Arrays.asList("a"), target.getFieldValues("tags"));
        merged.addAll("tags", new ArrayList<Object>(Arrays.asList("c")));
        assertEquals(Arrays.asList("a", "b", "c"), merged.getFieldValues("tags"));
        BradatoDocument numbers = new BradatoDocument("n");
        numbers.setField("tags", 1);
        // Merging the Integer values of "tags" into the String field is refused with
        // IllegalArgumentException.
        try {
            merged.addAll(numbers);
            fail();
        } catch (IllegalArgumentException expected) {
            // Integer values into a String field
        }

        BradatoDocument replaced = target.clone();
        // replaceWith takes the id, mode and fields from the source, but the target keeps its own
        // locale and correlation id, as the next assertions show.
        replaced.replaceWith(source);
        assertEquals("s", replaced.getId());
        assertEquals(DocumentMode.DELETE, replaced.getMode());
        assertEquals(Locale.FRENCH, replaced.getLocale());
        assertEquals("c1", replaced.getCorrelationId());
        assertTrue(replaced.hasSameId(source));
        assertEquals(Arrays.asList("b"), replaced.getFieldValues("tags"));
        // detachAllFields hands back both fields ("tags" and "count") and leaves the document with
        // no fields.
        assertEquals(2, replaced.detachAllFields().length);
        assertEquals(0, replaced.getSize());
        // copy produces a field under the new name and leaves the original field unchanged.
        assertEquals("tags2", target.getField("tags").copy("tags2").getName());
    }

    @Test
    public void readsResultDocumentsAndLists() {
        ResponseDocument byField = new ResponseDocument();
        // A ResponseDocument can get its id from the ".id" field, as here, or from the
        // constructor, as for byId.
        byField.setField(".id", "r1");
        byField.setField(".score", 0.7566f);
        ResponseDocument byId = new ResponseDocument("r2");
        byId.setField(".score", 42);
        assertEquals("r1", byField.getId());
        // getScore returns an int: the float 0.7566 times 1000 is 756.6, which truncates to 756,
        // while the integer 42 stays 42.
        assertEquals(756, byField.getScore());
        assertEquals(42, byId.getScore());

        ResponseDocumentList list = new ResponseDocumentList();
        list.add(byField);
        list.add(byId);
        list.setMaxScore(0.9876f);
        // The list's maximum score is scaled the same way: 0.9876 becomes 987.
        assertEquals(987, list.getMaxScore());
        assertTrue(list.containsDocument("r1"));
        // getDocument looks a document up by id and returns the instance that was added, or null
        // for an unknown id.
        assertSame(byId, list.getDocument("r2"));
        assertNull(list.getDocument("r3"));
    }
}
