package com.bradato.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.bradato.util.parser.TokenReader;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

/** The helper rules the jobs rest on: quoting read back, dates read back, lenient conversion. */
public class UtilRulesTest {

    @Test
    public void quotedTextReadsBack() {
        for (String text : new String[] { "plain", "a b", "it's \"q\" \\x", "", "12", "-1", "x,y" }) {
            String quoted = ModelStringUtils.quote(text);
            String field = ModelStringUtils.quoteFieldName(new StringBuilder(), text).toString();
            assertEquals(text, new StringParser(quoted).readQuotedString());
            assertEquals(text, new StringParser(field).readQuotedField());
            assertEquals(text, TokenReader.valueOf(quoted).readString());
            assertEquals(text, TokenReader.valueOf(field + ")").readString());
            assertEquals(text, TokenReader.valueOf(TokenReader.quote(text)).readString());
        }
        assertEquals("a.b_c-1", ModelStringUtils.quoteFieldName(new StringBuilder(), "a.b_c-1").toString());
        assertEquals("'it\\'s'", ModelStringUtils.quoteFieldName(new StringBuilder(), "it's", '\'').toString());
    }

    @Test
    public void writtenDatesReadBackToSameInstant() throws Exception {
        Date date = new Date(1262401445123L);
        Date seconds = new Date(1262401445000L);
        TimeZone pst = TimeZone.getTimeZone("PST");
        String millis = BradatoDateFormat.formatMilliseconds(date);
        assertEquals("2010-01-02T03:04:05.123Z", millis);
        assertEquals(date, new StringParser(millis).readDate(pst));
        assertEquals(date, TokenReader.valueOf(millis).readDate(pst));
        assertEquals(seconds, TokenReader.valueOf(BradatoDateFormat.format(date)).readIsoDate(pst));
        assertEquals(seconds, DateUtils.parseDate(DateUtils.formatDate(date)));
        String pattern = "yyyy-MM-dd HH:mm:ss.SSS";
        assertEquals(date, DateUtils.parseDate(DateUtils.formatDate(date, pattern, pst), pattern, pst));
        // Without 'Z' the reader's zone applies.
        assertEquals(BradatoDateFormat.parse("2010-01-02T02:04Z", null),
            DateUtils.parseDate("2010-01-02 03:04", TimeZone.getTimeZone("GMT+1")));
        assertThrows(IllegalArgumentException.class, () -> BradatoDateFormat.parse("2010-02-30", null));
        assertThrows(IllegalArgumentException.class, () -> BradatoDateFormat.parse("2010-1-02", null));
    }

    @Test
    public void convertsLeniently() {
        assertEquals(Boolean.TRUE, ObjectUtils.parseBoolean(" YES "));
        assertEquals(Boolean.FALSE, ObjectUtils.parseBoolean("no"));
        assertNull(ObjectUtils.parseBoolean("1"));
        assertEquals(true, ObjectUtils.toBooleanValue("maybe", true));
        assertEquals(42, ObjectUtils.toIntValue(" 42 ", 0));
        assertEquals(-1, ObjectUtils.toIntValue("4x", -1));
        assertEquals(3L, ObjectUtils.toLongValue(3.9, 0));
        assertEquals(1000.0, ObjectUtils.toDoubleValue("1e3", 0), 0);
        assertEquals(2f, ObjectUtils.toFloatValue(null, 2f), 0);
        assertEquals(7, ObjectUtils.parseInt(7L));
        assertThrows(NumberFormatException.class, () -> ObjectUtils.parseDouble("x"));
        assertThrows(IllegalArgumentException.class, () -> ObjectUtils.parseUnsigned("-3"));
    }
}
