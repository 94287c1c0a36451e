/*
 * Takes a character window from the string produced by a single child expression, with offset and
 * length setting the window and STRING as the result type. Both numbers feed the default alias,
 * the printed form, hashCode and parametersEqual. clone(FieldExpression) rebuilds a copy around a
 * new child and keeps the numbers and the alias. Neither number is checked here, so negative or
 * oversized values are stored as given.
 */
package com.bradato.model.request.fields;

import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Returns a substring of given string field.
 */
@XmlRootElement
public class SubString extends UnaryFieldExpression {

  @XmlAttribute
  private int offset;
  
  @XmlAttribute
  private int length;
  
  //private constructor for deserialization only
  private SubString() {
    super();
  }

  public SubString(String field, int offset, int length) {
    this(field, offset, length, null);
  }

  public SubString(String field, int offset, int length, String alias) {
    // A plain field name is wrapped in a StoredField child.
    this(new StoredField(field), offset, length, alias);
  }

  public SubString(FieldExpression field, int offset, int length) {
    this(field, offset, length, null);
  }

  public SubString(FieldExpression field, int offset, int length, String alias) {
    super(field, alias);
    this.offset = offset;
    this.length = length;
  }
  
  @Override
  public SchemaField.Type getType(Schema schema) {
    return SchemaField.Type.STRING;
  }
  
  public int getOffset() {
    return this.offset;
  }
  
  public void setOffset(int offset) {
    this.offset = offset;
  }
  
  public int getLength() {
    return this.length;
  }
  
  public void setLength(int length) {
    this.length = length;
  }

  @Override
  protected String getDefaultAlias() {
    // A child alias of title with offset 2 and length 5 gives getName() followed by "(title, 2,
    // 5)", with spaces after the commas.
    return String.format("%s(%s, %d, %d)", getName(), getAlias(this.expression), this.offset, this.length);
  }

  @Override
  public void toString(StringBuilder buffer) {
    buffer.append(getName()).append('(');
    toString(buffer, this.expression);
    // Unlike the alias, the printed form has no spaces, so the same expression ends in ",2,5)".
    buffer.append(',').append(this.offset)
      .append(',').append(this.length)
      .append(')');
  }
  
  @Override
  public int hashCode() {
    int hash = super.hashCode();
    // Offset is mixed in before length, so swapping the two values generally changes the hash.
    hash = ObjectUtils.hashCode(hash, this.offset);
    return ObjectUtils.hashCode(hash, this.length);
  }

  @Override
  protected boolean parametersEqual(FieldExpression other) {
    if (other instanceof SubString) {
      SubString o = (SubString)other;
      // Only offset and length are compared here; any other expression type never matches.
      return this.offset == o.offset && this.length == o.length;
    } else {
      return false;
    }
  }
  
  @Override
  public SubString clone() { /* NOSONAR we really mean to call super.clone here */
    return (SubString)super.clone();
  }

  @Override
  protected SubString clone(FieldExpression e) {
    // Builds a new instance around the given child, carrying over offset, length and the current
    // alias.
    return new SubString(e, this.offset, this.length, this.alias);
  }
}
