/*
 * Represents a coalesce over any number of argument expressions, whose result type is the widest
 * of the argument types. Widening follows a fixed numeric ranking; a mix that involves a type
 * outside the ranking collapses to STRING.
 */
package com.bradato.model.request.fields;

import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Coalesce extends MultiaryFieldExpression {
  private Coalesce() {
    super();
  }

  public Coalesce(FieldExpression... args) {
    this(args, null);
  }

  public Coalesce(FieldExpression[] args, String alias) {
    super(args, alias);
  }

  @Override
  public SchemaField.Type getType(Schema schema) {
    // A null or empty argument list is typed STRING.
    if (args == null || args.length <= 0) {
      return SchemaField.Type.STRING;
    }
    SchemaField.Type type = args[0].getType(schema);
    for (int i = 1; i < args.length; ++i) {
      type = max(type, args[i].getType(schema));
    }
    return type;
  }

  private SchemaField.Type max(SchemaField.Type a, SchemaField.Type b) {
    // Identical types pass through even outside the ranking, so DATE with DATE stays DATE, and a
    // null type yields the other side. Otherwise the higher rank wins: for example, INTEGER (1)
    // with DECIMAL (4) gives DECIMAL. INTEGER with DATE gives STRING, because DATE ranks -1.
    if (a == b) {
      return a;
    } else if (a == null) {
      return b;
    } else if (b == null) {
      return a;
    }
    int ao = ordinal(a);
    int bo = ordinal(b);
    if (ao >= 0 && bo >= 0) {
      return ao > bo ? a : b;
    } else {
      return SchemaField.Type.STRING;
    }
  }

  /**
   * Ranks BOOLEAN < INTEGER < LONG < MONEY < DECIMAL < FLOAT < DOUBLE; -1 marks a type that cannot
   * be widened numerically.
   */
  private int ordinal(SchemaField.Type type) {
    switch (type) {
    case BOOLEAN:
      return 0;
    case INTEGER:
      return 1;
    case LONG:
      return 2;
    case MONEY:
      return 3;
    case DECIMAL:
      return 4;
    case FLOAT:
      return 5;
    case DOUBLE:
      return 6;
    default:
      return -1;
    }
  }

  @Override
  protected FieldExpression nullArgument() {
    // The cast selects the Integer constructor, so this is an INTEGER-typed constant holding null.
    return new ConstantExpression((Integer)null);
  }

  @Override
  protected boolean parametersEqual(FieldExpression other) {
    return other instanceof Coalesce;
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }

  @Override
  public Coalesce clone() {
    return (Coalesce)super.clone();
  }

  @Override
  protected Coalesce clone(FieldExpression... x) {
    return new Coalesce(x, alias);
  }
}
