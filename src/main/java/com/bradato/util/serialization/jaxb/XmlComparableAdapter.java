package com.bradato.util.serialization.jaxb;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Adapter for {@link Comparable}s.  It just passes the values through.
 *
 */
public class XmlComparableAdapter extends XmlAdapter<Object, Comparable<?>> {

  /**
   * @param v The comparable to marshal.
   * @return The object to store.
   * @throws Exception on marshalling errors.
   */
  @Override
  public Object marshal(Comparable<?> v) throws Exception {
    // No conversion; JAXB writes the object by its runtime type.
    return v;
  }

  /**
   * @param v The object to unmarshal, cast to a comparable.
   * @return What was passed in.
   * @throws Exception on unmarshalling errors.
   */
  @Override
  public Comparable<?> unmarshal(Object v) throws Exception {
    // Null passes through; a non-null value that is not Comparable throws ClassCastException.
    return (Comparable<?>) v;
  }

}
