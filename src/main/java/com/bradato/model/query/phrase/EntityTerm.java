package com.bradato.model.query.phrase;

import com.bradato.util.ModelStringUtils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Container for a term identified as a relevant named entity.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class EntityTerm extends PhraseTerm {

    /** Default constructor for JAXB. */
    public EntityTerm() {
    }

    /** Creates a simple name query per the specified text. */
    public EntityTerm(String text) {
        super(text);
    }

    /**
     * Creates an new entity phrase wrapping a search term with or without wildcards.
     *
     * @param term the search term to wrap.
     */
    public EntityTerm(SearchTerm term) {
        // Parameters of the wrapped term are copied so that wrapping keeps options set on the
        // SearchTerm.
        super(term);
        copyParameters(term);
    }

    @Override
    public int hashCode() {
        // The extra factor keeps an entity from hashing the same as a plain term with the same
        // text.
        return super.hashCode()*2383;
    }


    @Override
    public boolean equals(Object other) {
        // Requires an EntityTerm, so a plain PhraseTerm with the same text is not equal.
        return (other instanceof EntityTerm) && super.equals(other);
    }


    @Override
    public EntityTerm clone() {
        return (EntityTerm) super.clone();
    }


    @Override
    public void toString(StringBuilder buffer, boolean compact) {
        buffer.append("ENTITY(");
        if (text != null) {
            // With null text, only ENTITY( followed by any parameters is printed.
            ModelStringUtils.quoteQueryTerm(buffer, text);
        }
        appendParameters(buffer, compact, true);
        buffer.append(")");
    }

}
