package com.bradato.model.query.phrase;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Phrase matching any one of its sub terms at the same position.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class PhraseOr extends MultiTermPhrase {

    /** Default constructor, with no sub terms. */
    public PhraseOr() {
    }


    @Override
    protected Phrase clone(Phrase[] newTerms, int count) {
        PhraseOr result = new PhraseOr();
        result.copyParameters(this);
        result.addTerms(newTerms, 0, count);
        return result;
    }


    @Override
    public int hashCode() {
        return super.hashCode()*1223;
    }


    @Override
    public boolean equals(Object other) {
        // MultiTermPhrase accepts any subclass, so the type is checked here.
        return (other instanceof PhraseOr) && super.equals(other);
    }


    @Override
    public PhraseOr clone() {
        return (PhraseOr) super.clone();
    }


    @Override
    public void toString(StringBuilder buffer, boolean compact) {
        boolean comma = appendTerms("OR", buffer, compact);

        appendParameters(buffer, compact, comma);
        buffer.append(')');
    }
}
