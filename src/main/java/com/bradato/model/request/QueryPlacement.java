package com.bradato.model.request;

import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.ListIterator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds information about a placement of a given query in the search UI.  Placements can be rendered
 * as HTML elements with an image and/or a link.  Furthermore, one or more query placements can be 
 * returned to a client by adding one or more {@link QueryPlacement} objects to the {@link QueryResponseInfo}.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class QueryPlacement implements Cloneable, Serializable{
    
    private String label;
    private String linkUrl;
    private String linkText;
    private String imageUrl;
    private String markup;
    
    /**
     * No-arg constructor for JAXB.
     */
    public QueryPlacement() {
        super();
    }
    
    public QueryPlacement(String label) {
        this.label = label;
    }
    
    /**
     * @return Label for the query placement.
     */
    public String getLabel() {
        return label;
    }

    /**
     * @param value Label for the QueryPlacement.
     */
    public void setLabel(String value) {
        this.label = value;
    }

    /**
     * @return the link url for the placement.
     */
    public String getLinkUrl() {
        return linkUrl;
    }

    /**
     * @param value The link url for the placement.
     */
    public void setLinkUrl(String value) {
        this.linkUrl = value;
    }

    /**
     * @return The url of the image for the placement.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * @param value The url of the image for the placement.
     */
    public void setImageUrl(String value) {
        this.imageUrl = value;
    }

    /**
     * @return The text to use in a link for the placement.
     */
    public String getLinkText() {
        return linkText;
    }

    /**
     * @param value The text to use in the link for the placement.
     */
    public void setLinkText(String value) {
        this.linkText = value;
    }
    
    /**
     * @return The raw markup for the placement.
     */
    public String getMarkup() {
        return markup;
    }

    /**
     * @param value A piece of 'raw' HTML markup that should be used to render this placement.  This field
     *        is always used instead of the generated markup if provided.
     */
    public void setMarkup(String value) {
        this.markup = value;
    }
    
    /**
     * Generates a html fragment representing the placement.
     * <p>
     * This is either the 'raw' HTML markup, if provided, or a fragment constructed from anchor/image tags
     * based on the linkUrl, imageUrl, and linkText.
     * 
     * @return An HTML dom fragment for the placement.
     */
    @Override
    public String toString() {
        // Raw markup wins outright and is returned as given, with no escaping; the link, image and
        // text fields are then ignored entirely.
        if (markup != null) {
            return markup;
        }
        // The link wraps whichever body follows. With linkUrl "a?x=1&y=2", linkText "A<B" and no
        // image, this yields <a href="a?x=1&amp;y=2">A&lt;B</a>. With every field null the result
        // is "".
        StringBuilder buffer = new StringBuilder();
        if (linkUrl != null) {
            buffer.append("<a href=\"");
            escapeAttribute(buffer, linkUrl);
            buffer.append("\">");
        }
        if (imageUrl != null) {
            buffer.append("<img src=\"");
            escapeAttribute(buffer, imageUrl);
            buffer.append('"');
            // When an image is present, linkText becomes its title attribute rather than visible
            // text.
            if (linkText != null) {
                buffer.append(" title=\"");
                escapeAttribute(buffer, linkText);
                buffer.append('"');
            }
            buffer.append("/>");
        } else if (linkText != null) {
            escape(buffer, linkText);
        }
        if (linkUrl != null) {
            buffer.append("</a>");
        }
        return buffer.toString();
    }   
    
    // escapes a string for inclusion in an html body
    private static void escape(StringBuilder buffer, String value) {
        for (int i = 0; i < value.length(); ++i) {
            final char c = value.charAt(i);
            if (c == '&') {
                buffer.append("&amp;");
            } else if (c == '<') {
                buffer.append("&lt;");
            } else if (c == '>') {
                buffer.append("&gt;");
            } else {
                buffer.append(c);
            }
        }
    }
    
    // escapes a string for inclusion in a double-quoted html attribute
    private static void escapeAttribute(StringBuilder buffer, String value) {
        for (int i = 0; i < value.length(); ++i) {
            final char c = value.charAt(i);
            if (c == '&') {
                buffer.append("&amp;");
            } else if (c == '"') {
                buffer.append("&quot;");
            } else {
                buffer.append(c);
            }
        }
    }
    
    /**
     * Only label is hashed. Placements that are equal share a label, so this stays consistent with
     * equals, which compares all five fields.
     */
    @Override
    public int hashCode() {
        return ObjectUtils.hashCode(label);
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof QueryPlacement) {
            final QueryPlacement o = (QueryPlacement)other;
            return ObjectUtils.equals(label, o.label)
                && ObjectUtils.equals(markup, o.markup)
                && ObjectUtils.equals(linkUrl, o.linkUrl)
                && ObjectUtils.equals(linkText, o.linkText)
                && ObjectUtils.equals(imageUrl, o.imageUrl);
        }
        return false;
    }

    /**
     * A field-by-field copy is enough here because every field is an immutable String.
     */
    @Override
    public QueryPlacement clone() {
        try {
            return (QueryPlacement) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Returns null for a null list. The list is copied first and then each element is replaced by
     * its own clone, so neither list shares a placement with the other.
     */
    public static ArrayList<QueryPlacement> clone(ArrayList<QueryPlacement> value) {
        if (value != null) {
            final ArrayList<QueryPlacement> clone = (ArrayList<QueryPlacement>) value.clone();
            for (final ListIterator<QueryPlacement> iter = clone.listIterator(); iter.hasNext();) {
                iter.set(iter.next().clone());
            }
            return clone;
        }
        return null;
    }
}
