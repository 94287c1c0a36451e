package com.bradato.model.query.phrase;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Phrase matching its first sub term, except where any of the other sub terms match.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class PhraseNot extends MultiTermPhrase {

    /** Default constructor, with no sub terms. */
    public PhraseNot() {
    }


    @Override
    protected Phrase clone(Phrase[] newTerms, int count) {
        PhraseNot result = new PhraseNot();
        result.copyParameters(this);
        result.addTerms(newTerms, 0, count);
        return result;
    }


    @Override
    public int hashCode() {
        return super.hashCode()*1163;
    }


    @Override
    public boolean equals(Object other) {
        // MultiTermPhrase accepts any subclass, so the type is checked here.
        return (other instanceof PhraseNot) && super.equals(other);
    }


    @Override
    public PhraseNot clone() {
        return (PhraseNot) super.clone();
    }


    @Override
    public void toString(StringBuilder buffer, boolean compact) {
        boolean comma = appendTerms("NOT", buffer, compact);

        appendParameters(buffer, compact, comma);
        buffer.append(')');
    }
}
