package com.bradato.model.document;

import com.bradato.util.serialization.jaxb.XmlResponseDocumentListAdapter;

import java.util.ArrayList;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * List of documents for use as a result set. Currently this class is implemented as
 * a specific implementation of an ArrayList() containing ResponseDocument objects. 
 * 
 */
@XmlJavaTypeAdapter(XmlResponseDocumentListAdapter.class)
public class ResponseDocumentList extends ArrayList<ResponseDocument> {
    
    private static final long serialVersionUID = 5475366035012296883L;

    /**
     * The total number of hits for the query. This is independent of how many documents this list
     * holds.
     */
    private long numFound;
    
    /**
     * The position of the first row in this page, for example 100 for rows 100 to 199.
     */
    private long offset;
    
    /**
     * Kept as a float. The deprecated int accessors scale it by 1000.
     */
    private float maxScore;
    
    /**
     * Constructor
     */
    public ResponseDocumentList() {
        super();
        numFound = 0;
        offset = 0;
        maxScore = 0;
    }
    
    
	/**
     * Constructor 
     * 
     * @param   initialSize     Initial size of the list
     */
    public ResponseDocumentList(int initialSize) {
        super(initialSize);
        numFound = 0;
        offset = 0;
        maxScore = 0;
    }
    
    /**
     *  Get the search offset. This is used to get offsets subsequent to the first.
     *  i.e.  rows 100 to 199 in which case the offset would be 100.
     * @return offset
     */
    public long getOffset() {
    	return this.offset;
    }
    
    /**
     * Set the search offset.
     * @param value
     */
    public void setOffset(long value) {
    	this.offset = value;
    }

    /**
     * Indicates the total number of documents that would have
     * been retrieved by the query without display paging.
     * @return  number of documents that would be returned by 
     *          the query without display paging.
     */
    public long getNumberFound() {
        return this.numFound;
    }
    
    /**
     * Sets the total number of documents that would have been retrieved by
     * the query without display paging.
     * @param nf
     */
    public void setNumberFound(long nf) {
        this.numFound = nf;
    }
    
    /**
     * @return  the maximum score of any document in the list.
     * @deprecated  score is now a float
     * @see #getMaxScoreFloat()
     */
    @Deprecated
    public int getMaxScore() {
        // Truncates toward zero, so 0.9876f gives 987.
        return (int)(this.maxScore * 1000.0f);
    }
    
    /**
     * Sets the maximum score of any document in the list
     * @param value the score multiplied by 1000
     * @deprecated Use setMaxScore(float) instead
     * @see #setMaxScore(float)
     */
    @Deprecated
    public void setMaxScore(int value) {
        // 750 becomes 0.75f. Precision finer than 1/1000 cannot be expressed through this setter.
        this.maxScore = ((float)value) / 1000.0f;
    }
    
    /**
     * Sets the maximum score of any document in the list
     * @param value
     */
    public void setMaxScore(float value) {
        this.maxScore = value;
    }
    
    /**
     * @return the maximum score of any document in the list
     */
    public float getMaxScoreFloat() {
        return this.maxScore;
    }
    
    /**
     * Determine if a document is contained within a result set.
     * 
     * @param   docID   unique document identifier
     * @return          boolean value indicating if the specified document 
     *                  identifier exists in the current result set
     */
    public boolean containsDocument(String docID) {
        // Linear scan using getId, which falls back to the ".id" field. A null docID never
        // matches.
        for (BradatoDocument doc : this) {
            if (doc.getId().equals(docID))
                return true; 
        }
        return false;
    }

    /**
     * Retrieve a document from the list, by id
     * 
     * @param   id  The id of the document
     * @return  the Document from the list, if present; else null.
     */
    public ResponseDocument getDocument(String id) {
        // When ids repeat, the first match in list order is returned.
        for (ResponseDocument d : this) {
            if (d.getId().equals(id))
                return d;
        }
        return null;
    }
}
