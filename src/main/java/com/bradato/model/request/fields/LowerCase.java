/*
 * Wraps one child expression in a lowercasing operation whose result type is STRING; it has no
 * parameters of its own, so equality and hashing rest only on the type and what the base class
 * compares.
 */
package com.bradato.model.request.fields;

import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Represents a LOWERCASE operation. Result is the first parameter converted to lowercase.
 */
@XmlRootElement
public class LowerCase extends UnaryFieldExpression {

  private LowerCase() {
  }

  public LowerCase(String fieldName) {
    this(fieldName, null);
  }

  public LowerCase(String fieldName, String alias) {
    this(new StoredField(fieldName), alias);
  }

  public LowerCase(FieldExpression expression) {
    this(expression, null);
  }

  public LowerCase(FieldExpression expression, String alias) {
    super(expression, alias);
  }

  @Override
  public SchemaField.Type getType(Schema schema) {
    return SchemaField.Type.STRING;
  }
  
  @Override
  protected String getDefaultAlias() {
    // The default alias is built from the child's alias, for example LOWER(title) for a child
    // whose alias is title.
    return String.format("LOWER(%s)", getAlias(expression));
  }

  @Override
  public void toString(StringBuilder buffer) {
    buffer.append(getName()).append('(');
    toString(buffer, expression);
    buffer.append(')');
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }

  @Override
  protected boolean parametersEqual(FieldExpression other) {
    // With no parameters, any LowerCase qualifies here; only the type is checked.
    return other instanceof LowerCase;
  }

  @Override
  public LowerCase clone() {
    return (LowerCase)super.clone();
  }

  @Override
  protected LowerCase clone(FieldExpression e) {
    // Rebuilds around the new child and keeps the alias.
    return new LowerCase(e, alias);
  }
}
