package com.bradato.model.query.phrase;

import com.bradato.util.ModelStringUtils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a single fuzzy search term within the query model.
 * <p>
 * Parameter specifications for this search type include:
 * <ul>
 * <li><code>similarity</code> results must be at least this similarity score
 * of a given term.
 * <li><code>similarity.prefix</code> does not support fuzzy matching if this 
 * many initial letters are not the same.
 * <li>All generic PhraseTerm parameters.
 * </ul>
 *
 * @see PhraseTerm
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class FuzzyTerm extends PhraseTerm {
    /** Default similarity (0 - 100 representation) required for a fuzzy term match. */
    public static final int DEFAULT_SIMILARITY = 50;
    /** Default starting prefix length not supporting fuzzy matches for a fuzzy term. */
    public static final int DEFAULT_PREFIX_LENGTH = 0;

    /** Required similarity (0 - 100 representation) for a fuzzy term match. */
    private int similarity = DEFAULT_SIMILARITY;
    /** Starting prefix length not supporting fuzzy matches for a fuzzy term. */
    private int prefixLength = DEFAULT_PREFIX_LENGTH;


    /** Default constructor for JAXB. */
    public FuzzyTerm() {
    }

    /** Creates a simple fuzzy query with default configured similarity. */
    public FuzzyTerm(String text) {
        super(text);
    }

    /** Creates a simple fuzzy query per the specified text. */
    public FuzzyTerm(String text, int similarity) {
        super(text);
        // The value is stored without a range check. Callers are expected to pass 0 to 100.
        this.similarity = similarity;
    }


    /**
     * Creates a new fuzzy phrase wrapping a search term with or without wildcards.
     *
     * @param term the search term to wrap.
     */
    public FuzzyTerm(SearchTerm term) {
        super(term);
        // The wrapped term's parameters are copied. Similarity and prefix length stay at their
        // defaults unless they are set as parameters afterwards.
        copyParameters(term);
    }


    /** Gets the required similarity (0 - 100 representation) for a fuzzy term match. */
    public int getSimilarity() {
        return similarity;
    }

    /** Sets the required similarity (0 - 100 representation) for a fuzzy term match. */
    public void setSimilarity(int value) {
        this.similarity = value;
    }


    /** Gets the starting prefix length not supporting fuzzy matches for a fuzzy term. */
    public int getPrefixLength() {
        return prefixLength;
    }

    /** Sets the starting prefix length not supporting fuzzy matches for a fuzzy term. */
    public void setPrefixLength(int value) {
        this.prefixLength = value;
    }


    @Override
    public void setParameter(String name, Object value) {
        if ("similarity".equalsIgnoreCase(name)) {
            // Both keys are matched in any letter case and are parsed as ints, with the class
            // default passed as the fallback. They go into fields, not the parameter map.
            setSimilarity(parseIntParameter(value, DEFAULT_SIMILARITY));
        } else if ("similarity.prefix".equalsIgnoreCase(name)) {
            setPrefixLength(parseIntParameter(value, DEFAULT_PREFIX_LENGTH));
        } else {
            super.setParameter(name,  value);
        }
    }


    @Override
    public boolean containsParameters(boolean compact) {
        // A non-default similarity or prefix counts as a parameter, even though both live in
        // fields rather than the parameter map.
        return super.containsParameters(compact) || similarity != DEFAULT_SIMILARITY ||
               prefixLength != DEFAULT_PREFIX_LENGTH;
    }

    @Override
    public int hashCode() {
        // Similarity and prefix length are left out of the hash. This is still consistent, because
        // equals() requires them to match.
        return super.hashCode()*4297;
    }


    @Override
    public boolean equals(Object other) {
        if ((other instanceof FuzzyTerm) ) {
            FuzzyTerm o = (FuzzyTerm) other;
            return similarity == o.similarity && prefixLength == o.prefixLength &&
                   super.equals(other);
        }

        return false;
    }


    @Override
    public FuzzyTerm clone() {
        return (FuzzyTerm) super.clone();
    }


    @Override
    public void toString(StringBuilder buffer, boolean compact) {
        buffer.append("FUZZY(");

        if (text != null) {
            ModelStringUtils.quoteQueryTerm(buffer, text);
        }

        // Only non-default values are printed, e.g. similarity 70 gives FUZZY("text",
        // similarity=70).
        if (similarity != DEFAULT_SIMILARITY) {
            buffer.append(", ").append("similarity").append('=').append(similarity);
        }
        if (prefixLength != DEFAULT_PREFIX_LENGTH) {
            buffer.append(", ").append("similarity.prefix").append('=').append(prefixLength);
        }

        appendParameters(buffer, compact, true);
        buffer.append(')');
    }
}
