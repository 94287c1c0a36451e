/*
 * Builds field-expression trees directly in code and checks how they print, what result type they
 * take against a schema, and how traverse visits and rewrites them. Traversal calls a handler on
 * each node from the leaves up; what the handler returns replaces the node in a new tree, while
 * the original tree keeps its shape. The same traversal merges operations over ClauseContext
 * operands into their context. Teasers are checked for options taken from the schema field when
 * not set on the teaser, and for query rewriting reached through an enclosing expression.
 */
package com.bradato.model.request.fields;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bradato.model.CalendarField;
import com.bradato.model.query.PhraseQuery;
import com.bradato.model.query.Query;
import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.FieldExpressionHandler;
import com.bradato.util.query.QueryHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Field expressions built in code: text, result type, traversal and rewrite, teasers. */
public class FieldExpressionsTest {

    /**
     * Returns every node unchanged; it is passed to traverse only to make the traversal's own
     * normalizing, such as ClauseContext merging, happen.
     */
    private static final FieldExpressionHandler SAME = new FieldExpressionHandler() {
        public FieldExpression handleFieldExpression(FieldExpression e) {
            return e;
        }
    };

    private static StoredField f(String name) {
        return new StoredField(name);
    }

    private static BinaryMathExpression add(FieldExpression a, FieldExpression b) {
        return new BinaryMathExpression(BinaryMathExpression.Method.ADD, a, b);
    }

    @Test
    public void rendersExpressionTreesAsText() {
        FieldExpression e = new BinaryMathExpression(BinaryMathExpression.Method.MAX2,
            new UnaryMathExpression(UnaryMathExpression.Method.SQRT, "price"), new ConstantExpression(10L)).as("m");
        // Constants print with their type, LONG for 10L, and the alias follows as "AS m".
        assertEquals("MAX2(SQRT(price), LONG(10)) AS m", e.toString());
        assertEquals("m", e.getAlias());
        assertEquals("AND(GT(price, INTEGER(3)), LE(price, INTEGER(9)))", new BooleanExpression(BooleanExpression.Operator.AND,
            new Compare(Compare.Operator.GT, f("price"), new ConstantExpression(3)),
            new Compare(Compare.Operator.LE, f("price"), new ConstantExpression(9))).toString());
        // A field name containing a space is printed in single quotes, and a string constant in
        // double quotes.
        assertEquals("CONCAT(title, \"-\", 'my field')", new Concat(f("title"), new ConstantExpression("-"), f("my field")).toString());
        assertEquals("DATEADD(MONTH,when,INTEGER(2))", new DateMathExpression(CalendarField.MONTH, "when", 2).toString());
        // With no alias set, getAlias returns the expression's printed form.
        assertEquals("AVG(price)", new AggregateExpression(AggregateExpression.Method.AVG, "price").getAlias());
    }

    @Test
    public void infersResultTypeAgainstSchema() {
        Schema schema = new Schema("s");
        schema.addField(new SchemaField("price", SchemaField.Type.INTEGER));
        schema.addField(new SchemaField("cost", SchemaField.Type.MONEY));
        schema.addField(new SchemaField("weight", SchemaField.Type.FLOAT));
        assertEquals(SchemaField.Type.INTEGER, f("price").getType(schema));
        // A field missing from the schema is typed STRING, while .score is typed FLOAT without
        // being in the schema.
        assertEquals(SchemaField.Type.STRING, f("nosuch").getType(schema));
        assertEquals(SchemaField.Type.FLOAT, f(".score").getType(schema));
        // Mixed arithmetic types: INTEGER plus MONEY gives MONEY, FLOAT plus MONEY gives FLOAT,
        // and INTEGER plus a long constant gives LONG.
        assertEquals(SchemaField.Type.MONEY, add(f("price"), f("cost")).getType(schema));
        assertEquals(SchemaField.Type.FLOAT, add(f("weight"), f("cost")).getType(schema));
        assertEquals(SchemaField.Type.LONG, add(f("price"), new ConstantExpression(1L)).getType(schema));
        assertEquals(SchemaField.Type.DOUBLE, new AggregateExpression(AggregateExpression.Method.AVG, "price").getType(schema));
        AggregateExpression count = new AggregateExpression(AggregateExpression.Method.COUNT, "title");
        assertEquals(SchemaField.Type.LONG, count.getType(schema));
        assertTrue(count.isAggregate());
        assertFalse(count.isMultiValue());
        // An expression is constant only when every argument is constant; one stored field makes
        // it non-constant.
        assertTrue(add(new ConstantExpression(1), new ConstantExpression(2)).isConstant());
        assertFalse(add(f("price"), new ConstantExpression(2)).isConstant());
    }

    @Test
    public void traversesBottomUpAndRewritesIntoNewTree() {
        final List<String> seen = new ArrayList<String>();
        FieldExpression tree = add(new UnaryMathExpression(UnaryMathExpression.Method.SQRT, "price"), new ConstantExpression(5)).as("s");
        FieldExpression same = tree.traverse(new FieldExpressionHandler() {
            public FieldExpression handleFieldExpression(FieldExpression e) {
                seen.add(e.getAlias());
                return e;
            }
        });
        // A handler that returns each node unchanged leaves traverse returning the very same tree
        // instance.
        assertSame(tree, same);
        // Visiting is post-order: the price leaf, then SQRT, then the constant, then the aliased
        // ADD root last.
        assertEquals("[price, SQRT(price), INTEGER(5), s]", seen.toString());

        FieldExpressionHandler rename = new FieldExpressionHandler() {
            public FieldExpression handleFieldExpression(FieldExpression e) {
                if (e instanceof StoredField) {
                    return "bad".equals(e.getFieldName()) ? null : f("cost");
                }
                return e;
            }
        };
        // Only the stored field is replaced, and the result is a new tree; the next line shows the
        // original still holds price.
        assertEquals("ADD(SQRT(cost), INTEGER(5)) AS s", tree.traverse(rename).toString());
        assertEquals("ADD(SQRT(price), INTEGER(5)) AS s", tree.toString());
        // traverseChildren sends the root's children to the handler, here turning price into cost,
        // and keeps the ADD around them.
        assertEquals("ADD(cost, INTEGER(1))", add(f("price"), new ConstantExpression(1)).traverseChildren(rename).toString());
        // A null returned for any child makes the whole ADD or LOWERCASE result null.
        assertNull(add(f("bad"), new ConstantExpression(1)).traverse(rename));
        assertNull(new LowerCase(f("bad")).traverse(rename));
        // Concat does not drop to null: its rejected argument becomes an empty string constant,
        // and x is renamed to cost.
        assertEquals("CONCAT(STRING(), cost)", new Concat(f("bad"), f("x")).traverse(rename).toString());
        // The cast keeps its target type and scale of 2 while its argument is rewritten.
        assertEquals("CAST(cost as DECIMAL(*,2))", new Cast(f("a"), SchemaField.Type.DECIMAL, 2).traverse(rename).toString());

        FieldExpression copy = tree.clone();
        // clone copies the children too, so the copy's first argument is a different object.
        assertNotSame(((BinaryFieldExpression) tree).getFirstArgument(), ((BinaryFieldExpression) copy).getFirstArgument());
        // After as("other") the two trees differ only by alias, so they match when aliases are
        // ignored but not under equals.
        assertTrue(copy.as("other").equalsIgnoreAlias(tree));
        assertFalse(copy.equals(tree));
    }

    @Test
    public void pushesOperationsIntoTheSharedClauseContext() {
        ConstantExpression five = new ConstantExpression(5);
        // An ADD of one context operand and a constant is moved inside CLAUSECONTEXT with context
        // c1, while the alias stays outside.
        assertEquals("CLAUSECONTEXT(ADD(x, INTEGER(5)),c1) AS a",
            add(new ClauseContext("x", "c1"), five).as("a").traverse(SAME).toString());
        assertEquals("CLAUSECONTEXT(ADD(x, y),c1)",
            add(new ClauseContext("x", "c1"), new ClauseContext("y", "c1")).traverse(SAME).toString());
        // Operands in different contexts, c1 and c2, cannot share one context, so the ADD stays
        // outside both.
        assertEquals("ADD(CLAUSECONTEXT(x,c1), CLAUSECONTEXT(y,c2))",
            add(new ClauseContext("x", "c1"), new ClauseContext("y", "c2")).traverse(SAME).toString());
        // A ROOT_CONTEXT wrapper is removed, leaving the plain constant.
        assertEquals("ADD(INTEGER(5), price)",
            add(new ClauseContext(five, ClauseContext.ROOT_CONTEXT), f("price")).traverse(SAME).toString());
        assertEquals("CLAUSECONTEXT(SQRT(x),c1) AS q",
            new UnaryMathExpression(UnaryMathExpression.Method.SQRT, new ClauseContext("x", "c1"), "q").traverse(SAME).toString());
        assertEquals("CLAUSECONTEXT(CONCAT(x, \"-\", y),c1)", new Concat(new ClauseContext("x", "c1"),
            new ConstantExpression("-"), new ClauseContext("y", "c1")).traverse(SAME).toString());
    }

    @Test
    public void teaserTakesUnsetOptionsFromTheSchemaField() {
        SchemaField body = new SchemaField("body", SchemaField.Type.STRING);
        Teaser teaser = new Teaser("body");
        // With nothing set on the teaser or the field, the defaults are <b>, </b>, "..." and 3
        // fragments.
        assertEquals("<b>", teaser.getPreTag(body));
        assertEquals("</b>", teaser.getPostTag(body));
        assertEquals("...", teaser.getSeparator(body));
        assertEquals(3, teaser.getNumFragments(body));
        body.addProperty("highlight.numFragments", "5");
        body.addProperty("highlight.preTag", "<em>");
        // A highlight property on the schema field now supplies the value the teaser does not set.
        assertEquals(5, teaser.getNumFragments(body));
        teaser.setPreTag("[[");
        teaser.setNumFragments(2);
        teaser.setFragment(true);
        teaser.setQuery(new PhraseQuery("body", "old"));
        // A value set on the teaser wins over the field's highlight.preTag of <em>.
        assertEquals("[[", teaser.getPreTag(body));
        assertEquals(2, teaser.getNumFragments(body));
        // Only options set on the teaser itself are printed.
        assertEquals("TEASER(body, fragment=true, numFragments=2, preTag=\"[[\", query=body:\"old\") AS snip",
            teaser.as("snip").toString());

        // Rewriting the enclosing LOWERCASE reaches the teaser's query and replaces it on the
        // teaser itself, as the next assertion reads.
        new LowerCase(teaser).rewrite(new QueryHandler() {
            public Query handleQuery(Query q) {
                return new PhraseQuery("body", "new");
            }
        }, false);
        assertEquals("body:\"new\"", teaser.getQuery().toString());

        ScopeTeaser scope = new ScopeTeaser(ScopeField.ScopeMode.DEFAULT, "body", "person");
        // The scope name becomes the alias, and the field name is also used as the fallback.
        assertEquals("SCOPETEASER(body, fallback=body, fragment=true, fragmentScope=person) AS person", scope.toString());
    }
}
