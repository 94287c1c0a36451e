package com.bradato.sdk.model.document;

import com.bradato.model.ContentPointer;
import com.bradato.model.Point;
import com.bradato.model.request.geometry.Shape;
import com.bradato.model.security.BradatoAcl;
import com.bradato.model.security.BradatoPrincipal;
import com.bradato.model.token.TokenList;

import org.w3c.dom.Document;

/**
 * Field value to be ingested.
 */
public interface IngestFieldValue extends GenericFieldValue {
    public TokenList getTokenList();

    public void setTokenList(TokenList tokenList);

    /**
     * Typed accessors for the ingest-only value kinds, paired with the setValue overloads below.
     */
    public ContentPointer contentPointerValue();

    /**
     * Get the W3C Document object from this value, if it has one.
     * @return The document, or null if this value was not set with one.
     */
    public Document xmlValue();

    public BradatoPrincipal bradatoPrincipalValue();

    public BradatoAcl bradatoAclValue();

    public Point pointValue();

    public Shape shapeValue();

    /**
     * With the four inherited setValue overloads there are ten, so setValue(null) does not compile
     * without a cast.
     */
    public void setValue(ContentPointer cp);

    public void setValue(Document doc);
    
    public void setValue(BradatoPrincipal principal);
    
    public void setValue(Point p);
    
    public void setValue(Shape s);
    
    public void setValue(BradatoAcl acl);
}
