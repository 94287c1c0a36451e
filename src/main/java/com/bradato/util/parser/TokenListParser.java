package com.bradato.util.parser;

import com.bradato.model.token.Token;
import com.bradato.model.token.TokenList;

/**
 * Reads back the text that {@link TokenList#toString()} writes, for example
 * {@code ['a', 'b'@4#3~7] 2:['c']}: positions separated by whitespace, each an optional increment
 * and a colon (1 when absent) and a bracketed, comma-separated list of tokens. A token is its
 * quoted text, then optionally {@code @} and the annotation mask in hex, then optionally
 * {@code #start~end} offsets. Inside the quotes {@code \t \n \r \' \\} and {@code \xHH} are
 * unescaped, and so is a backslash, 'u' and four hex digits.
 */
public final class TokenListParser {

    /**
     * The delimiter after an explicit position increment.
     */
    private static final char INCREMENT_CHARACTER = ':';

    /**
     * The delimiter before the annotation bit mask.
     */
    private static final char ANNOTATIONS_CHARACTER = '@';

    /**
     * The delimiter before the start offset.
     */
    private static final char START_OFFSET_CHARACTER = '#';

    /**
     * The delimiter between the start offset and the end offset.
     */
    private static final char END_OFFSET_CHARACTER = '~';

    private final String source;
    private final int end;
    private int pos = 0;
    private final StringBuilder buffer = new StringBuilder();

    private TokenListParser(final String source) {
        this.source = source;
        this.end = source.length();
    }

    /**
     * Parses a serialized token list and appends its tokens to the given list. The first token of
     * each position is added with the position's increment, the others with increment 0. An empty
     * or blank value adds nothing.
     *
     * @param value the serialized token list
     * @param tokens the list to add the tokens to
     *
     * @throws IllegalArgumentException if the value is not a valid serialized token list
     */
    public static void parse(final String value, final TokenList tokens) {
        new TokenListParser(value).parse(tokens);
    }

    private void parse(final TokenList tokens) {
        skipWhitespace();
        while (this.pos < this.end) {
            int increment = readIncrement();
            expect('[');
            do {
                skipWhitespace();
                tokens.add(readToken(), increment);
                skipWhitespace();
                increment = 0;
            } while (accept(','));
            expect(']');
            skipWhitespace();
        }
    }

    /**
     * Reads "N:" and returns N, or returns 1 when the position has no increment prefix.
     */
    private int readIncrement() {
        final int start = this.pos;
        if (!skipDigits()) {
            return 1;
        }
        final int increment = toInt(start, "increment out of range");
        expect(INCREMENT_CHARACTER);
        return increment;
    }

    /**
     * Reads a quoted token with its optional annotation mask and offsets.
     */
    private Token readToken() {
        expect('\'');
        this.buffer.setLength(0);
        while (true) {
            if (this.pos >= this.end) {
                throw error("unterminated token text");
            }
            final char c = this.source.charAt(this.pos);
            this.pos += 1;
            if (c == '\'') {
                break;
            } else if (c == '\\') {
                readEscape();
            } else {
                this.buffer.append(c);
            }
        }

        final Token token = new Token(this.buffer.toString());
        if (accept(ANNOTATIONS_CHARACTER)) {
            final int start = this.pos;
            while (this.pos < this.end && Character.digit(this.source.charAt(this.pos), 16) >= 0) {
                this.pos += 1;
            }
            if (this.pos == start || this.pos - start > 16) {
                throw error("invalid annotation mask");
            }
            // Unsigned, so a mask with the top bit set (ffffffffffffffff) reads back.
            token.setAnnotations(Long.parseUnsignedLong(this.source.substring(start, this.pos), 16));
        }
        if (accept(START_OFFSET_CHARACTER)) {
            token.setStartOffset(readInt());
            expect(END_OFFSET_CHARACTER);
            token.setEndOffset(readInt());
        }
        return token;
    }

    /**
     * pos is just after a backslash. Appends the escaped character to the buffer.
     */
    private void readEscape() {
        if (this.pos >= this.end) {
            throw error("unterminated escape");
        }
        final char c = this.source.charAt(this.pos);
        this.pos += 1;
        switch (c) {
            case 't':
                this.buffer.append('\t');
                break;
            case 'n':
                this.buffer.append('\n');
                break;
            case 'r':
                this.buffer.append('\r');
                break;
            case '\'':
            case '\\':
                this.buffer.append(c);
                break;
            case 'x':
                this.buffer.append(readHex(2));
                break;
            case 'u':
                this.buffer.append(readHex(4));
                break;
            default:
                this.pos -= 1;
                throw error("invalid escape '\\" + c + "'");
        }
    }

    /**
     * Reads exactly the given number of hex digits as one character.
     */
    private char readHex(final int digits) {
        if (this.pos + digits > this.end) {
            throw error("incomplete hex escape");
        }
        int value = 0;
        for (int i = 0; i < digits; i++) {
            final int d = Character.digit(this.source.charAt(this.pos), 16);
            if (d < 0) {
                throw error("invalid hex digit");
            }
            value = (value << 4) | d;
            this.pos += 1;
        }
        return (char) value;
    }

    /**
     * Reads a decimal int that may start with '-'.
     */
    private int readInt() {
        final int start = this.pos;
        accept('-');
        if (!skipDigits()) {
            throw error("number expected");
        }
        return toInt(start, "number out of range");
    }

    /**
     * Moves past the decimal digits at pos. Returns false if there are none.
     */
    private boolean skipDigits() {
        final int start = this.pos;
        while (this.pos < this.end && this.source.charAt(this.pos) >= '0'
                && this.source.charAt(this.pos) <= '9') {
            this.pos += 1;
        }
        return this.pos > start;
    }

    /**
     * The int from start to pos; the message tells what is out of range.
     */
    private int toInt(final int start, final String message) {
        try {
            return Integer.parseInt(this.source.substring(start, this.pos));
        } catch (NumberFormatException e) {
            throw error(message);
        }
    }

    /**
     * Moves past c if it is at pos.
     */
    private boolean accept(final char c) {
        if (this.pos < this.end && this.source.charAt(this.pos) == c) {
            this.pos += 1;
            return true;
        }
        return false;
    }

    private void expect(final char c) {
        if (!accept(c)) {
            throw error("'" + c + "' expected");
        }
    }

    private void skipWhitespace() {
        while (this.pos < this.end && Character.isWhitespace(this.source.charAt(this.pos))) {
            this.pos += 1;
        }
    }

    private IllegalArgumentException error(final String message) {
        return new IllegalArgumentException("Invalid token list at offset " + this.pos + ": " + message
                + " in \"" + this.source + "\"");
    }
}
