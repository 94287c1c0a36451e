package com.bradato.model.request.fields;

import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Changes the case of the source expression to title case.
 */
@XmlRootElement
public class TitleCase extends UnaryFieldExpression {

  //private constructor for deserialization only
  private TitleCase() {
    super();
  }

  /**
   * Creates a new function, using the function name as the alias
   * @param field the field to change case
   */
  public TitleCase(String field) {
    // No alias is given; per the doc above, the function name is then used.
    this(field, null);
  }

  /**
   * Creates a new function
   * @param field the field to change case
   * @param alias name of the column in the result set
   */
  public TitleCase(String field, String alias) {
    this(new StoredField(field), alias);
  }

  /**
   * Creates a new function, using the function name as the alias
   * @param field the field to change case
   */
  public TitleCase(FieldExpression field) {
    this(field, null);
  }

  /**
   * Creates a new function
   * @param field the field to change case
   * @param alias name of the column in the result set
   */
  public TitleCase(FieldExpression field, String alias) {
    super(field, alias);
  }

  @Override
  public SchemaField.Type getType(Schema schema) {
    return SchemaField.Type.STRING;
  }

  @Override
  protected String getDefaultAlias() {
    // Example: child alias title gives TITLECASE(title). The name is fixed here, not taken from
    // getName().
    return String.format("TITLECASE(%s)", getAlias(this.expression));
  }

  @Override
  public void toString(StringBuilder buffer) {
    buffer.append(getName()).append('(');
    toString(buffer, this.expression);
    buffer.append(')');
  }
  
  @Override
  public int hashCode() {
    // Has no parameters of its own, so the base hash is enough.
    return super.hashCode();
  }

  @Override
  protected boolean parametersEqual(FieldExpression other) {
    // Has no settings to compare, so any TitleCase matches here.
    return other instanceof TitleCase;
  }

  @Override
  public TitleCase clone() { /* NOSONAR we really mean to call super.clone here */
    return (TitleCase)super.clone();
  }

  @Override
  protected TitleCase clone(FieldExpression e) {
    // Rebuilds around a new child, keeping this alias.
    return new TitleCase(e, this.alias);
  }
}
