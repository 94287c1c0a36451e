/*
 * Turns the printed text of a field expression back into FieldExpression objects. parse wraps the
 * text in a TokenReader, hands it to FieldExpressionFactory.parseFieldExpression and then insists
 * nothing is left over. parseArgument peeks at the next token type: quoted strings, numbers and
 * bare words become fields or constants, and a word followed by '(' goes to parseFunction.
 * parseFunction handles the functions with their own argument layout; any other name falls through
 * to parseNamedFunction, which looks the name up among enum constants. Each function reader
 * consumes its own closing parenthesis, so the caller always resumes after the call. Query-valued
 * settings are read by QueryParsers on the same reader.
 */
package com.bradato.util.parser;

import com.bradato.model.CalendarField;
import com.bradato.model.DistanceUnits;
import com.bradato.model.GeoUnits;
import com.bradato.model.Point;
import com.bradato.model.TimeResolution;
import com.bradato.model.query.Query;
import com.bradato.model.request.fields.AggregateExpression;
import com.bradato.model.request.fields.BinaryMathExpression;
import com.bradato.model.request.fields.BooleanExpression;
import com.bradato.model.request.fields.Cast;
import com.bradato.model.request.fields.ClauseContext;
import com.bradato.model.request.fields.Coalesce;
import com.bradato.model.request.fields.Compare;
import com.bradato.model.request.fields.Concat;
import com.bradato.model.request.fields.ConstantExpression;
import com.bradato.model.request.fields.DateDiff;
import com.bradato.model.request.fields.DateExpression;
import com.bradato.model.request.fields.DateFormat;
import com.bradato.model.request.fields.DateMathExpression;
import com.bradato.model.request.fields.DocBoost;
import com.bradato.model.request.fields.FieldExpression;
import com.bradato.model.request.fields.Freshness;
import com.bradato.model.request.fields.FreshnessRange;
import com.bradato.model.request.fields.GeoBoost;
import com.bradato.model.request.fields.GeoDistance;
import com.bradato.model.request.fields.LowerCase;
import com.bradato.model.request.fields.MatchingFields;
import com.bradato.model.request.fields.MatchingTerms;
import com.bradato.model.request.fields.MultiValueJoin;
import com.bradato.model.request.fields.MultiValueMode;
import com.bradato.model.request.fields.Reciprocal;
import com.bradato.model.request.fields.ScopeField;
import com.bradato.model.request.fields.ScopeTeaser;
import com.bradato.model.request.fields.ScoreExplain;
import com.bradato.model.request.fields.StoredField;
import com.bradato.model.request.fields.SubString;
import com.bradato.model.request.fields.Teaser;
import com.bradato.model.request.fields.TitleCase;
import com.bradato.model.request.fields.UnaryMathExpression;
import com.bradato.model.request.fields.UpperCase;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.FieldExpressionFactory;
import com.bradato.util.ModelStringUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses the text form that field expressions print: a single argument such as
 * <code>'my field'</code>, <code>"text"</code>, <code>1.5</code> or a function call such as
 * <code>ADD(price, 2)</code>, optionally followed by <code>AS alias</code>. Function names are
 * matched in any case. Every parse error is reported as an IllegalArgumentException.
 */
public final class FieldExpressionParsers {
    /**
     * The zone handed to readDate when a DATE(...) constant is read; it is the only static state
     * here and is never changed.
     */
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * Only static methods exist, so no instance is ever created.
     */
    private FieldExpressionParsers() {
    }

    /**
     * Parses one complete expression, <code>argument [AS alias]</code>, up to the end of the
     * text. <code>NULL()</code> gives null.
     *
     * @param text The text to parse.
     * @return The expression, or null for <code>NULL()</code>.
     * @throws IllegalArgumentException if the text is not a valid expression.
     */
    public static FieldExpression parse(final String text) {
        // The reader is the only state shared by all the helpers below; each one advances it past
        // exactly what it consumed.
        final TokenReader reader = TokenReader.valueOf(text);
        final FieldExpression expression = FieldExpressionFactory.parseFieldExpression(reader);
        // Requiring the end of the stream makes text with trailing tokens, such as "ADD(a, 1) b",
        // fail instead of silently dropping the rest.
        reader.require(TokenReader.TokenType.EOS);
        return expression;
    }

    /**
     * Reads exactly one argument. A trailing <code>AS</code>, ':', ',', ')' or the end of the
     * text is left unread.
     *
     * @param reader The reader to read from.
     * @return The expression, or null for <code>NULL()</code>.
     * @throws IllegalArgumentException if the next tokens are not a valid expression.
     */
    public static FieldExpression parseArgument(final TokenReader reader) {
        // nextType only peeks, so each branch still has to read the token it handles.
        switch (reader.nextType()) {
            case STRING: {
                // A single-quoted string is a field name and a double-quoted one a string
                // constant.
                if (reader.expectSingleQuotedString()) {
                    return new StoredField(reader.getString());
                }
                if (reader.expectQuotedString()) {
                    return new ConstantExpression(reader.getString());
                }
                // An unquoted word can be a function name, a number in exponent form or a bare
                // field name; the checks below decide which.
                final String word = reader.readString();
                // Only a '(' right after the word makes it a call, so "price" is a field and
                // "price(" starts a function named price.
                if (reader.expect(TokenReader.TokenType.LPAREN)) {
                    return parseFunction(word, reader);
                }
                // A decimal in exponent form, e.g. 1E+3, is not a number token; field names of
                // that shape are always quoted.
                if (isNumberStart(word)) {
                    // Example: "1E+3" passes isNumberStart and becomes the constant 1E+3, while
                    // "1abc" also passes but BigDecimal rejects it, so it falls back to a field
                    // named 1abc.
                    try {
                        return new ConstantExpression(new BigDecimal(word));
                    } catch (NumberFormatException e) {
                        return new StoredField(word);
                    }
                }
                return new StoredField(word);
            }
            case INTEGER:
            case FLOAT: {
                // Integer and float tokens both become a BigDecimal constant, so "2" and "2.0"
                // keep their own scale.
                return new ConstantExpression(reader.readDecimal());
            }
            case DATE: {
                // A bare date-shaped word, as a caller may write a field name.
                return new StoredField(reader.readString());
            }
            default: {
                // Covers tokens such as ',', ')' or the end of the text; the token is only peeked
                // for the message, not consumed.
                throw new IllegalArgumentException(String.format("Expected field expression, found '%s'", reader.nextToken()));
            }
        }
    }

    /**
     * The index skips a leading minus only when something follows it. Examples: "7a" and "-5" give
     * true, "-" and "-x" give false, and an empty word gives false because the length check fails
     * first.
     */
    private static boolean isNumberStart(final String word) {
        final int i = (word.length() > 1 && word.charAt(0) == '-') ? 1 : 0;
        return word.length() > i && word.charAt(i) >= '0' && word.charAt(i) <= '9';
    }

    /**
     * Parses a function call whose name and opening parenthesis were read. Reads the closing
     * parenthesis.
     */
    private static FieldExpression parseFunction(final String word, final TokenReader reader) {
        // Locale.ROOT keeps the upper-casing independent of the default locale, so every name in
        // any case matches the case labels below.
        final String name = word.toUpperCase(Locale.ROOT);
        switch (name) {
            case "NULL": {
                // NULL takes no arguments; the null it returns travels up unchanged, which is how
                // NULL() comes out of parse as null.
                reader.require(TokenReader.TokenType.RPAREN);
                return null;
            }
            case "CONCAT": {
                // parseArguments allows an empty list, so CONCAT() gives a Concat with no parts;
                // the (String) cast picks the overload whose last parameter is a String, passing
                // null.
                return new Concat(parseArguments(reader), (String)null);
            }
            case "COALESCE": {
                return new Coalesce(parseArguments(reader), (String)null);
            }
            case "CAST": {
                return parseCast(reader);
            }
            case "CLAUSECONTEXT": {
                final FieldExpression expression = parseArgument(reader);
                // With no second argument the clause stays null, so CLAUSECONTEXT(e) and
                // CLAUSECONTEXT(e, x) are both accepted.
                String clause = null;
                if (reader.expect(TokenReader.TokenType.COMMA)) {
                    clause = reader.readString();
                }
                reader.require(TokenReader.TokenType.RPAREN);
                return new ClauseContext(expression, clause);
            }
            case "PRIMARY": {
                // PRIMARY(e) and FOREIGN(e) are shorthands for a ClauseContext with a fixed
                // context constant instead of a written clause.
                return new ClauseContext(parseLastArgument(reader), ClauseContext.ROOT_CONTEXT);
            }
            case "FOREIGN": {
                return new ClauseContext(parseLastArgument(reader), ClauseContext.DEFAULT_CLAUSE_CONTEXT);
            }
            case "DATEADD":
            case "DATEDIFF": {
                // The unit is an enum name in any case; an unknown name makes Enum.valueOf throw
                // IllegalArgumentException, which matches the class's error contract.
                final CalendarField field = readEnum(CalendarField.class, reader);
                reader.require(TokenReader.TokenType.COMMA);
                final FieldExpression x = parseArgument(reader);
                reader.require(TokenReader.TokenType.COMMA);
                final FieldExpression y = parseLastArgument(reader);
                // Both functions share the layout (unit, x, y), so only the constructor choice
                // depends on the name.
                return "DATEADD".equals(name) ? new DateMathExpression(field, x, y) : new DateDiff(field, x, y);
            }
            case "DATEFORMAT":
            case "MULTIVALUEJOIN": {
                final FieldExpression expression = parseArgument(reader);
                reader.require(TokenReader.TokenType.COMMA);
                // DATEFORMAT and MULTIVALUEJOIN share the layout (expression, text); the text is
                // taken as a single token, so a pattern with spaces or commas must be quoted.
                final String text = readLastString(reader);
                return "DATEFORMAT".equals(name) ? new DateFormat(expression, text) : new MultiValueJoin(expression, text);
            }
            case "SUBSTRING": {
                final FieldExpression expression = parseArgument(reader);
                reader.require(TokenReader.TokenType.COMMA);
                // Offset and length are read as plain integers and are not range-checked here;
                // that is left to SubString.
                final int offset = reader.readInteger();
                reader.require(TokenReader.TokenType.COMMA);
                final int length = reader.readInteger();
                reader.require(TokenReader.TokenType.RPAREN);
                return new SubString(expression, offset, length);
            }
            case "RECIPROCAL": {
                final FieldExpression expression = parseArgument(reader);
                reader.require(TokenReader.TokenType.COMMA);
                // The three numbers are read in the order factor, slope, intercept, and all three
                // are required.
                final double factor = readDouble(reader);
                reader.require(TokenReader.TokenType.COMMA);
                final double slope = readDouble(reader);
                reader.require(TokenReader.TokenType.COMMA);
                final double intercept = readDouble(reader);
                reader.require(TokenReader.TokenType.RPAREN);
                return new Reciprocal(expression, factor, slope, intercept);
            }
            case "LOWER":
            case "LOWERCASE": {
                return new LowerCase(parseLastArgument(reader));
            }
            case "UPPER":
            case "UPPERCASE": {
                return new UpperCase(parseLastArgument(reader));
            }
            case "TITLECASE": {
                return new TitleCase(parseLastArgument(reader));
            }
            case "GEOBOOST":
            case "GEODISTANCE": {
                final FieldExpression expression = parseArgument(reader);
                reader.require(TokenReader.TokenType.COMMA);
                final double latitude = readDouble(reader);
                reader.require(TokenReader.TokenType.COMMA);
                final double longitude = readDouble(reader);
                reader.require(TokenReader.TokenType.COMMA);
                // The geo units word is mapped by GeoUnits.fromExternal, not by enum name, so it
                // follows that method's spelling.
                final GeoUnits geoUnits = GeoUnits.fromExternal(reader.readString());
                if ("GEOBOOST".equals(name)) {
                    // GEOBOOST takes exactly four arguments; only GEODISTANCE accepts the optional
                    // fifth distance-units argument.
                    reader.require(TokenReader.TokenType.RPAREN);
                    return new GeoBoost(expression, latitude, longitude, geoUnits, (String)null);
                }
                // Without a fifth argument GEODISTANCE falls back to
                // GeoDistance.DEFAULT_DISTANCE_UNITS.
                DistanceUnits distanceUnits = GeoDistance.DEFAULT_DISTANCE_UNITS;
                if (reader.expect(TokenReader.TokenType.COMMA)) {
                    distanceUnits = DistanceUnits.fromExternal(reader.readString());
                }
                reader.require(TokenReader.TokenType.RPAREN);
                return new GeoDistance(expression, latitude, longitude, geoUnits, distanceUnits, null);
            }
            case "DOCBOOST": {
                final List<String> ids = new ArrayList<String>();
                // DOCBOOST() gives an empty id list; otherwise ids are read as words up to the
                // last comma, and repeated ids are kept as written.
                if (!reader.expect(TokenReader.TokenType.RPAREN)) {
                    do {
                        ids.add(reader.readString());
                    } while (reader.expect(TokenReader.TokenType.COMMA));
                    reader.require(TokenReader.TokenType.RPAREN);
                }
                return new DocBoost(ids);
            }
            case "SCOPE":
            case "RAWSCOPE":
            case "XMLSCOPE":
            case "HTMLSCOPE": {
                // The prefix names the mode; plain SCOPE is TEXT.
                final String prefix = name.substring(0, name.length() - "SCOPE".length());
                // For HTMLSCOPE the prefix is "HTML" and ScopeMode.valueOf("HTML") is used;
                // RAWSCOPE and XMLSCOPE work the same way.
                return parseScopeField(prefix.isEmpty() ? ScopeField.ScopeMode.TEXT : ScopeField.ScopeMode.valueOf(prefix), reader);
            }
            case "SCOREEXPLAIN": {
                // Not ScoreExplain(boolean), which would also set an alias.
                final ScoreExplain explain = new ScoreExplain();
                // The single argument is the HTML flag, as in SCOREEXPLAIN(true).
                explain.setHTML(reader.readBoolean());
                reader.require(TokenReader.TokenType.RPAREN);
                return explain;
            }
            case "MATCHINGTERMS": {
                return parseMatchingTerms(reader);
            }
            case "MATCHINGFIELDS": {
                return parseMatchingFields(reader);
            }
            case "FRESHNESS": {
                return parseFreshness(reader);
            }
            case "TEASER": {
                // The first argument is any field expression; the optional key=value settings
                // after it are read by parseTeaserSettings, which also reads the ')'.
                final Teaser teaser = new Teaser(parseArgument(reader), null);
                parseTeaserSettings(teaser, reader);
                return teaser;
            }
            case "SCOPETEASER": {
                // The mode starts as DEFAULT; a scopeMode=... setting, if present, is applied
                // later through setScopeMode.
                final ScopeTeaser teaser = new ScopeTeaser(ScopeField.ScopeMode.DEFAULT, parseArgument(reader), null, null);
                // Only the printed settings apply, so the ones the constructor sets are cleared.
                teaser.setFallbackField(null);
                teaser.setFragment(null);
                parseTeaserSettings(teaser, reader);
                return teaser;
            }
            default: {
                // The original word, not the upper-cased name, is passed on so an error message
                // shows the function as written.
                return parseNamedFunction(word, name, reader);
            }
        }
    }

    /**
     * Functions named after the constants of the method, operator, type and calendar field
     * enums.
     */
    private static FieldExpression parseNamedFunction(final String word, final String name, final TokenReader reader) {
        // lookup compares names exactly, which works because name is already upper-cased.
        final ConstantExpression.Type type = lookup(ConstantExpression.Type.class, name);
        final CalendarField calendarField = lookup(CalendarField.class, name);
        // A calendar field of the same name as a constant type takes a field expression, while the
        // constant takes a value.
        if (type != null && (calendarField == null || reader.nextType() != TokenReader.TokenType.STRING)) {
            return parseConstant(type, reader);
        }
        if (calendarField != null) {
            return new DateExpression(calendarField, parseLastArgument(reader));
        }

        // The order of these lookups decides which reading wins when a name occurs in several
        // enums: constant type, calendar field, aggregate, unary, binary, compare, then boolean.
        final AggregateExpression.Method aggregate = lookup(AggregateExpression.Method.class, name);
        if (aggregate != null) {
            return new AggregateExpression(aggregate, parseLastArgument(reader));
        }

        final UnaryMathExpression.Method unary = lookup(UnaryMathExpression.Method.class, name);
        if (unary != null) {
            return new UnaryMathExpression(unary, parseLastArgument(reader));
        }

        final BinaryMathExpression.Method binary = lookup(BinaryMathExpression.Method.class, name);
        if (binary != null) {
            final FieldExpression arg0 = parseArgument(reader);
            reader.require(TokenReader.TokenType.COMMA);
            final FieldExpression arg1 = parseArgument(reader);
            // TRUNCATE is used unless a third argument names another MultiValueMode, so ADD(a, b)
            // and ADD(a, b, truncate) give the same expression.
            MultiValueMode mode = MultiValueMode.TRUNCATE;
            if (reader.expect(TokenReader.TokenType.COMMA)) {
                mode = readEnum(MultiValueMode.class, reader);
            }
            reader.require(TokenReader.TokenType.RPAREN);
            return new BinaryMathExpression(binary, arg0, arg1, mode);
        }

        final Compare.Operator compare = lookup(Compare.Operator.class, name);
        if (compare != null) {
            // Compare always takes exactly two operands.
            final FieldExpression x = parseArgument(reader);
            reader.require(TokenReader.TokenType.COMMA);
            return new Compare(compare, x, parseLastArgument(reader));
        }

        final BooleanExpression.Operator op = lookup(BooleanExpression.Operator.class, name);
        if (op != null) {
            // Boolean operators take any number of operands, including none.
            return new BooleanExpression(op, parseArguments(reader), (String)null);
        }

        // Reached only when no enum has a constant of this name.
        throw new IllegalArgumentException(String.format("Unknown field expression function '%s'", word));
    }

    /**
     * Reads a constant, <code>TYPE()</code> or <code>TYPE(value)</code>, after the parenthesis.
     */
    private static FieldExpression parseConstant(final ConstantExpression.Type type, final TokenReader reader) {
        // TYPE() with nothing inside gives a constant of that type with a null value.
        if (reader.expect(TokenReader.TokenType.RPAREN)) {
            return new ConstantExpression(type, null, null);
        }

        final Object value;
        switch (type) {
            case DATE: {
                // The Date is stored as its epoch milliseconds, so the value is a Long, not a
                // Date.
                value = reader.readDate(UTC).getTime();
                break;
            }
            case POINT: {
                // POINT takes two numbers, x then y; readDouble also accepts words such as NaN.
                final double x = readDouble(reader);
                reader.require(TokenReader.TokenType.COMMA);
                value = new Point(x, readDouble(reader));
                break;
            }
            case INTEGER: {
                // The raw token text is parsed; a bad number throws NumberFormatException, which
                // is an IllegalArgumentException, so the error contract still holds.
                value = Integer.valueOf(reader.readString());
                break;
            }
            case LONG: {
                value = Long.valueOf(reader.readString());
                break;
            }
            case FLOAT: {
                value = Float.valueOf(reader.readString());
                break;
            }
            case DOUBLE: {
                value = Double.valueOf(reader.readString());
                break;
            }
            case BOOLEAN: {
                value = reader.readBoolean();
                break;
            }
            case DECIMAL: {
                value = new BigDecimal(reader.readString());
                break;
            }
            default: {
                // Any other type keeps the raw token text as its value.
                value = reader.readString();
                break;
            }
        }
        reader.require(TokenReader.TokenType.RPAREN);
        return new ConstantExpression(type, value, null);
    }

    /**
     * Reads <code>e as TYPE[.RESOLUTION][(*,scale)])</code>.
     */
    private static FieldExpression parseCast(final TokenReader reader) {
        // The full form is CAST(e as TYPE[.RESOLUTION][(*, scale)]); the 'as' keyword is required.
        final FieldExpression expression = parseArgument(reader);
        reader.requireKeyword("as");
        // TYPE.RESOLUTION is a single token.
        final String text = reader.readString();
        final int dot = text.indexOf('.');
        // Example: the word "x.y" splits at the first dot into type text "x", read by
        // fromExternal, and resolution "y", upper-cased and read by TimeResolution.valueOf.
        final SchemaField.Type type = SchemaField.Type.fromExternal(dot < 0 ? text : text.substring(0, dot));
        // Without a dot the resolution is MILLISECONDS.
        TimeResolution resolution = TimeResolution.MILLISECONDS;
        if (dot >= 0) {
            resolution = TimeResolution.valueOf(text.substring(dot + 1).toUpperCase(Locale.ROOT));
        }
        // Without the (*, n) part the scale stays 0.
        int scale = 0;
        if (reader.expect(TokenReader.TokenType.LPAREN)) {
            // The first item in the parentheses must be the word '*'; the message uses getString,
            // which holds the word just read.
            if (!"*".equals(reader.readString())) {
                throw new IllegalArgumentException(String.format("Expected *, found '%s'", reader.getString()));
            }
            reader.require(TokenReader.TokenType.COMMA);
            scale = reader.readInteger();
            reader.require(TokenReader.TokenType.RPAREN);
        }
        reader.require(TokenReader.TokenType.RPAREN);

        final Cast cast = new Cast(expression, type, resolution, null);
        cast.setScale(scale);
        return cast;
    }

    /**
     * Reads <code>field:scope)</code>.
     */
    private static FieldExpression parseScopeField(final ScopeField.ScopeMode mode, final TokenReader reader) {
        // Example: SCOPE(body:title) gives mode TEXT, field "body" and scope "title"; the colon is
        // required.
        final String field = reader.readString();
        reader.require(TokenReader.TokenType.COLON);
        final String scope = readLastString(reader);
        return new ScopeField(mode, field, scope, null);
    }

    /**
     * Reads <code>[field[:scope][, type=TYPE]])</code>.
     */
    private static FieldExpression parseMatchingTerms(final TokenReader reader) {
        // MATCHINGTERMS() gives terms with no field.
        if (reader.expect(TokenReader.TokenType.RPAREN)) {
            return new MatchingTerms((String)null);
        }

        final MatchingTerms terms = new MatchingTerms(reader.readString());
        if (reader.expect(TokenReader.TokenType.COLON)) {
            terms.setScope(reader.readString());
        }
        // After the comma only the key 'type' is accepted; requireKeyword fails on anything else.
        if (reader.expect(TokenReader.TokenType.COMMA)) {
            reader.requireKeyword("type");
            reader.require(TokenReader.TokenType.EQ);
            terms.setTermType(readEnum(MatchingTerms.TermType.class, reader));
        }
        reader.require(TokenReader.TokenType.RPAREN);
        return terms;
    }

    /**
     * Reads <code>[query=QUERY][, minimumBoost=n])</code>.
     */
    private static FieldExpression parseMatchingFields(final TokenReader reader) {
        // MATCHINGFIELDS() gives the defaults; otherwise at least one key=value pair must follow.
        final MatchingFields fields = new MatchingFields();
        if (reader.expect(TokenReader.TokenType.RPAREN)) {
            return fields;
        }

        do {
            final String key = reader.readString();
            reader.require(TokenReader.TokenType.EQ);
            // Keys match in any case and may come in any order; a repeated key calls its setter
            // again, so the later value is the one passed last.
            if ("query".equalsIgnoreCase(key)) {
                fields.setQuery(parseQuery(reader));
            } else if ("minimumBoost".equalsIgnoreCase(key)) {
                fields.setMinimumBoost(reader.readInteger());
            } else {
                throw new IllegalArgumentException(String.format("Unknown MATCHINGFIELDS parameter '%s'", key));
            }
        } while (reader.expect(TokenReader.TokenType.COMMA));
        reader.require(TokenReader.TokenType.RPAREN);
        return fields;
    }

    /**
     * Reads <code>e{, key=value}{, range(...)})</code>.
     */
    private static FieldExpression parseFreshness(final TokenReader reader) {
        // The expression argument is required; ranges and settings follow in any order, each after
        // a comma.
        final Freshness freshness = new Freshness(parseArgument(reader));
        while (reader.expect(TokenReader.TokenType.COMMA)) {
            final String key = reader.readString();
            // "range" is a nested call only when '(' follows it; "range=..." falls through and
            // fails as an unknown FRESHNESS parameter.
            if ("range".equalsIgnoreCase(key) && reader.expect(TokenReader.TokenType.LPAREN)) {
                freshness.addRange(parseFreshnessRange(reader));
                continue;
            }

            reader.require(TokenReader.TokenType.EQ);
            if ("decay".equalsIgnoreCase(key)) {
                freshness.setDecay(readDouble(reader));
            } else if ("center".equalsIgnoreCase(key)) {
                // center and default are written as epoch milliseconds and turned back into Dates.
                freshness.setCenter(new Date(reader.readLong()));
            } else if ("default".equalsIgnoreCase(key)) {
                freshness.setDefault(new Date(reader.readLong()));
            } else if ("centerResolution".equalsIgnoreCase(key)) {
                freshness.setCenterResolution(readEnum(TimeResolution.class, reader));
            } else {
                throw new IllegalArgumentException(String.format("Unknown FRESHNESS parameter '%s'", key));
            }
        }
        reader.require(TokenReader.TokenType.RPAREN);
        return freshness;
    }

    /**
     * Reads <code>maxDelta[,unit=res][,a=n][,b=n][,c=n])</code> after <code>range(</code>.
     */
    private static FreshnessRange parseFreshnessRange(final TokenReader reader) {
        // maxDelta is required; unit defaults to FreshnessRange.DEFAULT_RESOLUTION and a, b, c
        // default to 0. Example: range(3600, b=2) gives maxDelta 3600, the default unit, a 0, b
        // 2.0, c 0.
        final long maxDelta = reader.readLong();
        TimeResolution unit = FreshnessRange.DEFAULT_RESOLUTION;
        double a = 0;
        double b = 0;
        double c = 0;
        while (reader.expect(TokenReader.TokenType.COMMA)) {
            final String key = reader.readString();
            reader.require(TokenReader.TokenType.EQ);
            if ("unit".equalsIgnoreCase(key)) {
                unit = readEnum(TimeResolution.class, reader);
            } else if ("a".equalsIgnoreCase(key)) {
                a = readDouble(reader);
            } else if ("b".equalsIgnoreCase(key)) {
                b = readDouble(reader);
            } else if ("c".equalsIgnoreCase(key)) {
                c = readDouble(reader);
            } else {
                throw new IllegalArgumentException(String.format("Unknown range parameter '%s'", key));
            }
        }
        reader.require(TokenReader.TokenType.RPAREN);
        return new FreshnessRange(maxDelta, unit, a, b, c);
    }

    /**
     * Reads the <code>{, key=value})</code> settings of a teaser.
     */
    private static void parseTeaserSettings(final Teaser teaser, final TokenReader reader) {
        // Keys match in any case; an unknown key fails with a message naming the teaser type via
        // getName.
        while (reader.expect(TokenReader.TokenType.COMMA)) {
            final String key = reader.readString();
            reader.require(TokenReader.TokenType.EQ);
            if ("fallback".equalsIgnoreCase(key)) {
                teaser.setFallbackField(reader.readString());
            } else if ("fragment".equalsIgnoreCase(key)) {
                teaser.setFragment(reader.readBoolean());
            } else if ("mergeFragments".equalsIgnoreCase(key)) {
                teaser.setMergeFragments(reader.readBoolean());
            } else if ("numFragments".equalsIgnoreCase(key)) {
                teaser.setNumFragments(reader.readInteger());
            } else if ("fragmentSize".equalsIgnoreCase(key)) {
                teaser.setFragmentSize(reader.readInteger());
            } else if ("fragmentScope".equalsIgnoreCase(key)) {
                teaser.setFragmentScope(reader.readString());
            } else if ("maxChars".equalsIgnoreCase(key)) {
                teaser.setMaxChars(reader.readInteger());
            } else if ("preTag".equalsIgnoreCase(key)) {
                teaser.setPreTag(reader.readString());
            } else if ("postTag".equalsIgnoreCase(key)) {
                teaser.setPostTag(reader.readString());
            } else if ("separator".equalsIgnoreCase(key)) {
                teaser.setSeparator(reader.readString());
            } else if ("tokenizer".equalsIgnoreCase(key)) {
                teaser.setTokenizer(reader.readString());
            } else if ("scopeMode".equalsIgnoreCase(key)) {
                teaser.setScopeMode(readEnum(ScopeField.ScopeMode.class, reader));
            } else if ("matchScope".equalsIgnoreCase(key)) {
                teaser.setMatchScope(reader.readString());
            } else if ("whitelist".equalsIgnoreCase(key)) {
                // The entries are joined with ',' inside one quoted value.
                final String list = reader.readString();
                // An empty value becomes an empty array directly, without calling split.
                teaser.setWhitelist(list.length() == 0 ? new String[0] : ModelStringUtils.split(list, ','));
            } else if ("query".equalsIgnoreCase(key)) {
                teaser.setQuery(parseQuery(reader));
            } else {
                throw new IllegalArgumentException(String.format("Unknown %s parameter '%s'", teaser.getName(), key));
            }
        }
        reader.require(TokenReader.TokenType.RPAREN);
    }

    /**
     * Reads a query in its printed form, stopping before ',' or ')'.
     */
    private static Query parseQuery(final TokenReader reader) {
        try {
            // A fresh QueryParsers reads from the same reader, so the query stops before the next
            // ',' or ')' and this parser resumes there; its ParseException is rewrapped to keep
            // the IllegalArgumentException contract.
            return new QueryParsers().parseQuery(reader);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Reads <code>[e {, e}])</code>.
     */
    private static FieldExpression[] parseArguments(final TokenReader reader) {
        final List<FieldExpression> args = new ArrayList<FieldExpression>();
        // A ')' right away gives an empty array; a trailing comma, as in "a,)", fails because
        // parseArgument then meets ')'.
        if (!reader.expect(TokenReader.TokenType.RPAREN)) {
            do {
                args.add(parseArgument(reader));
            } while (reader.expect(TokenReader.TokenType.COMMA));
            reader.require(TokenReader.TokenType.RPAREN);
        }
        return args.toArray(new FieldExpression[args.size()]);
    }

    /**
     * Reads an argument and the closing parenthesis.
     */
    private static FieldExpression parseLastArgument(final TokenReader reader) {
        final FieldExpression expression = parseArgument(reader);
        reader.require(TokenReader.TokenType.RPAREN);
        return expression;
    }

    /**
     * Reads a string and the closing parenthesis.
     */
    private static String readLastString(final TokenReader reader) {
        final String value = reader.readString();
        reader.require(TokenReader.TokenType.RPAREN);
        return value;
    }

    /**
     * Reads a double from any number token or from words such as NaN and Infinity.
     */
    private static double readDouble(final TokenReader reader) {
        // readString returns the text of any token, so an integer token "2" gives 2.0; bad text
        // throws NumberFormatException, an IllegalArgumentException.
        return Double.parseDouble(reader.readString());
    }

    /**
     * Reads the constant named by the next token, in any case.
     */
    static <E extends Enum<E>> E readEnum(final Class<E> type, final TokenReader reader) {
        // The word is upper-cased with Locale.ROOT before Enum.valueOf, which throws
        // IllegalArgumentException for a name with no constant.
        return Enum.valueOf(type, reader.readString().toUpperCase(Locale.ROOT));
    }

    /**
     * Returns the constant of the given name, or null if there is none.
     */
    private static <E extends Enum<E>> E lookup(final Class<E> type, final String name) {
        // Unlike readEnum this returns null instead of throwing, so parseNamedFunction can try one
        // enum after another; the scan compares names exactly, case included.
        for (E constant : type.getEnumConstants()) {
            if (constant.name().equals(name)) {
                return constant;
            }
        }
        return null;
    }
}
