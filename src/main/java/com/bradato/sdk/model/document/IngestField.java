/*
 * Declares an ingest-side field as a list of values that, besides the string, number, date and
 * boolean adders it inherits, also takes W3C DOM documents, principals, ACLs, content pointers,
 * points and shapes.
 */
package com.bradato.sdk.model.document;

import com.bradato.model.ContentPointer;
import com.bradato.model.LocaleAware;
import com.bradato.model.Point;
import com.bradato.model.request.geometry.Shape;
import com.bradato.model.security.BradatoAcl;
import com.bradato.model.security.BradatoPrincipal;

import org.w3c.dom.Document;

/**
 * Represents a document field on the ingestion side.
 */
public interface IngestField extends GenericField<IngestFieldValue>, LocaleAware {
    /**
     * Each extra value type gets a varargs adder and a single-value adder; Java picks the overload
     * at compile time from the argument's static type.
     */
    public void addValues(Document... values);

    public void addValues(BradatoPrincipal... values);

    public void addValues(BradatoAcl... values);

    public void addValues(ContentPointer... values);

    public void addValues(Point... values);

    public void addValues(Shape... values);

    public void addValue(Document value);

    public void addValue(BradatoPrincipal value);

    public void addValue(BradatoAcl value);

    public void addValue(ContentPointer value);

    public void addValue(Point value);

    public void addValue(Shape value);
}
