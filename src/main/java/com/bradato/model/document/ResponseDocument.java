package com.bradato.model.document;

import com.bradato.util.ObjectUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A document that is returned as the result from a Query. 
 * 
 * In addition to the other information in {@link BradatoDocument}, 
 * it adds score, may have a list of child documents, and supports
 * field names that start with '.' in its field collection.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class ResponseDocument extends BradatoDocument {
    
    /**
     * Null and an empty array both mean no children for containsChildren, but getChildren and
     * getChildDocuments return null only when this is null.
     */
    private ResponseDocument[] children = null;

    /**
     * -1 means the number of children is unknown; any value >= 0 is a known total.
     */
    private long totalChildren = -1;
    
    /**
     * Constructor
     */
    public ResponseDocument() {
        super(DocumentMode.RESULT);
    }
    
    /**
     * Constructor
     * @param   id  The unique id of the document
     */
    public ResponseDocument(String id) {
        super(DocumentMode.RESULT);
        this.setId(id);
    }
    
    /**
     * Constructor
     * @param   documentFields  Map of document fields
     */
    public ResponseDocument(Map<String, Field<?>> documentFields) {
        super(DocumentMode.RESULT, documentFields);
    }
    
    /**
     * Constructor
     * @param   id              The unique id of the document
     * @param   documentFields  Map of document fields
     */
    public ResponseDocument(String id, Map<String, Field<?>> documentFields) {
        super(DocumentMode.RESULT, documentFields);
        this.setId(id);
    }
    
    /**
     * Retrieve the document id.
     * Note for a ResponseDocument, this returns the unique id value stored in the BradatoDocument object.  If that is empty, then the single value of the .id field in the "field" collection is returned, if present.
     * 
     * 
     * @return  document id
     */
    @Override
    public String getId() {
        // An empty id falls back to the ".id" field, but only if that field holds exactly one
        // value; otherwise the empty id is returned.
        String id = super.getId();
        if (id.length() == 0) {
            Object value = this.getSingleValueField(".id");
            if (value != null)
                return value.toString();
        }
        return id;
    }

    
    /**
     * Retrieve the document's relevancy score.
     * 
     * @return  document relevancy score
     */
    @Deprecated
    public int getScore() {
        // An Integer is returned as is. A Float is scaled by 1000 and truncated, so 0.7566f gives
        // 756. Any other type, a missing field or a field with several values gives 0.
        Object value = this.getSingleValueField(".score");
        if (value instanceof Integer)
            return ((Integer)value).intValue();
        if (value instanceof Float)
            return (int)(((Float)value).floatValue() * 1000.0f);
        return 0;
    }
    
    /**
     * Set the document's relevancy score.
     * 
     * @param   score               int value indicating the new score
     */
    @Deprecated
    public void setScore(int score) {
        // Zero removes the field instead of storing it, and getScore reads a missing field back as
        // 0.
        if (score == 0)
            this.removeField(".score");
        else
            this.setField(".score", score);
    }
    
    
    /**
     * When searching on nested documents, returns the total number of children if it is known
     * @return A value &gt;= 0 if the number of child documents is known, otherwise -1.
     */
    public long getTotalChildren() {
        return totalChildren;
    }
    
    /**
     * Sets the total number of children if a nested document search was done
     * @param value
     */
    public void setTotalChildren(long value) {
        totalChildren = value;
    }

    
    /**
     * Returns a boolean indicating if there are child documents present in this document.
     * 
     * @return true if children are present, else false.
     */
    public boolean containsChildren() {
        return children != null && children.length > 0;
    }
    
    /**
     * Get an array of the documents contained in this document, if any.
     * 
     * @return Array of documents or null
     */
    @com.bradato.util.SuppressWarnings(value="EI", justification="Documented")
    public ResponseDocument []  getChildren() {
        // Returns the internal array itself, so element changes made by the caller show up in this
        // document.
        return children;
    }
    
    /**
     * Adds the passed documents to the child list of this document.
     * 
     * @param document  an array of Document objects
     */
    @com.bradato.util.SuppressWarnings(value="EI2", justification="Documented")
    public void setChildren(ResponseDocument ... document) {
        // The array is stored without copying, so a later change to it by the caller alters this
        // document's children.
        this.children = document;
    }

    /**
     * Adds the passed documents to the child list of this document.
     * 
     * @param document  a List of Document objects
     */
    @Deprecated
    public void setChildren(List<ResponseDocument> document) {
        // A null list clears the children; an empty list stores an empty array, for which
        // containsChildren is false.
        this.children = (document == null) ? null : document.toArray(new ResponseDocument[document.size()]);
    }

    /**
     * Returns the child documents as a List.  Returns null if there are no child documents.
     * 
     * @return List of child documents.
     */
    public List<ResponseDocument>   getChildDocuments() {
        // Arrays.asList gives a fixed-size view backed by the children array: set writes through,
        // while add and remove throw UnsupportedOperationException.
        return (children == null) ? null : Arrays.asList(children);
    }

    /**
     * Adds the passed documents to the child list of this document.
     * 
     * @param document  a List of Document objects
     */
    public void setChildDocuments(List<ResponseDocument> document) {
        // A null list clears the children; an empty list stores an empty array.
        this.children = (document == null) ? null : document.toArray(new ResponseDocument[document.size()]);
    }

    /**
     * Returns a string representation of the document.
     * 
     * @param w the StringBuilder to append to
     */
    @Override
    public void toString(StringBuilder w) {
        toString(w, 1);
    }

    /**
     * Each nesting level adds two spaces before "-> ": direct children get 2 spaces, grandchildren
     * 4, and so on.
     */
    private void toString(StringBuilder w, int childLevel) {
        super.toString(w);
        if (children != null) {
            for (ResponseDocument d : children) {
                w.append("\n");
                for (int i = 0; i < childLevel * 2; i++)
                    w.append(' ');
                w.append("-> ");
                d.toString(w, childLevel + 1);
            }
        }
    }

    
    /**
     * Returns a hash code value for this object. 
     */
    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // totalChildren is left out of the hash. Because equals also compares it, equal documents
        // still hash alike.
        hash = ObjectUtils.hashCode(hash, Arrays.hashCode(children));
        return hash;
    }

    /**
     * Determines whether the requested object is equal to this object.
     */
    @Override
    public boolean equals(Object other) {
        if (super.equals(other) && (other instanceof ResponseDocument)) {
            ResponseDocument doc = (ResponseDocument)other;
            // Children are compared element by element, in order.
            return totalChildren == doc.totalChildren && Arrays.equals(children, doc.children);
        }
        return false;
    }
    
    
    /**
     * Creates and returns a copy of this object.
     */
    @Override
    public ResponseDocument clone() {
        // Children are cloned one by one into a new array, so the copy's children are separate
        // objects from the original's, down through every nesting level.
        ResponseDocument clone = (ResponseDocument)super.clone();
        if (children != null) {
            clone.children = new ResponseDocument[children.length];
            for (int i=0 ; i<children.length ; i++)
                clone.children[i] = children[i].clone();
        }
        return clone;
    }
    
    /**
     * Retrieve an array of the field names.
     * If inBuf is too small to hold all names, then a new array is allocated and returned.
     * 
     * @param   inBuf   String array to receive field name values
     * @return          String array containing all the field names
     */
    public String[] getFieldNameArray(String[] inBuf) {
        // Follows Collection.toArray: if inBuf is larger than needed, the slot after the last name
        // is set to null.
        return getFieldNames().toArray(inBuf);
    }

    /**
     * Retrieve the values of a named field.
     * If inBuf is too small to hold all values, then a new array is allocated and returned.
     * 
     * @param   fieldName   field name
     * @param   inBuf       Object array to receive field values
     * @return              Object array containing all the field values
     */
    public Object[] getFieldValueArray(String fieldName, Object[] inBuf) {
        return getField(fieldName).getValues().toArray(inBuf);
    }
    
    
    /*
     * Returns the value of the named field if it exists with exactly one value, else null
     */
    private Object getSingleValueField(String name) {
        // Returns null both when the field is missing and when it holds zero values or more than
        // one.
        Field<?> field = this.getField(name);
        if (field == null || field.size() != 1)
            return null;
        return field.get(0).getValue();
    }
    
    
    public int getNumFields() {
        return getSize();
    }
    
    public String getFieldName(int fldNumber) {
        throw new IllegalArgumentException("getFieldName not implemented for ResponseDocument");
    }

    public Object[] getFieldValues(int fldNumber) {
        throw new IllegalArgumentException("getFieldValues not implemented for ResponseDocument");
    }

    
}
