/*
 * Wraps one child expression and three doubles that default to factor 1, slope 1 and intercept 0,
 * so the default form is 1/x; the result type is DOUBLE and the name is fixed. Every constructor
 * chains to the five-argument one, which takes factor, slope and intercept in that order. Equality
 * compares all three parameters, hashCode uses only the base hash, and clone(FieldExpression)
 * rebuilds with the same parameters and alias.
 */
package com.bradato.model.request.fields;

import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Performs a reciprocal.
 * <p>
 * <code>factor / (slope * numeric + intercept)</code>
 */
@XmlRootElement
public final class Reciprocal extends UnaryFieldExpression {
  /**
   * With these defaults, a child value of 4 gives 1 / (1*4 + 0) = 0.25.
   */
  public static final double DEFAULT_SLOPE = 1.0d;
  public static final double DEFAULT_INTERCEPT = 0.0d;
  public static final double DEFAULT_FACTOR = 1.0d;

  @XmlAttribute
  private double slope = DEFAULT_SLOPE;
  @XmlAttribute
  private double intercept = DEFAULT_INTERCEPT;
  @XmlAttribute
  private double factor = DEFAULT_FACTOR;

  private Reciprocal() {
  }

  public Reciprocal(FieldExpression arg) {
    // The argument order is factor, slope, intercept, which is not the order the fields are
    // declared in.
    this(arg, DEFAULT_FACTOR, DEFAULT_SLOPE, DEFAULT_INTERCEPT, null);
  }

  public Reciprocal(FieldExpression arg, double factor) {
    this(arg, factor, DEFAULT_SLOPE, DEFAULT_INTERCEPT, null);
  }

  public Reciprocal(FieldExpression arg, double factor, double slope) {
    this(arg, factor, slope, DEFAULT_INTERCEPT, null);
  }

  public Reciprocal(FieldExpression arg, double factor, double slope, double intercept) {
    this(arg, factor, slope, intercept, null);
  }

  /**
   * @param arg to perform a reciprocal operation on
   * @param factor multiplied with the quotient
   * @param slope multiplied against the argument
   * @param intercept added to the argument multiplied with slope
   * @param alias expression alias
   */
  public Reciprocal(FieldExpression arg, double factor, double slope, double intercept, String alias) {
    super(arg, alias);
    this.factor = factor;
    this.slope = slope;
    this.intercept = intercept;
  }

  /**
   * This fixed name, not one taken from the class, appears in both toString and the default alias.
   */
  @Override
  public String getName() {
    return "RECIPROCAL";
  }

  @Override
  public SchemaField.Type getType(Schema schema) {
    return SchemaField.Type.DOUBLE;
  }

  public double getSlope() {
    return slope;
  }
  public void setSlope(double slope) {
    this.slope = slope;
  }
  public double getIntercept() {
    return intercept;
  }
  public void setIntercept(double intercept) {
    this.intercept = intercept;
  }
  public double getFactor() {
    return factor;
  }
  public void setFactor(double factor) {
    this.factor = factor;
  }
  @Override
  protected String getDefaultAlias() {
    // %s prints each double the same way Double.toString does: child alias price with factor 2,
    // slope 0.5 and intercept 1 gives RECIPROCAL(price, 2.0, 0.5, 1.0).
    return String.format("%s(%s, %s, %s, %s)", getName(), 
                         getAlias(expression), factor, slope, intercept);
  }

  @Override
  public void toString(StringBuilder buffer) {
    buffer.append(getName()).append('(');
    toString(buffer, expression);
    // Same order as the alias but with bare commas, for example RECIPROCAL(child,2.0,0.5,1.0).
    buffer.append(',').append(factor);
    buffer.append(',').append(slope);
    buffer.append(',').append(intercept);
    buffer.append(')');
  }

  @Override
  protected boolean parametersEqual(FieldExpression other) {
    if (other instanceof Reciprocal) {
      Reciprocal o = (Reciprocal)other;
      // All three parameters must match, and an argument of any other type is never equal.
      return ObjectUtils.equals(slope, o.slope) && ObjectUtils.equals(intercept, o.intercept) && ObjectUtils.equals(factor, o.factor);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The parameters are left out of the hash, so instances that differ only in factor share a
    // hash yet compare unequal.
    return super.hashCode();
  }

  @Override
  public Reciprocal clone() {
    return (Reciprocal)super.clone();
  }

  @Override
  protected Reciprocal clone(FieldExpression e) {
    // Rebuilds around the new child with the same factor, slope, intercept and alias.
    return new Reciprocal(e, factor, slope, intercept, alias);
  }
}
