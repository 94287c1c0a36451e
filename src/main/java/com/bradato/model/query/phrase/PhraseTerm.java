package com.bradato.model.query.phrase;

import com.bradato.model.token.TokenAnnotation;
import com.bradato.model.token.TokenAnnotationSet;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Base class for phrases made of a single term: the term text, its token annotations and its
 * character offsets in the user's text.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class PhraseTerm extends Phrase implements TokenAnnotationSet {

    /** Text of the term. */
    protected String text;
    /** Token annotations of the term as a bitmask. */
    private long annotations = 0L;
    /** Start offset of the term in the user's text. */
    private int startOffset = 0;
    /** End offset of the term in the user's text. */
    private int endOffset = 0;


    /** Default constructor for JAXB. */
    protected PhraseTerm() {
    }

    /** Creates a term per the specified text. */
    protected PhraseTerm(String text) {
        this.text = text;
    }

    /**
     * Creates a term copying the text, annotations and offsets of the given term.
     * <p>
     * The parameters are not copied.
     * </p>
     *
     * @param term the term to copy.
     */
    protected PhraseTerm(PhraseTerm term) {
        this.text = term.text;
        this.annotations = term.annotations;
        this.startOffset = term.startOffset;
        this.endOffset = term.endOffset;
    }


    @Override
    public long getAnnotations() {
        return annotations;
    }

    @Override
    public void setAnnotations(long mask) {
        // Replaces the whole mask; setAnnotation only adds bits.
        this.annotations = mask;
    }

    @Override
    public void setAnnotation(TokenAnnotation annotation) {
        annotations |= annotation.mask();
    }

    @Override
    public boolean containsAnnotation(TokenAnnotation annotation) {
        return (annotations & annotation.mask()) != 0;
    }

    @Override
    public void unsetAnnotation(TokenAnnotation annotation) {
        annotations &= annotation.inverseMask();
    }


    /** Sets the start offset of the term in the user's text. */
    public void setStartOffset(int value) {
        this.startOffset = value;
    }

    /** Sets the end offset of the term in the user's text. */
    public void setEndOffset(int value) {
        this.endOffset = value;
    }


    @Override
    public void setParameter(String name, Object value) {
        if ("startOffset".equalsIgnoreCase(name)) {
            setStartOffset(parseIntParameter(value, 0));
        } else if ("endOffset".equalsIgnoreCase(name)) {
            setEndOffset(parseIntParameter(value, 0));
        } else {
            // An annotation name, such as the bare TOKENIZED attribute of TERM("x", TOKENIZED),
            // sets or clears that annotation rather than being stored as a parameter.
            for (TokenAnnotation annotation : TokenAnnotation.values()) {
                if (annotation.name().equalsIgnoreCase(name)) {
                    if (ObjectUtils.toBooleanValue(value, false)) {
                        setAnnotation(annotation);
                    } else {
                        unsetAnnotation(annotation);
                    }
                    return;
                }
            }
            super.setParameter(name, value);
        }
    }


    @Override
    public boolean containsParameters(boolean compact) {
        // Annotations and offsets are written with the parameters, so they count as parameters.
        return super.containsParameters(compact) || annotations != 0 || startOffset < endOffset;
    }


    @Override
    protected void appendParameters(StringBuilder buffer, boolean compact, boolean separator) {
        boolean comma = separator;
        if (annotations != 0) {
            // Names are listed in enum declaration order, as Token.toQueryString writes them.
            for (TokenAnnotation annotation : TokenAnnotation.values()) {
                if ((annotations & annotation.mask()) != 0) {
                    if (comma) {
                        buffer.append(", ");
                    }
                    buffer.append(annotation);
                    comma = true;
                }
            }
        }
        if (startOffset < endOffset) {
            if (comma) {
                buffer.append(", ");
            }
            buffer.append("startOffset").append('=').append(startOffset);
            buffer.append(", ").append("endOffset").append('=').append(endOffset);
            comma = true;
        }
        super.appendParameters(buffer, compact, comma);
    }


    @Override
    public int hashCode() {
        // The text alone, whatever the class, so that subclasses can tell themselves apart by a
        // factor of their own.
        return (text != null ? text.hashCode() : 0);
    }


    @Override
    public boolean equals(Object other) {
        if (other instanceof PhraseTerm) {
            PhraseTerm o = (PhraseTerm) other;
            // Offsets and parameters are not compared, as with Token.equals.
            return ObjectUtils.equals(text, o.text) && annotations == o.annotations;
        }

        return false;
    }


    @Override
    public PhraseTerm clone() {
        return (PhraseTerm) super.clone();
    }
}
