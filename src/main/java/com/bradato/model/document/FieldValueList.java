package com.bradato.model.document;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The list of values held by a field.
 *
 * @param <T> the type of the values
 */
public abstract class FieldValueList<T> extends ArrayList<FieldValue<T>> {
  private static final long serialVersionUID = 2817345560934281157L;

  /**
   * Create an empty list.
   */
  public FieldValueList() {
  }

  /**
   * Create an empty list with the given initial capacity.
   *
   * @param capacity the initial capacity
   */
  public FieldValueList(int capacity) {
    super(capacity);
  }

  /**
   * Iterate over the values themselves rather than their {@link FieldValue} objects.
   *
   * @return the iterator
   */
  public abstract Iterator<T> values();

  @SuppressWarnings("unchecked")
  @Override
  public FieldValueList<T> clone() {
    // Each FieldValue is cloned too, so the copy and the original never share one. The value
    // objects themselves are shared, because FieldValue.clone is shallow.
    FieldValueList<T> copy = (FieldValueList<T>) super.clone();
    for (int i = 0; i < copy.size(); i++) {
      FieldValue<T> value = copy.get(i);
      if (value != null) {
        copy.set(i, value.clone());
      }
    }
    return copy;
  }
}
