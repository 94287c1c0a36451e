package com.bradato.model.query.phrase;

import com.bradato.model.token.Token;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Phrase matching the terms that lie between a lower and an upper bound.
 * <p>
 * Each bound is kept in its indexed text form, and a null bound leaves that side open.
 * </p>
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class TermRange extends Phrase {

    /** Lower bound in text form, null if open. */
    private String lower;
    /** Upper bound in text form, null if open. */
    private String upper;
    /** If the lower bound itself matches. */
    @XmlAttribute
    private boolean includeLower;
    /** If the upper bound itself matches. */
    @XmlAttribute
    private boolean includeUpper;


    /** Default constructor for JAXB. */
    public TermRange() {
    }


    /**
     * Creates a range between the given bounds.
     *
     * @param lower the lower bound, null for an open range below.
     * @param upper the upper bound, null for an open range above.
     * @param includeLower if the lower bound itself matches.
     * @param includeUpper if the upper bound itself matches.
     */
    public TermRange(Object lower, Object upper, boolean includeLower, boolean includeUpper) {
        // The bounds take the same text form as SearchTerm.valueOf, so a range and a term for the
        // same value agree.
        this.lower = (lower != null ? Token.valueOf(lower).getText() : null);
        this.upper = (upper != null ? Token.valueOf(upper).getText() : null);
        this.includeLower = includeLower;
        this.includeUpper = includeUpper;
    }


    @Override
    public int hashCode() {
        return ((super.hashCode()*1427) + (lower != null ? lower.hashCode() : 0))*31 +
               (upper != null ? upper.hashCode() : 0);
    }


    @Override
    public boolean equals(Object other) {
        if (other instanceof TermRange) {
            TermRange o = (TermRange) other;
            // Like the other phrases, the parameters are not compared.
            return includeLower == o.includeLower && includeUpper == o.includeUpper &&
                   ObjectUtils.equals(lower, o.lower) && ObjectUtils.equals(upper, o.upper);
        }

        return false;
    }


    @Override
    public TermRange clone() {
        return (TermRange) super.clone();
    }


    @Override
    public void toString(StringBuilder buffer, boolean compact) {
        // With parameters the range is wrapped, e.g. RANGE(["5" TO "10"}, name=value).
        boolean wrap = containsParameters(compact);
        if (wrap) {
            buffer.append("RANGE(");
        }

        // '[' and ']' mark inclusive bounds, '{' and '}' exclusive ones; an open bound is an
        // unquoted '*'.
        buffer.append(includeLower ? '[' : '{');
        if (lower != null) {
            ModelStringUtils.quote(buffer, lower);
        } else {
            buffer.append('*');
        }
        buffer.append(" TO ");
        if (upper != null) {
            ModelStringUtils.quote(buffer, upper);
        } else {
            buffer.append('*');
        }
        buffer.append(includeUpper ? ']' : '}');

        if (wrap) {
            appendParameters(buffer, compact, true);
            buffer.append(')');
        }
    }
}
