package com.bradato.model.query;

import com.bradato.model.BaseTypesMap;
import com.bradato.model.LocaleAware;
import com.bradato.model.QueryLanguages;
import com.bradato.util.LocaleUtils;
import com.bradato.util.query.QueryHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * The {@code Query} class is the base class for all types of Query objects,
 * including leaf types and composite structures.
 * <p>
 * Queries can have "parameters", extra name/value pairs that control
 * how the query behaves. Since all queries inherit from Query, certain
 * parameters are common to them all, such as "boost" and "language".
 * More advanced parameters are only used by certain query types.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({
    BoostQuery.class,
    FilterQuery.class,
    JoinQuery.class,
    QueryString.class,
    SubQuery.class,
    PhraseQuery.class,
    BooleanNotQuery.class,
    BooleanAndQuery.class,
    BooleanOrQuery.class,
    GraphQuery.class,
    QueryPlugin.class,
    CompositeJoinQuery.class,
    SavedFilter.class,
    AccessControlQuery.class
})
public abstract class Query extends QueryComponent implements LocaleAware, QueryParameters {

    /**
     * Default values for parameters, used when comparing queries.
     */
    protected static final BaseTypesMap<String, Object> DEFAULT_PARAMETERS = new BaseTypesMap<String, Object>();

    /**
     * Parameter names to ignore when comparing queries.
     */
    protected static final Set<String> IGNORE_PARAMETERS = new HashSet<String>();

    static {
        // These names never count when queries are compared. "query" and "qlang" record how a
        // query was written, not what it matches.
        IGNORE_PARAMETERS.add("query");
        IGNORE_PARAMETERS.add("qlang");
        IGNORE_PARAMETERS.add("quoted");
        IGNORE_PARAMETERS.add("warning");
        // These values are what equality assumes for parameters that are not set.
        DEFAULT_PARAMETERS.put("rollup", true);
        DEFAULT_PARAMETERS.put("wildcard", false);
        DEFAULT_PARAMETERS.put("filter", false);
        DEFAULT_PARAMETERS.put("tokenize", true);
        DEFAULT_PARAMETERS.put("facet", false);
        DEFAULT_PARAMETERS.put("minimum", 0);
    }

    /**
     * The boost of this query; 100 is the default.
     */
    protected int boost = 100;

    /**
     * Constructor.
     */
    protected Query() {
        super();
    }

    /**
     * Returns the parameters in a form ready to be wrapped as an XML component.
     *
     * @return The parameters as a simple XML-friendly name-value map, or null if none are set.
     */
    final @XmlElement
    BaseTypesMap<String, Object> getParameters() {
        // A new map is built on every call, so changing it does not change the query. Returning
        // null when nothing is set lets the XML element be left out.
        if (parameters != null) {
            final BaseTypesMap<String, Object> result = new BaseTypesMap<String, Object>();
            for (Parameter p = parameters; p != null; p = p.next) {
                result.put(p.name, p.value);
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Sets the parameters for the query.
     *
     * @param value The parameters as a simple XML-friendly name-value map.
     */
    final void setParameters(final BaseTypesMap<String, Object> value) {
        setParameters((Map<String, Object>) value);
    }

    /**
     * Append the parameters from the given query into this query.
     *
     * @param query the query to copy parameters from
     */
    public void setParameters(final Query query) {
        final Iterator<Map.Entry<String, Object>> iter = query.parameters();
        if (iter != null) {
            while (iter.hasNext()) {
                final Map.Entry<String, Object> entry = iter.next();
                // Each entry goes through setParameter, so subclass checks and special names such
                // as "boost" apply. Existing values of the same name are replaced.
                setParameter(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Copies the parameters from the given query into this query.
     *
     * @param query    the query to copy parameters from
     * @param override whether existing parameters are overridden
     */
    public void setParameters(final Query query, final boolean override) {
        setParameters(query.getParameters(), override);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isCompactParameter(final String key, final Object value) {
        // "query" and "qlang" are left out of compact output.
        return !key.equalsIgnoreCase("query") && !key.equalsIgnoreCase("qlang");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean containsParameters() {
        return boost != 100 || super.containsParameters();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setParameter(final String name, final Object value) {
        if (name.equalsIgnoreCase("boost")) {
            // Boost lives in its own field, not in the parameter list, with 100 passed as the
            // parsing default. That is why containsParameters, getInternalParameter, the
            // formatting methods and equals each handle it separately.
            boost = parseIntParameter(value, 100);
        } else {
            super.setParameter(name, value);
        }
    }

    /**
     * @param name The parameter name.
     * @return The value of that parameter or null if it is not set.
     * {@inheritDoc}
     **/
    @Override
    protected Object getInternalParameter(final String name) {
        if (name.equalsIgnoreCase("boost")) {
            return boost;
        } else {
            return null;
        }
    }

    /**
     * This method is useful when this Query instance is the last
     * parameter in the function mapping.
     *
     * @param buffer  The buffer on which to write the parameters.
     * @param compact If the expression should be written out in a compressed form.
     */
    @Override
    protected void addParameters(final StringBuilder buffer, final boolean compact) {
        if (boost != 100) {
            // No leading comma is written here because this is the first item, e.g. "boost=150".
            // Any further parameters follow through appendParameters, each after ", ".
            buffer.append("boost").append('=').append(boost);
            super.appendParameters(buffer, compact);
        } else {
            super.addParameters(buffer, compact);
        }
    }

    /**
     * This method is useful when this Query instance is NOT the last
     * parameter in the function mapping.
     * <p>
     * This method also prepends a comma before the parameter string.
     *
     * @param buffer  The buffer on which to write the parameter.
     * @param compact If the expression should be written out in a compressed form.
     */
    @Override
    protected void appendParameters(final StringBuilder buffer, final boolean compact) {
        if (boost != 100) {
            // With boost 150 and a language set, this writes ", boost=150" before the other
            // parameters.
            buffer.append(", ").append("boost").append('=').append(boost);
        }
        super.appendParameters(buffer, compact);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void prettyFormatParameters(final StringBuilder buffer, final int indent) {
        if (boost != 100) {
            indent(buffer, indent);
            buffer.append("boost").append(" = ").append(boost).append('\n');
        }
        super.prettyFormatParameters(buffer, indent);
    }

    /**
     * Gets the boost parameter of the query.
     *
     * @return The boost parameter.
     */
    public int getBoost() {
        return boost;
    }

    /**
     * Sets the boost parameter of the query.
     *
     * @param value The boost parameter.
     */
    public void setBoost(final int value) {
        boost = value;
    }

    /**
     * Sets the boost parameter of the query.
     *
     * @param value The boost parameter.
     */
    public void setBoost(final String value) throws IllegalArgumentException {
        // A null or non-numeric string makes Integer.valueOf throw NumberFormatException, which is
        // an IllegalArgumentException.
        boost = Integer.valueOf(value);
    }

    /**
     * Returns the locale parameter of the query.
     *
     * @return The locale parameter.
     */
    @Override
    public Locale getLocale() {
        final String language = getParameter("language", (String) null);
        // With no "language" parameter there is no locale, and null is returned.
        return language == null ? null : LocaleUtils.toLocale(language, null);
    }

    /**
     * Sets the locale parameter of the query.
     *
     * @param locale The locale parameter.
     */
    @Override
    public void setLocale(final Locale locale) {
        setStringParameter("language", locale);
    }

    /**
     * Return the string form of the query for use with a Query Language.
     *
     * @return The string form of the query.
     */
    public String getQueryString() {
        return getParameter("query", (String) null);
    }

    /**
     * Gets the query language used to parse the encoded query string.
     *
     * @return The qlang parameter.
     */
    public String getQueryLanguage() {
        // An unset qlang reads as the default query language.
        return getParameter("qlang", QueryLanguages.getDefault());
    }

    /**
     * Delegates this instance to the QueryHandler in order to recursively
     * rewrite/replace parts of this Query.
     * <p>
     * The handler may return null (to exclude), the same object, or another
     * object to replace "this". Implementations with children should
     * recurse into them when the handler returns this instance.
     *
     * @param handler The QueryHandler delegate.
     * @return The same object, a new object, or null.
     */
    public Query rewrite(final QueryHandler handler) {
        return handler.handleQuery(this);
    }

    /**
     * Recursively checks and replaces the children of this query <i>in-place</i>.
     *
     * @param handler The QueryHandler delegate.
     */
    public void rewriteChildren(QueryHandler handler) {
        // default is to have no children
    }

    /**
     * Returns this query if selected by the handler. Implementations
     * should always start by calling super.getFirstNode(QueryHandler)
     * and then recursing to their child queries if that method returns null.
     *
     * @param selector The QueryHandler used to choose (select) the query.
     * @return This, a matching child, or null.
     */
    public Query getFirstNode(final QueryHandler selector) {
        return selector.handleQuery(this);
    }

    /**
     * Returns all the queries among this query and its children as selected by
     * the given handler.
     *
     * @param selector The QueryHandler used to choose (select) the query.
     * @return The selected queries, possibly none.
     */
    public final Iterable<Query> getNodes(final QueryHandler selector) {
        final List<Query> nodes = new ArrayList<Query>();
        // A new list is built on every call. Nodes come in the order the subclasses visit them,
        // with this node before its children.
        getNodes(nodes, selector);
        return nodes;
    }

    /**
     * Method used to hide the modifiable list of nodes.
     *
     * @param nodes    The list of nodes.
     * @param selector The QueryHandler used to choose (select) the query.
     */
    protected void getNodes(final List<Query> nodes, final QueryHandler selector) {
        final Query result = selector.handleQuery(this);
        if (result != null) {
            // The node itself is collected, not the handler's result; the result only decides
            // whether the node is selected.
            nodes.add(this);
        }
    }

    /**
     * Returns an optimized version of this query. Implementations
     * can be aggressive by returning null or a leaf when there are
     * no more children.
     *
     * @return This, an optimized version of this query, or null.
     */
    public Query optimize() {
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @com.bradato.util.SuppressWarnings("EQ_UNUSUAL")
    @Override
    public final boolean equals(final Object other) {
        // This method is final, so subclasses take part in equality only through the
        // three-argument form, with the standard defaults and ignore set.
        return equals(other, DEFAULT_PARAMETERS, IGNORE_PARAMETERS);
    }

    /**
     * Indicates whether this query is equal to another object. Both
     * objects are equal if they are the same Query type and their
     * children, attributes, and parameters are equal.
     *
     * @param other    The object to compare with this instance.
     * @param defaults A map of parameter defaults.
     * @param ignore   An optional list of parameter names to ignore
     *                 when comparing.
     * @return True if this is equal to the other otherwise false.
     */
    public final boolean equals(final Query other, final Map<String, Object> defaults, final String... ignore) {
        if (other == null) {
            return false;
        } else if (ignore == null || ignore.length == 0) {
            // An empty or null ignore list falls back to the standard ignore set rather than
            // ignoring nothing.
            return equals(other, defaults, IGNORE_PARAMETERS);
        } else {
            return equals(other, defaults, new HashSet<String>(Arrays.asList(ignore)));
        }
    }

    /**
     * Indicates whether this query is equal to another object. Both
     * objects are equal if they are the same Query type and their
     * children, attributes, and parameters are equal.
     * <p>
     * Subtypes can override this to add attribute checks but then
     * should return super.equals(Object, Map<String, Object>, Set<String>)
     * when all other checks pass.
     *
     * @param other    The object to compare with this instance.
     * @param defaults A map of parameter defaults.
     * @param ignore   An optional list of parameter names to ignore
     *                 when comparing.
     * @return True if this is equal to the other otherwise false.
     */
    @Override
    protected boolean equals(final Object other, final Map<String, Object> defaults, final Set<String> ignore) {
        // Boost is compared directly because it is not kept among the parameters that the parent
        // compares.
        return other instanceof Query && boost == ((Query) other).boost && super.equals(other, defaults, ignore);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Query clone() {
        return (Query) super.clone();
    }

    /**
     * A utility method to compare the equality of two nested queries.
     *
     * @param a        A query, usually a child.
     * @param b        An object, usually a query, but it may also be null.
     * @param defaults A map of parameter defaults.
     * @param ignore   An optional list of parameter names to ignore
     *                 when comparing.
     * @return True if a is null and b is null or a equals b, false otherwise.
     */
    protected static boolean equals(final Query a, final Query b, final Map<String, Object> defaults, final Set<String> ignore) {
        // Two null children are equal; a null child never equals a non-null one.
        return a == null ? b == null : a.equals(b, defaults, ignore);
    }
}
