package com.bradato.model;

import java.io.Serializable;

/**
 * Marker for a value that points to content held in a content store rather than holding the
 * content itself.
 */
public interface ContentPointer extends Serializable {
}
