package com.bradato.util.parser;

import com.bradato.model.Point;
import com.bradato.model.query.AccessControlQuery;
import com.bradato.model.query.BooleanAndQuery;
import com.bradato.model.query.BooleanNotQuery;
import com.bradato.model.query.BooleanOrQuery;
import com.bradato.model.query.BoostQuery;
import com.bradato.model.query.CompositeJoinQuery;
import com.bradato.model.query.FilterQuery;
import com.bradato.model.query.GraphQuery;
import com.bradato.model.query.JoinClause;
import com.bradato.model.query.JoinMode;
import com.bradato.model.query.JoinQuery;
import com.bradato.model.query.PhraseQuery;
import com.bradato.model.query.Query;
import com.bradato.model.query.QueryComponent;
import com.bradato.model.query.QueryPlugin;
import com.bradato.model.query.QueryString;
import com.bradato.model.query.SavedFilter;
import com.bradato.model.query.SubQuery;
import com.bradato.model.query.phrase.AnchorFilter;
import com.bradato.model.query.phrase.EntityTerm;
import com.bradato.model.query.phrase.FuzzyTerm;
import com.bradato.model.query.phrase.Phrase;
import com.bradato.model.query.phrase.PhraseNear;
import com.bradato.model.query.phrase.PhraseNot;
import com.bradato.model.query.phrase.PhraseOr;
import com.bradato.model.query.phrase.SearchTerm;
import com.bradato.model.query.phrase.TermRange;
import com.bradato.model.query.phrase.WildcardTerm;
import com.bradato.model.request.filter.FieldExpressionFilter;
import com.bradato.model.request.filter.Filter;
import com.bradato.model.request.filter.GeoDistanceFilter;
import com.bradato.model.request.filter.GeoPolygonFilter;
import com.bradato.model.request.filter.QueryFilter;
import com.bradato.model.request.filter.VolatileFilter;
import com.bradato.model.request.geometry.Circle;
import com.bradato.model.request.geometry.Ellipse;
import com.bradato.model.request.geometry.Polygon;
import com.bradato.model.request.geometry.Rectangle;
import com.bradato.model.request.geometry.Shape;
import com.bradato.model.request.geometry.ShapeFilter;
import com.bradato.util.parser.TokenReader.TokenType;

import java.text.ParseException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Parsers for the query language that the query model writes with its
 * {@code toString()} method, and for the filter syntax that
 * {@link Filter#toQueryString()} writes. Reading the printed text of a query
 * gives back an equal query.
 * <p>
 * Function names and keywords are case-insensitive. Each function is read by
 * an {@link Operator} kept in a static table; the parameters of a function,
 * written {@code name=value}, belong to the innermost function that encloses
 * them.
 */
public class QueryParsers {

    /** Operators for the query functions, by name, ignoring case. */
    private static final Map<String, Operator<? extends Query>> QUERY_OPERATORS =
            new TreeMap<String, Operator<? extends Query>>(String.CASE_INSENSITIVE_ORDER);

    /** Operators for the phrase functions, by name, ignoring case. */
    private static final Map<String, Operator<? extends Phrase>> PHRASE_OPERATORS =
            new TreeMap<String, Operator<? extends Phrase>>(String.CASE_INSENSITIVE_ORDER);

    /** Operators for the filter functions, by name, ignoring case. */
    private static final Map<String, FilterOperator<? extends Filter>> FILTER_OPERATORS =
            new TreeMap<String, FilterOperator<? extends Filter>>(String.CASE_INSENSITIVE_ORDER);

    /** The operator for PHRASE(...), which may follow a field prefix. */
    private static final PhraseQueryOperator PHRASE_QUERY = new PhraseQueryOperator();

    static {
        // Query functions. OR and NOT are boolean queries here; inside a phrase they are read
        // from the phrase table instead.
        QUERY_OPERATORS.put("AND", new BooleanOperator<BooleanAndQuery>() {
            @Override
            protected BooleanAndQuery create() {
                return new BooleanAndQuery();
            }

            @Override
            protected void add(final BooleanAndQuery query, final Query clause) {
                query.add(clause);
            }
        });
        QUERY_OPERATORS.put("OR", new BooleanOperator<BooleanOrQuery>() {
            @Override
            protected BooleanOrQuery create() {
                return new BooleanOrQuery();
            }

            @Override
            protected void add(final BooleanOrQuery query, final Query clause) {
                query.add(clause);
            }
        });
        QUERY_OPERATORS.put("NOT", new BooleanOperator<BooleanNotQuery>() {
            @Override
            protected BooleanNotQuery create() {
                return new BooleanNotQuery();
            }

            @Override
            protected void add(final BooleanNotQuery query, final Query clause) {
                query.add(clause);
            }
        });
        QUERY_OPERATORS.put("BOOST", new BooleanOperator<BoostQuery>() {
            @Override
            protected BoostQuery create() {
                return new BoostQuery();
            }

            @Override
            protected void add(final BoostQuery query, final Query clause) {
                query.add(clause);
            }
        });
        QUERY_OPERATORS.put("COMPOSITEJOIN", new BooleanOperator<CompositeJoinQuery>() {
            @Override
            protected CompositeJoinQuery create() {
                return new CompositeJoinQuery();
            }

            @Override
            protected void add(final CompositeJoinQuery query, final Query clause) {
                query.add(clause);
            }
        });
        QUERY_OPERATORS.put("FILTER", new FilterQueryOperator());
        QUERY_OPERATORS.put("SUBQUERY", new SubQueryOperator());
        QUERY_OPERATORS.put("GRAPH", new GraphQueryOperator());
        QUERY_OPERATORS.put("ACL", new AccessControlQueryOperator());
        QUERY_OPERATORS.put("JOIN", new JoinQueryOperator());
        QUERY_OPERATORS.put("QUERY", new QueryStringOperator());
        QUERY_OPERATORS.put("SAVEDFILTER", new SavedFilterOperator());
        QUERY_OPERATORS.put("PLUGIN", new QueryPluginOperator());
        QUERY_OPERATORS.put("PHRASE", PHRASE_QUERY);

        // Phrase functions.
        PHRASE_OPERATORS.put("NEAR", new MultiTermOperator<PhraseNear>() {
            @Override
            protected PhraseNear create() {
                return new PhraseNear();
            }

            @Override
            protected void add(final PhraseNear phrase, final Phrase term) {
                phrase.addTerm(term);
            }
        });
        PHRASE_OPERATORS.put("OR", new MultiTermOperator<PhraseOr>() {
            @Override
            protected PhraseOr create() {
                return new PhraseOr();
            }

            @Override
            protected void add(final PhraseOr phrase, final Phrase term) {
                phrase.addTerm(term);
            }
        });
        PHRASE_OPERATORS.put("NOT", new MultiTermOperator<PhraseNot>() {
            @Override
            protected PhraseNot create() {
                return new PhraseNot();
            }

            @Override
            protected void add(final PhraseNot phrase, final Phrase term) {
                phrase.addTerm(term);
            }
        });
        PHRASE_OPERATORS.put("TERM", new TermOperator<SearchTerm>() {
            @Override
            protected SearchTerm create(final String text) {
                return new SearchTerm(text);
            }
        });
        PHRASE_OPERATORS.put("ENTITY", new TermOperator<EntityTerm>() {
            @Override
            protected EntityTerm create(final String text) {
                return new EntityTerm(text);
            }
        });
        PHRASE_OPERATORS.put("FUZZY", new TermOperator<FuzzyTerm>() {
            @Override
            protected FuzzyTerm create(final String text) {
                return new FuzzyTerm(text);
            }
        });
        PHRASE_OPERATORS.put("WILDCARD", new TermOperator<WildcardTerm>() {
            @Override
            protected WildcardTerm create(final String text) {
                return new WildcardTerm(text);
            }
        });
        PHRASE_OPERATORS.put("STARTSWITH", new AnchorOperator(AnchorFilter.AnchorMode.STARTSWITH));
        PHRASE_OPERATORS.put("ENDSWITH", new AnchorOperator(AnchorFilter.AnchorMode.ENDSWITH));
        PHRASE_OPERATORS.put("EQUALS", new AnchorOperator(AnchorFilter.AnchorMode.EQUALS));
        PHRASE_OPERATORS.put("RANGE", new RangeOperator());

        // Filter functions. Any other text is read as a query and wrapped in a QueryFilter.
        FILTER_OPERATORS.put("DISTANCE", new DistanceFilterOperator());
        FILTER_OPERATORS.put("POLYGON", new PolygonFilterOperator());
        FILTER_OPERATORS.put("VOLATILE", new VolatileFilterOperator());
        FILTER_OPERATORS.put("WHERE", new WhereFilterOperator());
        FILTER_OPERATORS.put("SHAPE", new ShapeFilterOperator());
    }

    /**
     * Creates a parser. The operator tables are shared, so this is cheap.
     */
    public QueryParsers() {
    }

    //-----------------------------------------------------------------------------
    // Entry points
    //-----------------------------------------------------------------------------

    /**
     * Parses the whole text as one query, as written by {@code Query.toString()}.
     *
     * @param text The query text.
     * @return The query, or null for {@code FALSE()}.
     * @throws IllegalArgumentException If the text is not a valid query.
     */
    public Query parse(final String text) {
        final TokenReader stream = TokenReader.valueOf(text);
        try {
            final Query query = parseQuery(stream);
            stream.requireEx(TokenType.EOS);
            return query;
        } catch (final ParseException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Parses the whole text as one filter, as written by {@link Filter#toQueryString()}.
     *
     * @param text The filter text.
     * @return The filter; {@code FALSE()} gives a QueryFilter with no query.
     * @throws IllegalArgumentException If the text is not a valid filter.
     */
    public Filter parseFilter(final String text) {
        final TokenReader stream = TokenReader.valueOf(text);
        try {
            final Filter filter = parseFilter(stream);
            stream.requireEx(TokenType.EOS);
            return filter;
        } catch (final ParseException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Reads one query from the stream. It stops before a following comma,
     * closing parenthesis or the end of the text.
     *
     * @param stream The token stream.
     * @return The query, or null for {@code FALSE()}.
     * @throws ParseException If the text is not a valid query.
     */
    public Query parseQuery(final TokenReader stream) throws ParseException {
        if (isName(stream)) {
            return parseQuery(stream.readString(), stream);
        } else if (isText(stream)) {
            return parseTermQuery(stream.readString(), stream);
        } else if (isRange(stream)) {
            return new PhraseQuery((String) null, parseRange(stream));
        }

        throw error("Expected query", stream);
    }

    /**
     * Reads one filter from the stream. It stops before a following comma,
     * closing parenthesis or the end of the text.
     *
     * @param stream The token stream.
     * @return The filter; {@code FALSE()} gives a QueryFilter with no query.
     * @throws ParseException If the text is not a valid filter.
     */
    public Filter parseFilter(final TokenReader stream) throws ParseException {
        final Filter filter = readFilter(stream);
        return filter != null ? filter : new QueryFilter((Query) null);
    }

    /**
     * Reads one parameter value: a quoted string gives a String, an unquoted
     * {@code true} or {@code false} a Boolean, any other unquoted word a
     * String, an integer an Integer (a Long when it does not fit), a decimal
     * number a Double and a date its text.
     *
     * @param stream The token stream.
     * @return The value.
     * @throws ParseException If the next token is not a value.
     */
    public Object parseObject(final TokenReader stream) throws ParseException {
        switch (stream.nextType()) {
            case STRING: {
                final boolean quoted = stream.isNextQuoted();
                final String text = stream.readString();
                if (!quoted) {
                    if (text.equalsIgnoreCase("true")) {
                        return Boolean.TRUE;
                    } else if (text.equalsIgnoreCase("false")) {
                        return Boolean.FALSE;
                    }
                }
                return text;
            }
            case INTEGER: {
                final String text = stream.readString();
                try {
                    return Integer.valueOf(text);
                } catch (final NumberFormatException e) {
                    try {
                        return Long.valueOf(text);
                    } catch (final NumberFormatException e2) {
                        return Double.valueOf(text);
                    }
                }
            }
            case FLOAT: {
                return Double.valueOf(stream.readString());
            }
            case DATE: {
                return stream.readString();
            }
            default: {
                throw error("Expected value", stream);
            }
        }
    }

    //-----------------------------------------------------------------------------
    // Queries
    //-----------------------------------------------------------------------------

    /**
     * Reads a query whose first token, an unquoted word, has been read.
     */
    private Query parseQuery(final String name, final TokenReader stream) throws ParseException {
        if (stream.expect(TokenType.LPAREN)) {
            return parseQueryFunction(name, stream);
        }

        return parseTermQuery(name, stream);
    }

    /**
     * Reads a query function whose name and opening parenthesis have been read.
     */
    private Query parseQueryFunction(final String name, final TokenReader stream) throws ParseException {
        if (name.equalsIgnoreCase("FALSE")) {
            stream.requireEx(TokenType.RPAREN);
            return null;
        }

        final Operator<? extends Query> op = QUERY_OPERATORS.get(name);
        if (op != null) {
            return op.parse(this, stream);
        }

        // Any phrase function is a phrase query on the default field.
        final Operator<? extends Phrase> phraseOp = PHRASE_OPERATORS.get(name);
        if (phraseOp != null) {
            return new PhraseQuery((String) null, phraseOp.parse(this, stream));
        }

        throw new ParseException(String.format("Unknown function %s()", name), stream.startOffset);
    }

    /**
     * Reads what follows a term: a field prefix, or nothing for a bare term on
     * the default field.
     */
    private Query parseTermQuery(final String text, final TokenReader stream) throws ParseException {
        if (stream.expect(TokenType.COLON)) {
            return parseFieldQuery(text, stream);
        }

        return new PhraseQuery((String) null, new SearchTerm(text));
    }

    /**
     * Reads the query that follows {@code field:}.
     */
    private Query parseFieldQuery(final String field, final TokenReader stream) throws ParseException {
        if (isName(stream)) {
            final String name = stream.readString();
            if (stream.expect(TokenType.LPAREN)) {
                if (name.equalsIgnoreCase("PHRASE")) {
                    return PHRASE_QUERY.parse(this, stream, field);
                }
                return new PhraseQuery(field, parsePhraseFunction(name, stream));
            }
            return new PhraseQuery(field, new SearchTerm(name));
        }

        return new PhraseQuery(field, parsePhrase(stream));
    }

    /**
     * Reads one item of a list that may hold queries and {@code name=value}
     * parameters. A parameter is set on the given query and null is returned.
     */
    private Query parseQueryItem(final Query parent, final TokenReader stream) throws ParseException {
        if (isName(stream)) {
            final String name = stream.readString();
            if (stream.expect(TokenType.EQ)) {
                parent.setParameter(name, parseObject(stream));
                return null;
            }
            return parseQuery(name, stream);
        }

        return parseQuery(stream);
    }

    //-----------------------------------------------------------------------------
    // Phrases
    //-----------------------------------------------------------------------------

    /**
     * Reads one item of a list that may hold phrases and {@code name=value}
     * parameters. A parameter is set on the given component and null is returned.
     */
    private Phrase parsePhraseItem(final QueryComponent parent, final TokenReader stream) throws ParseException {
        if (isName(stream)) {
            final String name = stream.readString();
            if (stream.expect(TokenType.EQ)) {
                parent.setParameter(name, parseObject(stream));
                return null;
            }
            return parsePhrase(name, stream);
        }

        return parsePhrase(stream);
    }

    /**
     * Reads one phrase: a term, a range or a phrase function.
     */
    private Phrase parsePhrase(final TokenReader stream) throws ParseException {
        if (isName(stream)) {
            return parsePhrase(stream.readString(), stream);
        } else if (isText(stream)) {
            return new SearchTerm(stream.readString());
        } else if (isRange(stream)) {
            return parseRange(stream);
        }

        throw error("Expected phrase", stream);
    }

    /**
     * Reads a phrase whose first token, an unquoted word, has been read.
     */
    private Phrase parsePhrase(final String name, final TokenReader stream) throws ParseException {
        if (stream.expect(TokenType.LPAREN)) {
            return parsePhraseFunction(name, stream);
        }

        return new SearchTerm(name);
    }

    /**
     * Reads a phrase function whose name and opening parenthesis have been read.
     */
    private Phrase parsePhraseFunction(final String name, final TokenReader stream) throws ParseException {
        final Operator<? extends Phrase> op = PHRASE_OPERATORS.get(name);
        if (op == null) {
            throw new ParseException(String.format("Unknown phrase function %s()", name), stream.startOffset);
        }

        return op.parse(this, stream);
    }

    /**
     * Reads {@code [a TO b]}, where a square bracket includes the bound and a
     * curly brace excludes it, and an unquoted {@code *} is an open bound.
     */
    private TermRange parseRange(final TokenReader stream) throws ParseException {
        final boolean includeLower;
        if (stream.expect(TokenType.LSQUARE)) {
            includeLower = true;
        } else {
            stream.requireEx(TokenType.LCURLY);
            includeLower = false;
        }

        final String lower = readBound(stream);
        if (!stream.expectKeyword("TO")) {
            throw error("Expected TO", stream);
        }
        final String upper = readBound(stream);

        final boolean includeUpper;
        if (stream.expect(TokenType.RSQUARE)) {
            includeUpper = true;
        } else {
            stream.requireEx(TokenType.RCURLY);
            includeUpper = false;
        }

        return new TermRange(lower, upper, includeLower, includeUpper);
    }

    /**
     * Reads one bound of a range; an unquoted {@code *} gives null.
     */
    private String readBound(final TokenReader stream) throws ParseException {
        if (isName(stream) && "*".equals(stream.nextToken())) {
            stream.readString();
            return null;
        }

        return readText(stream);
    }

    //-----------------------------------------------------------------------------
    // Filters
    //-----------------------------------------------------------------------------

    /**
     * Reads one filter, giving null for {@code FALSE()}.
     */
    private Filter readFilter(final TokenReader stream) throws ParseException {
        if (isName(stream)) {
            final String name = stream.readString();
            final FilterOperator<? extends Filter> op = FILTER_OPERATORS.get(name);
            if (op != null && stream.expect(TokenType.LPAREN)) {
                return op.parse(this, stream);
            }

            final Query query = parseQuery(name, stream);
            return query != null ? new QueryFilter(query) : null;
        }

        return new QueryFilter(parseQuery(stream));
    }

    /**
     * Reads a shape: RECTANGLE, CIRCLE, ELLIPSE or POLYGON.
     */
    private Shape parseShape(final TokenReader stream) throws ParseException {
        final String name = readName(stream);
        stream.requireEx(TokenType.LPAREN);

        final Shape shape;
        if (name.equalsIgnoreCase("RECTANGLE")) {
            final double[] min = readPoint(stream);
            stream.requireEx(TokenType.COMMA);
            final double[] max = readPoint(stream);
            shape = new Rectangle(min[0], min[1], max[0], max[1]);
        } else if (name.equalsIgnoreCase("CIRCLE")) {
            final double[] center = readPoint(stream);
            stream.requireEx(TokenType.COMMA);
            final double radius = readNumber(stream);
            shape = new Circle(new Point(center[0], center[1]), radius);
        } else if (name.equalsIgnoreCase("ELLIPSE")) {
            final double[] center = readPoint(stream);
            stream.requireEx(TokenType.COMMA);
            final double radiusA = readNumber(stream);
            stream.requireEx(TokenType.COMMA);
            final double radiusB = readNumber(stream);
            stream.requireEx(TokenType.COMMA);
            final double angle = readNumber(stream);
            shape = new Ellipse(center[0], center[1], radiusA, radiusB, angle);
        } else if (name.equalsIgnoreCase("POLYGON")) {
            final Polygon polygon = new Polygon();
            if (stream.nextType() != TokenType.RPAREN) {
                do {
                    final double[] point = readPoint(stream);
                    polygon.addPoint(point[0], point[1]);
                } while (stream.expect(TokenType.COMMA));
            }
            shape = polygon;
        } else {
            throw new ParseException(String.format("Unknown shape %s()", name), stream.startOffset);
        }

        stream.requireEx(TokenType.RPAREN);
        return shape;
    }

    //-----------------------------------------------------------------------------
    // Token helpers
    //-----------------------------------------------------------------------------

    /**
     * True if the next token is an unquoted word. The type is tested first,
     * because the quoting flag is only kept up to date for STRING tokens.
     */
    private static boolean isName(final TokenReader stream) {
        return stream.nextType() == TokenType.STRING && !stream.isNextQuoted();
    }

    /**
     * True if the next token is text: a string, quoted or not, a number or
     * a date.
     */
    private static boolean isText(final TokenReader stream) {
        switch (stream.nextType()) {
            case STRING:
            case INTEGER:
            case FLOAT:
            case DATE:
                return true;
            default:
                return false;
        }
    }

    /**
     * True if the next token opens a range.
     */
    private static boolean isRange(final TokenReader stream) {
        return stream.nextType() == TokenType.LSQUARE || stream.nextType() == TokenType.LCURLY;
    }

    /**
     * True if the next token ends an optional argument: a comma or a closing
     * parenthesis.
     */
    private static boolean isEmptyArgument(final TokenReader stream) {
        return stream.nextType() == TokenType.COMMA || stream.nextType() == TokenType.RPAREN;
    }

    /**
     * Reads text: a string, quoted or not, or the raw text of a number or date.
     */
    private static String readText(final TokenReader stream) throws ParseException {
        if (isText(stream)) {
            return stream.readString();
        }

        throw error("Expected text", stream);
    }

    /**
     * Reads a name, which is a string token.
     */
    private static String readName(final TokenReader stream) throws ParseException {
        if (stream.nextType() == TokenType.STRING) {
            return stream.readString();
        }

        throw error("Expected name", stream);
    }

    /**
     * Reads a number as a double.
     */
    private static double readNumber(final TokenReader stream) throws ParseException {
        switch (stream.nextType()) {
            case INTEGER:
            case FLOAT:
                return Double.parseDouble(stream.readString());
            case STRING: {
                // Double.toString writes NaN and Infinity as words.
                final String text = stream.nextToken();
                try {
                    final double value = Double.parseDouble(text);
                    stream.readString();
                    return value;
                } catch (final NumberFormatException e) {
                    throw error("Expected number", stream);
                }
            }
            default:
                throw error("Expected number", stream);
        }
    }

    /**
     * Reads a point {@code (x, y)}.
     */
    private static double[] readPoint(final TokenReader stream) throws ParseException {
        stream.requireEx(TokenType.LPAREN);
        final double x = readNumber(stream);
        stream.requireEx(TokenType.COMMA);
        final double y = readNumber(stream);
        stream.requireEx(TokenType.RPAREN);
        return new double[] {x, y};
    }

    /**
     * An error at the next token.
     */
    private static ParseException error(final String message, final TokenReader stream) {
        return new ParseException(String.format("%s, found '%s'", message, stream.nextToken()), stream.nextStartOffset);
    }

    //-----------------------------------------------------------------------------
    // Query operators
    //-----------------------------------------------------------------------------

    /**
     * Base of the query and phrase operators: parameters are set on the query
     * or phrase. A bare name sets the parameter to true; on a term, a token
     * annotation name such as TOKENIZED sets that annotation.
     */
    private abstract static class ComponentOperator<T extends QueryComponent> extends Operator<T> {

        @Override
        public void addAttribute(final QueryParsers qp, final T t, final String name) {
            t.setParameter(name, Boolean.TRUE);
        }

        @Override
        public void addParameter(final QueryParsers qp, final T t, final String name, final TokenReader stream)
                throws ParseException {
            t.setParameter(name, qp.parseObject(stream));
        }
    }

    /**
     * {@code NAME(query, query, ..., name=value, ...)} for the boolean queries.
     */
    private abstract static class BooleanOperator<T extends Query> extends ComponentOperator<T> {

        protected abstract T create();

        protected abstract void add(T query, Query clause);

        @Override
        public T parse(final QueryParsers qp, final TokenReader stream) throws ParseException {
            final T query = create();
            if (!stream.expect(TokenType.RPAREN)) {
                do {
                    final Query clause = qp.parseQueryItem(query, stream);
                    if (clause != null) {
                        add(query, clause);
                    }
                } while (stream.expect(TokenType.COMMA));
                stream.requireEx(TokenType.RPAREN);
            }
            return query;
        }
    }

    /**
     * {@code FILTER(query, filter, params)}; {@code FALSE()} stands for a null
     * query or a null filter.
     */
    private static final class FilterQueryOperator extends ComponentOperator<FilterQuery> {

        @Override
        public FilterQuery parse(final QueryParsers qp, final TokenReader stream) throws ParseException {
            final FilterQuery query = new FilterQuery();
            final Query filtered = qp.parseQuery(stream);
            if (filtered != null) {
                query.setQuery(filtered);
            }
            stream.requireEx(TokenType.COMMA);
            query.setFilter(qp.readFilter(stream));
            parseParameters(qp, query, stream);
            return query;
        }
    }

    /**
     * {@code SUBQUERY(query, params)}.
     */
    private static final class SubQueryOperator extends ComponentOperator<SubQuery> {

        @Override
        public SubQuery parse(final QueryParsers qp, final TokenReader stream) throws ParseException {
            final SubQuery query = new SubQuery();
            final Query inner = qp.parseQuery(stream);
            if (inner != null) {
                query.setQuery(inner);
            }
            parseParameters(qp, query, stream);
            return query;
        }
    }

    /**
     * {@code GRAPH(query, on="link=id", params)}.
     */
    private static final class GraphQueryOperator extends ComponentOperator<GraphQuery> {

        @Override
        public GraphQuery parse(final QueryParsers qp, final TokenReader stream) throws ParseException {
            final GraphQuery query = new GraphQuery();
            final Query inner = qp.parseQuery(stream);
            if (inner != null) {
                query.setQuery(inner);
            }
            parseParameters(qp, query, stream);
            return query;
        }
    }

    /**
     * {@code ACL(query, acls, principal, params)}.
     */
    private static final class AccessControlQueryOperator extends ComponentOperator<AccessControlQuery> {

        @Override
        public AccessControlQuery parse(final QueryParsers qp, final TokenReader stream) throws ParseException {
            final AccessControlQuery query = new AccessControlQuery();
            final Query inner = qp.parseQuery(stream);
            if (inner != null) {
                query.setQuery(inner);
            }
            stream.requireEx(TokenType.COMMA);
            query.setAclQuery(qp.parseQuery(stream));
            stream.requireEx(TokenType.COMMA);
            query.setPrincipalQuery(qp.parseQuery(stream));
            parseParameters(qp, query, stream);
            return query;
        }
    }

    /**
     * {@code JOIN(query, INNER(...), OUTER(...), ..., params)}.
     */
    private static final class JoinQueryOperator extends ComponentOperator<JoinQuery> {

        @Override
        public JoinQuery parse(final QueryParsers qp, final TokenReader stream) throws ParseException {
            final JoinQuery query = new JoinQuery();
            final Query inner = qp.parseQuery(stream);
            if (inner != null) {
                query.setQuery(inner);
            }
            while (stream.expect(TokenType.COMMA)) {
                final String name = readName(stream);
                if (stream.expect(TokenType.EQ)) {
                    addParameter(qp, query, name, stream);
                } else if (stream.expect(TokenType.LPAREN)) {
                    query.add(parseClause(qp, name, stream));
                } else {
                    addAttribute(qp, query, name);
                }
            }
            stream.requireEx(TokenType.RPAREN);
            return query;
        }

        /**
         * Reads {@code INNER(query, params)} or {@code OUTER(query, params)}
         * after the opening parenthesis.
         */
        private JoinClause parseClause(final QueryParsers qp, final String name, final TokenReader stream)
                throws ParseException {
            final JoinMode mode;
            if (name.equalsIgnoreCase("INNER")) {
                mode = JoinMode.INNER;
            } else if (name.equalsIgnoreCase("OUTER")) {
                mode = JoinMode.OUTER;
            } else {
                throw new ParseException(String.format("Unknown join clause %s()", name), stream.startOffset);
            }

            final JoinClause clause = new JoinClause(qp.parseQuery(stream), mode);
            while (stream.expect(TokenType.COMMA)) {
                final String param = readName(stream);
                if (stream.expect(TokenType.EQ)) {
                    clause.setParameter(param, qp.parseObject(stream));
                } else {
                    clause.setParameter(param, Boolean.TRUE);
                }
            }
            stream.requireEx(TokenType.RPAREN);
            return clause;
        }
    }

    /**
     * {@code QUERY(text, qlang=..., params)}.
     */
    private static final class QueryStringOperator extends ComponentOperator<QueryString> {

        @Override
        public QueryString parse(final QueryParsers qp, final TokenReader stream) throws ParseException {
            final QueryString query = new QueryString(isEmptyArgument(stream) ? "" : readText(stream));
            parseParameters(qp, query, stream);
            return query;
        }
    }

    /**
     * {@code SAVEDFILTER(uri, uuid=..., params)}.
     */
    private static final class SavedFilterOperator extends ComponentOperator<SavedFilter> {

        @Override
        public SavedFilter parse(final QueryParsers qp, final TokenReader stream) throws ParseException {
            final SavedFilter query = new SavedFilter(isEmptyArgument(stream) ? "" : readText(stream));
            parseParameters(qp, query, stream);
            return query;
        }

        @Override
        public void addParameter(final QueryParsers qp, final SavedFilter t, final String name,
                final TokenReader stream) throws ParseException {
            if (name.equalsIgnoreCase(SavedFilter.UUID_PARAMETER)) {
                // The uuid is text even when it is written as a number, e.g. 007.
                t.setParameter(name, readText(stream));
            } else {
                super.addParameter(qp, t, name, stream);
            }
        }
    }

    /**
     * {@code PLUGIN(name, params)}.
     */
    private static final class QueryPluginOperator extends ComponentOperator<QueryPlugin> {

        @Override
        public QueryPlugin parse(final QueryParsers qp, final TokenReader stream) throws ParseException {
            // A plugin without a name is printed as "", which reads back as no name.
            final String name = isEmptyArgument(stream) ? "" : readText(stream);
            final QueryPlugin query = new QueryPlugin(name.length() != 0 ? name : null);
            parseParameters(qp, query, stream);
            return query;
        }
    }

    /**
     * {@code [field:]PHRASE([phrase], params)}.
     */
    private static final class PhraseQueryOperator extends ComponentOperator<PhraseQuery> {

        @Override
        public PhraseQuery parse(final QueryParsers qp, final TokenReader stream) throws ParseException {
            return parse(qp, stream, null);
        }

        /**
         * Reads the phrase query after {@code PHRASE(}, with the field read before it.
         */
        PhraseQuery parse(final QueryParsers qp, final TokenReader stream, final String field)
                throws ParseException {
            final PhraseQuery query = new PhraseQuery(field, (Phrase) null);
            if (stream.expect(TokenType.RPAREN)) {
                return query;
            }

            // Null when there is no phrase, only parameters: PHRASE(boost=200).
            final Phrase phrase = qp.parsePhraseItem(query, stream);
            if (phrase != null) {
                query.setPhrase(phrase);
            }
            parseParameters(qp, query, stream);
            return query;
        }
    }

    //-----------------------------------------------------------------------------
    // Phrase operators
    //-----------------------------------------------------------------------------

    /**
     * {@code NAME(phrase, phrase, ..., name=value, ...)} for NEAR, OR and NOT.
     */
    private abstract static class MultiTermOperator<T extends Phrase> extends ComponentOperator<T> {

        protected abstract T create();

        protected abstract void add(T phrase, Phrase term);

        @Override
        public T parse(final QueryParsers qp, final TokenReader stream) throws ParseException {
            final T phrase = create();
            if (!stream.expect(TokenType.RPAREN)) {
                do {
                    final Phrase term = qp.parsePhraseItem(phrase, stream);
                    if (term != null) {
                        add(phrase, term);
                    }
                } while (stream.expect(TokenType.COMMA));
                stream.requireEx(TokenType.RPAREN);
            }
            return phrase;
        }
    }

    /**
     * {@code NAME([text], attributes, params)} for TERM, ENTITY, FUZZY and WILDCARD.
     */
    private abstract static class TermOperator<T extends Phrase> extends ComponentOperator<T> {

        protected abstract T create(String text);

        @Override
        public T parse(final QueryParsers qp, final TokenReader stream) throws ParseException {
            final T term = create(isEmptyArgument(stream) ? null : readText(stream));
            parseParameters(qp, term, stream);
            return term;
        }
    }

    /**
     * {@code STARTSWITH([phrase], params)}, and the same for ENDSWITH and EQUALS.
     */
    private static final class AnchorOperator extends ComponentOperator<AnchorFilter> {

        private final AnchorFilter.AnchorMode mode;

        AnchorOperator(final AnchorFilter.AnchorMode mode) {
            this.mode = mode;
        }

        @Override
        public AnchorFilter parse(final QueryParsers qp, final TokenReader stream) throws ParseException {
            final AnchorFilter phrase = new AnchorFilter(mode, isEmptyArgument(stream) ? null : qp.parsePhrase(stream));
            parseParameters(qp, phrase, stream);
            return phrase;
        }
    }

    /**
     * {@code RANGE(range, params)}.
     */
    private static final class RangeOperator extends ComponentOperator<TermRange> {

        @Override
        public TermRange parse(final QueryParsers qp, final TokenReader stream) throws ParseException {
            final TermRange range = qp.parseRange(stream);
            parseParameters(qp, range, stream);
            return range;
        }
    }

    //-----------------------------------------------------------------------------
    // Filter operators
    //-----------------------------------------------------------------------------

    /**
     * {@code DISTANCE(field, latitude, longitude, maxDistance, params)}.
     */
    private static final class DistanceFilterOperator extends FilterOperator<GeoDistanceFilter> {

        @Override
        public GeoDistanceFilter parse(final QueryParsers qp, final TokenReader stream) throws ParseException {
            final String field = readText(stream);
            stream.requireEx(TokenType.COMMA);
            final double latitude = readNumber(stream);
            stream.requireEx(TokenType.COMMA);
            final double longitude = readNumber(stream);
            stream.requireEx(TokenType.COMMA);
            final double maxDistance = readNumber(stream);
            final GeoDistanceFilter filter = new GeoDistanceFilter(field, latitude, longitude, maxDistance);
            parseParameters(qp, filter, stream);
            return filter;
        }
    }

    /**
     * {@code POLYGON(field, (x,y), ..., params)}.
     */
    private static final class PolygonFilterOperator extends FilterOperator<GeoPolygonFilter> {

        @Override
        public GeoPolygonFilter parse(final QueryParsers qp, final TokenReader stream) throws ParseException {
            final GeoPolygonFilter filter = new GeoPolygonFilter(readText(stream));
            while (stream.expect(TokenType.COMMA)) {
                if (stream.nextType() == TokenType.LPAREN) {
                    final double[] point = readPoint(stream);
                    filter.addPoint(point[0], point[1]);
                } else {
                    final String name = readName(stream);
                    if (stream.expect(TokenType.EQ)) {
                        addParameter(qp, filter, name, stream);
                    } else {
                        addAttribute(qp, filter, name);
                    }
                }
            }
            stream.requireEx(TokenType.RPAREN);
            return filter;
        }
    }

    /**
     * {@code VOLATILE(field, value)}.
     */
    private static final class VolatileFilterOperator extends FilterOperator<VolatileFilter> {

        @Override
        public VolatileFilter parse(final QueryParsers qp, final TokenReader stream) throws ParseException {
            final String field = readText(stream);
            stream.requireEx(TokenType.COMMA);
            final VolatileFilter filter = new VolatileFilter(field, qp.parseObject(stream));
            parseParameters(qp, filter, stream);
            return filter;
        }
    }

    /**
     * {@code WHERE("expression")}; {@code WHERE("NULL()")} has no expression.
     */
    private static final class WhereFilterOperator extends FilterOperator<FieldExpressionFilter> {

        @Override
        public FieldExpressionFilter parse(final QueryParsers qp, final TokenReader stream) throws ParseException {
            final FieldExpressionFilter filter = new FieldExpressionFilter(FieldExpressionParsers.parse(readText(stream)));
            parseParameters(qp, filter, stream);
            return filter;
        }
    }

    /**
     * {@code SHAPE(field[, shape])}.
     */
    private static final class ShapeFilterOperator extends FilterOperator<ShapeFilter> {

        @Override
        public ShapeFilter parse(final QueryParsers qp, final TokenReader stream) throws ParseException {
            final String field = readText(stream);
            Shape shape = null;
            if (stream.expect(TokenType.COMMA)) {
                shape = qp.parseShape(stream);
            }
            final ShapeFilter filter = new ShapeFilter(field, shape);
            parseParameters(qp, filter, stream);
            return filter;
        }
    }
}
