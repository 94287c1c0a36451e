package com.bradato.util.parser;

import com.bradato.util.parser.TokenReader.TokenType;

import java.text.ParseException;

/**
 * An operator reads one function of the query language, {@code NAME(...)},
 * and builds the object it stands for.
 *
 * @param <T> The type of object built by this operator.
 */
public abstract class Operator<T> {

    /**
     * Reads the arguments of the function and builds the object. It is
     * called after {@code NAME(} has been read, and reads up to and
     * including the closing parenthesis.
     *
     * @param qp     The parsers in use.
     * @param stream The token stream.
     * @return The object built.
     * @throws ParseException If the text cannot be read.
     */
    public abstract T parse(QueryParsers qp, TokenReader stream) throws ParseException;

    /**
     * Handles a bare {@code name} item, given without a value.
     *
     * @param qp   The parsers in use.
     * @param t    The object being built.
     * @param name The attribute name.
     */
    public abstract void addAttribute(QueryParsers qp, T t, String name);

    /**
     * Handles a {@code name=value} item. The stream is positioned at the value.
     *
     * @param qp     The parsers in use.
     * @param t      The object being built.
     * @param name   The parameter name.
     * @param stream The token stream.
     * @throws ParseException If the value cannot be read.
     */
    public abstract void addParameter(QueryParsers qp, T t, String name, TokenReader stream) throws ParseException;

    /**
     * Reads the trailing {@code , name[=value]} items and then the closing
     * parenthesis.
     *
     * @param qp     The parsers in use.
     * @param t      The object being built.
     * @param stream The token stream.
     * @throws ParseException If the text cannot be read.
     */
    protected void parseParameters(final QueryParsers qp, final T t, final TokenReader stream) throws ParseException {
        while (stream.expect(TokenType.COMMA)) {
            final String name = stream.readString();
            if (stream.expect(TokenType.EQ)) {
                addParameter(qp, t, name, stream);
            } else {
                addAttribute(qp, t, name);
            }
        }
        stream.requireEx(TokenType.RPAREN);
    }
}
