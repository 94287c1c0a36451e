package com.bradato.model.token;

/**
 * This interface provides access to a set of {@link TokenAnnotation} values.
 *
 */
public interface TokenAnnotationSet {

	/**
	 * Gets the annotation set as a bitmask.
	 */
	public long getAnnotations();
	
	/**
	 * Sets the annotations as a bitmask.
	 */
	public void setAnnotations(long annotations);
	
	/**
	 * Sets an annotation value for this token.
	 */
	public void setAnnotation(TokenAnnotation type);
	
	/**
	 * Tests if an annotation value is set for this token.
	 */
	public boolean containsAnnotation(TokenAnnotation type);
	
	/**
	 * Removes an annotation value for this token.
	 */
	public void unsetAnnotation(TokenAnnotation type);
}
