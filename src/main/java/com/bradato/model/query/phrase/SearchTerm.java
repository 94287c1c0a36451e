package com.bradato.model.query.phrase;

import com.bradato.model.token.Token;
import com.bradato.util.ModelStringUtils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a single plain search term within the query model.
 * <p>
 * The text may contain <code>*</code> and <code>?</code>; the <code>wildcard</code> parameter
 * of the phrase query decides whether they act as wildcards.
 * </p>
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class SearchTerm extends PhraseTerm {

    /** Default constructor for JAXB. */
    public SearchTerm() {
    }

    /** Creates a simple search term per the specified text. */
    public SearchTerm(String text) {
        super(text);
    }


    /**
     * Creates a search term for the indexed text form of the given value.
     *
     * @param value the value to search for, may be null.
     * @return the search term, or null for a null value.
     */
    public static SearchTerm valueOf(Object value) {
        if (value == null) {
            return null;
        }
        // Token.valueOf gives the indexed form: dates are formatted, points, doubles and floats
        // use their hex forms.
        return new SearchTerm(Token.valueOf(value).getText());
    }


    @Override
    public int hashCode() {
        return super.hashCode()*1303;
    }


    @Override
    public boolean equals(Object other) {
        // Requires a SearchTerm, so an entity or fuzzy term with the same text is not equal.
        return (other instanceof SearchTerm) && super.equals(other);
    }


    @Override
    public SearchTerm clone() {
        return (SearchTerm) super.clone();
    }


    @Override
    public void toString(StringBuilder buffer, boolean compact) {
        if (text != null && !containsParameters(compact)) {
            // The bare quoted form, e.g. "annual report".
            ModelStringUtils.quoteQueryTerm(buffer, text);
        } else {
            // Annotations, offsets or parameters need the function form, e.g. TERM("x",
            // TOKENIZED).
            buffer.append("TERM(");
            if (text != null) {
                ModelStringUtils.quoteQueryTerm(buffer, text);
            }
            appendParameters(buffer, compact, true);
            buffer.append(')');
        }
    }
}
