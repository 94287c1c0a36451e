package com.bradato.model.query;

import com.bradato.util.ObjectUtils;
import com.bradato.util.query.QueryHandler;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The base class for boolean query implementations.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
abstract class AbstractBooleanQuery extends Query implements Iterable<Query> {

  //
  // Fields
  //

  protected LinkedList<Query> clauses;

  //
  // Constructors
  //

  /**
   * Create an empty boolean query
   */
  protected AbstractBooleanQuery() {
    // Every constructor starts from a fresh empty list, so clauses is never null and the other
    // methods rely on that.
    this.clauses = new LinkedList<Query>();
  }

  /**
   * Create a boolean query with the specified clauses
   * @param a the first clause
   * @param b the second clause
   */
  protected AbstractBooleanQuery(Query a, Query b) {
    this.clauses = new LinkedList<Query>();
    // Clauses go through add, so a null argument throws IllegalArgumentException instead of being
    // stored.
    add(a);
    add(b);
  }

  /**
   * Create a boolean query with the specified clauses
   * @param clauses the query clauses
   */
  protected AbstractBooleanQuery(Query... clauses) {
    this.clauses = new LinkedList<Query>();
    add(clauses);
  }

  /**
   * Create a boolean query with the specified clauses.
   *
   * @param clauses the query clauses
   */
  protected AbstractBooleanQuery(List<Query> clauses) {
    this.clauses = new LinkedList<Query>();
    add(clauses);
  }

  /**
   * Create a boolean query with the specified clauses.  Each string
   * is interpreted as the parameter to the {@link #add(String)} method.
   *
   * @param a the first clause
   * @param b the second clause
   */
  public AbstractBooleanQuery(String a, String b) {
    this.clauses = new LinkedList<Query>();
    add(a);
    add(b);
  }

  /**
   * Create a boolean query with the specified clauses
   *
   * @param terms the query terms; each term is interpreted as the
   * 	parameter to the {@link #add(String)} method.
   */
  public AbstractBooleanQuery(String... terms) {
    this.clauses = new LinkedList<Query>();
    add(terms);
  }

  //
  // Methods
  //

  /**
   * BooleanQuery has three additional parameters:
   *   score: default|max, which specifies whether to use the default (coord) or max scoring
   *   minimum: minimum number of clauses
   *   disableCoord: boolean, prevents the co-ordination factor from being applied
   * @param name parameter name
   * @param value parameter value
   * @see Query#setParameter(String, Object)
   */
  @Override
  public void setParameter(String name, Object value) {
    if("score".equalsIgnoreCase(name)) {
      setEnumParameter("score", value, "default", "max");
    } else if("minimum".equalsIgnoreCase(name)) {
      setUnsignedParameter("minimum", value);
    } else if("disableCoord".equalsIgnoreCase(name)) {
      setBooleanParameter("disableCoord", value);
    } else {
      super.setParameter(name, value);
    }
  }

  /**
   * Get an iterator for the boolean clauses. The iterator allows the queries to be
   * added, removed and replaced.
   * @return the iterator
   */
  @Override
  public Iterator<Query> iterator() {
    return listIterator();
  }

  /**
   * Get an iterator for the boolean clauses. The iterator allows the queries to be
   * added, removed and replaced.
   * @return the iterator
   */
  public ListIterator<Query> listIterator() {
    // Wrapped so that set(null) removes the current clause and add(null) throws, which keeps the
    // list free of nulls even when it is edited through the iterator.
    return new BooleanQueryIterator(clauses.listIterator());
  }

  /**
   * @return an array of the clauses in the boolean query. The clauses are a snapshot
   *    of the current list - further changes to the list will not be reflected in
   *    the array of clauses
   */
  public Query[] getClauses() {
    // The array is sized to the list, so toArray fills it rather than allocating another one.
    return clauses.toArray(new Query[clauses.size()]);
  }

  /**
   * Set the clauses; this will replace any existing ones.
   *
   * @param value the array of clauses to set
   */
  public void setClauses(Query... value) {
    // The replacement list is built first and assigned only after every element passes the null
    // check. A null element throws and leaves the existing clauses untouched. A null argument
    // clears the clauses.
    LinkedList<Query> newClauses = new LinkedList<Query>();
    if (value != null) {
      for (Query clause : value) {
        if (clause != null) {
          newClauses.add(clause);
        } else {
          throw new IllegalArgumentException("Cannot add null query");
        }
      }
    }
    this.clauses = newClauses;
  }


  /**
   * Set the clauses using a list; this will replace any existing ones.
   *
   * @param value the list of clauses to set
   */
  public void setClauses(List<Query> value) {
    // Same rule as the array form: a null element throws before anything is replaced, and a null
    // list clears the clauses.
    LinkedList<Query> newClauses = new LinkedList<Query>();
    if (value != null) {
      for (Query clause : value) {
        if (clause != null) {
          newClauses.add(clause);
        } else {
          throw new IllegalArgumentException("Cannot add null query");
        }
      }
    }
    this.clauses = newClauses;
  }

  /**
   * @return the number of clauses in the query
   */
  public int size() {
    return clauses.size();
  }

  /**
   * Add the specified clauses to the boolean query
   * @param args the clauses to add
   */
  public void add(Query... args) {
    for (Query q : args) {
      add(q);
    }
  }

  /**
   * Add the specified clauses to the boolean query
   * @param args the list of clauses to add
   */
  public void add(List<Query> args) {
    for (Query q : args) {
      add(q);
    }
  }

  /**
   * Add a phrase clause for each of the specified terms to the boolean query.
   *
   * @param terms the terms to add
   * @see #add(String)
   */
  public void add(String... terms) {
    for (String t : terms) {
      add(t);
    }
  }

  /**
   * Add a clause to the query. The clause will be inserted at the beginning of the list.
   *
   * @param query the query clause to add
   */
  public void addFirst(Query query) {
    if (query != null) {
      clauses.addFirst(query);
    } else {
      throw new IllegalArgumentException("Cannot add null query");
    }
  }

  /**
   * Add a clause to the query.
   *
   * @param query the query clause to add
   */
  public void add(Query query) {
    if (query != null) {
      clauses.add(query);
    } else {
      throw new IllegalArgumentException("Cannot add null query");
    }
  }

  /**
   * Add the specified term to the boolean query. The term is added as
   * a {@link PhraseQuery} built from the specified term.
   *
   * @param term the term to add
   */
  public void add(String term) {
    if (term != null) {
      clauses.add(new PhraseQuery(term));
    } else {
      throw new IllegalArgumentException("Cannot add null term");
    }
  }

  /**
   * Returns null when there are no clauses, the single clause (carrying this query's
   * parameters) when there is one, and this query otherwise. The clauses are not
   * checked for null queries.
   *
   * @see Query#optimize()
   */
  @Override
  public Query optimize() {
    int size = clauses.size();

    if (size == 0) {
      return null;

    } else if (size == 1) {
      // With one clause, the child replaces this query and first takes over this query's
      // parameters, and its boost if the child has the default one.
      Query query = clauses.getFirst();
      query.setParameters(this, false);
      if (query.getBoost() == 100) {
        query.setBoost(boost);
      }
      return query;

    } else {
      return this;
    }
  }

  @Override
  public Query rewrite(QueryHandler handler) {
    // The handler sees this node first. Only when it returns this same instance are the clauses
    // rewritten. A replacement is returned as is and its children are not visited.
    Query result = handler.handleQuery(this);
    if (result == this) {
      // The size is recorded before rewriting so that losing clauses triggers optimize. For
      // example, 3 clauses down to 1 returns the lone clause, and down to 0 returns null.
      int size = size();
      ListIterator<Query> iter = clauses.listIterator();
      while (iter.hasNext()) {
        Query query = iter.next().rewrite(handler);
        if (query != null) {
          // A clause that rewrites to null is removed through the iterator, which avoids a
          // ConcurrentModificationException.
          iter.set(query);
        } else {
          iter.remove();
        }
      }
      // if rewriting the children removed some of them, optimize this query
      if (size != size()) {
        return optimize();
      }
      return result;
    }
    return result;
  }
  @Override
  public void rewriteChildren(QueryHandler handler) {
    // Applies the handler only to direct clauses, without recursion, and does not optimize even if
    // every clause is removed.
    ListIterator<Query> iter = clauses.listIterator();
    while (iter.hasNext()) {
      Query query = handler.handleQuery(iter.next());
      if (query != null) {
        iter.set(query);
      } else {
        iter.remove();
      }
    }
  }

  @Override
  public Query getFirstNode(QueryHandler selector) {
    // Depth-first, pre-order search: this node comes before its clauses, the clauses go in list
    // order, and the first non-null match wins.
    Query topMatch = selector.handleQuery(this);
    if (topMatch != null) {
      return topMatch;
    }
    for (Query clause : clauses) {
      Query result = clause.getFirstNode(selector);
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  @Override
  protected void getNodes(List<Query> nodes, QueryHandler selector) {
    // Collects every match with this node first. The clauses are still visited when this node
    // itself matched.
    Query topMatch = selector.handleQuery(this);
    if (topMatch != null) {
      nodes.add(topMatch);
    }
    for (Query clause : clauses) {
      if (clause != null) {
        clause.getNodes(nodes, selector);
      }
    }
  }

  @Override
  protected boolean equals(Object other, Map<String,Object> defaults, Set<String> ignore) {
    if (other instanceof AbstractBooleanQuery && super.equals(other, defaults, ignore)) {
      AbstractBooleanQuery expr = (AbstractBooleanQuery)other;
      // Clauses are compared pairwise in order, so the same clauses in a different order are not
      // equal.
      if (size() == expr.size()) {
        Iterator<Query> a = iterator();
        Iterator<Query> b = expr.iterator();
        while (a.hasNext()) {
          if (!equals(a.next(), b.next(), defaults, ignore)) {
            return false;
          }
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Writes {@code name(clause, clause, parameters)}; with no clauses the parameters come first and
   * take no leading comma, as in {@code name(minimum=1)}.
   */
  protected void toString(final String name, final StringBuilder buffer, final boolean compact) {
    buffer.append(name).append('(');
    if (clauses.isEmpty()) {
      addParameters(buffer, compact);
    } else {
      boolean first = true;
      for (Query clause : clauses) {
        if (!first) {
          buffer.append(", ");
        }
        first = false;
        clause.toString(buffer, compact);
      }
      appendParameters(buffer, compact);
    }
    buffer.append(')');
  }

  /**
   * Writes {@code name(} and the clauses and parameters one level deeper, each on its own line.
   */
  protected void prettyFormat(final String name, final StringBuilder buffer, final int indent) {
    indent(buffer, indent);
    buffer.append(name).append("(\n");
    for (Query clause : clauses) {
      clause.prettyFormat(buffer, indent + 1);
    }
    prettyFormatParameters(buffer, indent + 1);
    indent(buffer, indent);
    buffer.append(")\n");
  }

  @Override
  public int hashCode() {
    int hash = super.hashCode();
    hash = ObjectUtils.hashCode(hash, clauses);
    return hash;
  }

  @Override
  public AbstractBooleanQuery clone() {
    AbstractBooleanQuery e = (AbstractBooleanQuery)super.clone();
    // A new list of cloned clauses, so editing the clone's clauses never touches this query's
    // clauses.
    e.clauses = new LinkedList<Query>();
    for (Query clause : clauses) {
      e.clauses.add(clause.clone());
    }
    return e;
  }

  /**
   * Internal iterator class for iterating over the boolean queries
   */
  private static final class BooleanQueryIterator implements ListIterator<Query> {

    //
    // Fields
    //

    private final ListIterator<Query> iter;

    //
    // Constructors
    //

    public BooleanQueryIterator(final ListIterator<Query> iter) {
      this.iter = iter;
    }

    //
    // Methods
    //

    @Override
    public void set(Query query) {
      // A null replacement removes the current clause rather than storing null.
      if (query != null) {
        iter.set(query);
      } else {
        iter.remove();
      }
    }

    @Override
    public void add(Query query) {
      if (query != null) {
        iter.add(query);
      } else {
        throw new IllegalArgumentException("Cannot add null query");
      }
    }

    @Override
    public boolean hasNext() {
      return iter.hasNext();
    }

    @Override
    public boolean hasPrevious() {
      return iter.hasPrevious();
    }

    @Override
    public int nextIndex() {
      return iter.nextIndex();
    }

    @Override
    public int previousIndex() {
      return iter.previousIndex();
    }

    @Override
    public Query next() {
      return iter.next();
    }

    @Override
    public Query previous() {
      return iter.previous();
    }

    @Override
    public void remove() {
      iter.remove();
    }
  }
}
