package com.bradato.model.request.facet;

import com.bradato.model.request.FacetRequest;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.ObjectUtils;
import com.bradato.util.serialization.jaxb.XmlSchemaFieldTypeAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Requests a facet over the schema fields, using the {@code .fields} field.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class SchemaFacetRequest extends FacetRequest {

    /**
     * Null falls back to ".fields" in getName and therefore in equals.
     */
    private String name;

    @XmlElement(defaultValue = "true")
    private boolean storedFields = true;

    @XmlElement(defaultValue = "true")
    private boolean facetFields = true;

    @XmlElement(defaultValue = "true")
    private boolean indexedFields = true;

    @XmlElement(defaultValue = "true")
    private boolean sortFields = true;

    @XmlElement(defaultValue = "false")
    private boolean realTimeFields = false;

    /**
     * Created on the first addSchemaField. Null means no fields were named, and reads as an empty
     * set.
     */
    private Set<String> fields = null;

    @XmlElement(defaultValue = "true")
    private boolean countBuckets = true;

    @XmlElement(defaultValue = "false")
    private boolean countValues = false;

    /**
     * The default is an immutable empty list, so adding through getSchemaTypes throws
     * UnsupportedOperationException until a setter replaces it.
     */
    @XmlElement(name = "schemaTypes")
    @XmlJavaTypeAdapter(XmlSchemaFieldTypeAdapter.class)
    private List<SchemaField.Type> types = Collections.emptyList();

    /**
     * Constructs a new facet request.
     */
    public SchemaFacetRequest() {
        this(".fields");
    }

    /**
     * Constructs a new facet request.
     */
    public SchemaFacetRequest(String name) {
        // The field is fixed at ".fields"; only the facet name varies.
        super(".fields", false);
        this.name = name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return name == null ? ".fields" : name;
    }

    public void setName(String value) {
        this.name = value;
    }

    /**
     * No effect, the field name is always {@code .fields}.
     *
     * @param name No effect.
     */
    @Override
    public void setField(String name) {
        // No effect.
    }

    /**
     * Returns {@code .fields}, the field used in schema facets.
     *
     * @return {@code .fields}
     */
    @Override
    public String getField() {
        // Always ".fields", whatever the name or any call to setField.
        return ".fields";
    }

    /**
     * Returns {@code true} if real-time fields should be included in the returned fields list.
     *
     * @return {@code true} if real-time fields should be included.
     */
    public boolean isRealTimeFields() {
        return realTimeFields;
    }

    /**
     * Set to {@code true} to get the deployed schema fields plus any real-time fields added.
     *
     * @param value {@code true} to get any newly added real-time fields.
     */
    public void setRealTimeFields(boolean value) {
        this.realTimeFields = value;
    }

    /**
     * No effect
     *
     * @return {@code false}.
     */
    @Override
    public boolean isFacetFinder() {
        return false;
    }

    /**
     * No effect
     *
     * @param value {@inheritDoc}.
     */
    @Override
    public void setFacetFinder(boolean value) {
        // No effect.
    }

    /**
     * Returns the types of fields to inspect.
     *
     * @return the types of fields to inspect.
     */
    public List<SchemaField.Type> getSchemaTypes() {
        return types;
    }

    /**
     * Copies into a new modifiable list. Null resets to the immutable empty list.
     */
    public void setSchemaTypes(List<SchemaField.Type> value) {
        if (value != null) {
            this.types = new ArrayList<>(value);
        } else {
            this.types = Collections.emptyList();
        }
    }

    public void setSchemaTypes(SchemaField.Type ... args) {
        if (args != null) {
            // Arrays.asList is fixed-size and backed by the caller's array. Later writes to that
            // array show through, and add or remove throws.
            this.types = Arrays.asList(args);
        } else {
            this.types = Collections.emptyList();
        }
    }

    public Set<String> getSchemaFields() {
        if (this.fields == null) {
            return Collections.emptySet();
        }
        // Returns the live set once it exists, so callers can add through it. Before that, the
        // returned empty set is immutable.
        return this.fields;
    }

    public void addSchemaField(String name) {
        if (this.fields == null) {
            this.fields = new HashSet<>();
        }
        // A set, so adding the same name twice keeps one entry.
        this.fields.add(name);
    }

    /**
     * Returns {@code true} if stored fields should be included (the default).
     *
     * @return {@code true} if stored fields should be included (the default).
     */
    public boolean isStoredFields() {
        return storedFields;
    }

    /**
     * Sets to {@code true} if stored fields should be included (the default).
     *
     * @param value {@code true} if stored fields should be included (the default).
     */
    public void setStoredFields(boolean value) {
        this.storedFields = value;
    }

    /**
     * Returns {@code true} if index fields should be included (the default).
     *
     * @return {@code true} if index fields should be included (the default).
     */
    public boolean isIndexedFields() {
        return indexedFields;
    }

    /**
     * Sets to {@code true} if index fields should be included (the default).
     *
     * @param value {@code true} if index fields should be included (the default).
     */
    public void setIndexedFields(boolean value) {
        this.indexedFields = value;
    }

    /**
     * Returns {@code true} if fields with facets enabled should be included (the default)
     *
     * @return {@code true} if fields with facets enabled should be included (the default)
     */
    public boolean isFacetFields() {
        return facetFields;
    }

    /**
     * Sets to {@code true} if fields with facets enabled should be included (the default)
     *
     * @param value {@code true} if fields with facets enabled should be included (the default)
     */
    public void setFacetFields(boolean value) {
        this.facetFields = value;
    }

    /**
     * Returns {@code true} if fields with sort enabled should be included (the default).
     *
     * @return {@code true} if fields with sort enabled should be included (the default).
     */
    public boolean isSortFields() {
        return sortFields;
    }

    /**
     * Sets to {@code true} if fields with sort enabled should be included (the default).
     *
     * @param value {@code true} if fields with sort enabled should be included (the default).
     */
    public void setSortFields(boolean value) {
        this.sortFields = value;
    }

    /**
     * Returns {@code true} if the values of each field should be counted.
     *
     * @return {@code true} if the values of each field should be counted.
     */
    public boolean isCountValues() {
        return countValues;
    }

    /**
     * Sets to {@code true} if the values of each field should be counted.
     *
     * @param value {@code true} if the values of each field should be counted.
     */
    public void setCountValues(boolean value) {
        this.countValues = value;
    }

    /**
     * Returns {@code true} if the number of documents with the field should be counted.
     *
     * @return {@code true} if the number of documents with the field should be counted.
     */
    public boolean isCountBuckets() {
        return countBuckets;
    }

    /**
     * Sets to {@code true} if the number of documents with the field should be counted.
     *
     * @param value {@code true} if the number of documents with the field should be counted.
     */
    public void setCountBuckets(boolean value) {
        this.countBuckets = value;
    }

    @Override
    public int hashCode() {
        // Only base fields feed the hash. equals compares more, so equal requests still hash
        // alike.
        return super.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if ((other instanceof SchemaFacetRequest) && super.equals(other)) {
            SchemaFacetRequest o = (SchemaFacetRequest)other;
            // Uses getName rather than name, so a null name and ".fields" compare equal. Types are
            // compared in order, fields as a set.
            return ObjectUtils.equals(getName(), o.getName())
                && (storedFields == o.storedFields)
                && (facetFields == o.facetFields)
                && (indexedFields == o.indexedFields)
                && (sortFields == o.sortFields)
                && (realTimeFields == o.realTimeFields)
                && (countBuckets == o.countBuckets)
                && (countValues == o.countValues)
                && ObjectUtils.equals((Object)types, (Object)o.types)
                && ObjectUtils.equals(fields, o.fields);
        }
        return false;
    }
}
