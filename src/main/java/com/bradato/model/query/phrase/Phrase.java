package com.bradato.model.query.phrase;

import com.bradato.model.BaseTypesMap;
import com.bradato.model.query.QueryComponent;
import com.bradato.util.query.PhraseHandler;

import java.util.Iterator;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Base class of all phrases, the parts of a phrase query that describe the terms to match
 * within a single field.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({
    SearchTerm.class,
    WildcardTerm.class,
    EntityTerm.class,
    FuzzyTerm.class,
    TermRange.class,
    PhraseNear.class,
    PhraseOr.class,
    PhraseNot.class,
    AnchorFilter.class
})
public abstract class Phrase extends QueryComponent {

    /**
     * Default constructor for subclasses.
     */
    protected Phrase() {
    }


    /**
     * Returns the parameters in a form ready to be wrapped as an XML component.
     *
     * @return The parameters as a simple XML-friendly name-value map, or null if none are set.
     */
    final @XmlElement
    BaseTypesMap<String, Object> getParameters() {
        Iterator<Map.Entry<String, Object>> iter = parameters();
        if (iter != null) {
            final BaseTypesMap<String, Object> result = new BaseTypesMap<String, Object>();
            while (iter.hasNext()) {
                Map.Entry<String, Object> entry = iter.next();
                result.put(entry.getKey(), entry.getValue());
            }
            return result;
        } else {
            return null;
        }
    }


    /**
     * Sets the parameters for the phrase.
     *
     * @param value The parameters as a simple XML-friendly name-value map.
     */
    final void setParameters(final BaseTypesMap<String, Object> value) {
        setParameters((Map<String, Object>) value);
    }


    /**
     * Tests if any parameter of this phrase would be written in the given mode.
     *
     * @param compact if the phrase is written in its compact form.
     * @return true if a parameter would be written.
     */
    public boolean containsParameters(boolean compact) {
        Iterator<Map.Entry<String, Object>> iter = parameters();
        if (iter != null) {
            while (iter.hasNext()) {
                Map.Entry<String, Object> entry = iter.next();
                if (!compact || isCompactParameter(entry.getKey(), entry.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Writes the parameters of this phrase as <code>name=value</code> items.
     *
     * @param buffer the buffer to write to.
     * @param compact if the phrase is written in its compact form.
     * @param separator if a separator is written before the first item.
     */
    protected void appendParameters(StringBuilder buffer, boolean compact, boolean separator) {
        if (separator) {
            appendParameters(buffer, compact);
        } else {
            addParameters(buffer, compact);
        }
    }


    /**
     * Copies the parameters of the given phrase into this phrase, as they are stored there.
     *
     * @param other the phrase to copy parameters from.
     */
    protected void copyParameters(Phrase other) {
        Iterator<Map.Entry<String, Object>> iter = other.parameters();
        if (iter != null) {
            while (iter.hasNext()) {
                Map.Entry<String, Object> entry = iter.next();
                // Stored raw, so names handled by fields in the other phrase's class are not
                // reinterpreted here.
                setObjectParameter(entry.getKey(), entry.getValue());
            }
        }
    }


    /**
     * Rewrites this phrase and its subphrases with the given handler.
     *
     * @param handler the handler applied to each phrase.
     * @return this phrase if unchanged, a replacement, or null if the phrase is removed.
     */
    public Phrase rewrite(PhraseHandler handler) {
        return handler.handlePhrase(this);
    }


    /**
     * Rewrites the direct subphrases of this phrase with the given handler.
     *
     * @param handler the handler applied to each subphrase.
     * @return this phrase if unchanged, a replacement, or null if the phrase is removed.
     */
    public Phrase rewriteChildren(PhraseHandler handler) {
        // A phrase without subphrases has nothing to rewrite.
        return this;
    }


    /**
     * Tests if this phrase matches every document.
     *
     * @return true if this phrase matches all.
     */
    public boolean isMatchAll() {
        return false;
    }


    /**
     * Writes this phrase as query-language text.
     *
     * @param buffer the buffer to write to.
     * @param compact if the phrase is written in its compact form.
     */
    @Override
    public abstract void toString(StringBuilder buffer, boolean compact);


    @Override
    public Phrase clone() {
        return (Phrase) super.clone();
    }
}
