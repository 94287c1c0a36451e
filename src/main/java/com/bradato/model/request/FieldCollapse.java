/*
 * Holds settings for collapsing search results on a field: the field name, a collapse mode, a row
 * count, a facet flag and an optional sort specification. toString writes the field name followed
 * by only the non-default settings in parentheses, for example "brand(rows=3,facet=false)".
 * valueOf(String) reads that form back through a TokenReader. clone copies the sort specification
 * so that a copy can be changed on its own.
 */
package com.bradato.model.request;

import com.bradato.util.ObjectUtils;
import com.bradato.util.parser.TokenReader;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Field collapsing.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class FieldCollapse implements Cloneable, Serializable {

  /**
   * How to collapse the documents.
   */
  @XmlEnum
  public enum Mode {
    DEFAULT,
    TWO_DIMENSIONAL;

    /**
     * A null value, or any text other than "2d", "2-d" or "two_dimensional" in any letter case,
     * gives DEFAULT rather than an error; for example "2D" lowercases to "2d" and gives
     * TWO_DIMENSIONAL.
     */
    public static Mode fromExternal(String value) {
      if (value == null) {
        return DEFAULT;
      }
      String lc = value.toLowerCase();
      if (lc.equals("2d") || lc.equals("2-d") || lc.equals("two_dimensional")) {
        return TWO_DIMENSIONAL;
      }
      return DEFAULT;
    }
  }

  private String field;

  @XmlElement(defaultValue="DEFAULT")
  private Mode mode = Mode.DEFAULT;

  private SortSpecification sort = null;

  private int rows = 1;

  private boolean facet = true;

  public FieldCollapse() {
  }

  public FieldCollapse(String field) {
    this.field = field;
  }

  /**
   * @return the mode
   */
  public Mode getMode() {
    return mode;
  }

  /**
   * @param value the mode to set
   */
  public void setMode(Mode value) {
    this.mode = value;
  }

  /**
   * @return the field
   */
  public String getField() {
    return field;
  }

  /**
   * @param value the field to set
   */
  public void setField(String value) {
    this.field = value;
  }

  /**
   * @return the sort
   */
  public SortSpecification getSort() {
    return sort;
  }

  /**
   * @param value the sort to set
   */
  public void setSort(SortSpecification value) {
    this.sort = value;
  }

  /**
   * @param value the sort to set or set to null to disable sorting.
   */
  public void setSort(Sort value) {
    // A single Sort is wrapped in a one-element SortSpecification, and null clears the sort.
    this.sort = value != null ? new SortSpecification(new Sort[]{value}) : null;
  }

  /**
   * @param field the field to set
   * @param order the sort order
   */
  public void setSort(String field, Sort.SortOrder order) {
    // A null field clears the sort whatever the order is.
    this.sort = field != null ? new SortSpecification(field, order) : null;
  }

  /**
   * @return the rows
   */
  public int getRows() {
    return rows;
  }

  /**
   * @param value the rows to set
   */
  public void setRows(int value) {
    // Zero and negative values throw, so parsed text such as "rows=0" makes valueOf fail here.
    if (value < 1) {
      throw new IllegalArgumentException("Rows must be >= 1");
    }
    this.rows = value;
  }

  /**
   * @return the facet
   */
  public boolean isFacet() {
    return facet;
  }

  /**
   * @param value the facet to set
   */
  public void setFacet(boolean value) {
    this.facet = value;
  }

  @Override
  public FieldCollapse clone() {
    try {
      final FieldCollapse clone = (FieldCollapse)super.clone();
      // super.clone shares the sort object with the original, so it is copied here; mode and the
      // primitive fields need no copy.
      clone.sort = this.sort != null ? this.sort.clone() : null;
      return clone;
    }
    catch (final CloneNotSupportedException e) {
      // Should not happen
      throw new RuntimeException(e);
    }
  }

  @Override
  public int hashCode() {
    // Only the field is hashed; equal objects always have equal fields, so this agrees with
    // equals.
    return ObjectUtils.hashCode(this.field);
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof FieldCollapse) {
      FieldCollapse o = (FieldCollapse)other;
      return ObjectUtils.equals(this.field, o.field) &&
          ObjectUtils.equals((Object) this.sort, (Object) o.sort) &&
          this.mode == o.mode &&
          this.rows == o.rows &&
          this.facet == o.facet;
    }
    return false;
  }

  @Override
  public String toString() {
    final StringBuilder buffer = new StringBuilder();
    buffer.append(this.field);
    // next is the character written before the next parameter: '(' for the first and ',' after
    // that. A closing ')' is therefore written only if at least one parameter was written; with
    // all defaults, "brand" is written bare.
    char next = '(';
    if (this.mode != Mode.DEFAULT) {
      buffer.append(next).append("mode=").append(this.mode);
      next = ',';
    }
    if (this.rows != 1) {
      buffer.append(next).append("rows=").append(this.rows);
      next = ',';
    }
    if (!this.facet) {
      buffer.append(next).append("facet=false");
      next = ',';
    }
    if (this.sort != null) {
      // Each Sort in the specification is written as its own sort= entry, and valueOf gathers them
      // back into one specification.
      for (Sort s : this.sort) {
        buffer.append(next).append("sort=").append(s);
        next = ',';
      }
    }
    if (next == ',') {
      buffer.append(')');
    }
    return buffer.toString();
  }

  /**
   * Returns the FieldCollapse parsed from the value, or null if value is null.
   */
  public static FieldCollapse valueOf(Object value) {
    // An existing FieldCollapse is returned as is, not copied; any other non-null object is parsed
    // from its toString text.
    if (value instanceof FieldCollapse) {
      return (FieldCollapse)value;
    } else if (value != null) {
      return valueOf(value.toString());
    }
    return null;
  }

  /**
   * Parse the field collapse text.
   */
  public static FieldCollapse valueOf(String value) {
    final TokenReader reader = TokenReader.valueOf(value);
    final FieldCollapse collapse = new FieldCollapse(reader.readString());
    final SortSpecification sort = new SortSpecification();
    // The parenthesized list is optional, so a bare field name gives all default settings.
    if (reader.expect(TokenReader.TokenType.LPAREN)) {
      do {
        final String key = reader.readString();
        reader.require(TokenReader.TokenType.EQ);
        if (key.equals("mode")) {
          collapse.setMode(Mode.fromExternal(reader.readString()));
        } else if (key.equals("rows")) {
          collapse.setRows(reader.readUnsigned());
        } else if (key.equals("facet")) {
          collapse.setFacet(reader.readBoolean());
        } else if (key.equals("sort")) {
          sort.add(SortSpecification.parseSort(reader));
        }
      } while (reader.expect(TokenReader.TokenType.COMMA));
      reader.require(TokenReader.TokenType.RPAREN);
    }
    // The sort is set only when at least one sort= entry was read; otherwise it stays null.
    if (sort.size() > 0) {
      collapse.setSort(sort);
    }
    return collapse;
  }
}
