package com.bradato.model.request;

import com.bradato.model.request.fields.FieldExpression;
import com.bradato.util.FieldExpressionFactory;
import com.bradato.util.ObjectUtils;
import com.bradato.util.parser.TokenReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An ordered list of sorts. The first sort is the primary one and each later sort breaks the ties
 * of the ones before it.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class SortSpecification implements Iterable<Sort>, Cloneable, Serializable {

  @XmlElement(name="sort")
  private List<Sort> sorts = new ArrayList<Sort>();

  /**
   * Creates an empty specification.
   */
  public SortSpecification() {
  }

  /**
   * @param sorts The sorts, in order. Null gives an empty specification.
   */
  public SortSpecification(Sort... sorts) {
    if (sorts != null) {
      for (Sort sort : sorts) {
        this.sorts.add(sort);
      }
    }
  }

  /**
   * @param field The name of the field to sort on.
   * @param order The order of the sort.
   */
  public SortSpecification(String field, Sort.SortOrder order) {
    this.sorts.add(new Sort(field, order));
  }

  /**
   * Appends a sort to the end of this specification.
   *
   * @param sort The sort to add.
   */
  public void add(Sort sort) {
    sorts.add(sort);
  }

  /**
   * @return the number of sorts.
   */
  public int size() {
    return sorts.size();
  }

  @Override
  public Iterator<Sort> iterator() {
    return sorts.iterator();
  }

  @Override
  public SortSpecification clone() {
    try {
      final SortSpecification clone = (SortSpecification) super.clone();
      clone.sorts = new ArrayList<Sort>(sorts.size());
      for (Sort sort : sorts) {
        clone.sorts.add(sort != null ? sort.clone() : null);
      }
      return clone;
    } catch (CloneNotSupportedException e) {
      // This should never happen
      throw new RuntimeException(e);
    }
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(sorts);
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof SortSpecification) {
      return sorts.equals(((SortSpecification) other).sorts);
    }
    return false;
  }

  @Override
  public String toString() {
    // The sorts joined with ',', e.g. "price:DESCENDING,title:ASCENDING". This is the sort CGI
    // value that valueOf reads back; an empty specification prints "".
    final StringBuilder buffer = new StringBuilder();
    for (Sort sort : sorts) {
      if (buffer.length() > 0) {
        buffer.append(',');
      }
      buffer.append(sort);
    }
    return buffer.toString();
  }

  /**
   * Reads one sort, <code>expression [AS alias] [':' order]</code>, stopping before the next
   * ',', ')' or the end. Without an order the sort is ascending.
   *
   * @param reader The reader to read from.
   * @return The sort.
   */
  public static Sort parseSort(TokenReader reader) {
    final FieldExpression field = FieldExpressionFactory.parseFieldExpression(reader);
    Sort.SortOrder order = Sort.SortOrder.ASCENDING;
    if (reader.expect(TokenReader.TokenType.COLON)) {
      order = Sort.SortOrder.fromExternal(reader.readString());
    }
    return new Sort(field, order);
  }

  /**
   * Parses the text of one sort.
   *
   * @param value The text to parse.
   * @return The sort.
   */
  public static Sort parseSort(String value) {
    final TokenReader reader = TokenReader.valueOf(value);
    final Sort sort = parseSort(reader);
    reader.require(TokenReader.TokenType.EOS);
    return sort;
  }

  /**
   * Reads a list of sorts separated by ',' up to the end and appends them to the given
   * specification.
   *
   * @param base The specification to append to, or null for a new one.
   * @param reader The reader to read from.
   * @return The specification the sorts were appended to.
   */
  public static SortSpecification valueOf(SortSpecification base, TokenReader reader) {
    final SortSpecification spec = base != null ? base : new SortSpecification();
    if (reader.nextType() != TokenReader.TokenType.EOS) {
      do {
        spec.add(parseSort(reader));
      } while (reader.expect(TokenReader.TokenType.COMMA));
    }
    reader.require(TokenReader.TokenType.EOS);
    return spec;
  }
}
