/*
 * Parses one relevancy model text with RelevancyModel.valueOf, checks selected parts through the
 * getters, then checks that toString prints a normalized form that parses back to an equal model.
 * It also checks that a query request exposes its relevancyModel property as the model name, and
 * that a non-integer where an integer is expected fails with an IllegalArgumentException naming
 * the bad token.
 */
package com.bradato.model.request.relevancy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bradato.messages.QueryRequest;
import com.bradato.model.request.fields.FieldExpression;
import com.bradato.util.parser.FieldExpressionParsers;

import org.junit.Test;

/** Relevancy model text parsed by RelevancyModel.valueOf and printed back. */
public class RelevancyModelParseTest {

    @Test
    public void parsesAndPrintsModelText() {
        String text = "name(news),schema(s1),scoringModel(bm),defaultSearchField(150,norms=false,term(body,200),"
            + "phrase(title,300)),context(title,120,term(title,80)),freshness(modified,0.5),static(popularity,2.5),"
            + "scoreFunction(LN(ADD(popularity, 1)) AS pop),field(abstract,40),proximity(5)";
        RelevancyModel model = RelevancyModel.valueOf(text);
        assertEquals("news", model.getName());
        assertEquals(150, model.getDefaultSearchField().getDefaultBoost());
        assertEquals(80, model.getField("title").getTermBoosts().iterator().next().getBoost());
        assertEquals("popularity", model.getStaticBoosts()[0].getField());
        assertEquals(0.5, model.getFreshness().getDecay(), 0);
        FieldExpression function = FieldExpressionParsers.parse("LN(ADD(popularity, 1)) AS pop");
        assertEquals(function, model.getScoreFunctions().get(0));
        // The printed form differs from the input: the top-level field(abstract,40) and
        // proximity(5) entries reappear inside defaultSearchField as a term and a proximity entry,
        // and term and phrase entries gain the defaults true and tfidf.
        assertEquals("name(news),schema(s1),scoringModel(bm),defaultSearchField(150,norms=false,term(body,200,true,tfidf),"
            + "term(abstract,40,true,tfidf),phrase(title,300,true,tfidf),proximity(5,true,100,0,0,false)),"
            + "context(title,120,term(title,80,true,tfidf)),freshness(modified,0.5),static(popularity,2.5),"
            + "scoreFunction(LN(ADD(popularity, 1)) AS pop)", model.toString());
        // Round trip: parsing the printed text must give a model equal to the first one.
        assertEquals(model, RelevancyModel.valueOf(model.toString()));

        QueryRequest request = new QueryRequest("q");
        request.setProperty("relevancyModel", "news");
        assertEquals("news", request.getRelevancyModelName());
        try {
            RelevancyModel.valueOf("name(x),context(title,abc)");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Expected INTEGER, found 'abc'", e.getMessage());
        }
    }
}
