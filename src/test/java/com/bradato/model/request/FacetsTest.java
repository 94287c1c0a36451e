/*
 * Exercises facet requests, date-range definitions and facet results through their public methods,
 * and pins each outcome to its exact toString text or a computed number. Requests are set up with
 * setters or schema-field properties and then printed. Date definitions turn one center date into
 * ranges added to a RangeFacetRequest. Responses are filled with buckets, sorted with a request's
 * comparator and truncated, and statistics objects are merged with add and read back as derived
 * figures. Each test builds its own objects, so none depends on another's state.
 */
package com.bradato.model.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

import com.bradato.messages.QueryRequest;
import com.bradato.model.request.facet.DecimalFacetStatistics;
import com.bradato.model.request.facet.FunctionFacetRequest;
import com.bradato.model.request.facet.SchemaFieldBucket;
import com.bradato.model.request.facet.TimelineDefinition;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.DateUtils;
import com.bradato.util.FieldExpressionFactory;

/** Facet requests, date-range facet ranges and facet results with statistics. */
public class FacetsTest {

    @Test
    public void facetRequestsPrintAndTakeSchemaDefaults() {
        FacetRequest size = new FacetRequest("size");
        size.setSortOrder(FacetRequest.SortBy.VALUE);
        size.setMaxBuckets(5);
        assertEquals("size(sortby=VALUE,maxbuckets=5)", size.toString());

        FunctionFacetRequest function = new FunctionFacetRequest(
                FieldExpressionFactory.parseFieldExpression("ADD(price, 2) AS p2"));
        assertEquals("p2(shallow=true,field=ADD(price, 2))", function.toString());

        FacetRequest color = new FacetRequest("color");
        color.setMaxBuckets(3);
        SchemaField field = new SchemaField("color");
        field.addProperty("facet.minCutoff", "4");
        field.addProperty("facet.maxNumBuckets", "7");
        // The schema's facet.minCutoff of 4 shows up as minbucketcount=4, but the maxbuckets of 3
        // set before this call is kept over the field's facet.maxNumBuckets of 7.
        color.setDefaults(field);
        assertEquals("color(minbucketcount=4,distributedminbucketcount=1,maxbuckets=3,distributedmaxbuckets=1000)",
                color.toString());

        QueryRequest request = new QueryRequest("x");
        request.addFacet(size, function);
        request.addFacetField("brand");
        // Two facets come from addFacet and one from the bare field name, giving 3.
        assertEquals(3, request.getFacets().size());
    }

    @Test
    public void dateDefinitionsBuildAlignedRanges() {
        Date center = DateUtils.parseDate("2024-03-15T14:30:00", DateUtils.UTC);
        DateFacetDefinition day = new DateFacetDefinition();
        day.setUnits(DateResolution.DAY);
        // The center is cut to 2024-03-15T00:00, then moved one day back for the begin and one day
        // forward for the end, giving 14 March to 16 March.
        day.setBegin(-1);
        day.setEnd(1);
        assertEquals("(\"2024-03-14T00:00:00 - 2024-03-16T00:00:00\", 2024-03-14T00:00:00, 2024-03-16T00:00:00)",
                day.createRange(center).toString());
        // The begin and end labels are date patterns applied to each bound, so the range label
        // becomes "2024-03-14 - 16 Mar".
        day.setBeginLabel("yyyy-MM-dd");
        day.setEndLabel("dd MMM");
        RangeFacetRequest request = new RangeFacetRequest("date");
        day.add(request, center);
        assertEquals("date(range=(\"2024-03-14 - 16 Mar\", 2024-03-14T00:00:00, 2024-03-16T00:00:00))", request.toString());

        TimelineDefinition timeline = new TimelineDefinition(TimeZone.getTimeZone("America/New_York"));
        timeline.setBegin(-2);
        RangeFacetRequest months = new RangeFacetRequest("date");
        timeline.add(months, center);
        // Ranges are monthly with the newest first, and each bound is local midnight in New York,
        // which is 05:00 UTC under winter time (UTC-5).
        assertEquals("date(range=(\"02 2024\", 2024-02-01T05:00:00, 2024-03-01T05:00:00),"
                + "range=(\"01 2024\", 2024-01-01T05:00:00, 2024-02-01T05:00:00))", months.toString());
    }

    @Test
    public void facetResultsSortTruncateAndMergeStatistics() {
        FacetResponse response = new FacetResponse("color");
        response.addAll(Arrays.asList(new StringBucket("color", "blue", 3), new StringBucket("color", "red", 7),
                new StringBucket("color", "green", 5), new StringBucket("color", "amber", 5)));
        // The default comparator orders by count descending and breaks ties by value ascending, so
        // amber comes before green at 5.
        response.sort(new FacetRequest("color").getBucketComparator());
        // Truncating to 3 drops blue, the bucket with the lowest count.
        response.truncate(3);
        assertEquals("color:{color:\"red\"=7, color:\"amber\"=5, color:\"green\"=5}", response.toString());
        assertEquals(5, response.getBucket("green").getCount());
        assertFalse(response.containsBucket("blue"));
        // The message is a format pattern filled with the following arguments.
        response.setFailureMessage("timeout after %d ms", 50);
        assertEquals("timeout after 50 ms", response.getFailureMessage());

        IntegerFacetStatistics stats = new IntegerFacetStatistics();
        // The second argument is a multiplicity: add(6, 2) counts 6 twice.
        stats.add(2, 1);
        stats.add(4, 1);
        IntegerFacetStatistics other = new IntegerFacetStatistics();
        other.add(6, 2);
        stats.add(other);
        // Merged figures: count 1+1+2=4, sum 2+4+12=18, sum of squares 4+16+72=92, mean 18/4=4.5,
        // midpoint (2+6)/2=4, variance (92-4*4.5*4.5)/(4-1)=3.667 and stdev its square root,
        // 1.915.
        assertEquals("type=INTEGER, count=4, min=2, max=6, sum=18, sumOfSquares=92, mean=4.500, midpoint=4.000,"
                + " variance=3.667, stdev=1.915", stats.toString());

        DoubleFacetStatistics doubles = new DoubleFacetStatistics();
        doubles.add(1.5, 2);
        doubles.add(new FloatFacetStatistics());
        doubles.add(stats);
        // The asserted count of 2 comes from add(1.5, 2) alone; neither statistics object merged
        // after it changes the count.
        assertEquals(2, doubles.getCount());

        DecimalFacetStatistics decimals = new DecimalFacetStatistics();
        DecimalFacetStatistics part = new DecimalFacetStatistics();
        part.setCount(2);
        part.setMin(BigDecimal.ONE);
        part.setMax(new BigDecimal(2));
        part.setSum(new BigDecimal(3));
        part.setSumOfSquares(new BigDecimal(5));
        decimals.add(part);
        // From count 2 and sum 3 the mean is 1.5; the midpoint (1+2)/2 is 1.5; the variance is
        // (5-2*1.5*1.5)/(2-1)=0.5.
        assertEquals(1.5, decimals.getMean(), 0);
        assertEquals(1.5, decimals.getMidPoint(), 0);
        assertEquals(0.5, decimals.getVariance(), 0);

        SchemaFieldBucket bucket = new SchemaFieldBucket("title", 3, 5);
        bucket.incrementCount(new SchemaFieldBucket("title", 2));
        bucket.incrementCount(new StringBucket(".fields", "title", 1));
        // Count and value count both grow by 3 over the two merges, 3 to 6 and 5 to 8, accepting a
        // plain StringBucket as well as a SchemaFieldBucket.
        assertEquals(6, bucket.getCount());
        assertEquals(8, bucket.getValueCount());
    }

    @Test
    public void valueSortBreaksCaseInsensitiveTiesByCountInTheSecondaryOrder() {
        List<FacetBucket> buckets = Arrays.<FacetBucket>asList(
                new StringBucket("c", "red", 2), new StringBucket("c", "Red", 5), new StringBucket("c", "blue", 1));
        FacetRequest request = new FacetRequest("c");
        request.setSortOrder(FacetRequest.SortBy.VALUE);
        Collections.sort(buckets, request.getBucketComparator());
        // Values compare without case, so "Red" and "red" tie; the tie goes to count in the
        // secondary order, which by default puts 5 before 2.
        assertEquals("[c:\"blue\"=1, c:\"Red\"=5, c:\"red\"=2]", buckets.toString());
        // With an ascending secondary order the same tie puts the lower count, red=2, first.
        request.setSortOrder(FacetRequest.SortBy.VALUE, Sort.SortOrder.ASCENDING, Sort.SortOrder.ASCENDING);
        Collections.sort(buckets, request.getBucketComparator());
        assertEquals("[c:\"blue\"=1, c:\"red\"=2, c:\"Red\"=5]", buckets.toString());
    }
}
