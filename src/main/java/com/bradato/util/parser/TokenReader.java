package com.bradato.util.parser;

import com.bradato.messages.CgiRequest;
import com.bradato.messages.MessageMetadata;
import com.bradato.model.Point;
import com.bradato.model.request.fields.FieldExpression;
import com.bradato.util.BradatoDateFormat;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

/**
 * A TokenReader breaks a String apart into tokens. Tokens include strings, numbers and break characters.
 * If a string is quoted, only its contents are returned as the token value.
 */
public final class TokenReader {
    private final StringBuilder buffer;
    private final CgiRequest cgi;
    private final MessageMetadata metas;
    private final String source;
    private final int end;
    private int pos = 0;
    private String tokenText = "";
    private SubType subType = SubType.NONE;

    /**
     * Source span of the current token: startOffset is its first character and endOffset is just
     * past it.
     */
    protected int startOffset;
    protected int endOffset;

    /**
     * Lookahead token, kept one step ahead of the current one by parseNext.
     */
    private String nextText = "";
    private TokenType nextType = TokenType.EOS;
    private SubType nextSubType = SubType.NONE;
    protected int nextStartOffset;

    /**
     * Recognized token types.
     */
    public enum TokenType {
        /** , comma */
        COMMA,
        /** ~ operator */
        TILDA,
        /** ^ operator */
        CARET,
        /** : colon */
        COLON,
        /** ( left parenthesis */
        LPAREN,
        /** ) right parenthesis */
        RPAREN,
        /** [ left square bracket */
        LSQUARE,
        /** ] right square bracket */
        RSQUARE,
        /** { left curly brace */
        LCURLY,
        /** } right curly brace */
        RCURLY,
        /** = equals */
        EQ,
        /** != or <> not equals */
        NE,
        /** < less than */
        LT,
        /** > greater than */
        GT,
        /** <= less than equal */
        LE,
        /** >= greater than equal */
        GE,
        /** 123 */
        INTEGER,
        /** 1.7 */
        FLOAT,
        /** 2015-01-02 */
        DATE,
        /** abc or "abc" */
        STRING,
        /** end of string */
        EOS
    }

    // indicates a string was quoted with either double or single quotes
    private enum SubType {
        NONE, DOUBLE_QUOTED, SINGLE_QUOTED
    }

    private TokenReader(final String source, final CgiRequest cgi, final MessageMetadata metas) {
        // Removing escapes only shortens text, so this capacity holds any token. source must not
        // be null.
        this.buffer = new StringBuilder(source.length());
        this.source = source;
        this.cgi = cgi;
        this.metas = metas;
        this.end = source.length();
        // Primes the lookahead. The current token starts as empty text.
        parseNext();
    }

    /**
     * Gets a value that determines whether a token is quoted.
     *
     * @return A bool.
     */
    public boolean isQuoted() {
        return this.subType == SubType.DOUBLE_QUOTED || this.subType == SubType.SINGLE_QUOTED;
    }

    /**
     * Gets the lookahead token text.
     *
     * @return A string.
     */
    public String nextToken() {
        return this.nextText;
    }

    /**
     * Gets the lookahead token type.
     *
     * @return TokenType Token type.
     */
    public TokenType nextType() {
        return this.nextType;
    }

    /**
     * Gets a value that determines whether the lookahead token is quoted.
     *
     * @return A bool.
     */
    public boolean isNextQuoted() {
        return this.nextSubType == SubType.DOUBLE_QUOTED || this.nextSubType == SubType.SINGLE_QUOTED;
    }

    //-----------------------------------------------------------------------------
    // CGI and metadata parameter lookup
    //-----------------------------------------------------------------------------

    /**
     * Gets a parameter given its name. The parameter is looked up
     * from a CgiRequest and a MessageMetadata. If the
     * parameter does not exist in any of these, the default value is
     * returned.
     *
     * @param name         The parameter name.
     * @param defaultValue The default value.
     *
     * @return A string.
     */
    public String getParameter(final String name, final String defaultValue) {
        // Metadata is consulted last, with the CGI result as its default, so a metadata value wins
        // over a CGI value of the same name. The given default applies only when neither source
        // has the name or both are null.
        String value = defaultValue;
        if (this.cgi != null) {
            value = this.cgi.getCgiParameter(name, value);
        }
        if (this.metas != null) {
            value = this.metas.getProperty(name, value);
        }

        return value;
    }

    /**
     * Gets a parameter parsed as double by its name. The parameter is looked up
     * from a CgiRequest and a MessageMetadata. If the
     * parameter does not exist in any of these, the default value is
     * returned.
     *
     * @param name         The parameter name.
     * @param defaultValue The default value.
     *
     * @return A double.
     */
    public double getParameter(final String name, final double defaultValue) {
        double value = defaultValue;
        if (this.cgi != null) {
            value = this.cgi.getCgiParameter(name, value);
        }
        if (this.metas != null) {
            // Same precedence as the other overloads. A metadata value of any type is converted,
            // with the CGI-or-default value passed as the fallback.
            final Object v = this.metas.getProperty(name);
            if (v != null) {
                value = ObjectUtils.toDoubleValue(v, value);
            }
        }

        return value;
    }

    /**
     * Gets a parameter parsed as int by its name. The parameter is looked up
     * from a CgiRequest and a MessageMetadata. If the
     * parameter does not exist in any of these, the default value is
     * returned.
     *
     * @param name         The parameter name.
     * @param defaultValue The default value.
     *
     * @return A int value.
     */
    public int getParameter(final String name, final int defaultValue) {
        int value = defaultValue;
        if (this.cgi != null) {
            value = this.cgi.getCgiParameter(name, value);
        }
        if (this.metas != null) {
            value = this.metas.getProperty(name, value);
        }

        return value;
    }

    //-----------------------------------------------------------------------------
    // Call one of the following methods when looking ahead in the token
    // stream
    //-----------------------------------------------------------------------------

    /**
     * Advances to the next token if it matches the given token type.
     *
     * @param type Token type.
     *
     * @return True if the next token is of the given type.
     */
    public boolean expect(final TokenType type) {
        // On a mismatch nothing is consumed, so callers can try alternatives in turn.
        if (this.nextType == type) {
            parseNext();
            return true;
        }

        return false;
    }

    /**
     * Advances to next token if it's a single-quoted string.
     *
     * @return True if the next token was a single-quoted string.
     */
    public boolean expectSingleQuotedString() {
        if ((this.nextType == TokenType.STRING) &&
            (this.nextSubType == SubType.SINGLE_QUOTED)) {
            parseNext();
            return true;
        }

        return false;
    }

    /**
     * Advances to next token if it's a quoted string.
     *
     * @return True if the next token was a quoted string.
     */
    public boolean expectQuotedString() {
        if (isNextQuoted() && (this.nextType == TokenType.STRING)) {
            parseNext();
            return true;
        }

        return false;
    }

    /**
     * Advances to next token if it is an unquoted string.
     *
     * @return True if the next token was an unquoted string.
     */
    public boolean expectKeyword() {
        if (!isNextQuoted() && (this.nextType == TokenType.STRING)) {
            parseNext();
            return true;
        }

        return false;
    }

    /**
     * Advances to next token if it is unquoted and matches the given keyword (case ignored).
     *
     * @param  keyword The keyword.
     *
     * @return True if the next token matched the keyword.
     */
    public boolean expectKeyword(final String keyword) {
        // A quoted word never matches, so a keyword written in quotes is read as plain text. A
        // null keyword never matches either.
        if (!isNextQuoted() && (this.nextType == TokenType.STRING)) {
            if (this.nextText.equalsIgnoreCase(keyword)) {
                parseNext();
                return true;
            }
        }

        return false;
    }

    /**
     * Requires the given token type.
     *
     * @param type Token type.
     * @return This token reader.
     * @throws IllegalArgumentException if the next token is not of the required type
     */
    public TokenReader require(final TokenType type) {
        if (expect(type)) {
            return this;
        }

        throw new IllegalArgumentException(String.format("Expected %s, found '%s'", type, nextToken()));
    }

    /**
     * Requires the given token type.
     *
     * @param type Token type.
     * @return This token reader.
     * @throws ParseException if the next token is not of the required type
     */
    public TokenReader requireEx(final TokenType type) throws ParseException {
        if (expect(type)) {
            return this;
        }

        // For a token other than EOS, the error offset is the source index where the unexpected
        // token begins.
        throw new ParseException(String.format("Expected %s, found '%s'", type, nextToken()), this.nextStartOffset);
    }

    /**
     * Requires a keyword (case ignored).
     *
     * @param keyword Expected keyword.
     * @return This token reader.
     * @throws IllegalArgumentException if the next token is not of the required type.
     */
    public TokenReader requireKeyword(final String keyword) {
        if (expectKeyword(keyword)) {
            return this;
        }

        throw new IllegalArgumentException(String.format("Expected %s, found: %s", keyword, nextToken()));
    }

    //-----------------------------------------------------------------------------
    // Call one of the following methods to return the current token;
    // assume the token has already been validated
    //-----------------------------------------------------------------------------

    /**
     * Gets the current token as a string.
     *
     * @return The string.
     */
    public String getString() {
        return this.tokenText;
    }

    /**
     * Parse the current token as a float.
     *
     * @return float variable.
     */
    public float getFloat() {
        return Float.parseFloat(this.tokenText);
    }

    /**
     * Parse the current token as a double.
     *
     * @return double variable.
     */
    public double getDouble() {
        return Double.parseDouble(this.tokenText);
    }

    /**
     * Parse the current token as an integer.
     *
     * @return int variable.
     */
    public int getInteger() {
        return Integer.parseInt(this.tokenText);
    }

    /**
     * Parse the current token as a long.
     *
     * @return long variable.
     */
    public long getLong() {
        return Long.parseLong(this.tokenText);
    }

    /**
     * Parse the current token as a decimal.
     *
     * @return BigDecimal variable.
     */
    public BigDecimal getDecimal() {
        return new BigDecimal(this.tokenText);
    }

    /**
     * Parse the current token as a date.
     *
     * @param timeZone Time zone.
     * @return Date variable.
     */
    public Date getDate(final TimeZone timeZone) {
        return BradatoDateFormat.parse(this.tokenText, timeZone);
    }

    //-----------------------------------------------------------------------------
    // The following "read" methods all return the value of the next token and fill
    // in the next token (if one exists). They validate that the next token is the
    // type of thing expected, or else they throw IllegalArgumentException.
    //-----------------------------------------------------------------------------

    /**
     * Read a field expression.
     *
     * @return Field expression.
     */
    public FieldExpression readFieldExpression() {
        // A quoted token's content is parsed on its own, so break characters inside the quotes do
        // not split it.
        if (expectQuotedString()) {
            return FieldExpressionParsers.parse(getString());
        }

        return FieldExpressionParsers.parseArgument(this);
    }

    /**
     * Reads the next token as a string or integer or float or date.
     *
     * @return String variable.
     */
    public String readString() {
        // Every read method checks the lookahead type before consuming, so a type mismatch throws
        // with the reader unchanged. Numbers and dates come back here as their raw text, e.g.
        // "1.50" keeps its trailing zero.
        switch (this.nextType) {
            case STRING: {
                parseNext();
                return this.tokenText;
            }
            case INTEGER: {
                parseNext();
                return this.tokenText;
            }
            case FLOAT: {
                parseNext();
                return this.tokenText;
            }
            case DATE: {
                parseNext();
                return this.tokenText;
            }

            default: {
                throw new IllegalArgumentException(String.format("Expected string, found '%s'", this.nextText));
            }
        }
    }

    /**
     * Reads the next token as a float.
     *
     * @return float variable.
     */
    public float readFloat() {
        // Accepts only FLOAT tokens: "3" is an INTEGER and fails here, while readDouble accepts
        // both.
        return require(TokenType.FLOAT).getFloat();
    }

    /**
     * Reads the next token as a double.
     *
     * @return double variable.
     */
    public double readDouble() {
        switch (this.nextType) {
            case INTEGER: {
                parseNext();
                // INTEGER text goes through Long.parseLong, so it must fit in a long; "42" returns
                // 42.0.
                return Long.parseLong(this.tokenText);
            }
            case FLOAT: {
                parseNext();
                return Double.parseDouble(this.tokenText);
            }

            default: {
                throw new IllegalArgumentException(String.format("Expected double, found '%s'", this.nextText));
            }
        }
    }

    /**
     * Reads the next token as a point.
     *
     * @return Point variable.
     */
    public Point readPoint() {
        // Expects "(x, y)" with INTEGER or FLOAT coordinates, so "(1, -2.5)" gives Point(1.0,
        // -2.5). Tokens read before a mismatch stay consumed.
        require(TokenType.LPAREN);
        final double x = readDouble();
        require(TokenType.COMMA);
        final double y = readDouble();
        require(TokenType.RPAREN);

        return new Point(x, y);
    }

    /**
     * Expect the next token as a decimal. Return null if the token is not a number.
     *
     * @return BigDecimal variable.
     */
    public BigDecimal expectDecimal() {
        // BigDecimal keeps the written scale and exponent, so "1.50" has scale 2 and "1.5e3"
        // equals 1500.
        switch (this.nextType) {
            case INTEGER: {
                parseNext();
                return new BigDecimal(this.tokenText);
            }
            case FLOAT: {
                parseNext();
                return new BigDecimal(this.tokenText);
            }

            default: {
                // Returns null without consuming, leaving the token for another read.
                return null;
            }
        }
    }

    /**
     * Reads the next token as a decimal.
     *
     * @return BigDecimal variable.
     */
    public BigDecimal readDecimal() {
        switch (this.nextType) {
            case INTEGER: {
                parseNext();
                return new BigDecimal(this.tokenText);
            }
            case FLOAT: {
                parseNext();
                return new BigDecimal(this.tokenText);
            }

            default: {
                throw new IllegalArgumentException(String.format("Expected number, found '%s'", this.nextText));
            }
        }
    }

    /**
     * Reads the next token as an integer.
     *
     * @return Int value.
     */
    public int readInteger() {
        // An INTEGER token may hold more digits than an int. getInteger then throws
        // NumberFormatException after the token was consumed.
        return require(TokenType.INTEGER).getInteger();
    }

    /**
     * Reads the next token as a long.
     *
     * @return Long value.
     */
    public long readLong() {
        return require(TokenType.INTEGER).getLong();
    }

    /**
     * Reads the next token as an unsigned integer.
     *
     * @return The next token as an integer.
     */
    public int readUnsigned() {
        final int value = readInteger();
        // The token is already consumed when a negative value is rejected. "-0" passes as 0.
        if (value < 0) {
            throw new IllegalArgumentException(String.format("Expected unsigned, found: %d", value));
        }

        return value;
    }

    /**
     * Reads the next token as a boolean value. Accepted values are strings recognized by
     * ObjectUtils.parseBoolean or an integer where 0 evaluates as false and any other integer
     * evaluates as true.
     *
     * @return A bool.
     */
    public boolean readBoolean() {
        switch (this.nextType) {
            case STRING: {
                // The word is checked before it is consumed, so an unrecognized value stays
                // unread. Quoted strings are accepted as well.
                final Boolean value = ObjectUtils.parseBoolean(this.nextText);
                if (value != null) {
                    parseNext();
                    return value;
                }

                throw new IllegalArgumentException(String.format("Expected boolean, found: %s", this.nextText));
            }

            case INTEGER: {
                parseNext();
                // The text must fit in a long; "-1" and "2" are both true.
                return Long.parseLong(this.tokenText) != 0;  // integers are true if any value != 0
            }

            default: {
                throw new IllegalArgumentException(String.format("Expected boolean, found: %s", this.nextText));
            }
        }
    }

    /**
     * Reads the next token as a date, only supports ISO formatted strings.
     *
     * @param timeZone Time zone.
     * @return Date variable.
     */
    public Date readIsoDate(final TimeZone timeZone) {
        switch (this.nextType) {
            case STRING: {
                parseNext();
                return BradatoDateFormat.parse(this.tokenText, timeZone);
            }

            case INTEGER: {
                parseNext();
                // Unlike readDate, an INTEGER is passed to the date parser as text rather than
                // read as milliseconds.
                return BradatoDateFormat.parse(this.tokenText, timeZone);
            }

            case DATE: {
                parseNext();
                return BradatoDateFormat.parse(this.tokenText, timeZone);
            }

            default: {
                throw new IllegalArgumentException(String.format("Expected date, found: %s", this.nextText));
            }
        }
    }

    /**
     * Reads the next token as a date.
     *
     * @param timeZone Time zone.
     * @return Date variable.
     */
    public Date readDate(final TimeZone timeZone) {
        switch (this.nextType) {
            case STRING: {
                parseNext();
                return BradatoDateFormat.parse(this.tokenText, timeZone);
            }

            case INTEGER: {
                parseNext();
                // An INTEGER is taken as epoch milliseconds, so "2015" becomes 2015 ms after the
                // epoch.
                return new Date(Long.parseLong(this.tokenText));
            }

            case DATE: {
                parseNext();
                return BradatoDateFormat.parse(this.tokenText, timeZone);
            }

            default: {
                throw new IllegalArgumentException(String.format("Expected date, found: %s", this.nextText));
            }
        }
    }

    //-----------------------------------------------------------------------------
    // Tokenizing Methods
    //-----------------------------------------------------------------------------

    private boolean isDateSep(final int index) {
        switch (this.source.charAt(index)) {
            case '-':
                return true;
            case '.':
                return true;
            default:
                return false;
        }
    }

    private boolean isTimeSep(final int index) {
        switch (this.source.charAt(index)) {
            case ' ':
                return true;
            case 'T':
                return true;

            default:
                return false;
        }
    }

    /**
     * ASCII digits only; used to test the date shape.
     */
    private boolean isDigit(final int index) {
        switch (this.source.charAt(index)) {
            case '0': return true;
            case '1': return true;
            case '2': return true;
            case '3': return true;
            case '4': return true;
            case '5': return true;
            case '6': return true;
            case '7': return true;
            case '8': return true;
            case '9': return true;
            default: return false;
        }
    }

    /**
     * Characters that end an unquoted string or number without becoming part of it. '-', '.',
     * quotes and backslash are not included, so "a-b" and "x.y" each stay one token. Any
     * Character.isWhitespace character also breaks.
     */
    private static boolean isBreakChar(final char c) {

        switch (c) {
            case '!': return true;
            case '^': return true;
            case '~': return true;
            case ':': return true;
            case '(': return true;
            case ')': return true;
            case '[': return true;
            case ']': return true;
            case '{': return true;
            case '}': return true;
            case '=': return true;
            case '<': return true;
            case '>': return true;
            case ',': return true;
            case '\uFF1A': return true;

            default:
                return Character.isWhitespace(c);
        }
    }

    /**
     * Quotes the given text if it is empty or contains any break character
     * (punctuation used by the tokenizer or whitespace), a backslash or a quote mark; otherwise
     * the text is returned unchanged.
     *
     * @param  text Text to quote.
     *
     * @return Quoted string, or null if the text is null.
     */
    public static String quote(final String text) {
        // An empty string is quoted because, unquoted, it would read back as no token at all
        // (EOS).
        if (text != null) {
            if (text.length() == 0) {
                return "\"\"";
            }

            for (int i = 0; i < text.length(); i ++) {
                final char c = text.charAt(i);
                // One break character is enough to quote the whole text; "abc" comes back
                // unchanged while "a b" is quoted.
                if (isBreakChar(c) || (c == '\\') || (c == '"') || (c == '\'')) {
                    return ModelStringUtils.quote(text);
                }
            }
            return text;
        }

        return null;
    }

    /**
     * pos is at the opening quote. Inside quotes, break characters are ordinary text and a
     * backslash takes the next character literally, so 'it\'s' yields it's. The token text
     * excludes the quotes, and nextSubType records which quote was used.
     */
    private int parseQuotedString(final char endQuote, final SubType quoteType) {
        // If a quote starts a string but no closing quote follows, the text is
        // re-read as an unquoted string.
        final int start = this.pos;
        this.pos += 1;
        this.buffer.setLength(0);

        while (this.pos < this.end) {
            final char c = this.source.charAt(this.pos);
            this.pos += 1;
            if (c == endQuote) {
                this.nextType = TokenType.STRING;
                this.nextText = this.buffer.toString();
                this.nextSubType = quoteType;
                return this.pos;
            }

            if (c == '\\') {
                // A backslash as the very last character has nothing to escape, so the quote stays
                // unterminated and the fallback below applies.
                if (this.pos < this.end) {
                    this.buffer.append(this.source.charAt(this.pos));
                    this.pos += 1;
                }
            } else {
                this.buffer.append(c);
            }
        }

        // no close quote, return to the start and parse as an unquoted string
        this.pos = start;
        return parseString();
    }

    /**
     * Reads an unquoted run up to, but not including, the first unescaped break character. Without
     * a backslash the token is a plain substring of source. The first backslash switches to
     * building the text in buffer, starting with what came before it. A backslash takes the next
     * character literally, so "a\ b" gives the single token "a b". A trailing backslash at the end
     * of input is dropped.
     */
    private int parseString() {
        final int start = this.pos;
        boolean escaped = false;

        while (this.pos < this.end) {
            final char c = this.source.charAt(this.pos);
            if (escaped) {
                if (isBreakChar(c)) {
                    break;
                }

                if (c == '\\') {
                    this.pos += 1;
                    if (this.pos < this.end) {
                        this.buffer.append(this.source.charAt(this.pos));
                        this.pos += 1;
                    }
                } else {
                    this.buffer.append(c);
                    this.pos += 1;
                }
            } else {
                if (c == '\\') {
                    escaped = true;
                    this.buffer.setLength(0);
                    // buffer may still hold text from an earlier token or from a failed quoted
                    // read, so it is reset before use.
                    this.buffer.append(this.source.substring(start, this.pos));

                    this.pos += 1;
                    if (this.pos < this.end) {
                        this.buffer.append(this.source.charAt(this.pos));
                        this.pos += 1;
                    }
                } else if (isBreakChar(c)) {
                    break;
                } else {
                    this.pos += 1;
                }
            }
        }

        this.nextType = TokenType.STRING;
        this.nextSubType = SubType.NONE;
        this.nextText = escaped ? this.buffer.toString() : this.source.substring(start, this.pos);
        return this.pos;
    }

    /**
     * A match of this width becomes a DATE only if it ends the input, is followed by a break
     * character, or is followed by a 'Z' that itself ends the input or precedes a break character.
     * In the 'Z' case the 'Z' is part of the token. Otherwise pos and nextType are left untouched,
     * and the caller detects that by comparing positions. A shorter width is never retried, so
     * "2015-01-02T20:38:46.1234" is not a date and ends up as a STRING.
     */
    private int parseDate(final int width) {
        if ((this.pos + width) < this.end) {
            final char c = this.source.charAt(this.pos + width);
            if (c == 'Z') {
                if (((this.pos + width + 1) == this.end) ||
                    isBreakChar(this.source.charAt(this.pos + width + 1))) {
                    this.nextType = TokenType.DATE;
                    this.nextText = this.source.substring(this.pos, this.pos + width + 1);
                    this.pos += width + 1;
                }
            } else if (isBreakChar(c)) {
                this.nextType = TokenType.DATE;
                this.nextText = this.source.substring(this.pos, this.pos + width);
                this.pos += width;
            }
        } else {
            this.nextType = TokenType.DATE;
            this.nextText = this.source.substring(this.pos, this.pos + width);
            this.pos += width;
        }

        return this.pos;
    }

    /**
     * Needs ten characters from pos: four digits, '-' or '.', two digits, '-' or '.', two digits.
     * Each separator is checked on its own, so "2015.01-02" also qualifies. Because a space is
     * accepted as the time separator, "2015-01-02 20:38" is read as one DATE token even though a
     * space is otherwise a break character.
     */
    private int parseDate() {
        if ((this.pos + 9 < this.end) &&
            isDigit(this.pos) && isDigit(this.pos + 1) &&
            isDigit(this.pos + 2) && isDigit(this.pos + 3) &&
            isDateSep(this.pos + 4) &&
            isDigit(this.pos + 5) && isDigit(this.pos + 6) &&
            isDateSep(this.pos + 7) &&
            isDigit(this.pos + 8) && isDigit(this.pos + 9)) {

            // look for time [T20:38:46.123Z]
            if (((this.pos + 15) < this.end) &&
                    isTimeSep(this.pos + 10) &&
                    isDigit(this.pos + 11) && isDigit(this.pos + 12) &&
                    (this.source.charAt(this.pos + 13) == ':') &&
                    isDigit(this.pos + 14) && isDigit(this.pos + 15)) {

                // Seconds are tried only after hours and minutes matched. If they are missing,
                // width 16 is used and a following ':' counts as a break character, so "2015-01-02
                // 20:38:4" yields DATE "2015-01-02 20:38", then COLON, then INTEGER "4".
                if (((this.pos + 18) < this.end) &&
                        (this.source.charAt(this.pos + 16) == ':') &&
                        isDigit(this.pos + 17) && isDigit(this.pos + 18)) {

                    if (((this.pos + 22) < this.end) &&
                            (this.source.charAt(this.pos + 19) == '.') &&
                            isDigit(this.pos + 20) && isDigit(this.pos + 21) && isDigit(this.pos + 22)) {

                        return parseDate(23);   // yyyy-mm-dd 20:38:46.123
                    }

                    return parseDate(19);   // yyyy-mm-dd 20:38:46
                }

                return parseDate(16);   // yyyy-mm-dd 20:38
            }

            return parseDate(10);  // yyyy-mm-dd
        }

        // No date shape at pos; returning pos unchanged tells parseNumber to go on with numeric
        // parsing.
        return this.pos;
    }

    // [-]NNNNN[.NNNNE[+/-]NNNN]
    private int parseNumber() {
        final int start = this.pos;
        if (this.source.charAt(this.pos) == '-') {
            this.pos += 1;
            if ((this.pos >= this.end) || !isDigit(this.pos)) {
                this.pos = start;
                return parseString();
            }
        } else {
            // Only unsigned text is checked for a date, so "-2015-01-02" is read as a STRING.
            final int next = parseDate();
            if (next != start) {
                return next;
            }
        }

        while (this.pos < this.end) {
            final char c = this.source.charAt(this.pos);
            // Character.isDigit also accepts non-ASCII digits here, while the first character had
            // to be an ASCII digit or '-' to get this far.
            if (Character.isDigit(c)) {
                this.pos += 1;
            } else if (isBreakChar(c)) {
                this.nextType = TokenType.INTEGER;
                this.nextText = this.source.substring(start, this.pos);
                return this.pos;
            } else if (c == '.') {
                break;
            } else {
                // Any other character turns the whole run into an unquoted string from start, so
                // "5-3", "12ab" and "1.2.3" are single STRING tokens, not numbers.
                this.pos = start;
                return parseString();
            }
        }

        // Only reached with pos still inside the text when the loop stopped on '.'. The point is
        // consumed even with nothing after it, so "12." at the end of input is a FLOAT.
        if (this.pos < this.end) {
            // skip the decimal point
            this.pos += 1;

            boolean exp = false;
            while (this.pos < this.end) {
                final char c = this.source.charAt(this.pos);
                if (Character.isDigit(c)) {
                    this.pos += 1;
                } else if ((c == 'e') || (c == 'E')) {
                    this.pos += 1;
                    exp = true;
                    break;
                } else if (isBreakChar(c)) {
                    this.nextType = TokenType.FLOAT;
                    this.nextText = this.source.substring(start, this.pos);
                    return this.pos;
                } else {
                    this.pos = start;
                    return parseString();
                }
            }

            if (exp) {
                if (this.pos < this.end) {
                    final char sign = this.source.charAt(this.pos);
                    if ((sign == '-') || (sign == '+')) {
                        this.pos += 1;
                    }
                }
                while (this.pos < this.end) {
                    final char c = this.source.charAt(this.pos);
                    if (Character.isDigit(c)) {
                        this.pos += 1;
                    } else if (isBreakChar(c)) {
                        break;
                    } else {
                        this.pos = start;
                        return parseString();
                    }
                }
            }

            this.nextType = TokenType.FLOAT;
            this.nextText = this.source.substring(start, this.pos);
            return this.pos;
        }

        // The integer digits ran to the end of the input.
        this.nextType = TokenType.INTEGER;
        this.nextText = this.source.substring(start, this.pos);
        return this.pos;
    }

    private int parseBreakChar(final TokenType type, final String text) {
        this.nextType = type;
        this.nextText = text;
        this.pos += 1;
        return this.pos;
    }

    /**
     * Shifts the lookahead into the current token, then scans the next one. endOffset is taken
     * from pos before scanning, when pos is just past the token being shifted in, closing quote
     * included.
     */
    private int parseNext() {
        this.tokenText = this.nextText;
        this.subType = this.nextSubType;
        this.nextSubType = SubType.NONE;
        this.startOffset = this.nextStartOffset;
        this.endOffset = this.pos;

        while (this.pos < this.end) {
            // Updated on every skipped whitespace character, so for a real token it ends at that
            // token's first character.
            this.nextStartOffset = this.pos;
            switch (this.source.charAt(this.pos)) {
                case ' ':  this.pos += 1; continue;
                case '\t': this.pos += 1; continue;
                case '\r': this.pos += 1; continue;
                case '\n': this.pos += 1; continue;

                case '^': return parseBreakChar(TokenType.CARET, "^");
                case '~': return parseBreakChar(TokenType.TILDA, "~");
                case '(': return parseBreakChar(TokenType.LPAREN, "(");
                case ')': return parseBreakChar(TokenType.RPAREN, ")");
                case '[': return parseBreakChar(TokenType.LSQUARE, "[");
                case ']': return parseBreakChar(TokenType.RSQUARE, "]");
                case '{': return parseBreakChar(TokenType.LCURLY, "{");
                case '}': return parseBreakChar(TokenType.RCURLY, "}");
                case '=': return parseBreakChar(TokenType.EQ, "=");
                case ',': return parseBreakChar(TokenType.COMMA, ",");

                case ':':
                    return parseBreakChar(TokenType.COLON, ":");
                // The full-width colon is also a COLON token, but its text stays the full-width
                // character, so comparing the text against ":" would miss it.
                case '\uFF1A':
                    return parseBreakChar(TokenType.COLON, "\uFF1A");

                case '!': {
                    this.pos += 1;
                    if ((this.pos < this.end) && (this.source.charAt(this.pos) == '=')) {
                        this.pos += 1;
                        this.nextText = "!=";
                        this.nextType = TokenType.NE;
                        return this.pos;
                    }

                    // A '!' not followed by '=' is not an operator token and is returned as a
                    // STRING of its own.
                    this.nextText = "!";
                    this.nextType = TokenType.STRING;
                    return this.pos;
                }

                case '<': {
                    this.pos += 1;
                    // "<>" is an alternative spelling of NE. Operators must be adjacent: "< ="
                    // gives LT and then EQ.
                    if (this.pos < this.end) {
                        switch (this.source.charAt(this.pos)) {
                            case '>':
                                this.nextType = TokenType.NE;
                                this.nextText = "<>";
                                this.pos += 1;
                                return this.pos;
                            case '=':
                                this.nextType = TokenType.LE;
                                this.nextText = "<=";
                                this.pos += 1;
                                return this.pos;
                            default:
                                this.nextType = TokenType.LT;
                                this.nextText = "<";
                                return this.pos;
                        }
                    } else {
                        this.nextType = TokenType.LT;
                        this.nextText = "<";
                        return this.pos;
                    }
                }
                case '>': {
                    this.pos += 1;
                    if ((this.pos < this.end) && (this.source.charAt(this.pos) == '=')) {
                        this.nextType = TokenType.GE;
                        this.nextText = ">=";
                        this.pos += 1;
                    } else {
                        this.nextType = TokenType.GT;
                        this.nextText = ">";
                    }
                    return this.pos;
                }

                // '-' also goes to parseNumber. Without a digit right after it, the text becomes a
                // STRING, as with "-" or "-abc".
                case '-':
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    return parseNumber();

                case '\'':
                    return parseQuotedString('\'', SubType.SINGLE_QUOTED);
                case '"':
                    return parseQuotedString('"', SubType.DOUBLE_QUOTED);

                default:
                    if (Character.isWhitespace(this.source.charAt(this.pos))) {
                        this.pos += 1;
                        continue;
                    }
                    return parseString();
            }
        }

        // At the end of input the lookahead stays EOS with empty text. Further calls keep
        // returning EOS, so require(EOS) can check that everything was consumed.
        this.nextText = "";
        this.nextType = TokenType.EOS;
        return this.end;
    }

    /**
     * Create a token reader for the given string.
     *
     * @param source Text to tokenize.
     *
     * @return TokenReader object.
     */
    public static TokenReader valueOf(final String source) {
        return new TokenReader(source, null, null);
    }

    /**
     * Create a token reader for the given string and metadata.
     *
     * @param source Text to tokenize.
     * @param metas Message metadata
     *
     * @return TokenReader object.
     */
    public static TokenReader valueOf(final String source, final MessageMetadata metas) {
        return new TokenReader(source, null, metas);
    }

    /**
     * Create a token reader for the given string and CGI parameters.
     *
     * @param source Text to tokenize.
     * @param cgi CGI parameters
     *
     * @return TokenReader object.
     */
    public static TokenReader valueOf(final String source, final CgiRequest cgi) {
        return new TokenReader(source, cgi, null);
    }

}
