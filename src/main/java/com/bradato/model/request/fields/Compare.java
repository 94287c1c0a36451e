/*
 * Represents a binary comparison of two field expressions, whose operator is one of the six listed
 * values. The result is always typed BOOLEAN, and the operator name doubles as the expression
 * name, for example "LT". The operator takes part in equality, hashing and cloning.
 */
package com.bradato.model.request.fields;

import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
public final class Compare extends BinaryFieldExpression {
  @XmlType(name="CompareOperator")
  public static enum Operator {
    EQ, LT, GT, LE, GE, NE;
  }

  @XmlAttribute
  private Operator op = Operator.EQ;

  private Compare() {
  }

  public Compare(Operator op, FieldExpression x, FieldExpression y) {
    this(op, x, y, null);
  }

  public Compare(Operator op, FieldExpression x, FieldExpression y, String alias) {
    super(x, y, alias);
    // Routed through the setter so that a null operator is rejected at construction as well.
    setOperator(op);
  }

  @Override
  public String getName() {
    return op.toString();
  }

  @Override
  public SchemaField.Type getType(Schema schema) {
    return SchemaField.Type.BOOLEAN;
  }

  public Operator getOperator() {
    return op;
  }

  public void setOperator(Operator value) {
    if (value == null) {
      throw new IllegalArgumentException("Operator cannot be null.");
    }
    this.op = value;
  }

  @Override
  protected boolean parametersEqual(FieldExpression other) {
    return other instanceof Compare && op == ((Compare)other).op;
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode(), op);
  }

  @Override
  public Compare clone() {
    return (Compare)super.clone();
  }

  @Override
  protected Compare clone(FieldExpression x, FieldExpression y) {
    // The rebuilt comparison keeps this operator and alias around the new operands.
    return new Compare(op, x, y, alias);
  }

}
