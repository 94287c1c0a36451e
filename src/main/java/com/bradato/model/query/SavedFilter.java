package com.bradato.model.query;

import com.bradato.util.ModelStringUtils;

import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * References a filter that has been previously defined and saved within the system.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class SavedFilter extends Query {
    /** Parameter name associated with the filter UUID. */
    public static final String UUID_PARAMETER = "uuid";

    private String contentPointerUri = "";
    private String uuid = "";

    /** Empty constructor for JAXB. */
    @SuppressWarnings("unused")
    private SavedFilter() {
        // content pointer field is mandatory
        this("", "");
    }

    public SavedFilter(String contentPointerUri) {
        this(contentPointerUri, "");
    }

    /**
     * Null for either argument is stored as "", so both fields are never null and need no null
     * checks below.
     */
    public SavedFilter(String contentPointerUri, String uuid) {
        setContentPointerUri(contentPointerUri);
        setUUID(uuid);
    }

    @Override
    public void setParameter(String key, Object value) {
        if (UUID_PARAMETER.equalsIgnoreCase(key)) {
            // The "uuid" key, in any letter case, goes to the field, not the parameter map, so
            // appendParameters() never prints it twice.
            uuid = (value!=null ? value.toString() : "");
        } else {
            super.setParameter(key, value);
        }
    }

    /**
     * Gets the URI reference to previously defined filter stored within the system.
     *
     * @return the URI reference to the filter.
     */
    public String getContentPointerUri() {
        return contentPointerUri;
    }

    /**
     * Sets the URI reference to previously defined filter stored within the system.
     *
     * @param value the URI reference to the filter.
     */
    public void setContentPointerUri(String value) {
        // Null becomes "" to keep the non-null rule that hashCode() and equals() rely on.
        this.contentPointerUri = (value != null ? value : "");
    }

    /**
     * Gets the UUID reference assigned to the filter associated with this URI.
     *
     * @return the UUID reference to the filter.
     */
    public String getUUID() {
        return uuid;
    }

    /**
     * Sets the UUID reference for the filter associated with this URI reference,
     * allowing a particular filter to be refined within the model.
     *
     * @param value the UUID reference of the filter to reference.
     */
    public void setUUID(String value) {
        this.uuid = (value != null ? value : "");
    }

    @Override
    protected void toString(StringBuilder buffer, boolean compact) {
        buffer.append("SAVEDFILTER(");
        ModelStringUtils.quoteFieldName(buffer, contentPointerUri);

        // An empty uuid is omitted, e.g. SAVEDFILTER(uri) versus SAVEDFILTER(uri, uuid=id).
        if (uuid.length() != 0) {
            buffer.append(", uuid=");
            ModelStringUtils.quoteFieldName(buffer, uuid);
        }

        appendParameters(buffer, compact);
        buffer.append(")");
    }

    @Override
    public int hashCode() {
        // Only the URI is hashed. This stays consistent with equals(), because equal filters
        // always share a URI.
        return contentPointerUri.hashCode();
    }

    @Override
    protected boolean equals(Object other, Map<String,Object> defaults, Set<String> ignore) {
        if ((other instanceof SavedFilter) && super.equals(other, defaults, ignore)) {
            SavedFilter o = (SavedFilter)other;
            // Both the URI and the uuid must match, so two refinements of the same saved filter
            // are different queries.
            return contentPointerUri.equals(o.contentPointerUri) && uuid.equals(o.uuid);
        }
        return false;
    }

    @Override
    public SavedFilter clone() {
        return (SavedFilter) super.clone();
    }
}
