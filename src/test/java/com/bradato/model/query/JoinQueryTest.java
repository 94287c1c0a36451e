/*
 * Tests the join query: a parent query with a list of inner or outer clauses, each holding a child
 * query, an optional join expression and its own parameters. The tests cover the printed form of
 * the whole join tree, the parameters that belong only on clauses, clause defaults and validation,
 * deep cloning and equality, and rewriting. A rewrite removes clauses whose query the handler
 * drops, and optimize then collapses a join with no clauses to its parent query.
 */
package com.bradato.model.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradato.model.request.SortSpecification;
import com.bradato.model.request.fields.StoredField;

import org.junit.Test;

/** Tests parent/child joins: join queries, clauses, join expressions and modes. */
public class JoinQueryTest {

    /** A join with inner and outer clauses prints each clause with its own parameters. */
    @Test
    public void buildsJoinTree() {
        final JoinQuery join = new JoinQuery(new PhraseQuery("type", "order"));
        // Two key names become on="orderId=id" in the printed form, while the outer join added
        // without keys prints no "on" at all.
        join.addInnerJoin(new PhraseQuery("type", "item"), "orderId", "id");
        join.addOuterJoin(new PhraseQuery("type", "note"));
        // fromExternal accepts "Outer" in mixed case; an unknown mode such as "left" is refused.
        final JoinClause clause = new JoinClause(new PhraseQuery("type", "line"), JoinMode.fromExternal("Outer"),
                JoinExpression.valueOf("a=b"));
        // The clause parameters print in the order on, xon, order, minimum, rollup, facet, and the
        // sort on price shows its ASCENDING direction.
        clause.setOrder(SortSpecification.parseSort("price"));
        clause.setJoinConstraint(new StoredField("c"));
        clause.setMinimum(2);
        clause.setRollupLimit(5);
        clause.setFacet(false);
        join.add(clause);
        // Parameters set on the join itself print after all of its clauses.
        join.setParameter("score.explain", "true");

        assertEquals("JOIN(type:\"order\", INNER(type:\"item\", on=\"orderId=id\"), OUTER(type:\"note\"), "
                + "OUTER(type:\"line\", on=\"a=b\", xon=\"c\", order=\"price:ASCENDING\", minimum=2, rollup=5, "
                + "facet=false), score.explain=true)", join.toString());
    }

    /** "on" and "local" belong on each clause and are rejected on the join itself. */
    @Test
    public void rejectsClauseParametersOnJoin() {
        final JoinQuery join = new JoinQuery(new PhraseQuery("a"));
        // Upper-case "LOCAL" is refused as well, so the parameter names are matched without regard
        // to case.
        for (String name : new String[] {"on", "LOCAL"}) {
            try {
                join.setParameter(name, "a=b");
                fail(name);
            } catch (final IllegalArgumentException e) {
                // expected
            }
        }
        try {
            JoinMode.fromExternal("left");
            fail();
        } catch (final IllegalArgumentException e) {
            // expected
        }
    }

    /** Clause parameters read back through their typed getters, with their defaults. */
    @Test
    public void clauseParametersReadBack() {
        final JoinClause clause = new JoinClause(new PhraseQuery("x"), JoinMode.INNER);
        // The defaults are no join expression, a minimum of 1, a rollup limit of 100 and facet
        // true.
        assertNull(clause.getJoinExpression());
        assertEquals(1, clause.getMinimum());
        assertEquals(100, clause.getRollupLimit());
        assertTrue(clause.isFacet());
        clause.setParameter("on", "pk=fk");
        assertEquals("pk", clause.getPrimaryKey());
        assertEquals("fk", clause.getForeignKey());
        assertEquals(new JoinExpression("pk", "fk"), clause.getJoinExpression());
        // The rollup value "false" sets the limit to 0, a numeric string sets it directly, and
        // setRollup(true) sets it to Integer.MAX_VALUE.
        clause.setParameter("rollup", "false");
        assertEquals(0, clause.getRollupLimit());
        clause.setParameter("rollup", "12");
        assertEquals(12, clause.getRollupLimit());
        clause.setRollup(true);
        assertEquals(Integer.MAX_VALUE, clause.getRollupLimit());
        try {
            // A negative minimum is refused with IllegalArgumentException.
            clause.setParameter("minimum", -1);
            fail();
        } catch (final IllegalArgumentException e) {
            // expected
        }
        // valueOf reads ">=" as GE and prints the expression back unchanged.
        assertEquals(JoinExpression.JoinOperator.GE, JoinExpression.valueOf("a>=b").getOperator());
        assertEquals("a>=b", JoinExpression.valueOf("a>=b").toString());
    }

    /** A join drops clauses whose query is rewritten away; optimize returns the bare query without clauses. */
    @Test
    public void rewriteDropsEmptyClauses() {
        final PhraseQuery parent = new PhraseQuery("p");
        final PhraseQuery child = new PhraseQuery("c");
        child.setParameter("tag", "drop");
        final JoinQuery join = new JoinQuery(parent);
        join.addInnerJoin(child);
        // The clone is equal but holds its own clauses: raising the minimum on the copy's first
        // clause makes the two joins differ.
        final JoinQuery copy = join.clone();
        assertEquals(join, copy);
        copy.getClause(0).setMinimum(3);
        assertFalse(join.equals(copy));

        // The handler drops the tagged child, and rewrite returns the same join instance with that
        // clause removed.
        assertSame(join, join.rewrite(new com.bradato.util.query.QueryHandler() {
            @Override
            public Query handleQuery(final Query node) {
                return "drop".equals(node.getParameter("tag")) ? null : node;
            }
        }));
        assertEquals(0, join.clauses());
        // With no clauses left, optimize returns the parent query object itself.
        assertSame(parent, join.optimize());
    }
}
