package com.bradato.model.request.relevancy;

import com.bradato.model.query.Query;

import javax.xml.bind.annotation.XmlEnum;

/**
 * Represents the mode specify for scoring a phrase query.
 */
@XmlEnum
public enum ScoreMode {

	/** Score based on tf-idf scoring. */
	TFIDF,
	
	/** Score with a constant value. */
	CONSTANT,
	
	/** Compute scores based on the positions of matching terms. */
	POSITION;
	
	/**
	 * Retrieve the score mode for a given query.
	 * @param query the query to reference
	 * @return the score mode associated with the query
	 */
	public static ScoreMode valueOf(final Query query) {
		ScoreMode mode = TFIDF;
		// A missing or unrecognised score parameter falls back to TFIDF; case is ignored, so
		// "position" gives POSITION.
		final String value = query.getParameter("score", (String)null);
        if ( value != null ) {
        	try {
	        	mode = valueOf(value.toUpperCase());
        	} catch(RuntimeException e) {
        		mode = TFIDF;
        	}
        }
		return mode;
	}
}
