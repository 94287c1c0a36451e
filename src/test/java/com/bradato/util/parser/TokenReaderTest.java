/*
 * Checks TokenReader's tokenizer and typed readers. Token types, quoting flags and texts are
 * gathered by peeking with nextType, isNextQuoted and nextToken, then consumed with expect. Typed
 * reads such as readPoint and readDecimal are chained on one reader. Parameter defaults are looked
 * up in CGI parameters or message metadata, and error messages and offsets are checked.
 */
package com.bradato.util.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradato.messages.CgiRequest;
import com.bradato.messages.MessageMetadata;
import com.bradato.model.Point;
import com.bradato.model.request.fields.BinaryMathExpression;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.HashMap;
import java.util.TimeZone;

import org.junit.Test;

/** TokenReader: token types and texts, typed reads, parameters and errors. */
public class TokenReaderTest {

    @Test
    public void tokenizesParameterText() {
        // Mixes an unquoted parameter list, double- and single-quoted values with an escaped
        // quote, a date, an exponent float, the two-character <> operator and a full-width colon.
        TokenReader reader = TokenReader.valueOf("f(a=1, b=\"x, y\", c='it\\'s', d=2015-01-02T10:20:30Z, e=-1.5e3, g<>h)\uFF1Az");
        StringBuilder tokens = new StringBuilder();
        while (reader.nextType() != TokenReader.TokenType.EOS) {
            // Quoted tokens are marked with an asterisk, so the expected string shows which values
            // came from quotes.
            tokens.append(reader.nextType()).append(reader.isNextQuoted() ? "*" : "").append('[').append(reader.nextToken()).append("] ");
            // Passing the peeked type to expect consumes exactly that token, which advances the
            // loop.
            reader.expect(reader.nextType());
        }
        // Quotes are stripped and the escape in it's is removed; the integer, date and float get
        // their own types while names stay STRING.
        assertEquals("STRING[f] LPAREN[(] STRING[a] EQ[=] INTEGER[1] COMMA[,] STRING[b] EQ[=] STRING*[x, y] COMMA[,] "
            + "STRING[c] EQ[=] STRING*[it's] COMMA[,] STRING[d] EQ[=] DATE[2015-01-02T10:20:30Z] COMMA[,] "
            + "STRING[e] EQ[=] FLOAT[-1.5e3] COMMA[,] STRING[g] NE[<>] STRING[h] RPAREN[)] COLON[\uFF1A] STRING[z] ",
            tokens.toString());

        // Each typed read consumes one value in order, so the sequence of calls must match the
        // order of values in the text.
        reader = TokenReader.valueOf("(1, -2.5) yes 2015-01-02 7 1.50 ADD(a, 1)");
        assertEquals(new Point(1, -2.5), reader.readPoint());
        assertTrue(reader.readBoolean());
        // A date with no time reads as midnight UTC: 1420156800000 ms is 16437 days of 86400000
        // ms, which is 2015-01-02.
        assertEquals(1420156800000L, reader.readIsoDate(TimeZone.getTimeZone("UTC")).getTime());
        assertEquals(7, reader.readUnsigned());
        // BigDecimal.equals compares scale, so this passes only if readDecimal keeps 1.50 rather
        // than 1.5.
        assertEquals(new BigDecimal("1.50"), reader.readDecimal());
        assertTrue(reader.readFieldExpression() instanceof BinaryMathExpression);
        // Nothing is left after the field expression, so expect(EOS) returns true.
        assertTrue(reader.expect(TokenReader.TokenType.EOS));
        // quote adds double quotes only where needed: the space forces them, while ab stays bare.
        assertEquals("\"a b\"", TokenReader.quote("a b"));
        assertEquals("ab", TokenReader.quote("ab"));
        assertEquals("a\\b", TokenReader.valueOf(TokenReader.quote("a\\b")).readString());
    }

    @Test
    public void lonePunctuationAndOtherWhitespaceAreReadPast() {
        // Contains a lone ! and a form feed between b and c.
        TokenReader reader = TokenReader.valueOf("a ! b\fc");
        StringBuilder tokens = new StringBuilder();
        // The i < 5 cap ends the loop even if the reader never reaches EOS.
        for (int i = 0; i < 5 && reader.nextType() != TokenReader.TokenType.EOS; i++) {
            tokens.append('[').append(reader.readString()).append(']');
        }
        // The ! is read as its own string, and the form feed separates tokens the way a space
        // does.
        assertEquals("[a][!][b][c]", tokens.toString());
    }

    @Test
    public void readsParametersFromCgiOrMetadata() {
        CgiRequest cgi = new CgiRequest("c");
        cgi.setCgiParameters(new HashMap<String, String[]>());
        cgi.setCgiParameter("geo.units", "radians");
        cgi.setCgiParameter("hits", "5");
        // The text is empty, so only the parameter source matters, and a value found there
        // overrides the default.
        assertEquals("radians", TokenReader.valueOf("", cgi).getParameter("geo.units", "degrees"));
        // With an int default, the stored string "5" comes back as the int 5.
        assertEquals(5, TokenReader.valueOf("", cgi).getParameter("hits", 1));
        MessageMetadata metas = new MessageMetadata();
        metas.setProperty("geo.units", "degrees");
        assertEquals("degrees", TokenReader.valueOf("", metas).getParameter("geo.units", "radians"));
        // A key that is missing from the metadata returns the supplied default, 2.5.
        assertEquals(2.5, TokenReader.valueOf("", metas).getParameter("missing", 2.5), 0);
    }

    @Test
    public void reportsUnexpectedTokens() {
        try {
            TokenReader.valueOf("abc").readInteger();
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Expected INTEGER, found 'abc'", e.getMessage());
        }
        try {
            TokenReader reader = TokenReader.valueOf("a  )");
            reader.readString();
            // requireEx is the variant that throws the checked ParseException.
            reader.requireEx(TokenReader.TokenType.COMMA);
            fail();
        } catch (ParseException e) {
            // The offset 3 is the position of ) in "a  )": a at 0, then spaces at 1 and 2.
            assertEquals(3, e.getErrorOffset());
        }
    }
}
