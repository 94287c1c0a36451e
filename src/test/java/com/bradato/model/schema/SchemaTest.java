/*
 * Checks how a schema resolves field names and how one schema field describes and creates document
 * fields. Lookups cover exact names, case-insensitive names, dynamic patterns such as *_s where
 * the longest matching suffix wins, and reserved names starting with a dot; caching dynamic
 * lookups and removing fields must keep these results consistent. Property reads fall back from a
 * field to the schema. Field definitions are checked for tokenizing, multi-value mode and name
 * syntax, and each tested type maps to a document field class.
 */
package com.bradato.model.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradato.model.document.DateField;
import com.bradato.model.document.Field;
import com.bradato.model.document.ObjectField;
import com.bradato.model.document.StringField;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/** Schema field lookup and schema field definitions. */
public class SchemaTest {

    @Test
    public void javaSerializedSchemaKeepsItsFields() throws Exception {
        Schema schema = new Schema("test");
        schema.addField("title");
        schema.addField(new SchemaField("*_s"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(schema);
        // Java serialization round trip: both the case-insensitive lookup and the pattern lookup
        // still work on the deserialized copy.
        Schema back = (Schema) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("title", back.getFieldIgnoreCase("TITLE").getName());
        assertEquals("*_s", back.getField("name_s").getName());
    }

    @Test
    public void resolvesExplicitReservedAndLongestSuffixDynamicFields() throws Exception {
        Schema schema = new Schema("test");
        SchemaField title = schema.addField("title");
        SchemaField strings = schema.addField(new SchemaField("*_s"));
        SchemaField longs = schema.addField(new SchemaField("*_ls", SchemaField.Type.LONG));
        schema.addField(new SchemaField("*s", SchemaField.Type.INTEGER));
        assertSame(title, schema.getField("title"));
        assertSame(title, schema.getFieldIgnoreCase("TITLE"));
        // The clone is discarded; the original's case-insensitive lookup must still return the
        // same field afterwards.
        schema.clone();
        assertSame(title, schema.getFieldIgnoreCase("Title"));
        assertSame(strings, schema.getField("name_s"));
        // count_ls matches both *_ls and *s, and the longer suffix *_ls wins; name_s likewise
        // picks *_s over *s, and items matches only *s.
        assertSame(longs, schema.getField("count_ls"));
        assertEquals("*s", schema.getField("items").getName());
        // A name with a space matches no pattern even though it ends in _s.
        assertNull(schema.getField("bad name_s"));
        assertEquals(".id", schema.getField(".id").getName());
        assertEquals(".fields", schema.getField(".fields").getName());
        // Only the listed reserved dot names resolve.
        assertNull(schema.getField(".other"));
        assertEquals(2, schema.getFields("title, a_s,b_s,nope", ',').size());

        assertTrue(Schema.isDefaultSearchField("\uff0a"));
        assertFalse(Schema.isDefaultSearchField("**"));
        // Before a default search field is set, * resolves to content; once body is set, a null
        // name resolves to it.
        assertEquals("content", schema.resolveFieldName("*"));
        schema.setDefaultSearchField("body");
        assertEquals("body", schema.resolveFieldName(null));

        schema.setProperty("facet.maxTerms", "50");
        // The field reads the schema-level value 50 until it gets its own value 7, which then
        // wins.
        assertEquals(50, schema.getProperty("facet.maxTerms", 1));
        assertEquals(50, title.getProperty(SchemaFieldProperties.FACET_MAX_TERMS, 0));
        title.addProperty(SchemaFieldProperties.FACET_MAX_TERMS, "7");
        assertEquals(7, title.getProperty(SchemaFieldProperties.FACET_MAX_TERMS, 0));

        schema.setCacheDynamicFieldLookups(true);
        // With caching on, repeated dynamic lookups return the same pattern field.
        assertSame(strings, schema.getField("x_s"));
        assertSame(strings, schema.getField("x_s"));
        assertFalse(schema.containsRealTimeFields());
        schema.addField("live").setFacetRealTime(true);
        // Adding one field with real-time faceting makes the schema report real-time fields.
        assertTrue(schema.containsRealTimeFields());
        schema.removeField("title");
        assertNull(schema.getField("title"));
        // Removing a name that only matches a pattern leaves the *_s pattern working for other
        // names.
        schema.removeField("color_s");
        assertSame(strings, schema.getField("size_s"));
        try {
            schema.addField(new SchemaField(".hidden", SchemaField.Type.STRING, true));
            fail();
        } catch (IllegalArgumentException expected) {
            // reserved name
        }
    }

    @Test
    public void describesAFieldAndCreatesItsDocumentField() {
        SchemaField body = new SchemaField("body", SchemaField.Type.TEXT);
        body.setDisplayName("Body");
        assertFalse(body.isFacet());
        assertTrue(body.isTokenized());
        body.setTokenizeMode(SchemaField.TokenizeMode.NO);
        body.setMultiValueMode(SchemaField.MultiValueMode.NO);
        body.addIncludeField("a", "b");
        // Tokenize mode NO turns off tokenizing for a TEXT field, and multi-value mode NO makes it
        // single valued.
        assertFalse(body.isTokenized());
        assertTrue(body.isSingleValue());
        assertEquals(2, body.getIncludedFieldCount());
        // A TEXT field creates a StringField and hands its display name to it.
        Field<?> created = body.createField("body");
        assertTrue(created instanceof StringField);
        assertEquals("Body", created.getDisplayName());
        assertTrue(new SchemaField("when", SchemaField.Type.DATE).createField("w") instanceof DateField);
        // MONEY fields also create a StringField.
        assertTrue(new SchemaField("price", SchemaField.Type.MONEY).createField("p") instanceof StringField);
        assertEquals(SchemaField.Type.INTEGER, SchemaField.Type.fromExternal("int"));
        // An empty external type name falls back to STRING.
        assertEquals(SchemaField.Type.STRING, SchemaField.Type.fromExternal(""));
        assertEquals(SchemaField.Type.DECIMAL, SchemaField.getSchemaFieldType(new java.math.BigDecimal("1")));
        // short has no schema type, so null comes back.
        assertNull(SchemaField.getSchemaFieldType((short) 1));
        assertTrue(SchemaField.isValidStaticField("_a.b-c"));
        // x_s, a plain name, is not a valid dynamic field name.
        assertFalse(SchemaField.isValidDynamicField("x_s"));
        try {
            new SchemaField("bad name");
            fail();
        } catch (IllegalArgumentException expected) {
            // space in the name
        }
    }

    @Test
    public void shapeFieldStartsEmptyWithTheSchemaDisplayName() {
        // SHAPE fields create an ObjectField with no values that still carries the display name.
        SchemaField area = new SchemaField("area", SchemaField.Type.SHAPE);
        area.setDisplayName("Area");
        Field<?> created = area.createField("area");
        assertTrue(created instanceof ObjectField);
        assertEquals(0, created.size());
        assertEquals("Area", created.getDisplayName());
    }
}
