/*
 * Represents string concatenation over any number of argument expressions; the result is always
 * typed STRING. A multi-value mode, TRUNCATE by default, is stored with the expression. The mode
 * takes part in equality, hashing and cloning, so two otherwise identical concatenations with
 * different modes are not equal.
 */
package com.bradato.model.request.fields;

import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Concat extends MultiaryFieldExpression {
  public static final MultiValueMode DEFAULT_MULTI_VALUE_MODE = MultiValueMode.TRUNCATE;
  @XmlAttribute
  private MultiValueMode multiValueMode = DEFAULT_MULTI_VALUE_MODE;

  private Concat() {
    super();
  }

  public Concat(FieldExpression... args) {
    this(args, DEFAULT_MULTI_VALUE_MODE, null);
  }

  public Concat(FieldExpression[] args, String alias) {
    this(args, DEFAULT_MULTI_VALUE_MODE, alias);
  }

  public Concat(FieldExpression[] args, MultiValueMode mode, String alias) {
    super(args, alias);
    // Assigned directly here; only the setter rejects null.
    this.multiValueMode = mode;
  }

  @Override
  public SchemaField.Type getType(Schema schema) {
    return SchemaField.Type.STRING;
  }

  public MultiValueMode getMultiValueMode() {
    return multiValueMode;
  }

  public void setMultiValueMode(MultiValueMode mode) {
    if (mode == null) {
      throw new IllegalArgumentException("mode cannot be null");
    }
    multiValueMode = mode;
  }

  @Override
  protected FieldExpression nullArgument() {
    // The cast selects the String constructor, so this is a STRING-typed constant holding null.
    return new ConstantExpression((String)null);
  }

  @Override
  protected boolean parametersEqual(FieldExpression other) {
    return other instanceof Concat && multiValueMode == ((Concat)other).multiValueMode;
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode(), multiValueMode);
  }

  @Override
  public Concat clone() {
    return (Concat)super.clone();
  }

  @Override
  protected Concat clone(FieldExpression... x) {
    // The rebuilt concatenation keeps this mode and alias around the new arguments.
    return new Concat(x, multiValueMode, alias);
  }
}
