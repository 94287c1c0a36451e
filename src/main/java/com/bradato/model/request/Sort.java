package com.bradato.model.request;

import com.bradato.model.request.fields.FieldExpression;
import com.bradato.model.request.fields.StoredField;
import com.bradato.util.ObjectUtils;
import com.bradato.util.serialization.jaxb.XmlFieldExpressionAdapter;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A single sort of a request: a field expression and the order to sort it in.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class Sort implements Cloneable, Serializable {

  /**
   * The order of a sort. Without explicit enum values, XML binds these constants by their names.
   */
  @XmlEnum
  public static enum SortOrder {
    ASCENDING,
    DESCENDING;

    /**
     * Accepts "asc", "ascending", "desc" and "descending" in any case. Every other string
     * reaches Enum.valueOf, which throws IllegalArgumentException.
     */
    public static SortOrder fromExternal(String value) {
      String m = value.toLowerCase();
      if (m.equals("asc") || m.equals("ascending")) {
        return ASCENDING;
      } else if (m.equals("desc") || m.equals("descending")) {
        return DESCENDING;
      } else {
        return Enum.valueOf(SortOrder.class, value);
      }
    }
  }

  /**
   * The expression to sort on.
   */
  @XmlJavaTypeAdapter(XmlFieldExpressionAdapter.class)
  private FieldExpression field;

  /**
   * The order of the sort.
   */
  private SortOrder order;

  /**
   * Default constructor to allow JAXB to work.
   */
  private Sort() {
  }

  /**
   * @param field The name of the field to sort on.
   * @param order The order of the sort.
   */
  public Sort(String field, SortOrder order) {
    this(new StoredField(field), order);
  }

  /**
   * @param field The expression to sort on.
   * @param order The order of the sort.
   */
  public Sort(FieldExpression field, SortOrder order) {
    this.field = field;
    this.order = order;
  }

  @Override
  public Sort clone() {
    try {
      final Sort clone = (Sort) super.clone();
      // Field expressions can be changed, e.g. through setAlias, so the copy gets its own.
      clone.field = field != null ? field.clone() : null;
      return clone;
    } catch (CloneNotSupportedException e) {
      // This should never happen
      throw new RuntimeException(e);
    }
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(ObjectUtils.hashCode(field), order);
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof Sort) {
      Sort o = (Sort) other;
      // FieldExpression.equals includes the alias.
      return ObjectUtils.equals(field, o.field) && order == o.order;
    }
    return false;
  }

  @Override
  public String toString() {
    // Writes the form that SortSpecification.parseSort reads, e.g. price:DESCENDING. The
    // expression carries its " AS alias" only when an alias was set.
    final StringBuilder buffer = new StringBuilder();
    buffer.append(field).append(':').append(order);
    return buffer.toString();
  }
}
