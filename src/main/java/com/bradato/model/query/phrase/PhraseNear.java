package com.bradato.model.query.phrase;

import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Phrase matching its sub terms near each other.
 * <p>
 * Parameter specifications for this search type include:
 * <ul>
 * <li><code>ordered</code> if the sub terms must occur in the given order.
 * <li><code>distance</code> the maximum gap between consecutive sub terms.
 * </ul>
 * The defaults, ordered with a distance of 0, match an exact phrase.
 * </p>
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class PhraseNear extends MultiTermPhrase {
    /** Default for whether the sub terms must occur in order. */
    private static final boolean DEFAULT_ORDERED = true;
    /** Default maximum gap between consecutive sub terms. */
    private static final int DEFAULT_DISTANCE = 0;

    /** If the sub terms must occur in the given order. */
    @XmlAttribute
    private boolean ordered = DEFAULT_ORDERED;
    /** Maximum gap between consecutive sub terms. */
    @XmlAttribute
    private int distance = DEFAULT_DISTANCE;


    /** Default constructor, for an exact phrase. */
    public PhraseNear() {
    }

    /**
     * Creates an empty near phrase.
     *
     * @param ordered if the sub terms must occur in the given order.
     * @param distance the maximum gap between consecutive sub terms.
     */
    public PhraseNear(boolean ordered, int distance) {
        this.ordered = ordered;
        this.distance = distance;
    }


    /** Sets if the sub terms must occur in the given order. */
    public void setOrdered(boolean value) {
        this.ordered = value;
    }

    /** Sets the maximum gap between consecutive sub terms. */
    public void setDistance(int value) {
        this.distance = value;
    }


    /**
     * Creates an exact phrase of the given terms.
     *
     * @param terms the terms of the phrase, null entries are skipped.
     * @return null for no terms, the term itself for one, a near phrase otherwise.
     */
    public static Phrase phrase(Phrase... terms) {
        if (terms == null || terms.length == 0) {
            return null;
        } else if (terms.length == 1) {
            return terms[0];
        }
        PhraseNear result = new PhraseNear();
        result.addTerms(terms);
        return result;
    }


    @Override
    public void setParameter(String name, Object value) {
        if ("ordered".equalsIgnoreCase(name)) {
            // Both keys go into fields, not the parameter map, and null restores the default.
            setOrdered(ObjectUtils.toBooleanValue(value, DEFAULT_ORDERED));
        } else if ("distance".equalsIgnoreCase(name)) {
            setDistance(parseIntParameter(value, DEFAULT_DISTANCE));
        } else {
            super.setParameter(name, value);
        }
    }


    @Override
    protected Phrase clone(Phrase[] newTerms, int count) {
        PhraseNear result = new PhraseNear(ordered, distance);
        result.copyParameters(this);
        result.addTerms(newTerms, 0, count);
        return result;
    }


    @Override
    public int hashCode() {
        return super.hashCode()*1553;
    }


    @Override
    public boolean equals(Object other) {
        if (other instanceof PhraseNear) {
            PhraseNear o = (PhraseNear) other;
            return ordered == o.ordered && distance == o.distance && super.equals(other);
        }

        return false;
    }


    @Override
    public PhraseNear clone() {
        return (PhraseNear) super.clone();
    }


    @Override
    public void toString(StringBuilder buffer, boolean compact) {
        boolean comma = appendTerms("NEAR", buffer, compact);

        // Only non-default values are printed, e.g. NEAR("a", "b", distance=3).
        if (ordered != DEFAULT_ORDERED) {
            if (comma) {
                buffer.append(", ");
            }
            buffer.append("ordered").append('=').append(ordered);
            comma = true;
        }
        if (distance != DEFAULT_DISTANCE) {
            if (comma) {
                buffer.append(", ");
            }
            buffer.append("distance").append('=').append(distance);
            comma = true;
        }

        appendParameters(buffer, compact, comma);
        buffer.append(')');
    }
}
