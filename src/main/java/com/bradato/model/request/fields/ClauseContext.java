/*
 * Ties a field expression to a named clause scope in which it is evaluated. The two dotted
 * constants map to the PRIMARY and FOREIGN notations in `toString`; any other name is rendered
 * with the expression's name and the quoted clause. Only the root context passes through its
 * operand's constant value, and `isConstant` is always false. `traverse` looks through directly
 * nested contexts so that a rewritten child ends up under a single context carrying the outermost
 * alias.
 */
package com.bradato.model.request.fields;

import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.FieldExpressionHandler;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ClauseContext extends UnaryFieldExpression {
  public static final String ROOT_CONTEXT = ".root";
  public static final String DEFAULT_CLAUSE_CONTEXT = ".clause";
  public static final String ALL_CONTEXT = "*";

  @XmlAttribute
  private String clause = null;

  private ClauseContext() {
  }

  public ClauseContext(String field, String clause) {
    this(new StoredField(field), clause, null);
  }

  public ClauseContext(FieldExpression expression, String clause) {
    this(expression, clause, null);
  }

  public ClauseContext(String field, String clause, String alias) {
    this(new StoredField(field), clause, alias);
  }

  public ClauseContext(FieldExpression expression, String clause, String alias) {
    super(expression, alias);
    this.clause = clause;
  }

  @Override
  public boolean isConstant() {
    // Always false, even when the wrapped expression is a constant; only `getConstant` exposes a
    // value, and only for the root context.
    return false;
  }

  @Override
  protected FieldExpression getConstant() {
    // Yields the operand's constant only when the clause is exactly ".root" and an operand exists;
    // every other clause, including null, gives null.
    return ROOT_CONTEXT.equals(clause) && expression != null ? expression.getConstant() : null;
  }

  public String getClauseName() {
    return clause;
  }

  public void setClauseName(String value) {
    clause = value;
  }

  @Override
  public SchemaField.Type getType(Schema schema) {
    // With no operand the type falls back to STRING.
    return expression != null ? expression.getType(schema) : SchemaField.Type.STRING;
  }

  @Override
  protected String getDefaultAlias() {
    return getAlias(expression);
  }

  @Override
  public FieldExpression traverse(FieldExpressionHandler handler) {
    // Walks down through directly nested contexts, so that for ctx(a, ctx(b, x)) the variable c
    // ends at ctx(b, x) and only x is traversed.
    ClauseContext c = this;
    while (c.expression instanceof ClauseContext) {
      c = (ClauseContext)c.expression;
    }
    FieldExpression child = c.expression != null ? c.expression.traverse(handler) : null;
    if (child == expression) {
      return handler.handleFieldExpression(this);
    } else if (child != null) {
      // The innermost context is rebuilt around the new child, so any intermediate contexts do not
      // appear in what the handler receives.
      FieldExpression result = handler.handleFieldExpression(c.clone(child));
      if (result != null) {
        // keep the alias of the outermost context on the rewritten expression
        result.alias = this.alias;
      }
      return result;
    } else {
      // A null child from traversal, or a missing operand, makes the whole context vanish.
      return null;
    }
  }

  @Override
  public void toString(StringBuilder buffer) {
    // ".root" prints as PRIMARY(x) and ".clause" prints as FOREIGN(x); neither form shows the
    // clause name.
    if (ROOT_CONTEXT.equals(clause)) {
      buffer.append("PRIMARY").append('(');
      toString(buffer, expression);
      buffer.append(')');
    } else if (DEFAULT_CLAUSE_CONTEXT.equals(clause)) {
      buffer.append("FOREIGN").append('(');
      toString(buffer, expression);
      buffer.append(')');
    } else {
      buffer.append(getName()).append('(');
      toString(buffer, expression);
      if (clause != null) {
        buffer.append(',');
        quote(buffer, clause);
      }
      buffer.append(')');
    }
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode(), clause);
  }

  @Override
  protected boolean parametersEqual(FieldExpression other) {
    return other instanceof ClauseContext && ObjectUtils.equals(clause, ((ClauseContext)other).clause);
  }

  @Override
  public ClauseContext clone() {
    return (ClauseContext)super.clone();
  }

}
