/*
 * Holds a raw, unparsed query text with its query language, which is kept as the "qlang" object
 * parameter of the inherited Query rather than in a field. Constructors trim the text and
 * lower-case the language, falling back to QueryLanguages.getDefault() when the language is null.
 * Output wraps the quoted text and parameters in QUERY(...), and hashing and equality combine the
 * inherited state with the text.
 */
package com.bradato.model.query;

import com.bradato.model.QueryLanguages;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;

import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Simple query &amp; parameter container referenced by query languages.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class QueryString extends Query {
    @XmlElement(name = "unparsedQuery")
    private String query;

    /**
     * Leaves the text null and sets no "qlang" parameter, unlike the public constructors.
     */
    private QueryString() {
        // empty query by default
    }

    public QueryString(String query) {
        this(query, QueryLanguages.getDefault());
    }

    public QueryString(String query, String language) {
        setQueryString(query);
        setQueryLanguage(language);
    }

    @Override
    public String getQueryString() {
        return query;
    }

    public void setQueryString(String value) {
        // Trimming turns "  a b  " into "a b", and text of only spaces into "", which optimize
        // then drops.
        this.query = value == null ? null : value.trim();
    }

    @XmlAttribute
    @Override
    public String getQueryLanguage() {
        return super.getQueryLanguage();
    }

    public void setQueryLanguage(String language) {
        if (language != null) {
            setObjectParameter("qlang", language.toLowerCase());
        } else {
            // The default is stored as returned, without the lower-casing applied to a given
            // language.
            setObjectParameter("qlang", QueryLanguages.getDefault());
        }
    }

    @Override
    public Query optimize() {
        // Null or empty text yields null, so this query is dropped from the optimized model.
        return (query==null || query.length()==0) ? null : this;
    }

    @Override
    protected boolean isCompactParameter(String key, Object value) {
        return true;
    }

    @Override
    protected void toString(StringBuilder buffer, boolean compact) {
        buffer.append("QUERY(");
        if (query==null) {
            // Null text still prints as an empty quoted string, keeping the output well formed.
            buffer.append("\"\"");
        } else {
            ModelStringUtils.quoteQueryTerm(buffer, query);
        }

        appendParameters(buffer, compact);
        buffer.append(')');
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCode(super.hashCode(), query);
    }

    @Override
    protected boolean equals(Object other, Map<String,Object> defaults, Set<String> ignore) {
        // The text is compared only after the type check and the inherited comparison, which uses
        // the given defaults and ignored keys.
        return (other instanceof QueryString) &&
               super.equals(other, defaults, ignore) &&
               ObjectUtils.equals(query, ((QueryString)other).query);
    }

    @Override
    public QueryString clone() {
        return (QueryString) super.clone();
    }
}
