package com.bradato.util;

import com.bradato.model.query.JoinExpression;
import com.bradato.model.request.fields.FieldExpression;
import com.bradato.util.parser.FieldExpressionParsers;
import com.bradato.util.parser.TokenReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates field expressions from their text form, as written by {@link FieldExpression#toString()}.
 * Errors are reported as IllegalArgumentException.
 */
public final class FieldExpressionFactory {

    private FieldExpressionFactory() {
    }

    /**
     * Parses one complete expression, <code>expression [AS alias]</code>.
     *
     * @param text The text to parse, or null.
     * @return The expression; null for null text or <code>NULL()</code>.
     * @throws IllegalArgumentException if the text is not a valid expression.
     */
    public static FieldExpression parseFieldExpression(final String text) {
        return (text == null) ? null : FieldExpressionParsers.parse(text);
    }

    /**
     * Converts a value to an expression. An expression is returned as it is, a token reader is
     * read from and anything else is parsed from its string form.
     *
     * @param value The value, or null.
     * @return The expression, or null.
     * @throws IllegalArgumentException if the value is not a valid expression.
     */
    public static FieldExpression parseFieldExpression(final Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof FieldExpression) {
            return (FieldExpression)value;
        }
        if (value instanceof TokenReader) {
            return parseFieldExpression((TokenReader)value);
        }
        return FieldExpressionParsers.parse(value.toString());
    }

    /**
     * Reads one expression with an optional <code>AS alias</code>, stopping before the next ',',
     * ')' or the end.
     *
     * @param reader The reader to read from.
     * @return The expression, or null for <code>NULL()</code>.
     * @throws IllegalArgumentException if the next tokens are not a valid expression.
     */
    public static FieldExpression parseFieldExpression(final TokenReader reader) {
        final FieldExpression expression = FieldExpressionParsers.parseArgument(reader);
        if (reader.expectKeyword("AS")) {
            final String alias = reader.readString();
            if (expression != null) {
                expression.setAlias(alias);
            }
        }
        return expression;
    }

    /**
     * Reads a list of expressions separated by ',' up to the end. <code>NULL()</code> entries are
     * left out.
     *
     * @param reader The reader to read from.
     * @return The expressions, empty for empty text.
     * @throws IllegalArgumentException if the text is not a valid list of expressions.
     */
    public static List<FieldExpression> parseFieldExpressions(final TokenReader reader) {
        final List<FieldExpression> list = new ArrayList<FieldExpression>();
        if (reader.nextType() != TokenReader.TokenType.EOS) {
            do {
                final FieldExpression expression = parseFieldExpression(reader);
                if (expression != null) {
                    list.add(expression);
                }
            } while (reader.expect(TokenReader.TokenType.COMMA));
        }
        reader.require(TokenReader.TokenType.EOS);
        return list;
    }

    /**
     * Copies a list of expressions, cloning each one.
     *
     * @param list The list, or null.
     * @return A new list, or null for a null list.
     */
    public static List<FieldExpression> clone(final List<FieldExpression> list) {
        if (list == null) {
            return null;
        }
        final List<FieldExpression> copy = new ArrayList<FieldExpression>(list.size());
        for (FieldExpression e : list) {
            copy.add(e == null ? null : e.clone());
        }
        return copy;
    }

    /**
     * Parses a join expression, <code>lhs [op rhs]</code>, where op is one of
     * <code>= &gt; &gt;= &lt; &lt;= &lt;&gt; !=</code>.
     *
     * @param text The text to parse.
     * @return The join expression.
     * @throws IllegalArgumentException if the text is not a valid join expression.
     */
    public static JoinExpression parseJoinExpression(final String text) {
        final TokenReader reader = TokenReader.valueOf(text);
        final FieldExpression primaryKey = parseFieldExpression(reader);
        final TokenReader.TokenType type = reader.nextType();
        switch (type) {
            case EQ:
            case GT:
            case GE:
            case LT:
            case LE:
            case NE: {
                reader.require(type);
                final FieldExpression foreignKey = parseFieldExpression(reader);
                reader.require(TokenReader.TokenType.EOS);
                // The operator names are those of the token types.
                return new JoinExpression(JoinExpression.JoinOperator.valueOf(type.name()), primaryKey, foreignKey);
            }
            default: {
                reader.require(TokenReader.TokenType.EOS);
                return new JoinExpression(primaryKey);
            }
        }
    }
}
