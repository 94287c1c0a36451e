package com.bradato.messages;

import com.bradato.model.QueryLanguages;
import com.bradato.model.WorkflowQueue;
import com.bradato.model.request.FacetRequest;
import com.bradato.model.request.JoinRollupMode;
import com.bradato.model.request.SortSpecification;
import com.bradato.model.request.fields.FieldExpression;
import com.bradato.model.request.filter.Filter;
import com.bradato.model.security.BradatoPrincipal;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the CGI parameters, HTTP headers, input stream and method of an incoming CGI request.
 */
public class CgiRequest extends AbstractPlatformMessage {

  /**
   * The CGI Request parameter used to explicitly set the output format for a query.
   */
  public static final String OUTPUT_FORMAT_PARAM = "outputformat";
  /**
   * The CGI parameter that takes the workflow names.
   */
  public static final String WORKFLOWS_PARAM = "workflows";

  /**
   * The CGI parameter for client ID. Use {@link #getCgiClientId()} and 
   * {@link #setCgiClientId(String)} to access it.
   */
  public static final String CLIENTID_PARAM = "clientid";
  
  /**
   * Stays null until one of the setCgiParameters overloads runs. getQueryString and equals handle
   * null, but setCgiParameter, getCgiParameter, getCgiWorkflows and setCgiWorkflows dereference
   * the map directly, so a map must be set before calling them.
   */
  private Map<String, String[]> cgiParameters = null;
  private Map<String,String> httpHeaders = null;
  private InputStream inputStream = null;
  private String method = null;

  private CgiRequest() {
    // For Jaxb
  }

  /**
   * Constructor.
   */
  public CgiRequest(String clientID) {
    super(clientID);
  }

  /**
   * Returns the CGI parameters of this request.
   * @return the cgiParameters
   */
  public Map<String, String[]> getCgiParameters() {
    return cgiParameters;
  }

  /**
   * Sets the CGI parameters based on a query string.
   * @param query as obtained from HttpServletRequest.getQueryString();
   * @param encoding determines how the query string and form data are encoded, or null to use the platform default. 
   */
  public void setCgiParameters(String query, String encoding) throws UnsupportedEncodingException {
    setCgiParameters(ModelStringUtils.parseQueryString(query, encoding));
  }

  /**
   * Returns a query string representation of {@link CgiRequest#getCgiParameters()}. The client id parameter is not
   * included.
   * @return the URL-encoded query string, or null if no parameters are set.
   */
  public String getQueryString() {
    if (cgiParameters == null) {
      return null;
    }
    StringBuilder queryString = new StringBuilder();
    // Output order follows the map's own iteration order. create() uses a LinkedHashMap, so its
    // query strings keep insertion order.
    for (String key : cgiParameters.keySet()) {
      if (key.equals(CgiRequest.CLIENTID_PARAM)) {
        // don't add client id param to query string
        continue;
      }
      String[] value = cgiParameters.get(key);
      // A null value array emits the key alone, with no "=".
      if (value == null) {
        queryString.append("&");
        queryString.append(getEncodedValue(key));
        continue;
      }
      for (int i = 0; i < value.length; i++) {
        queryString.append("&");
        queryString.append(getEncodedValue(key));
        // Null or empty values emit the key without "=", so {"q": ["x", ""]} becomes "q=x&q" and
        // both forms read back the same way.
        if (value[i] == null || value[i].length() <= 0) {
          continue;
        }
        queryString.append("=");
        queryString.append(getEncodedValue(value[i]));
      }
    }
    // trim the leading '&'
    if (queryString.length() > 1) {
      queryString.replace(0, 1, "");
    }
    return queryString.toString();
  }

  /** {@inheritDoc} */
  @Override
  public String toString() {
    // Returns null when no parameters have been set.
    return getQueryString();
  }

  /**
   * URL-encodes the value as UTF-8, or returns it unchanged if that encoding is unsupported.
   */
  private String getEncodedValue(String value) {
    try {
      // Java platforms always support UTF-8, so the fallback branch should not be reached. Spaces
      // encode as "+".
      return URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return value;
    }
  }

  /**
   * @param cgiParameters the cgiParameters to set
   */
  public void setCgiParameters(Map<String, String[]> cgiParameters) {
    // The map is kept by reference, so later setCgiParameter calls also change the caller's map.
    this.cgiParameters = cgiParameters;
  }

  /**
   * @return the httpHeaders
   */
  public Map<String, String> getHttpHeaders() {
    return httpHeaders;
  }

  /**
   * @param httpHeaders the httpHeaders to set
   */
  public void setHttpHeaders(Map<String, String> httpHeaders) {
    this.httpHeaders = httpHeaders;
  }

  /**
   * @return the inputStream
   */
  public InputStream getInputStream() {
    return inputStream;
  }

  /**
   * @param inputStream the inputStream to set
   */
  public void setInputStream(InputStream inputStream) throws IOException {
    this.inputStream = inputStream;
  }

  /**
   * @return the method
   */
  public String getMethod() {
    return method;
  }

  /**
   * @param method the method to set
   */
  public void setMethod(String method) {
    this.method = method;
  }

  /**
   * Gets the workflows to run the query through.
   * @return the ordered workflows a query should be run through.
   */
  public WorkflowQueue getCgiWorkflowQueue() {
    return getCgiWorkflows(WORKFLOWS_PARAM);
  }

  /**
   * Sets the workflows a query should be run through.
   * @param workflowQueue the ordered workflows a query should be run through.
   */
  public void setCgiWorkflowQueue(WorkflowQueue workflowQueue) {
    setCgiWorkflows(WORKFLOWS_PARAM, workflowQueue);
  }
  
  /**
   * Returns the clientId, if present in this request. This method returns the value
   * for the {@link #CLIENTID_PARAM} CGI parameter.
   */
  public String getCgiClientId() {
    return getCgiParameter(CLIENTID_PARAM, null);
  }
  
  /**
   * Sets the clientId for this request. This method sets the {@link #CLIENTID_PARAM} CGI parameter.
   */
  public void setCgiClientId(String value) {
    setCgiParameter(CLIENTID_PARAM, value);
  }
  
  /**
   * Sets the given parameter.
   */
  public void setCgiParameter(String parameter, String ... values) {
    // Replaces any earlier values for the key. A single null argument stores a one-element array
    // holding null.
    cgiParameters.put(parameter, values);
  }
  
  /**
   * Returns the first value of the given parameter, or null if there is none.
   */
  public String getCgiParameter(String key) {
    return getCgiParameter(key, null);
  }
  
  /**
   * Gets a string parameter value.
   */
  public String getCgiParameter(String parameter, String defaultValue) {
    String[] param = cgiParameters.get(parameter);
    // A lookup for "Q" falls back to "q". The reverse never happens, and getCgiWorkflows does no
    // fallback at all.
    if (param == null) {
      // fall back to the lower-case parameter name
      param = cgiParameters.get(parameter.toLowerCase());      
    }
    // A missing key or an empty array gives the default. Only the first of several values is
    // returned.
    return param == null || param.length == 0 ? defaultValue : param[0];
  }
  
  /**
   * Gets a integer parameter value.
   */
  public int getCgiParameter(String parameter, int defaultValue) {
    // The String overload supplies the raw value, and ObjectUtils converts it with the given
    // default.
    return ObjectUtils.toIntValue(getCgiParameter(parameter, (String)null), defaultValue);
  }
  
  /**
   * Gets a long parameter value.
   */
  public long getCgiParameter(String parameter, long defaultValue) {
    return ObjectUtils.toLongValue(getCgiParameter(parameter, (String)null), defaultValue);
  }
  
  /**
   * Gets a float parameter value.
   */
  public float getCgiParameter(String parameter, float defaultValue) {
    return ObjectUtils.toFloatValue(getCgiParameter(parameter, (String)null), defaultValue);
  }
  
  /**
   * Gets a double parameter value.
   */
  public double getCgiParameter(String parameter, double defaultValue) {
    return ObjectUtils.toDoubleValue(getCgiParameter(parameter, (String)null), defaultValue);
  }
  
  /**
   * Gets the workflow value of a CGI parameter as a WorkflowQueue.
   */
  public WorkflowQueue getCgiWorkflows(String parameter) {
    // Matches the key exactly. Each value is split on commas, so ["a,b", "c"] yields a, b, c. An
    // absent key yields an empty queue, never null.
    String[] workflows = cgiParameters.get(parameter);
    WorkflowQueue queue = new WorkflowQueue();
    if (workflows != null) {
      for (String workflow: workflows) {
        // String.split keeps inner empty parts ("a,,b" gives "a", "", "b") but drops trailing
        // ones.
        for (String name: workflow.split(",")) {
          queue.append(name);
        }
      }
    }
    return queue;
  }
  
  /**
   * Sets the workflow parameter value.
   */
  public void setCgiWorkflows(String parameter, WorkflowQueue workflowQueue) {
    // A null or empty queue removes the key, so a later read returns an empty queue.
    if (workflowQueue == null || workflowQueue.size() <= 0) {
      cgiParameters.remove(parameter);
    } else {
      String[] workflows = new String[workflowQueue.size()];
      int i = 0;
      for (String workflow: workflowQueue) {
        workflows[i++] = workflow;
      }
      // Stores one workflow per array element rather than one comma-joined string. getCgiWorkflows
      // reads both forms.
      setCgiParameter(parameter, workflows);
    }
  }
  
  /** {@inheritDoc} */
  @Override
  public int hashCode() {
    return 31 * super.hashCode() + parametersHashCode();
  }

  /**
   * Hashes the parameter map by key and value-array content, matching equals.
   */
  private int parametersHashCode() {
    int h = 0;
    if (cgiParameters != null) {
      for (Map.Entry<String, String[]> entry : cgiParameters.entrySet()) {
        h += (entry.getKey() == null ? 0 : entry.getKey().hashCode()) ^ Arrays.hashCode(entry.getValue());
      }
    }
    return h;
  }

  /** {@inheritDoc} */
  @Override
  public boolean equals(Object other) {
    if (other instanceof CgiRequest && super.equals(other)) {
      CgiRequest o = (CgiRequest)other;
      Map<String, String[]> otherParameters = o.getCgiParameters();
      // Two requests that both lack parameters are equal.
      if (this.cgiParameters == null && otherParameters == null) {
        return true;
      }
      
      // Only the parameter maps are compared. Headers, input stream and method play no part in
      // equality.
      if (this.cgiParameters != null && otherParameters != null &&
          this.cgiParameters.keySet().equals(otherParameters.keySet())) {
        for (String key : this.cgiParameters.keySet()) {
          // Arrays.equals compares the value arrays by content; the arrays' own equals would
          // compare identity.
          if (!Arrays.equals(this.cgiParameters.get(key), otherParameters.get(key))) {
            return false;
          }
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Returns a CgiRequest object corresponding to the given QueryRequest.
   * @param qreq Query request to translate back into into a CgiRequest.
   * @return the equivalent CgiRequest corresponding to the QueryRequest
   */
  @SuppressWarnings("deprecation")
  public static CgiRequest create(QueryRequest qreq) {
    // The client id is carried as the clientid CGI parameter, not through the constructor.
    CgiRequest cgireq = new CgiRequest(null);
    // Insertion order fixes the parameter order in getQueryString.
    cgireq.setCgiParameters(new LinkedHashMap<String, String[]>());

    // now add the MessageMetadata items
    MessageMetadata meta = qreq.getMetadata();
    // Metadata is copied first, so an explicit setting below with the same name, such as "q",
    // replaces the metadata value.
    for (Map.Entry<String, Object> entry : meta.entrySet()) { // copy the metadata entries back as CGI parameters
      if (entry.getKey().equals("cgiQueryString") || entry.getKey().equals("requestIp")) {
        continue;
      }
      
      Object val = entry.getValue();
      if (val == null) {
        // A null metadata value becomes a one-element array holding null, which getQueryString
        // writes as a bare key.
        cgireq.setCgiParameter(entry.getKey(), (String)null);
      } else if (val instanceof String[]) {
        cgireq.setCgiParameter(entry.getKey(), (String[])val);
      } else {
        cgireq.setCgiParameter(entry.getKey(), val.toString());
      }
    }

    if (qreq.getClientId() != null) {
      cgireq.setCgiClientId(qreq.getClientId());
    }
    WorkflowQueue workflows = qreq.getWorkflowQueue();
    if (workflows != null && workflows.size() > 0) {
      cgireq.setCgiWorkflowQueue(workflows);
    }

    // A query string takes precedence over a query object. q.type is written only when the
    // language differs from the default.
    if (qreq.getQueryString() != null) {
      cgireq.setCgiParameter("q", qreq.getQueryString());
      if (!QueryLanguages.getDefault().equals(qreq.getQueryLanguage())) {
        cgireq.setCgiParameter("q.type", qreq.getQueryLanguage());
      }
    } else if (qreq.getQuery() != null) {
      // The query object's string form is always marked as the advanced language.
      cgireq.setCgiParameter("q", qreq.getQuery().toString());
      cgireq.setCgiParameter("q.type", "advanced");
    }
    
    // From here on, most parameters are written only when they differ from the value this method
    // treats as the default. For example, hits is written only when rows is not 10, so omitted
    // parameters imply those defaults.
    if (!qreq.isCacheable()) {
      cgireq.setCgiParameter("cacheable", "false");
    }
    if (qreq.getSeed() != 0) {
      cgireq.setCgiParameter("seed", ""+qreq.getSeed());
    }

    if (qreq.getSchemaName() != null) {
      cgireq.setCgiParameter("schema", ""+qreq.getSchemaName());
    }
    
    if (qreq.isPartialResults()) {
      cgireq.setCgiParameter("partialresults", "true");
    }
    
    if (qreq.getJoinRollupMode() != JoinRollupMode.AGGREGATE) {
      cgireq.setCgiParameter("join.rollup", qreq.getJoinRollupMode().toString());
    }
    
    if (qreq.getJoinMaxChildren() != 0) {
      cgireq.setCgiParameter("join.maxChildren", ""+qreq.getJoinMaxChildren());
    }

    if (qreq.isHighlight()) {
      cgireq.setCgiParameter("highlight", "true");
    }

    if (qreq.getRelevancyModelName() != null) {
      cgireq.setCgiParameter("relevancyModel", qreq.getRelevancyModelName());
    }
    if (qreq.getFieldCollapse() != null) {
      cgireq.setCgiParameter("collapse", qreq.getFieldCollapse().toString());
    }
    if (qreq.getLocale() != null) {
      cgireq.setCgiParameter("locale", qreq.getLocale().toString());
    }

    // The row count travels under the name "hits": 25 rows gives hits=25.
    if (qreq.getRows() != 10) {
      cgireq.setCgiParameter("hits", ""+qreq.getRows());
    }
    
    if (qreq.getOffset() != 0) {
      cgireq.setCgiParameter("offset", ""+qreq.getOffset());
    }
    
    if (qreq.getMaxResubmits() != 0) {
      cgireq.setCgiParameter("q.maxresubmits", ""+qreq.getMaxResubmits());
    }

    if (qreq.getFacetFinderMode() != QueryRequest.FacetFinderMode.OFF) {
      cgireq.setCgiParameter("facet.ff", ""+qreq.getFacetFinderMode());
    }

    if (qreq.getFacetFinderCount() != 3) {
      cgireq.setCgiParameter("facet.ffcount", ""+qreq.getFacetFinderCount());
    }
    
    if (qreq.getSpellCheckExpandSize() != 2) {
      cgireq.setCgiParameter("l.spellexpandsize", ""+qreq.getSpellCheckExpandSize());
    }
    
    if (qreq.getSpellCheckMode() != QueryRequest.SpellCheckMode.OFF) {
      cgireq.setCgiParameter("l.spell.mode", qreq.getSpellCheckMode().toString());
    }
    
    if (qreq.getTermExpansionBoost() != 100) {
      cgireq.setCgiParameter("l.termExpansionBoost", ""+qreq.getTermExpansionBoost());
    }
    
    if (qreq.getSynonymBoost() != 100) {
      cgireq.setCgiParameter("l.synonymBoost", ""+qreq.getSynonymBoost());
    }

    if (qreq.getLemmaMode() != QueryRequest.LemmaMode.OFF) {
      cgireq.setCgiParameter("l.lemma.mode", qreq.getLemmaMode().toString());
    }
    
    if (qreq.getStopwordsMode() != QueryRequest.StopwordsMode.OFF) {
      cgireq.setCgiParameter("l.stopwords.mode", qreq.getStopwordsMode().toString());
    }

    if (qreq.getSynonymDictionaryName() != null) {
      cgireq.setCgiParameter("l.synonym.dictionary", qreq.getSynonymDictionaryName());
    }

    if (qreq.getAcronymDictionaryName() != null) {
      cgireq.setCgiParameter("l.acronym.dictionary", qreq.getAcronymDictionaryName());
    }

    if (qreq.getSynonymsMode() != QueryRequest.SynonymsMode.OFF) {
      cgireq.setCgiParameter("l.synonyms.mode", qreq.getSynonymsMode().toString());
    }

    if (qreq.getClusteringMode() != QueryRequest.ClusteringMode.OFF) {
      cgireq.setCgiParameter("l.clustering.mode", qreq.getClusteringMode().toString());
    }
    
    if (qreq.getAcronymsMode() != QueryRequest.AcronymsMode.OFF) {
      cgireq.setCgiParameter("l.acronyms.mode", qreq.getAcronymsMode().toString());
    }

    if (qreq.getAcronymBoost() != 100) {
      cgireq.setCgiParameter("l.acronyms.boost", ""+qreq.getAcronymBoost());
    }

    if (qreq.getClusterDocumentCount() != 50) {
      cgireq.setCgiParameter("l.clustering.doccount", ""+qreq.getClusterDocumentCount());
    }

    if (qreq.getClusterFields() != null) {
      // The cluster fields are joined into one comma-separated value.
      cgireq.setCgiParameter("l.clustering.fields", ModelStringUtils.join(qreq.getClusterFields(), ","));
    }

    if (qreq.getClusterCount() != 50) {
      cgireq.setCgiParameter("l.clustering.clustercount", ""+qreq.getClusterCount());
    }

    if (qreq.getSearchProfile() != null) {
      cgireq.setCgiParameter("searchProfile", qreq.getSearchProfile());
    }

    if (qreq.isDebug()) {
      cgireq.setCgiParameter("debug", "true");
    }

    // Multi-valued: one array element per score function, in iteration order.
    if (qreq.getScoreFunctions() != null && qreq.getScoreFunctions().size() > 0) {
      String[] functions = new String[qreq.getScoreFunctions().size()];
      int i = 0;
      for (FieldExpression sf : qreq.getScoreFunctions()) {
        functions[i++] = sf.toString();
      }
      cgireq.setCgiParameter("score.function", functions);
    }

    // A sort equal to a default-constructed SortSpecification is omitted.
    if (qreq.getSortSpecification() != null && !qreq.getSortSpecification().equals(new SortSpecification())) {
      cgireq.setCgiParameter("sort", qreq.getSortSpecification().toString());
    }
    
    FieldExpression[] fields = qreq.getFields();
    if (fields != null && fields.length > 0) {
      String[] expressions = new String[fields.length];
      int i = 0;
      for (FieldExpression fe : fields) {
        expressions[i++] = fe.toString();
      }
      cgireq.setCgiParameter("fields", expressions);
    }

    if (qreq.getFacets() != null && qreq.getFacets().size() > 0) {
      String[] facets = new String[qreq.getFacets().size()];
      int i = 0;
      for (FacetRequest ft : qreq.getFacets()) {
        facets[i++] = ft.toString();
      }
      cgireq.setCgiParameter("facet", facets);
    }

    // Null filters are skipped. If every filter is null, the parameter is not set at all.
    if (qreq.getFilters() != null && qreq.getFilters().size() > 0) {
      ArrayList<String> filters = new ArrayList<String>();
      for (Filter filter : qreq.getFilters()) {
        if (filter != null) {
          filters.add(filter.toQueryString());
        }
      }
      if (filters.size() > 0) {
        cgireq.setCgiParameter("filter", filters.toArray(new String[filters.size()]));
      }
    }
    
    // Each principal attribute is written only when it is non-null.
    BradatoPrincipal principal = qreq.getPrincipal();
    if (principal != null) {
      if (principal.getRealmId() != null) {
        cgireq.setCgiParameter("security.realmId", principal.getRealmId());
      }
      if (principal.getPrincipalId() != null) {
        cgireq.setCgiParameter("security.principalId", principal.getPrincipalId());
      }
      if (principal.getPrincipalName() != null) {
        cgireq.setCgiParameter("security.principalName", principal.getPrincipalName());
      }
    }
    return cgireq;
  }

}
