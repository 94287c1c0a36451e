package com.bradato.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An insertion-ordered map whose values are expected to be simple XML types (String, Number,
 * Boolean, Date), so that it can be bound by JAXB as a plain name-value map. Keys are kept as
 * given and null values are stored.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public class BaseTypesMap<K, V> extends LinkedHashMap<K, V> {

  private static final long serialVersionUID = -2716382715405286514L;

  /**
   * Creates an empty map.
   */
  public BaseTypesMap() {
    super();
  }

  /**
   * Creates an empty map with the given initial capacity.
   *
   * @param initialCapacity the initial capacity
   */
  public BaseTypesMap(final int initialCapacity) {
    super(initialCapacity);
  }

  /**
   * Creates a map holding the entries of the given map, in its iteration order.
   *
   * @param m the map whose entries are copied
   */
  public BaseTypesMap(final Map<? extends K, ? extends V> m) {
    super();
    // Copied through putAll, so a subclass that overrides it (PropertyMap lowercases keys and
    // drops null values) applies its rules to the copied entries too.
    putAll(m);
  }

  /**
   * Returns a shallow copy of this map: keys and values are shared with the original.
   *
   * @return the copy
   */
  @Override
  @SuppressWarnings("unchecked")
  public BaseTypesMap<K, V> clone() {
    return (BaseTypesMap<K, V>) super.clone();
  }
}
