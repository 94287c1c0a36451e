/*
 * Drives StringParser through formatted strings, reading one value after another with typed
 * readers and checking punctuation with require, which throws on a mismatch, and expect, which
 * reports whether it matched. Spaces between values are skipped in these inputs. It also covers a
 * parser over part of a char array and the expect readers that return null or a default instead of
 * throwing.
 */
package com.bradato.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.bradato.model.Point;

import java.math.BigDecimal;

import org.junit.Test;

/** StringParser: reading a formatted string value by value, and the mismatches that throw. */
public class StringParserTest {

    @Test
    public void scansFormattedString() {
        StringParser parser = new StringParser("price:[long(5) TO long(10)]=3");
        assertEquals("price", parser.readFieldName());
        parser.require(':');
        // With two characters require accepts either; here [ is found.
        parser.require('[', '(');
        assertEquals("long", parser.readKeyword());
        parser.require('(');
        assertEquals(5L, parser.readLong());
        parser.require(')');
        assertEquals("TO", parser.readKeyword());
        assertEquals("long", parser.readKeyword());
        // expect consumes ( when it is next and reports true.
        assertTrue(parser.expect('('));
        assertEquals(10L, parser.readLong());
        parser.require(')');
        parser.require(']', ')');
        // A failed expect consumes nothing, so = is still next.
        assertFalse(parser.expect(','));
        parser.require('=');
        assertEquals(3, parser.readUnsigned());
        assertTrue(parser.eos());

        parser = new StringParser("'it\\'s' \"a b\" yes 1.5 , -2 0.10 -7 f* 2010-01-02 03:04:05Z)");
        assertEquals("it's", parser.readQuotedString());
        assertEquals("a b", parser.readQuotedField());
        assertTrue(parser.readBoolean());
        // A point is read from two numbers with a comma between them.
        assertEquals(new Point(1.5, -2), parser.readPoint());
        assertEquals(new BigDecimal("0.10"), parser.readDecimal());
        assertEquals(-7, parser.readInteger());
        // The extra argument lets * appear in the field name.
        assertEquals("f*", parser.readFieldName("*"));
        assertEquals(1262401445000L, parser.readDate(DateUtils.UTC).getTime());
        assertEquals(')', parser.peek());
        parser.eat();
        assertTrue(parser.eos());

        // The parser sees only 12 from the array, so after one integer it is at the end.
        parser = new StringParser("xx12,yy".toCharArray(), 2, 4);
        assertEquals(12, parser.readInteger());
        assertTrue(parser.eos());
    }

    @Test
    public void mismatchesThrowIllegalArgument() {
        assertThrows(IllegalArgumentException.class, () -> new StringParser("abc").require('x'));
        assertThrows(IllegalArgumentException.class, () -> new StringParser("").require('[', '('));
        assertThrows(IllegalArgumentException.class, () -> new StringParser("'open").readQuotedString());
        assertThrows(IllegalArgumentException.class, () -> new StringParser("maybe").readBoolean());
        assertThrows(IllegalArgumentException.class, () -> new StringParser("x").readInteger());
        assertThrows(IllegalArgumentException.class, () -> new StringParser("-").readDouble());
        assertThrows(IllegalArgumentException.class, () -> new StringParser(")").readFieldName());

        StringParser parser = new StringParser("abc");
        // On a mismatch these readers return null or the given default and leave the input unread.
        assertNull(parser.expectDouble());
        assertEquals(-1L, parser.expectLong(-1));
        assertEquals("abc", parser.remaining());
    }
}
