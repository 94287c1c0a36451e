package com.bradato.model.query;

import com.bradato.model.query.phrase.Phrase;
import com.bradato.model.query.phrase.PhraseNear;
import com.bradato.model.query.phrase.PhraseNot;
import com.bradato.model.query.phrase.PhraseOr;
import com.bradato.model.query.phrase.SearchTerm;
import com.bradato.model.query.phrase.WildcardTerm;
import com.bradato.model.request.relevancy.ScoreMode;
import com.bradato.model.schema.Schema;
import com.bradato.util.ObjectUtils;

import java.util.Map;
import java.util.Set;

/**
 * A query capable of specifying advanced phrase queries.
 */
public class PhraseQuery extends Query {

    /**  The default for the wildcard parameter. */
    public static final boolean DEFAULT_WILDCARD = true;

    private String field = null;
    private Phrase phrase;

    /**
     * Null constructor intended for use when the term is added later via setPhrase.
     */
    public PhraseQuery() {
        this.phrase = null;
    }

    /**
     * Constructor that sets the search term.
     *
     * @param term The search term to run against the default field.
     */
    public PhraseQuery(final String term) {
        this.phrase = new SearchTerm(term);
    }

    /**
     * Constructor that sets both the field and term.
     *
     * @param field The field to search on.
     * @param term  The search term to run against the given field.
     */
    public PhraseQuery(final String field, final String term) {
        this.field = field;
        this.phrase = new SearchTerm(term);
    }

    /**
     * Constructor that takes a pre-built Phrase object.
     *
     * @param phrase The Phrase object to use.
     */
    public PhraseQuery(final Phrase phrase) {
        // The cast selects the constructor whose first argument is the field, so the phrase is
        // used as given rather than wrapped.
        this((String) null, phrase);
    }

    /**
     * Constructor that takes a pre-built Phrase object.
     *
     * @param field  The field to search on.
     * @param phrase The Phrase object to use.
     */
    public PhraseQuery(final String field, final Phrase phrase) {
        this.field = field;
        this.phrase = phrase;
    }

    /**
     * Constructor that takes a list of terms.  These will be turned into
     * a PhraseNear Phrase object that will be run against the default field.
     *
     * @param terms Array of phrases.
     */
    public PhraseQuery(final Phrase... terms) {
        this((String) null, terms);
    }

    /**
     * Constructor that takes a list of terms.  These will be turned into
     * a PhraseNear Phrase object that will be run against the given field.
     *
     * @param field The field to search against.
     * @param terms Array of phrases.
     */
    public PhraseQuery(final String field, final Phrase... terms) {
        this.field = field;
        // Several terms are combined into one PhraseNear phrase.
        this.phrase = PhraseNear.phrase(terms);
    }

    /**
     * Returns the field to search on.
     *
     * @return The field.
     */
    public String getField() {
        return field;
    }

    /**
     * Sets the field to search on.
     *
     * @param value The field.
     */
    public void setField(final String value) {
        this.field = value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setParameter(final String key, final Object value) {
        if ("boost.position".equalsIgnoreCase(key)) {
            setUnsignedParameter("boost.position", value);
        } else if ("boost.frequency".equalsIgnoreCase(key)) {
            setUnsignedParameter("boost.frequency", value);
        } else if ("boost.proximity".equalsIgnoreCase(key)) {
            setUnsignedParameter("boost.proximity", value);
        } else if ("norms".equalsIgnoreCase(key)) {
            setBooleanParameter("norms", value);
        } else if ("quoted".equalsIgnoreCase(key)) {
            setBooleanParameter("quoted", value);
        } else if ("wildcard".equalsIgnoreCase(key)) {
            setBooleanParameter("wildcard", value);
        } else if ("score".equalsIgnoreCase(key)) {
            // Only these four score values are accepted. "default" reads back as TFIDF in
            // getScoreMode.
            setEnumParameter("score", value, "default", "tfidf", "position", "constant");
        } else if ("facet".equalsIgnoreCase(key)) {
            setBooleanParameter("facet", value);
        } else if ("tokenize".equalsIgnoreCase(key)) {
            setBooleanParameter("tokenize", value);
        } else {
            super.setParameter(key, value);
        }
    }

    /**
     * Returns true if this query searches the default field and its phrase matches all.
     *
     * @return True if this query matches all docs.
     */
    public boolean isMatchAll() {
        return Schema.isDefaultSearchField(field) && phrase != null && phrase.isMatchAll();
    }

    /**
     * Get the score mode.
     * @return the score mode
     */
    public ScoreMode getScoreMode() {
        String mode = getParameter("score", (String) null);
        // An unset score or "default" both mean TFIDF. Any other value is looked up by its
        // upper-cased name, so "position" becomes POSITION.
        return mode == null || mode.equalsIgnoreCase("default") ? ScoreMode.TFIDF
                : ScoreMode.valueOf(mode.toUpperCase());
    }

    /**
     * Set the score mode for this query.
     * @param value  The score mode.
     */
    public void setScoreMode(final ScoreMode value) {
        // Going through setParameter checks the name against the same list as "score" values. A
        // null value throws NullPointerException.
        setParameter("score", value.toString());
    }

    /**
     * Returns the phrase.
     *
     * @return The phrase.
     */
    public Phrase getPhrase() {
        return phrase;
    }

    /**
     * Sets the phrase.
     *
     * @param value The phrase.
     */
    public void setPhrase(final Phrase value) {
        this.phrase = value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // The hash leaves out the field and the parameters. That still holds the equals contract,
        // since equal queries always have equal phrases.
        return phrase != null ? phrase.hashCode() : 2389421;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean equals(final Object other, final Map<String, Object> defaults, final Set<String> ignore) {
        if (other instanceof PhraseQuery && super.equals(other, defaults, ignore)) {
            final PhraseQuery o = (PhraseQuery) other;
            // A null field equals only a null field, so an explicit field and the unset default
            // field compare unequal.
            return ObjectUtils.equals(field, o.field) &&
                    ObjectUtils.equals(phrase, o.phrase);
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void toString(final StringBuilder buffer, final boolean compact) {
        if (field != null) {
            buffer.append(field).append(':');
        }
        if (phrase != null) {
            // The bare form is used only when neither this query nor the phrase has parameters and
            // the phrase is not OR or NOT. Otherwise it is wrapped as PHRASE(...), so the
            // parameters and those operators stay tied to this phrase, e.g. title:PHRASE(p,
            // boost=200).
            if (!containsParameters() && !phrase.containsParameters(compact)
                    && !(phrase instanceof PhraseOr) && !(phrase instanceof PhraseNot)) {
                phrase.toString(buffer, compact);
            } else {
                buffer.append("PHRASE(");
                phrase.toString(buffer, compact);
                appendParameters(buffer, compact);
                buffer.append(')');
            }
        } else {
            buffer.append("PHRASE(");
            // With no phrase, addParameters writes the parameters without a leading comma, giving
            // PHRASE(boost=200).
            addParameters(buffer, compact);
            buffer.append(")");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PhraseQuery clone() {
        final PhraseQuery clone = (PhraseQuery) super.clone();
        if (phrase != null) {
            // The phrase is cloned so that editing the clone's phrase leaves this query unchanged.
            clone.phrase = phrase.clone();
        }
        return clone;
    }

    //--------------------------------------------------------------------------
    // Convenient static constructors.

    /**
     * Returns an instance of this query that matches all docs.
     *
     * @return A marker query.
     */
    public static PhraseQuery matchAll() {
        return new PhraseQuery(WildcardTerm.matchAll());
    }

    /**
     * Returns an instance of this query that matches all docs
     * from the given field.
     *
     * @param field The field to check.
     * @return A marker query.
     */
    public static PhraseQuery matchAll(final String field) {
        return new PhraseQuery(field, WildcardTerm.matchAll());
    }

}
