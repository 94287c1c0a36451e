package com.bradato.sdk.model.document;

/**
 * This interface is for docments which come from a search result.
 * It may indicate that there are child documents attached.
 * 
 *
 */
public interface SearchDocument extends GenericDocument<SearchField, SearchFieldValue> {
    
    /**
     * May return the total number of children of this document.  This should be
     * equal to the size of the ChildDocuments list unless only a subset of
     * the children are being returned in the ChildDocuments list.
     */
    public long getTotalChildren();
    /**
     * Set the total count of all children.
     * @param l The total number of children
     */
    public void setTotalChildren(long l);

    /**
     * Get a list of child documents.  If including child documents was not requested then this
     * should return null.  This list may be empty to indicate that the parent doc matched but
     * no children immediately left of this record in a merge navigator tree matched.
     * @return The iterable or null
     */
    public Iterable<SearchDocument> getChildDocuments();
    
    /**
     * Set the list of child documents to the iterable.
     * @param documents The child documents
     */
    public void setChildDocuments(Iterable<SearchDocument> documents);
    
    /**
     * Whether this document contains children.
     * @return True if there are child documents, false if not.
     */
    public boolean containsChildren();
}
