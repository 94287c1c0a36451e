/*
 * Base for expressions with any number of child arguments held in one array that may be null or
 * hold null entries. Constancy requires every argument to be present and constant, while
 * multi-value and aggregate hold if any argument has them. traverse rebuilds the children
 * bottom-up and replaces arguments with their constant forms. When every remaining argument sits
 * in the same clause context, it lifts that context above the rebuilt expression. Subclasses
 * supply nullArgument, parametersEqual and clone(FieldExpression...), which the traversal and
 * equality code call.
 */
package com.bradato.model.request.fields;

import com.bradato.util.FieldExpressionHandler;
import com.bradato.util.ObjectUtils;
import com.bradato.util.query.QueryHandler;

import java.util.Arrays;
import java.util.List;

abstract public class MultiaryFieldExpression extends FieldExpression {
  private static final long serialVersionUID = -5556598026230593131L;

  public static enum Method {
    CONCAT;
  }

  protected FieldExpression[] args;

  private MultiaryFieldExpression() {
    super();
  }

  public MultiaryFieldExpression(List<FieldExpression> args, String alias) {
    super(alias);
    // The list is copied into a fresh array, and a null list leaves args null.
    this.args = (args == null) ? null : args.toArray(new FieldExpression[args.size()]);
  }

  public MultiaryFieldExpression(FieldExpression... args) {
    this(args, null);
  }

  public MultiaryFieldExpression(FieldExpression[] args, String alias) {
    super(alias);
    // The array is cloned, so the caller's later changes to it do not reach this expression.
    this.args = (args == null) ? null : args.clone();
  }

  @Override
  public boolean isConstant() {
    if (args != null) {
      for (FieldExpression arg : args) {
        if (arg == null || !arg.isConstant()) {
          return false;
        }
      }
      // An empty array reaches here with no checks and counts as constant, while a null array does
      // not.
      return true;
    }
    return false;
  }

  @Override
  public boolean isMultiValue() {
    if (args != null) {
      for (FieldExpression arg : args) {
        if (arg != null && arg.isMultiValue()) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public boolean isAggregate() {
    if (args != null) {
      for (FieldExpression arg : args) {
        if (arg != null && arg.isAggregate()) {
          return true;
        }
      }
    }
    return false;
  }

  public int getArgumentCount() {
    return (args != null) ? args.length : 0;
  }

  public FieldExpression getArgument(int index) {
    if (args == null) {
      // A null array throws for any index, including 0; otherwise the array access itself throws
      // for an index out of range.
      throw new ArrayIndexOutOfBoundsException(index);
    }
    return args[index];
  }

  public FieldExpression[] getArguments() {
    // Returns a copy, so changing the result does not alter the arguments.
    return (args == null) ? null : args.clone();
  }

  public void setArguments(FieldExpression... value) {
    // Unlike the constructors, this keeps the caller's array itself, so later writes to it show
    // through.
    this.args = value;
  }

  @Override
  public boolean hasChildren() {
    return true;
  }

  @Override
  public void rewrite(QueryHandler handler, boolean recursive) {
    // Rewrites each present child in place, and no new instance is built.
    if (args == null) {
      return;
    }
    for (FieldExpression arg : args) {
      if (arg != null) {
        arg.rewrite(handler, recursive);
      }
    }
  }

  /**
   * A null or empty array yields null. Null arguments, and ones the handler turns into null, are
   * replaced by nullArgument(). The array is copied only on the first change, and this is returned
   * when nothing changed.
   */
  @Override
  public FieldExpression traverseChildren(FieldExpressionHandler handler) {
    if (args == null || args.length == 0) {
      return null;
    }
    FieldExpression[] rewrite = null;
    for (int i=0; i<args.length; i++) {
      FieldExpression arg = (args[i] != null) ? handler.handleFieldExpression(args[i]) : null;
      if (arg == null) {
        arg = nullArgument();
      }
      if (arg != args[i]) {
        rewrite = (rewrite == null) ? copyOf(args, args.length) : rewrite;
        rewrite[i] = arg;
      }
    }
    // clone(rewrite) builds a new subclass instance around the changed array, and the original
    // stays untouched.
    return (rewrite != null) ? clone(rewrite) : this;
  }

  @Override
  public final FieldExpression traverse(FieldExpressionHandler handler) {
    if (args == null || args.length == 0) {
      return null;
    }
    // clauseCount is the length of the current run of arguments sharing clauseName and drops to 0
    // on a mismatch. constCount counts arguments replaced by their constant form, and rootConst
    // counts the ones among those that were clause contexts.
    int clauseCount = 0;
    int constCount = 0;
    int rootConst = 0;
    String clauseName = ".root";
    FieldExpression[] rewrite = null;
    for (int i=0; i<args.length; i++) {
      FieldExpression arg = (args[i] != null) ? args[i].traverse(handler) : null;
      if (arg == null) {
        arg = nullArgument();
      }
      // Requires nullArgument never to return null, since getConstant is called on whatever stands
      // here.
      FieldExpression constArg = arg.getConstant();
      if (constArg != null) {
        if (arg instanceof ClauseContext) {
          rootConst++;
        }
        arg = constArg;
        constCount++;
      }
      // see if all the arguments are in the same clause context.
      if (arg instanceof ClauseContext) {
        String argClause = ((ClauseContext) arg).getClauseName();
        // After a reset, the next clause context starts a new run. Clauses x, y, x give counts 1,
        // 0, 1, so the final count of 1 is short of 3 and nothing is lifted.
        if (clauseCount == 0) {
          clauseName = argClause;
          clauseCount = 1;
        } else if (ObjectUtils.equals(clauseName, argClause)) {
          clauseCount++;
        } else {
          clauseCount = 0;
        }
      }
      if (arg != args[i]) {
        rewrite = (rewrite == null) ? copyOf(args, args.length) : rewrite;
        rewrite[i] = arg;
      }
    }
    // Example: two arguments in clause c plus one literal give clauseCount 2 and constCount 1, so
    // 2 + 1 equals 3 and the clause is lifted. Three plain constants give 0 for both clause terms,
    // so they fall through to the handler instead.
    if (clauseCount + constCount == args.length && rootConst + clauseCount > 0) {
      // all clause names match and at least one has a non-constant expression. pull the clause up higher
      rewrite = (rewrite == null) ? copyOf(args, args.length) : rewrite;
      for (int i=0; i < rewrite.length; i++) {
        // Unwraps each context so the rebuilt expression holds the inner expressions and a single
        // context wraps the whole.
        if (rewrite[i] instanceof ClauseContext) {
          rewrite[i] = ((ClauseContext)rewrite[i]).getExpression();
        }
      }
      // The handler sees the unwrapped clone, and a null result drops the whole expression.
      FieldExpression f = handler.handleFieldExpression(clone(rewrite));
      if (f != null) {
        f.alias = null; // the alias is carried by the clause context
        return new ClauseContext(f, clauseName, alias);
      }
      return null;
    }
    // Otherwise the handler receives a rebuilt clone if any argument changed, or this instance if
    // none did.
    if (rewrite != null) {
      return handler.handleFieldExpression(clone(rewrite));
    }
    return handler.handleFieldExpression(this);
  }

  protected abstract FieldExpression nullArgument();

  @Override
  public void toString(StringBuilder buffer) {
    buffer.append(getName()).append('(');
    if (args != null && args.length > 0) {
      toString(buffer, args[0]);
      for (int i=1; i < args.length; i++) {
        buffer.append(", ");
        toString(buffer, args[i]);
      }
    }
    buffer.append(')');
  }

  @Override
  protected String getDefaultAlias() {
    StringBuilder buffer = new StringBuilder();
    buffer.append(getName()).append('(');
    if (args != null && args.length > 0) {
      // Uses each argument's own alias joined by a bare comma, as in name(a,b), whereas toString
      // separates with ", ".
      buffer.append(args[0].getAlias());
      for (int i=1; i < args.length; i++) {
        buffer.append(',');
        buffer.append(args[i].getAlias());
      }
    }
    buffer.append(')');
    return buffer.toString();
  }

  @Override
  public final boolean equals(Object other) {
    if (other instanceof MultiaryFieldExpression) {
      MultiaryFieldExpression o = (MultiaryFieldExpression)other;
      // Needs the same alias, parametersEqual, and element-by-element equal argument arrays; a
      // null array only equals another null array.
      return ObjectUtils.equals(alias, o.alias) && parametersEqual(o) && Arrays.equals(args, o.args);
    }
    return false;
  }

  @Override
  public final boolean equalsIgnoreAlias(FieldExpression other) {
    // Null arrays match only null arrays, and the arguments are compared pairwise, ignoring
    // aliases, after the length check.
    if (other instanceof MultiaryFieldExpression && parametersEqual(other)) {
      FieldExpression[] oargs = ((MultiaryFieldExpression)other).args;
      if (args == null) {
        return (oargs == null);
      } else if (oargs == null) {
        return false;
      }
      if (args.length == oargs.length) {
        for (int i=0; i<args.length; i++) {
          if (!equalsIgnoreAlias(args[i], oargs[i])) {
            return false;
          }
        }
        return true;
      }
    }
    return false;
  }

  protected abstract boolean parametersEqual(FieldExpression other);

  @Override
  public int hashCode() {
    // Combines the base hash with the array hash, which is 0 for a null array.
    return ObjectUtils.hashCode(super.hashCode(), Arrays.hashCode(args));
  }

  /**
   * Must build a new instance of the subclass around the given arguments, keeping its own
   * parameters.
   */
  protected abstract FieldExpression clone(FieldExpression... expressions);
}
