/*
 * Two tests of field-expression text. The first sets field strings on a QueryRequest and checks
 * what getFields returns for them: a plain name, nested functions with an AS alias, and
 * unparseable text. It also checks that NULL() parses and that several invalid inputs fail. The
 * second builds a long list of expression instances, many with edge values, and requires
 * FieldExpressionParsers.parse(toString()) to return an equal expression for each.
 */
package com.bradato.util.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.bradato.messages.QueryRequest;
import com.bradato.model.CalendarField;
import com.bradato.model.DistanceUnits;
import com.bradato.model.GeoUnits;
import com.bradato.model.Point;
import com.bradato.model.TimeResolution;
import com.bradato.model.request.fields.*;
import com.bradato.model.schema.SchemaField;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/** Field-expression text parsed by FieldExpressionParsers, and every printed form read back. */
public class FieldExpressionParsersTest {

    @Test
    public void parsesFieldExpressionText() {
        QueryRequest request = new QueryRequest("q");
        // The third string is malformed, but setFields accepts it anyway, as the third assertion
        // shows.
        request.setFields("title", "SUM(MULTIPLY(price, qty)) AS total", "not a (field");
        FieldExpression[] fields = request.getFields();
        assertEquals(new StoredField("title"), fields[0]);
        assertEquals(new AggregateExpression(AggregateExpression.Method.SUM, new BinaryMathExpression(
            BinaryMathExpression.Method.MULTIPLY, new StoredField("price"), new StoredField("qty")), "total"), fields[1]);
        // Unparseable text is not rejected here; it falls back to a stored field whose name is the
        // whole string.
        assertEquals(new StoredField("not a (field"), fields[2]);
        // NULL() parses successfully to a null expression instead of failing.
        assertNull(FieldExpressionParsers.parse("NULL()"));
        // An unknown function, trailing text after a complete expression, a missing closing
        // parenthesis and empty input must each throw IllegalArgumentException from parse.
        for (String bad : new String[] {"FOO(a)", "ADD(a, 1) extra", "ADD(a", ""}) {
            try {
                FieldExpressionParsers.parse(bad);
                fail(bad);
            } catch (IllegalArgumentException e) {
                // expected
            }
        }
    }

    @Test
    public void printedExpressionsParseBackEqual() {
        StoredField p = new StoredField("price");
        StoredField d = new StoredField("my date");
        ConstantExpression two = new ConstantExpression(new BigDecimal("2"));
        List<FieldExpression> list = new ArrayList<FieldExpression>();
        // Field names shaped like numbers or dates must not come back as constants.
        for (String name : new String[] {"title", "*", "12", "-1", "1e5", "2015-01-02"}) {
            list.add(new StoredField(name));
        }
        // The two-argument StoredField has a second value containing a space.
        list.add(new StoredField("my field", "x y"));
        // Constant text with embedded double quotes checks that quotes in the printed form are
        // escaped and read back.
        list.add(new ConstantExpression("say \"hi\""));
        // -1.50 keeps its trailing zero, and BigDecimal.equals compares scale, so the printed text
        // has to preserve it.
        list.add(new ConstantExpression(new BigDecimal("-1.50")));
        // The date has non-zero milliseconds, so sub-second precision must survive printing.
        list.add(new ConstantExpression(new Date(1420200000123L)));
        list.add(new ConstantExpression(new Point(1.5, -2)));
        list.add(new ConstantExpression(Boolean.TRUE));
        // Integer, Long, Float and Double wrappers are listed separately, and each must read back
        // into an expression equal to its own.
        list.add(new ConstantExpression(Integer.valueOf(7)));
        list.add(new ConstantExpression(Long.valueOf(-7L)));
        list.add(new ConstantExpression(Float.valueOf(1.25f)));
        // Double.NaN exercises a value that has no ordinary digit form.
        list.add(new ConstantExpression(Double.valueOf(Double.NaN)));
        // This typed constant has null values, so the LONG type must survive without a value to
        // carry it.
        list.add(new ConstantExpression(ConstantExpression.Type.LONG, null, null));
        list.add(new AggregateExpression(AggregateExpression.Method.AVG, p));
        list.add(new UnaryMathExpression(UnaryMathExpression.Method.LN, p));
        list.add(new BinaryMathExpression(BinaryMathExpression.Method.MIN2, p, two));
        list.add(new BinaryMathExpression(BinaryMathExpression.Method.ADD, p, d, MultiValueMode.REPEAT));
        list.add(new Compare(Compare.Operator.GE, p, two));
        list.add(new BooleanExpression(BooleanExpression.Operator.OR, p, d));
        list.add(new DateExpression(CalendarField.YEAR, d));
        list.add(new DateMathExpression(CalendarField.MONTH, d, two));
        list.add(new DateDiff(CalendarField.DAY, d, p));
        list.add(new DateFormat(d, "yyyy-MM-dd"));
        list.add(new MultiValueJoin(p, ", "));
        list.add(new Concat(p, new ConstantExpression("-"), d));
        // Coalesce has a null argument in the middle position.
        list.add(new Coalesce(p, null, d));
        // Cast is built once with a time resolution for DATE and once with a numeric argument for
        // DECIMAL.
        list.add(new Cast(p, SchemaField.Type.DATE, TimeResolution.SECONDS));
        list.add(new Cast(p, SchemaField.Type.DECIMAL, 3));
        list.add(new SubString(d, 1, 4));
        list.add(new LowerCase(d));
        list.add(new UpperCase(d));
        list.add(new TitleCase(d));
        list.add(new GeoDistance(p, 10.5, -20.25, GeoUnits.RADIANS));
        // The second GeoDistance adds distance units and passes a null final argument.
        list.add(new GeoDistance(p, 10.5, -20.25, GeoUnits.DEGREES, DistanceUnits.MILES, null));
        // The cast to String selects which constructor overload receives the null.
        list.add(new GeoBoost(p, 10.5, -20.25, GeoUnits.DEGREES, (String)null));
        list.add(new Reciprocal(p, 2, 3, 4));
        list.add(new DocBoost("a", "b c"));
        list.add(new ScopeField(ScopeField.ScopeMode.TEXT, "body", "p", null));
        list.add(new ScopeField(ScopeField.ScopeMode.RAW, "body", "p", null));
        list.add(new ScoreExplain(true));
        MatchingTerms terms = new MatchingTerms("body");
        terms.setScope("p");
        terms.setTermType(MatchingTerms.TermType.FACET);
        list.add(terms);
        // The cast to String picks the constructor overload when null is passed as the field.
        list.add(new MatchingTerms((String)null));
        MatchingFields matching = new MatchingFields();
        matching.setMinimumBoost(3);
        list.add(matching);
        Freshness freshness = new Freshness(d);
        freshness.setDecay(0.5);
        freshness.setCenter(new Date(1000));
        freshness.setDefault(new Date(5));
        freshness.setCenterResolution(TimeResolution.DAYS);
        freshness.addRange(new FreshnessRange(10, TimeResolution.MINUTES, 1, 2, 3));
        list.add(freshness);
        list.add(new ClauseContext(p, "c1"));
        // The root and default clause-context constants sit beside an ordinary name, so each must
        // print in a form that parses back to itself.
        list.add(new ClauseContext(p, ClauseContext.ROOT_CONTEXT));
        list.add(new ClauseContext(p, ClauseContext.DEFAULT_CLAUSE_CONTEXT));
        // The teaser sets several options, including a pre-tag with angle brackets and a two-entry
        // whitelist.
        Teaser teaser = new Teaser(d, "t");
        teaser.setFragment(true);
        teaser.setNumFragments(2);
        teaser.setPreTag("<b>");
        teaser.setWhitelist(new String[] {"a", "b"});
        teaser.setFallbackField("ff");
        list.add(teaser);
        list.add(new ScopeTeaser(ScopeField.ScopeMode.XML, "body", "p", null));

        for (FieldExpression e : list) {
            // Each printed form must be accepted by parse and give an equal expression; the text
            // itself is the failure message.
            assertEquals(e.toString(), e, FieldExpressionParsers.parse(e.toString()));
        }
    }
}
