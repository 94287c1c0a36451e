/*
 * Wraps one child expression and joins its values with a delimiter into a single STRING value. It
 * therefore reports itself as an aggregate, not multi-value and not constant. The delimiter may
 * never be null: the public constructors go through setDelimiter, which rejects null. Equality,
 * hashing and clone(FieldExpression) all carry the delimiter, and the clone also keeps the alias.
 */
package com.bradato.model.request.fields;

import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Join a stored, multi-value string field using a delimiter.
 */
@XmlRootElement
public class MultiValueJoin extends UnaryFieldExpression {
  /**
   * The empty string only applies on the JAXB no-argument path, because the public constructors
   * always replace it.
   */
  @XmlAttribute
  private String delimiter = "";

  private MultiValueJoin() {
  }

  public MultiValueJoin(String fieldName, String delimiter) {
    this(fieldName, delimiter, null);
  }

  public MultiValueJoin(String fieldName, String delimiter, String alias) {
    this(new StoredField(fieldName), delimiter, alias);
  }

  public MultiValueJoin(FieldExpression expression, String delimiter) {
    this(expression, delimiter, null);
  }

  public MultiValueJoin(FieldExpression expression, String delimiter, String alias) {
    super(expression, alias);
    // Routed through the setter so the null check also applies at construction.
    setDelimiter(delimiter);
  }

  @Override
  public boolean isConstant() {
    return false;
  }

  @Override
  public boolean isMultiValue() {
    // The join collapses the child's many values into one, so the result is single-valued even
    // when the input is not.
    return false;
  }

  @Override
  public boolean isAggregate() {
    // Counts as an aggregate because it combines all of the child's values.
    return true;
  }

  @Override
  public SchemaField.Type getType(Schema schema) {
    return SchemaField.Type.STRING;
  }

  public String getDelimiter() {
    return delimiter;
  }

  /**
   * @param value string delimiter to use; must be non-null, can be an empty string or have multiple characters
   */
  public void setDelimiter(String value) {
    // Only null is rejected, with IllegalArgumentException; an empty or multi-character delimiter
    // is kept as given.
    if (value == null) {
      throw new IllegalArgumentException("Delimiter cannot be null");
    }
    delimiter = value;
  }

  @Override
  public void toString(StringBuilder buffer) {
    buffer.append(getName()).append('(');
    toString(buffer, expression);
    buffer.append(',');
    // The delimiter is quoted, so a comma delimiter stays distinct from the comma that separates
    // it from the child.
    quote(buffer, delimiter);
    buffer.append(')');
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode(), delimiter);
  }

  @Override
  protected boolean parametersEqual(FieldExpression other) {
    // Delimiters are compared exactly, and a non-MultiValueJoin never matches.
    return (other instanceof MultiValueJoin) && ObjectUtils.equals(delimiter, ((MultiValueJoin)other).delimiter);
  }

  @Override
  public MultiValueJoin clone() {
    return (MultiValueJoin)super.clone();
  }

  @Override
  protected MultiValueJoin clone(FieldExpression e) {
    return new MultiValueJoin(e, delimiter, alias);
  }
}
