package com.bradato.model.query.phrase;

import com.bradato.util.ModelStringUtils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a single wildcard search term within the query model, where <code>*</code> and
 * <code>?</code> in the pattern always act as wildcards.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class WildcardTerm extends PhraseTerm {

    /** Default constructor for JAXB. */
    public WildcardTerm() {
    }

    /** Creates a wildcard term per the specified pattern. */
    public WildcardTerm(String pattern) {
        super(pattern);
    }


    /**
     * Creates a wildcard term that matches every term.
     *
     * @return the match-all wildcard term.
     */
    public static WildcardTerm matchAll() {
        return new WildcardTerm("*");
    }


    @Override
    public boolean isMatchAll() {
        // The fullwidth asterisk counts too, as in Token.isMatchAll.
        return "*".equals(text) || "＊".equals(text);
    }


    @Override
    public int hashCode() {
        return super.hashCode()*1861;
    }


    @Override
    public boolean equals(Object other) {
        return (other instanceof WildcardTerm) && super.equals(other);
    }


    @Override
    public WildcardTerm clone() {
        return (WildcardTerm) super.clone();
    }


    @Override
    public void toString(StringBuilder buffer, boolean compact) {
        buffer.append("WILDCARD(");
        if (text != null) {
            ModelStringUtils.quoteQueryTerm(buffer, text);
        }
        appendParameters(buffer, compact, true);
        buffer.append(')');
    }
}
