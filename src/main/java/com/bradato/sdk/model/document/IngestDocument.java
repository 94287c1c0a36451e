package com.bradato.sdk.model.document;

import com.bradato.model.ContentPointer;
import com.bradato.model.LocaleAware;
import com.bradato.model.Point;
import com.bradato.model.document.DocumentMode;
import com.bradato.model.request.geometry.Shape;
import com.bradato.model.security.BradatoAcl;
import com.bradato.model.security.BradatoPrincipal;

import org.w3c.dom.Document;

/**
 * The interface for the document that gets ingested by the Bradato Platform. Users of the
 * SDK generally need to work with documents of this type when ingesting any sort of
 * data that needs to be put into a Content bundle.
 *
 */
public interface IngestDocument extends GenericDocument<IngestField, IngestFieldValue>, LocaleAware {

	/**
	 * Get the correlation id for this document.  This is an <b>optional</b> id that can be set on a document
	 * if it is desired to improve orchestration across different applications.  This is different than
	 * the internal record id which contains the application name and a unique uuid and is immutable.
	 * @return The correlation id or null if it has not been set.
	 */
	public String getCorrelationId();
	/**
	 * Set independently of setId. The correlation id is optional, and getCorrelationId returns
	 * null while it is unset.
	 */
	public void setCorrelationId(String correlationId);

	/**
	 * Get the mode for the document.
	 * @return The mode
	 */
	public DocumentMode getMode();
	/**
	 * Set the mode for the document.
	 */
	public void setDocumentMode(DocumentMode mode);

    /**
     * Document here is org.w3c.dom.Document, not an Bradato document. These overloads keep the
     * append-or-create rule of the inherited addValues. That makes ten overloads for the name, so
     * a call with no values or with a bare null must cast to a specific array type.
     */
    public void addValues(String field, Document... values);

    public void addValues(String field, BradatoPrincipal... values);

    public void addValues(String field, BradatoAcl... values);

    public void addValues(String field, ContentPointer... values);

	/**
	 * Add multiple values to a field.  If the field already exists the values will be added to the list
	 * of existing values.  If the field does not exist then it will be added with the list of values.
	 *
	 * @param field The name of the field.
	 * @param values The values to add.
	 */
    public void addValues(String field, Point... values);

	/**
	 * Add multiple values to a field.  If the field already exists the values will be added to the list
	 * of existing values.  If the field does not exist then it will be added with the list of values.
	 *
	 * @param field The name of the field.
	 * @param values The values to add.
	 */
    public void addValues(String field, Shape... values);

	/**
	 * Add a single value to a field.  If the field already exists the value will be added to the list
	 * of existing values.  If the field does not exist then it will be added with the value.
	 *
	 * @param field The name of the field.
	 * @param value The value to add.
	 */
    public void addValue(String field, Document value);

    /**
     * Single-value forms with the same append-or-create rule. With the four inherited addValue
     * overloads, a null value needs a cast, such as (BradatoAcl) null.
     */
    public void addValue(String field, BradatoPrincipal value);

    public void addValue(String field, BradatoAcl value);

    public void addValue(String field, ContentPointer value);

    public void addValue(String field, Point value);

    public void addValue(String field, Shape value);
}
