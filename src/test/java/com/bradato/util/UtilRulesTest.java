/*
 * Checks that helper quoting and date parsing round-trip. Each sample string is quoted by
 * ModelStringUtils or TokenReader and read back by StringParser or TokenReader. One UTC instant,
 * written with and without milliseconds, is parsed back with a non-UTC zone supplied.
 */
package com.bradato.util;

import static org.junit.Assert.assertEquals;

import com.bradato.util.parser.TokenReader;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

/** Helper rules: quoting read back, dates read back. */
public class UtilRulesTest {

    @Test
    public void quotedTextReadsBack() {
        // The samples cover a space, both quote kinds with a backslash, the empty string,
        // number-shaped text and a comma.
        for (String text : new String[] { "plain", "a b", "it's \"q\" \\x", "", "12", "-1", "x,y" }) {
            String quoted = ModelStringUtils.quote(text);
            String field = ModelStringUtils.quoteFieldName(new StringBuilder(), text).toString();
            assertEquals(text, new StringParser(quoted).readQuotedString());
            assertEquals(text, new StringParser(field).readQuotedField());
            assertEquals(text, TokenReader.valueOf(quoted).readString());
            // A closing parenthesis follows the quoted field name, yet readString must return only
            // the name's text.
            assertEquals(text, TokenReader.valueOf(field + ")").readString());
            assertEquals(text, TokenReader.valueOf(TokenReader.quote(text)).readString());
        }
        assertEquals("a.b_c-1", ModelStringUtils.quoteFieldName(new StringBuilder(), "a.b_c-1").toString());
        // With the explicit single-quote argument the value is wrapped in single quotes and its
        // inner apostrophe gets a backslash.
        assertEquals("'it\\'s'", ModelStringUtils.quoteFieldName(new StringBuilder(), "it's", '\'').toString());
    }

    @Test
    public void writtenDatesReadBackToSameInstant() throws Exception {
        Date date = new Date(1262401445123L);
        Date seconds = new Date(1262401445000L);
        TimeZone pst = TimeZone.getTimeZone("PST");
        String millis = "2010-01-02T03:04:05.123Z";
        // The trailing Z fixes the instant, so passing PST as the zone must not shift the result.
        assertEquals(date, new StringParser(millis).readDate(pst));
        assertEquals(date, TokenReader.valueOf(millis).readDate(pst));
        // With no fractional part the result is the whole-second instant, 123 ms earlier than
        // date.
        assertEquals(seconds, TokenReader.valueOf("2010-01-02T03:04:05Z").readIsoDate(pst));
    }
}
