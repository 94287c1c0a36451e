package com.bradato.model.query.phrase;

import com.bradato.util.ObjectUtils;
import com.bradato.util.query.PhraseHandler;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Phrase term used to wrap a subquery in additional constraints defining the mode of match required.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class AnchorFilter extends Phrase {

    /**
     * Modes of anchor filter operations.
     */
    @XmlEnum
    public enum AnchorMode {
        /** Match expression at start of field. */
        STARTSWITH,
        /** Match expression at end of field. */
        ENDSWITH,
        /** Match entire field with supplied expression. */
        EQUALS,
        /** Match expression at start of first token of field. */
        FIRST_STARTSWITH,
        /** Match first token of field with supplied expression. */
        FIRST_EQUALS,
        /** Match last token of field with supplied expression. */
        LAST_EQUALS,
        /** Match expression at end of last token of field. */
        LAST_ENDSWITH
        ;
    }


    /** Phrase to apply the anchor filter against. */
    private Phrase phrase;
    /** Mode to place anchors on the phrase. */
    @XmlAttribute
    private AnchorMode mode = AnchorMode.EQUALS;


    /**
     * Default constructor for JAXB.
     */
    public AnchorFilter() {
    }


    /**
     * Anchor filter.
     *
     * @param mode the anchor mode.
     * @param phrase the associated subphrase to filter.
     */
    public AnchorFilter(AnchorMode mode, Phrase phrase) {
        // Neither argument is checked. A null phrase is allowed, and the printing and hashing code
        // handles it.
        this.mode = mode;
        this.phrase = phrase;
    }


    /**
     * Obtains the mode of operation of the anchor filter on the subphrase.
     */
    public AnchorMode getMode() {
        return mode;
    }

    /**
     * Specifies the mode of operation of the anchor filter on the subphrase.
     */
    public void setMode(AnchorMode value) {
        this.mode = value;
    }


    /**
     * Obtains the subphrase to filter against the content field.
     *
     * @return the associated subphrase, may be null.
     */
    public Phrase getPhrase() {
        return phrase;
    }

    /**
     * Sets the subphrase to filter against the content field.
     *
     * @param value the associated subphrase, takes ownership.
     */
    public void setPhrase(Phrase value) {
        this.phrase = value;
    }


    //
    // Phrase Overrides
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public Phrase rewrite(PhraseHandler handler) {
        // The handler sees this wrapper first. Only when it returns the wrapper unchanged is the
        // subphrase rewritten.
        Phrase rewrite = handler.handlePhrase(this);
        if (rewrite == this) {
            // If the rewritten subphrase is null, the whole filter is dropped (null), because an
            // anchor with nothing to anchor is removed.
            return (phrase != null ? rewrite(phrase.rewrite(handler)) : this);
        }

        return rewrite;
    }

    @Override
    public Phrase rewriteChildren(PhraseHandler handler) {
        // Applies the handler to the direct child only, with no recursion into deeper phrases.
        return (phrase != null ? rewrite(handler.handlePhrase(phrase)) : this);
    }


    /**
     * Creates a clone of this phrase using the specified subphrase.
     *
     * @param rewrite the rewritten subphrase.
     * @return <code>this</code> if no changes; the new rewrite otherwise.
     */
    private Phrase rewrite(Phrase rewrite) {
        if (rewrite == null) {
            // Propagates removal of the subphrase as removal of this filter.
            return null;

        } else if (rewrite != phrase) {
            // A copy is made rather than changing this one, so trees that share the original are
            // left untouched. Parameters are carried over.
            AnchorFilter result = new AnchorFilter(this.mode, rewrite);
            result.copyParameters(this);
            return result;
        }

        // An unchanged subphrase returns the same instance, which lets callers detect "no change"
        // by identity.
        return this;
    }

    //
    // Object Overrides
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public int hashCode() {
        if (phrase != null) {
            // The mode is left out of the hash. Filters that differ only in mode collide, but
            // equals() still separates them.
            return (super.hashCode()*643) + phrase.hashCode();
        }
        return super.hashCode()*643;
    }


    @Override
    public boolean equals(Object other) {
        if ((other instanceof AnchorFilter)) {
            AnchorFilter o = (AnchorFilter) other;
            // Only the mode and the subphrase are compared here, not the inherited parameters.
            return mode==o.mode && ObjectUtils.equals(phrase, o.phrase);
        }

        return false;
    }


    @Override
    public void toString(StringBuilder buffer, boolean compact) {
        // FIRST_STARTSWITH prints as STARTSWITH, LAST_ENDSWITH as ENDSWITH, and FIRST_EQUALS and
        // LAST_EQUALS fall through to EQUALS. The string form therefore does not keep those modes
        // apart.
        if (mode == AnchorMode.STARTSWITH || mode == AnchorMode.FIRST_STARTSWITH) {
            buffer.append("STARTSWITH(");
        } else if (mode == AnchorMode.ENDSWITH || mode == AnchorMode.LAST_ENDSWITH) {
            buffer.append("ENDSWITH(");
        } else {
            buffer.append("EQUALS(");
        }

        if (phrase != null) {
            phrase.toString(buffer, compact);
        }

        // The trailing true is passed through to the inherited appendParameters().
        appendParameters(buffer, compact, true);
        buffer.append(')');
    }




    /**
     * Creates a anchor phrase equality wrapper for the given phrase.
     *
     * @param phrase the phrase to wrap.
     * @return the anchor phrase, may not be null.
     */
    public static AnchorFilter equals(Phrase phrase) {
        // Factory methods create only the three plain modes. The FIRST_ and LAST_ variants need
        // the constructor.
        return new AnchorFilter(AnchorFilter.AnchorMode.EQUALS, phrase);
    }


    /**
     * Creates a anchor phrase starts with wrapper for the given phrase.
     *
     * @param phrase the phrase to wrap.
     * @return the anchor phrase, may not be null.
     */
    public static AnchorFilter startswith(Phrase phrase) {
        return new AnchorFilter(AnchorFilter.AnchorMode.STARTSWITH, phrase);
    }

    /**
     * Creates a anchor phrase ends with wrapper for the given phrase.
     *
     * @param phrase the phrase to wrap.
     * @return the anchor phrase, may not be null.
     */
    public static AnchorFilter endswith(Phrase phrase) {
        return new AnchorFilter(AnchorFilter.AnchorMode.ENDSWITH, phrase);
    }
}
