package com.bradato.util;

import com.bradato.messages.CgiRequest;
import com.bradato.model.Point;

import java.math.BigDecimal;
import java.util.Date;
import java.util.TimeZone;

/**
 * String parser.
 */
public final class StringParser {
    /**
     * Characters are read from here only between pos and end. With the char[] constructor, the
     * range outside start..end is never parsed.
     */
    private final char[] buffer;
    private final int end;
    private int pos = 0;
    private final CgiRequest cgi;
    
    public StringParser(String value) {
        this(value, null);
    }

    public StringParser(String value, CgiRequest cgi) {
        buffer = value.toCharArray();
        end = buffer.length;
        this.cgi = cgi;
    }

    /**
     * The array is cloned, so later writes by the caller do not reach the parser. start and end
     * are used as given, with no range check.
     */
    public StringParser(char[] buffer, int start, int end) {
        this.buffer = buffer.clone();
        this.pos = start;
        this.end = end;
        this.cgi = null;
    }


    /**
     * String parameter.
     *
     * If no CGI request is available will always return null.
     */
    public String getParameter(String name) {
        return (cgi != null ? cgi.getCgiParameter(name) : null);
    }

    /**
     * String parameter.
     *
     * If no CGI request is available will always return the default value.
     *
     * @return '&name', or default value.
     */
    public String getParameter(String name, String deflt) {
        return (cgi != null ? cgi.getCgiParameter(name, deflt) : deflt);
    }

    /**
     * int parameter.
     *
     * If no CGI request is available will always return the default value.
     *
     * @return '&name', or default value.
     */
    public int getParameter(String name, int deflt) {
        return (cgi != null ? cgi.getCgiParameter(name, deflt) : deflt);
    }

    /**
     * long parameter.
     *
     * If no CGI request is available will always return the default value.
     *
     * @return '&name', or default value.
     */
    public long getParameter(String name, long deflt) {
        return (cgi != null ? cgi.getCgiParameter(name, deflt) : deflt);
    }

    /**
     * float parameter.
     *
     * If no CGI request is available will always return the default value.
     *
     * @return '&name', or default value.
     */
    public float getParameter(String name, float deflt) {
        return (cgi != null ? cgi.getCgiParameter(name, deflt) : deflt);
    }

    /**
     * double parameter.
     *
     * If no CGI request is available will always return the default value.
     *
     * @return '&name', or default value.
     */
    public double getParameter(String name, double deflt) {
        return (cgi != null ? cgi.getCgiParameter(name, deflt) : deflt);
    }

    /**
     * @return true if parse complete.
     *
     */
    public boolean eos() {
        // This only tests against end, so a parser over a slice reports done at the end of the
        // slice, not at the end of the array.
        return pos >= end;
    }

    /**
     * Skip past whitespace characters.
     */
    public void eatws() {
        while (pos < end) {
            char ch = buffer[pos];
            // Only these four ASCII characters count as whitespace. Other Unicode spaces end the
            // skip.
            if (ch == ' ' || ch == '\n' || ch == '\t' || ch == '\r')
                pos++;
            else
                break;
        }
    }

    /**
     * If the current character matches remove it and return true.
     *
     * @return true if character was removed.
     *
     */
    public boolean expect(char expect) {
        // On a match the following whitespace is also skipped. On a mismatch the position does not
        // move.
        if (pos < end && buffer[pos] == expect) {
            pos++;
            eatws();
            return true;
        }
        return false;
    }

    /**
     * Returns if the next character is 'expected' otherwise
     * throws IllegalArgumentException.  If expected matches,
     * the character is removed.
     */
    public void require(char expect) throws IllegalArgumentException {
        if (pos < end && buffer[pos] == expect)
            pos++;
        else
            throw new IllegalArgumentException(String.format("Expected '%c', found: %s", expect, remaining()));
        eatws();
    }

    /**
     * Returns if the next character matches expected1 or expected2
     * otherwise throws IllegalArgumentException.  If expected1 or 
     * expected2 match it's removed.
     */
    public void require(char expected1, char expected2) throws IllegalArgumentException {
        // Running out of input is reported the same way as a wrong character.
        if (pos >= end || (buffer[pos] != expected1 && buffer[pos] != expected2))
            throw new IllegalArgumentException(String.format("Expected '%c' or '%c', found: %s", expected1, expected2, remaining()));
        pos++;
        eatws();
    }

    /**
     * String of remaining unparsed characters.
     *
     * @return the remaining characters.
     */
    public String remaining() {
        // The position does not move, so this can be called in error messages without changing
        // parse state.
        return new String(buffer, pos, end - pos);
    }

    /**
     * Read a field name of letters, digits, '.', '_' and '-'.
     *
     * @return the field name.
     */
    public String readFieldName() { 
        eatws();
        int first = pos;
        L: while (pos < end) {
            char ch = buffer[pos];
            // The exclusive bounds are the characters just past 'z', 'Z' and '9', so only ASCII
            // letters and digits match.
            if ((ch >= 'a' && ch < '{') ||
                (ch >= 'A' && ch < '[') ||
                (ch >= '0' && ch < ':') ||
                ch == '.' || ch == '_' ||
                ch == '-') {
                pos++;
            }
            else {
                break L;
            }
        }
        // Leading whitespace is already consumed when this throws, but no other characters are.
        if (first != pos) {
            String res = new String(buffer, first, pos - first);
            eatws();
            return res;
        }
        throw new IllegalArgumentException(String.format("Expected field name, found: %s", remaining()));
    }

    /**
     * Read a field name of letters, digits and the given extra characters.
     *
     * @param allowed additional legal characters.
     *
     * @return the field name.
     */
    public String readFieldName(String allowed) { 
        eatws();
        int first = pos;
        L: while (pos < end) {
            char ch = buffer[pos];
            // allowed must not be null. It is checked with indexOf for each character.
            if ((ch >= 'a' && ch < '{') ||
                (ch >= 'A' && ch < '[') ||
                (ch >= '0' && ch < ':') ||
                allowed.indexOf(ch) != -1) {
                pos++;
            }
            else {
                break L;
            }
        }
        if (first != pos) {
            String res = new String(buffer, first, pos - first);
            eatws();
            return res;
        }
        throw new IllegalArgumentException(String.format("Expected field name or '*', found: %s", remaining()));
    }

    /**
     * Read a date value.
     *
     * Throws if there aren't any date chars.
     *
     * @return date value.
     */
    public Date readDate(TimeZone zone) {
        eatws();
        int start = pos;
        L: while (pos < end) {
            char ch = buffer[pos];
            // Space is a date character, so "2010-01-01 12:00" is read as one value. The text
            // passed on may end in spaces that precede the next token.
            if ((ch >= '0' && ch <= '9') || ch == ' ' || ch == 'T' || ch == 'Z' ||
                ch == ':' || ch == '-' || ch == '.') {
                pos++;
            } 
            else
                break L;
        }
        if (start != pos) {
            String date = new String(buffer, start, pos - start);
            eatws();
            return BradatoDateFormat.parse(date, zone);
        }
        throw new IllegalArgumentException(String.format("Expected date, found: %s", remaining()));
    }

    /**
     * Read a possibly quoted-string value.
     *
     * Throws if there aren't any field name chars.
     *
     * @return field name value.
     */
    public String readQuotedString() {
        // Leading whitespace is not skipped before the quote test. A quote after spaces is handed
        // to readFieldName, which then throws.
        if (pos < end) {
            char ch = buffer[pos];
            if (ch == '"' || ch == '\'')
                return readQuotedString(ch);
            return readFieldName();
        }
        throw new IllegalArgumentException("Expected quoted-string, found: EOS");
    }

    /**
     * This behaves exactly like readQuotedString().
     */
    public String readQuotedField() {
        if (pos < end) {
            char ch = buffer[pos];
            if (ch == '"' || ch == '\'')
                return readQuotedString(ch);
            return readFieldName();
        }
        throw new IllegalArgumentException("Expected quoted-string, found: EOS");
    }

    /**
     * Read a quoted-string, removing the quotes.
     *
     * Throws if the closing quote is missing.
     *
     * @return quoted-string value.
     */
    private String readQuotedString(char quote) {
        boolean end_quote = false;
        pos++;
        StringBuilder sb = new StringBuilder();
        // A backslash makes the next character literal, so 'it\'s' yields it's. A backslash as the
        // last character is dropped, and the missing closing quote then throws.
        L: while (pos < end) {
            char ch = buffer[pos];
            if (ch == quote) {
                end_quote = true;
                pos++;
                break L;
            } else if (ch == '\\') {
                pos++;
                if (pos < end) {
                    sb.append(buffer[pos]);
                    pos++;
                }
            } else {
                sb.append(ch);
                pos++;
            }
        }
        // The input is consumed up to the end even on this failure.
        if (!end_quote)
            throw new IllegalArgumentException(String.format("quoted-string missing closing '%c'", quote));
        eatws();
        return sb.toString();
    }

    /**
     * Read a boolean value.
     *
     * @return value.
     */
    public boolean readBoolean() {
        String read = readKeyword();
        // A null result means the keyword was not a recognized boolean word. Its text is then
        // reported.
        Boolean b = ObjectUtils.parseBoolean(read);
        if (b == null)
            throw new IllegalArgumentException(String.format("Expected boolean, found: %s", read));
        return b.booleanValue();
    }

    /**
     * Read a keyword of letters and digits.
     */
    public String readKeyword() {
        eatws();
        int first = pos;
        L: while (pos < end) {
            char ch = buffer[pos];
            // Unlike readFieldName, '.', '_' and '-' end a keyword.
            if ((ch >= 'a' && ch < '{') ||
                    (ch >= 'A' && ch < '[') ||
                    (ch >= '0' && ch < ':')) {
                pos++;
            }
            else {
                break L;
            }
        }
        if (first != pos) {
            String res = new String(buffer, first, pos - first);
            eatws();
            return res;
        }
        throw new IllegalArgumentException(String.format("Expected keyword, found: %s", remaining()));
    }

    /*
     * Return a default value if the next string is not a number.
     *
     * @return the number, or the default value.
     */
    public long expectLong(long value) {
        eatws();
        int first = pos;
        // expect() skips whitespace after the sign, so "- 12" reads as -12.
        boolean negative = expect('-');
        int digits = pos;
        long number = 0;
        L: while (pos < end) {
            final char ch = buffer[pos];
            if (ch >= '0' && ch <= '9') {
                number = 10 * number + (ch - '0');
                pos++;
            }
            else {
                break L;
            }
        }
        // A scan without digits returns the default, and any consumed sign is put back.
        if (digits == pos) {
            pos = first;
            return value;
        }
        eatws();
        return (negative ? -number : number);
    }

    /**
     * Read an integer.
     *
     * Throws if there aren't any digit chars.
     *
     * @return the number.
     */
    public long readLong() {
        eatws();
        // The sign is consumed before the digit scan, so "-x" throws with the '-' already removed.
        boolean negative = expect('-');
        int first = pos;
        long number = 0;
        L: while (pos < end) {
            final char ch = buffer[pos];
            if (ch >= '0' && ch <= '9') {
                number = 10 * number + (ch - '0');
                pos++;
            }
            else {
                break L;
            }
        }
        if (first == pos) {
            throw new IllegalArgumentException(String.format("Expected integer, found: %s", remaining()));
        }
        eatws();
        return (negative ? -number : number);
    }

    /**
     * Read an integer.
     *
     * Throws if there aren't any digit chars.
     *
     * @return the number.
     */
    public int readInteger() {
        eatws();
        boolean negative = expect('-');
        int first = pos;
        int number = 0;
        L: while (pos < end) {
            final char ch = buffer[pos];
            if (ch >= '0' && ch <= '9') {
                // Digits accumulate into an int, which holds values up to 2147483647.
                number = 10 * number + (ch - '0');
                pos++;
            }
            else {
                break L;
            }
        }
        if (first == pos) {
            throw new IllegalArgumentException(String.format("Expected integer, found: %s", remaining()));
        }
        eatws();
        return (negative ? -number : number);
    }

    /**
     * Read an integer.
     *
     * Throws if there aren't any digit chars.
     *
     * @return the number.
     */
    public int readUnsigned() {
        // No sign is accepted, so "-5" throws here.
        eatws();
        int first = pos;
        int number = 0;
        L: while (pos < end) {
            final char ch = buffer[pos];
            if (ch >= '0' && ch <= '9') {
                number = 10 * number + (ch - '0');
                pos++;
            }
            else {
                break L;
            }
        }
        if (first == pos) {
            throw new IllegalArgumentException(String.format("Expected integer, found: %s", remaining()));
        }
        eatws();
        return number;
    }

    /**
     * Read a double.
     *
     * Returns null if there aren't any digit chars.
     *
     * @return the number.
     */
    public Double expectDouble() {
        eatws();
        int first = pos;
        expect('-');
        L: while (pos < end) {
            char ch = buffer[pos];
            if (ch >= '0' && ch <= '9') {
                pos++;
            } else {
                break L;
            }
        }
        // Only an optional '-', digits and one '.' with digits are scanned. An exponent such as
        // "1e5" stops at 'e'.
        if (pos < end && buffer[pos] == '.') {
            pos++;
            L: while (pos < end) {
                char ch = buffer[pos];
                if (ch >= '0' && ch <= '9') {
                    pos++;
                } else {
                    break L;
                }
            }
        }
        // Without at least one digit, null is returned and the position is put back.
        String text = new String(buffer, first, pos - first);
        if (text.matches("[^0-9]*")) {
            pos = first;
            return null;
        }
        Double number = Double.valueOf(text);
        eatws();
        return number;
    }

    /**
     * Read a decimal.
     *
     * Throws if there aren't any digit chars.
     *
     * @return the number.
     */
    public BigDecimal readDecimal() {
        eatws();
        int first = pos;
        expect('-');
        L: while (pos < end) {
            char ch = buffer[pos];
            if (ch >= '0' && ch <= '9') {
                pos++;
            } else {
                break L;
            }
        }
        if (pos < end && buffer[pos] == '.') {
            pos++;
            L: while (pos < end) {
                char ch = buffer[pos];
                if (ch >= '0' && ch <= '9') {
                    pos++;
                } else {
                    break L;
                }
            }
        }
        if (first == pos) {
            throw new IllegalArgumentException(String.format("Expected decimal, found: %s", remaining()));
        }
        // Unlike the double readers, this keeps the decimal digits exactly as written, so "0.10"
        // keeps its scale of 2.
        BigDecimal number = new BigDecimal(buffer, first, pos - first);
        eatws();
        return number;
    }

    /**
     * Read a double.
     *
     * Throws if there aren't any digit chars.
     *
     * @return the number.
     */
    public double readDouble() {
        eatws();
        int first = pos;
        expect('-');
        L: while (pos < end) {
            char ch = buffer[pos];
            if (ch >= '0' && ch <= '9') {
                pos++;
            } else {
                break L;
            }
        }
        if (pos < end && buffer[pos] == '.') {
            pos++;
            L: while (pos < end) {
                char ch = buffer[pos];
                if (ch >= '0' && ch <= '9') {
                    pos++;
                } else {
                    break L;
                }
            }
        }
        // A lone '.' or '-' passes this check. Parsing then throws NumberFormatException, which is
        // also an IllegalArgumentException.
        if (first == pos) {
            throw new IllegalArgumentException(String.format("Expected double, found: %s", remaining()));
        }
        double number = Double.parseDouble(new String(buffer, first, pos - first));
        eatws();
        return number;
    }

    /**
     * Read a float.
     *
     * Throws if there aren't any digit chars.
     *
     * @return the number.
     */
    public float readFloat() {
        eatws();
        int first = pos;
        expect('-');
        L: while (pos < end) {
            char ch = buffer[pos];
            if (ch >= '0' && ch <= '9') {
                pos++;
            } else {
                break L;
            }
        }
        if (pos < end && buffer[pos] == '.') {
            pos++;
            L: while (pos < end) {
                char ch = buffer[pos];
                if (ch >= '0' && ch <= '9') {
                    pos++;
                } else {
                    break L;
                }
            }
        }
        if (first == pos) {
            throw new IllegalArgumentException(String.format("Expected float, found: %s", remaining()));
        }
        float number = Float.parseFloat(new String(buffer, first, pos - first));
        eatws();
        return number;
    }

    /**
     * Read a point, of the form 'x,y'.
     *
     * Throws if there isn't a valid point.
     *
     * @return the point.
     */
    public Point readPoint() {
        // Whitespace around the comma is allowed, because readDouble and require both skip it. For
        // example "1.5 , -2" gives x=1.5 and y=-2.
        double x = readDouble();
        require(',');
        double y = readDouble();
        return new Point(x, y);
    }

    /**
     * Peek at the current character.
     *
     * @return the next character.
     */
    public char peek() {
        // There is no check against end. Call eos() first, since with the char[] constructor a
        // read past end can return characters outside the range.
        return buffer[pos];
    }

    /**
     * Eat the next character (advances the pointer).
     */
    public void eat() {
        // This moves past one character without checking bounds or skipping whitespace.
        ++pos;
    }
}
