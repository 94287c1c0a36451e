/*
 * Builds a schema whose fields carry different index flags and checks which relevancy boosts a
 * model keeps against it. Validation drops unsupported boosts and records one warning per dropped
 * boost in a caller-supplied feedback list, tagged with the stage name. A model with nothing to
 * drop comes back as the same object. The last test expands boosts for a user phrase into boost
 * queries and shows the scoring functions built for static and freshness boosts.
 */
package com.bradato.model.request.relevancy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bradato.model.query.PhraseQuery;
import com.bradato.model.query.Query;
import com.bradato.model.query.phrase.Phrase;
import com.bradato.model.query.phrase.PhraseNear;
import com.bradato.model.query.phrase.SearchTerm;
import com.bradato.model.request.QueryFeedback;
import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** A relevancy model checked against a schema, and expanded into boost queries and scorers. */
public class RelevancyTest {

    /**
     * Each field sets up a case for the tests below: body is the only one with index.anchors,
     * notes turns relevancy off, stored is not indexed, pop is an unindexed sortable integer, rank
     * a string, when a date, and old a date with freshness turned off.
     */
    private static Schema schema() {
        Schema schema = new Schema("s");
        schema.setDefaultSearchField("body");
        schema.addField("title").setIndexed(true);
        SchemaField body = schema.addField("body");
        body.setIndexed(true);
        body.addProperty("index.anchors", "true");
        SchemaField notes = schema.addField("notes");
        notes.setIndexed(true);
        notes.addProperty("index.relevancy", "false");
        schema.addField("stored").setIndexed(false);
        SchemaField pop = schema.addField(new SchemaField("pop", SchemaField.Type.INTEGER));
        pop.setIndexed(false);
        pop.setSort(true);
        schema.addField(new SchemaField("rank", SchemaField.Type.STRING)).setIndexed(true);
        schema.addField(new SchemaField("when", SchemaField.Type.DATE)).setIndexed(true);
        SchemaField old = schema.addField(new SchemaField("old", SchemaField.Type.DATE));
        old.setIndexed(true);
        old.addProperty("index.freshness", "false");
        return schema;
    }

    /**
     * Asserts every entry carries the relevancy-model warning name and keeps the message texts in
     * order, so a test can compare them as one list string.
     */
    private static List<String> messages(List<QueryFeedback> feedback) {
        List<String> result = new ArrayList<String>();
        for (QueryFeedback f : feedback) {
            assertEquals(RelevancyModel.RELEVANCY_MODEL_WARNING, f.getMessageName());
            result.add(f.getMessage());
        }
        return result;
    }

    @Test
    public void validateKeepsOnlyBoostsTheFieldFlagsAllow() {
        Schema schema = schema();
        FieldRelevancy model = new FieldRelevancy(null);
        model.addTermBoost("title", 200);
        model.addTermBoost("notes", 50);
        model.addTermBoost("stored", 10);
        model.addPhraseBoost("title", 300);
        model.addCompletenessBoost("body", 400);
        model.addCompletenessBoost("title", 500);
        ProximityBoost proximity = new ProximityBoost(150);
        proximity.setField("nosuch");
        model.addProximityBoost(proximity);
        List<QueryFeedback> feedback = new ArrayList<QueryFeedback>();
        // Completeness is kept on body, the only field with index.anchors, and refused on title;
        // the kept boosts print in the order they were added, and the unset default boost prints
        // as 100.
        FieldRelevancy valid = model.validate(schema, feedback, "stage");
        assertEquals("defaultSearchField(100,term(title,200,true,tfidf),phrase(title,300,true,tfidf),"
            + "completeness(body,400,true,tfidf))", valid.toString());
        assertEquals("[Term boost not supported on field notes, Term boost not supported on field stored, "
            + "Completeness boost not supported on field title, Proximity boost not supported on field nosuch]",
            messages(feedback).toString());
        assertEquals("stage", feedback.get(0).getStageName());
        FieldRelevancy context = new FieldRelevancy("title");
        context.addTermBoost(null, 120);
        // A context model with nothing to drop is returned as the same instance and adds no
        // warning, so the count stays at four.
        assertSame(context, context.validate(schema, feedback, "stage"));
        assertEquals(4, feedback.size());
    }

    @Test
    public void staticAndFreshnessBoostsNeedSortableNumericAndDateFields() {
        Schema schema = schema();
        RelevancyModel model = new RelevancyModel("m");
        model.addStaticBoost("pop", 0.5);
        model.addStaticBoost("rank", 1.0);
        model.addStaticBoost("nosuch", 1.0);
        model.setFreshness(new FreshnessBoost("old"));
        List<QueryFeedback> feedback = new ArrayList<QueryFeedback>();
        // Filtering keeps only pop, the sortable integer; rank is a string and nosuch is unknown.
        // The no-argument getter still returns all three, so filtering leaves the model unchanged.
        StaticBoost[] statics = model.getStaticBoosts(schema, feedback, "stage");
        assertEquals(1, statics.length);
        assertEquals("pop", statics[0].getField());
        assertEquals(3, model.getStaticBoosts().length);
        // old is a date but has index.freshness=false, so null comes back.
        assertNull(model.getFreshness(schema, feedback, "stage"));
        assertEquals("[Static boost not supported on field rank, Static boost not supported on field nosuch, "
            + "Freshness boost not supported on field old]", messages(feedback).toString());
        model.setFreshness(new FreshnessBoost("when"));
        // With an accepted field the stored freshness object itself is returned.
        assertSame(model.getFreshness(), model.getFreshness(schema, feedback, "stage"));
        assertFalse(RelevancyModel.supportsFreshnessBoost(schema, "pop"));
        assertTrue(RelevancyModel.supportsCompletenessBoost(schema, "body"));
        assertFalse(RelevancyModel.supportsRelevancyBoost(schema, "notes"));
    }

    @Test
    public void expandsPhraseQueryIntoBoostQueries() {
        Schema schema = schema();
        FieldRelevancy model = new FieldRelevancy(null);
        model.addTermBoost("title", 200);
        model.addTermBoost(new FieldBoost(null, 50, false, ScoreMode.CONSTANT));
        model.addPhraseBoost("title", 300);
        model.addCompletenessBoost("body", 400);
        ProximityBoost proximity = new ProximityBoost(120);
        proximity.setField("body");
        proximity.setPositionBoost(100);
        model.addProximityBoost(proximity);
        PhraseQuery user = new PhraseQuery("cat dog");
        PhraseNear near = new PhraseNear(true, 0);
        near.addTerms(new Phrase[] {SearchTerm.valueOf("cat"), SearchTerm.valueOf("dog")});
        List<Query> out = new ArrayList<Query>();
        // All three calls append to one list in call order; the boost with a null field lands on
        // body, the schema's default search field, and keeps constant scoring with norms off.
        model.addTermBoosts(schema, user, out);
        model.addPhraseBoosts(schema, user.getPhrase(), out);
        model.addProximityBoosts(schema, near, out);
        // Completeness wraps the phrase in EQUALS, and proximity turns the NEAR into an unordered
        // one with distance Integer.MAX_VALUE and position scoring.
        assertEquals("[title:PHRASE(\"cat dog\", boost=200), "
            + "body:PHRASE(\"cat dog\", boost=50, score=\"constant\", norms=false), "
            + "title:PHRASE(\"cat dog\", boost=300), body:PHRASE(EQUALS(\"cat dog\"), boost=400), "
            + "body:PHRASE(NEAR(\"cat\", \"dog\", ordered=false, distance=2147483647), boost=120, score=\"position\", "
            + "norms=false, boost.position=100)]", out.toString());
        assertEquals("\"cat dog\"", user.toString());
        assertEquals("NEAR(\"cat\", \"dog\")", near.toString());

        FieldRelevancy defaults = new FieldRelevancy("title");
        defaults.setDefaultBoost(250);
        defaults.setFieldNorms(false);
        defaults.setScoreMode(ScoreMode.CONSTANT);
        // Unlike the expansion, setDefaults changes the given query in place, copying boost, score
        // mode and norms onto it.
        defaults.setDefaults(user);
        assertEquals("PHRASE(\"cat dog\", boost=250, score=\"constant\", norms=false)", user.toString());

        assertEquals("pop", new StaticBoost("pop", 1.0).getScoreFunction().toString());
        // A weight of 1.0 leaves the bare field, while 0.5 becomes a MULTIPLY by a FLOAT constant.
        assertEquals("MULTIPLY(pop, FLOAT(0.5))", new StaticBoost("pop", 0.5).getScoreFunction().toString());
        FreshnessBoost freshness = new FreshnessBoost("when", 0.2);
        freshness.setNormalization(2.0);
        // The normalization multiplies the FRESHNESS function as a DOUBLE constant.
        assertEquals("MULTIPLY(FRESHNESS(when, decay=0.2), DOUBLE(2.0))", freshness.getScoreFunction().toString());
    }
}
