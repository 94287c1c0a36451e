package com.bradato.util.parser;

import com.bradato.model.request.DateRange;
import com.bradato.model.request.FacetRange;
import com.bradato.model.request.FacetRequest;
import com.bradato.model.request.FilterBasedFacetRequest;
import com.bradato.model.request.RangeFacetRequest;
import com.bradato.model.request.Sort;
import com.bradato.model.request.facet.DateFacetRequest;
import com.bradato.model.request.facet.DecimalRange;
import com.bradato.model.request.facet.FieldExpressionFacetRequest;
import com.bradato.model.request.facet.FunctionFacetRequest;
import com.bradato.model.request.facet.SchemaFacetRequest;
import com.bradato.model.request.facet.ScopeFacetRequest;
import com.bradato.model.request.facet.ShallowMode;
import com.bradato.model.request.fields.FieldExpression;
import com.bradato.model.request.filter.Filter;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Reads the text form of a facet request, as written by {@link FacetRequest#toString()}:
 * <code>name [':' scope] [ '(' key '=' value (',' key '=' value)* ')' ]</code>. The kind of
 * request is told from the name, the scope and the keys present. Errors are reported as
 * IllegalArgumentException.
 */
public final class FacetRequestFactory {
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private final String name;
    private String scope = null;

    private boolean shallow = false;
    private boolean hasField = false;
    private FieldExpression field = null;

    private FacetRequest.SortBy sortBy = null;
    private Sort.SortOrder primarySort = null;
    private Sort.SortOrder secondarySort = null;
    private Integer minBucketCount = null;
    private Integer distributedMinBucketCount = null;
    private Integer maxBuckets = null;
    private Integer distributedMaxBuckets = null;
    private Boolean statistics = null;
    private Boolean tokens = null;

    private final Map<String, Filter> filters = new LinkedHashMap<String, Filter>();

    private ShallowMode shallowMode = null;
    private Long maxMemory = null;
    private Integer depth = null;

    private ScopeFacetRequest.IndexMode indexMode = null;
    private ScopeFacetRequest.CaseMode caseMode = null;

    private List<DateFacetRequest.DateFacetInterval> dateIntervals = null;

    private final List<RangeSpec> ranges = new ArrayList<RangeSpec>();

    /**
     * One <code>range=(label, lower, upper)</code> parameter. A bound is a Date, a BigDecimal or
     * null when open.
     */
    private static final class RangeSpec {
        private final String label;
        private final Object lower;
        private final Object upper;

        private RangeSpec(final String label, final Object lower, final Object upper) {
            this.label = label;
            this.lower = lower;
            this.upper = upper;
        }

        private boolean isDate() {
            return lower instanceof Date || upper instanceof Date;
        }

        private boolean isOpen() {
            return lower == null && upper == null;
        }
    }

    private FacetRequestFactory(final String name) {
        this.name = name;
    }

    /**
     * Parses the text of one facet request up to the end of the text.
     *
     * @param value The text to parse.
     * @return The factory holding the parsed request.
     * @throws IllegalArgumentException if the text is not a valid facet request.
     */
    public static FacetRequestFactory valueOf(final String value) {
        final TokenReader reader = TokenReader.valueOf(value);
        final FacetRequestFactory factory = valueOf(reader);
        reader.require(TokenReader.TokenType.EOS);
        return factory;
    }

    /**
     * Reads one facet request, stopping before the next ',' or the end.
     *
     * @param reader The reader to read from.
     * @return The factory holding the parsed request.
     * @throws IllegalArgumentException if the next tokens are not a valid facet request.
     */
    public static FacetRequestFactory valueOf(final TokenReader reader) {
        final FacetRequestFactory factory = new FacetRequestFactory(reader.readString());
        if (reader.expect(TokenReader.TokenType.COLON)) {
            factory.scope = reader.readString();
        }
        if (reader.expect(TokenReader.TokenType.LPAREN)) {
            do {
                final String key = reader.readString();
                reader.require(TokenReader.TokenType.EQ);
                factory.parseParameter(key, reader);
            } while (reader.expect(TokenReader.TokenType.COMMA));
            reader.require(TokenReader.TokenType.RPAREN);
        }
        return factory;
    }

    /**
     * Reads the value of one parameter, with the reader just past the '='.
     */
    private void parseParameter(final String key, final TokenReader reader) {
        switch (key.toLowerCase(Locale.ROOT)) {
            case "shallow": {
                this.shallow = reader.readBoolean();
                break;
            }
            case "field": {
                this.hasField = true;
                this.field = FieldExpressionParsers.parseArgument(reader);
                break;
            }
            case "sortby": {
                this.sortBy = FacetRequest.SortBy.fromExternal(reader.readString());
                break;
            }
            case "primarysort": {
                this.primarySort = Sort.SortOrder.fromExternal(reader.readString());
                break;
            }
            case "secondarysort": {
                this.secondarySort = Sort.SortOrder.fromExternal(reader.readString());
                break;
            }
            case "minbucketcount": {
                this.minBucketCount = reader.readInteger();
                break;
            }
            case "distributedminbucketcount": {
                this.distributedMinBucketCount = reader.readInteger();
                break;
            }
            case "maxbuckets": {
                this.maxBuckets = reader.readInteger();
                break;
            }
            case "distributedmaxbuckets": {
                this.distributedMaxBuckets = reader.readInteger();
                break;
            }
            case "statistics": {
                this.statistics = reader.readBoolean();
                break;
            }
            case "tokens": {
                this.tokens = reader.readBoolean();
                break;
            }
            case "filter": {
                // name(<filter>)
                final String label = reader.readString();
                reader.require(TokenReader.TokenType.LPAREN);
                this.filters.put(label, parseFilter(reader));
                reader.require(TokenReader.TokenType.RPAREN);
                break;
            }
            case "shallowmode": {
                this.shallowMode = FieldExpressionParsers.readEnum(ShallowMode.class, reader);
                break;
            }
            case "maxmemory": {
                this.maxMemory = reader.readLong();
                break;
            }
            case "depth": {
                this.depth = reader.readInteger();
                break;
            }
            case "index": {
                this.indexMode = FieldExpressionParsers.readEnum(ScopeFacetRequest.IndexMode.class, reader);
                break;
            }
            case "case": {
                this.caseMode = FieldExpressionParsers.readEnum(ScopeFacetRequest.CaseMode.class, reader);
                break;
            }
            case "dateintervals": {
                this.dateIntervals = parseDateIntervals(reader);
                break;
            }
            case "range": {
                this.ranges.add(parseRange(reader));
                break;
            }
            default: {
                throw new IllegalArgumentException(String.format("Unknown facet parameter '%s'", key));
            }
        }
    }

    /**
     * Reads <code>auto</code> or <code>(UNIT[(step)]{,UNIT[(step)]})</code>.
     */
    private static List<DateFacetRequest.DateFacetInterval> parseDateIntervals(final TokenReader reader) {
        final List<DateFacetRequest.DateFacetInterval> intervals = new ArrayList<DateFacetRequest.DateFacetInterval>();
        if (reader.expectKeyword("auto")) {
            return intervals;
        }

        reader.require(TokenReader.TokenType.LPAREN);
        do {
            final DateFacetRequest.DateFacetResolution resolution =
                FieldExpressionParsers.readEnum(DateFacetRequest.DateFacetResolution.class, reader);
            int step = 1;
            if (reader.expect(TokenReader.TokenType.LPAREN)) {
                step = reader.readInteger();
                reader.require(TokenReader.TokenType.RPAREN);
            }
            intervals.add(new DateFacetRequest.DateFacetInterval(resolution, step));
        } while (reader.expect(TokenReader.TokenType.COMMA));
        reader.require(TokenReader.TokenType.RPAREN);
        return intervals;
    }

    /**
     * Reads <code>(label, lower, upper)</code>.
     */
    private static RangeSpec parseRange(final TokenReader reader) {
        reader.require(TokenReader.TokenType.LPAREN);
        final String label = reader.readString();
        reader.require(TokenReader.TokenType.COMMA);
        final Object lower = readBound(reader);
        reader.require(TokenReader.TokenType.COMMA);
        final Object upper = readBound(reader);
        reader.require(TokenReader.TokenType.RPAREN);
        if ((lower instanceof Date && upper instanceof BigDecimal) || (lower instanceof BigDecimal && upper instanceof Date)) {
            throw new IllegalArgumentException(String.format("Range '%s' mixes a date and a number", label));
        }
        return new RangeSpec(label, lower, upper);
    }

    /**
     * Reads a date, a number or '*' for an open bound.
     */
    private static Object readBound(final TokenReader reader) {
        if (reader.nextType() == TokenReader.TokenType.DATE) {
            return reader.readDate(UTC);
        }
        final String text = reader.readString();
        return "*".equals(text) ? null : new BigDecimal(text);
    }

    /**
     * Reads a filter in its query string form, stopping before ',' or ')'.
     */
    private static Filter parseFilter(final TokenReader reader) {
        try {
            return new QueryParsers().parseFilter(reader);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Builds the facet request. A shallow or field parameter gives a function facet, a scope a
     * scope facet, filters a filter based facet, date intervals a date facet, ranges a range
     * facet and the name <code>.fields</code> a schema facet; anything else is a plain facet on
     * the named field.
     *
     * @return The facet request.
     */
    public FacetRequest getFacetRequest() {
        final FacetRequest request;
        if (this.shallow || this.hasField) {
            // The name is the alias of the expression. An alias equal to the default one is not
            // set, so the expression stays as it was printed.
            if (this.field != null && !this.name.equals(this.field.getAlias())) {
                this.field.setAlias(this.name);
            }
            request = new FunctionFacetRequest(this.field);
        } else if (this.scope != null) {
            final ScopeFacetRequest scoped = new ScopeFacetRequest(this.name, this.scope);
            if (this.indexMode != null) {
                scoped.setIndexMode(this.indexMode);
            }
            if (this.caseMode != null) {
                scoped.setCaseMode(this.caseMode);
            }
            request = scoped;
        } else if (!this.filters.isEmpty()) {
            final FilterBasedFacetRequest filtered = new FilterBasedFacetRequest(this.name);
            for (Map.Entry<String, Filter> entry : this.filters.entrySet()) {
                filtered.add(entry.getKey(), entry.getValue());
            }
            request = filtered;
        } else if (this.dateIntervals != null) {
            request = new DateFacetRequest(this.name, this.dateIntervals);
        } else if (!this.ranges.isEmpty()) {
            final RangeFacetRequest ranged = new RangeFacetRequest(this.name);
            // A range open on both sides takes the type of its siblings.
            boolean dates = false;
            for (RangeSpec range : this.ranges) {
                dates |= range.isDate();
            }
            for (RangeSpec range : this.ranges) {
                ranged.add(createRange(range, dates));
            }
            request = ranged;
        } else if (".fields".equals(this.name)) {
            request = new SchemaFacetRequest();
        } else {
            request = new FacetRequest(this.name);
        }

        if (request instanceof FieldExpressionFacetRequest) {
            final FieldExpressionFacetRequest expressionRequest = (FieldExpressionFacetRequest)request;
            if (this.shallowMode != null) {
                expressionRequest.setShallowMode(this.shallowMode);
            }
            if (this.maxMemory != null) {
                expressionRequest.setMaxMemoryUsage(this.maxMemory);
            }
            if (this.depth != null) {
                expressionRequest.setFacetDepth(this.depth);
            }
        }

        // sortby first: it also sets the default orders, which the printer leaves out.
        if (this.sortBy != null) {
            request.setSortOrder(this.sortBy);
        }
        if (this.primarySort != null) {
            request.setPrimarySortOrder(this.primarySort);
        }
        if (this.secondarySort != null) {
            request.setSecondarySortOrder(this.secondarySort);
        }
        if (this.minBucketCount != null) {
            request.setMinBucketCount(this.minBucketCount);
        }
        if (this.distributedMinBucketCount != null) {
            request.setDistributedMinBucketCount(this.distributedMinBucketCount);
        }
        if (this.maxBuckets != null) {
            request.setMaxBuckets(this.maxBuckets);
        }
        if (this.distributedMaxBuckets != null) {
            request.setDistributedMaxBuckets(this.distributedMaxBuckets);
        }
        if (this.statistics != null) {
            request.setCalculateStatistics(this.statistics);
        }
        if (this.tokens != null) {
            request.setFacetTokens(this.tokens);
        }
        return request;
    }

    private static FacetRange createRange(final RangeSpec range, final boolean dates) {
        if (range.isDate() || (dates && range.isOpen())) {
            return new DateRange(range.label, (Date)range.lower, (Date)range.upper);
        }
        return new DecimalRange(range.label, (BigDecimal)range.lower, (BigDecimal)range.upper);
    }
}
