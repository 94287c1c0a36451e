/*
 * A mutable search request that carries the query, filters, facet requests, output fields,
 * sorting, grouping, linguistic modes, clustering, join options and an optional security
 * principal. JAXB reads and writes it through its getter and setter pairs. String parameter maps
 * reach it through setProperties, which sends each value to the key dispatch in setProperty.
 * setProperty turns loose external strings into typed fields, using the nested enums' fromExternal
 * converters. create(CgiRequest) builds a request from CGI input, rejects one without a query and
 * moves the security.* parameters into a BradatoPrincipal. clone copies the nested objects and
 * collections, while equals compares nearly every field.
 */
package com.bradato.messages;

import com.bradato.model.BradatoException;
import com.bradato.model.LocaleAware;
import com.bradato.model.QueryLanguages;
import com.bradato.model.WorkflowQueue;
import com.bradato.model.error.CgiApiError;
import com.bradato.model.query.Query;
import com.bradato.model.query.QueryString;
import com.bradato.model.request.FacetBucket;
import com.bradato.model.request.FacetRequest;
import com.bradato.model.request.FieldCollapse;
import com.bradato.model.request.JoinFacetMode;
import com.bradato.model.request.JoinRollupMode;
import com.bradato.model.request.RangeBucket;
import com.bradato.model.request.Sort;
import com.bradato.model.request.SortSpecification;
import com.bradato.model.request.StringBucket;
import com.bradato.model.request.fields.FieldExpression;
import com.bradato.model.request.fields.StoredField;
import com.bradato.model.request.filter.Filter;
import com.bradato.model.request.filter.GeoDistanceFilter;
import com.bradato.model.request.filter.GeoPolygonFilter;
import com.bradato.model.request.filter.QueryFilter;
import com.bradato.model.request.filter.VolatileFilter;
import com.bradato.model.request.relevancy.RelevancyModel;
import com.bradato.model.security.BradatoPrincipal;
import com.bradato.util.FieldExpressionFactory;
import com.bradato.util.LocaleUtils;
import com.bradato.util.ObjectUtils;
import com.bradato.util.parser.FacetRequestFactory;
import com.bradato.util.parser.QueryParsers;
import com.bradato.util.parser.TokenReader;
import com.bradato.util.serialization.jaxb.TimeZoneAdapter;
import com.bradato.util.serialization.jaxb.XmlFieldExpressionAdapter;
import com.bradato.util.serialization.jaxb.XmlLocaleAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A search request: the query, filters, facets, fields, sorting and the linguistic and join options.
 * It can be populated from REST/CGI parameters through {@link #setProperties(Map)} and {@link #setProperty(String, Object)}.
 */
@XmlType
@XmlAccessorType(XmlAccessType.PROPERTY)
@XmlRootElement(name = "ComplexTypeName")
public class QueryRequest extends AbstractQueryRequest implements LocaleAware, Cloneable, Serializable
{
  /**
   * Starting value of searchDepth; toString passes it next to the field as that field's default.
   */
  public static final int DEFAULT_SEARCH_DEPTH = 0;
  /**
   * Holds the same value as the literal 100 that termExpansionBoost starts with, and toString
   * pairs that field with this constant. If either one changes, change the other with it.
   */
  public static final int DEFAULT_TERM_EXPANSION_BOOST = 100;

  public void setSearchProfile(String name) { this.searchProfile = name; }

  /**
   * The values of the spell check mode
   */
  @XmlEnum
  public static enum SpellCheckMode
  {
    /**
     * OFF and SUGGEST use their constant names in XML. The two constants below are written as
     * AUTOCORRECT and AUTOEXPAND, with no underscore, and fromExternal accepts both spellings.
     */
    OFF,
    SUGGEST,
    @XmlEnumValue("AUTOCORRECT")
    AUTO_CORRECT,
    @XmlEnumValue("AUTOEXPAND")
    AUTO_EXPAND;

    /**
     * Converts an external string value to a SpellCheckMode, ignoring case for the known aliases.
     * Anything else goes through the enum lookup.
     *
     * @param value a string representing a spell check mode
     * @return a SpellCheckMode value
     * @throws IllegalArgumentException if the value cannot be converted
     */
    public static SpellCheckMode fromExternal(String value)
    {
      // Lowercasing makes every alias below match regardless of case, so "Off", "OFF" and "off"
      // all give OFF. A null value throws NullPointerException at this call.
      String mode = value.toLowerCase();
      if("off".equals(mode))
      {
        return OFF;
      }
      else if("false".equals(mode))
      {
        return OFF;
      }
      else if("suggest".equals(mode))
      {
        return SUGGEST;
      }
      else if("on".equals(mode))
      {
        // The boolean-style "on" and "true", and also "auto", all turn on automatic correction
        // rather than SUGGEST. Only the exact word "suggest" selects suggestions.
        return AUTO_CORRECT;
      }
      else if("true".equals(mode))
      {
        return AUTO_CORRECT;
      }
      else if("auto".equals(mode))
      {
        return AUTO_CORRECT;
      }
      else if("auto_correct".equals(mode))
      {
        return AUTO_CORRECT;
      }
      else if("autocorrect".equals(mode))
      {
        return AUTO_CORRECT;
      }
      else if("auto_expand".equals(mode))
      {
        return AUTO_EXPAND;
      }
      else if("autoexpand".equals(mode))
      {
        return AUTO_EXPAND;
      }
      else if("expand".equals(mode))
      {
        return AUTO_EXPAND;
      }
      else
      {
        // Every constant name, once lowercased, is already matched above, so a value that reaches
        // this case-sensitive lookup names no constant and Enum.valueOf throws
        // IllegalArgumentException. For example, "maybe" matches nothing and throws; setProperties
        // then wraps that as a BradatoException.
        return Enum.valueOf(SpellCheckMode.class, value);
      }
    }
  }

  /**
   * The values of the lemmatize mode
   *
   */
  @XmlEnum
  @Deprecated
  public static enum LemmaMode
  {
    /**
     * Mode off
     */
    OFF,
    /**
     * Mode on
     */
    ON,
    /**
     * Automatic mode
     */
    AUTO;

    /**
     * Converts the given external string value to an internal (enum) LemmaMode value, ignoring case.
     * <ul>
     * <li>off = false</li>
     * <li>on = true</li>
     * <li>auto</li>
     * </ul>
     * Anything else goes through the enum lookup.
     *
     * @param value a string representing a lemma mode
     * @return a LemmaMode value
     * @throws IllegalArgumentException if the value cannot be converted
     */
    public static LemmaMode fromExternal(String value)
    {
      // Lowercased so "True", "ON" and "on" all give ON; a null value throws NullPointerException
      // here.
      String mode = value.toLowerCase();
      if(mode.equals("off"))
      {
        return OFF;
      }
      else if(mode.equals("false"))
      {
        return OFF;
      }
      else if(mode.equals("on"))
      {
        return ON;
      }
      else if(mode.equals("true"))
      {
        return ON;
      }
      else if(mode.equals("auto"))
      {
        return AUTO;
      }
      else
      {
        // OFF, ON and AUTO are all matched above in lowercase, so this lookup only receives
        // unknown text and throws IllegalArgumentException.
        return Enum.valueOf(LemmaMode.class, value);
      }
    }
  }


  /**
   * The values of the acronyms mode
   *
   */
  @XmlEnum
  public static enum AcronymsMode
  {
    /**
     * Mode off
     */
    OFF,
    /**
     * Mode on
     */
    ON,
    /**
     * Automatic mode
     */
    AUTO;

    /**
     * Converts the given external string value to an internal (enum) AcronymsMode value, ignoring case.
     * <ul>
     * <li>off = false</li>
     * <li>on = true</li>
     * <li>auto</li>
     * </ul>
     * Anything else goes through the enum lookup.
     *
     * @param value a string representing an acronyms mode
     * @return an AcronymsMode value
     * @throws IllegalArgumentException if the value cannot be converted
     */
    public static AcronymsMode fromExternal(String value)
    {
      // Lowercased first, so matching is case-insensitive; "false" is an alias for OFF and "true"
      // an alias for ON.
      String mode = value.toLowerCase();
      if(mode.equals("off"))
      {
        return OFF;
      }
      else if(mode.equals("false"))
      {
        return OFF;
      }
      else if(mode.equals("on"))
      {
        return ON;
      }
      else if(mode.equals("true"))
      {
        return ON;
      }
      else if(mode.equals("auto"))
      {
        return AUTO;
      }
      else
      {
        // Reached only by text that matches no constant, so Enum.valueOf throws
        // IllegalArgumentException here.
        return Enum.valueOf(AcronymsMode.class, value);
      }
    }
  }


  /**
   * The values of the synonyms mode
   *
   */
  @XmlEnum
  public static enum SynonymsMode
  {
    /**
     * Mode off
     */
    OFF,
    /**
     * Mode on
     */
    ON,
    /**
     * Automatic mode
     */
    AUTO;

    /**
     * Converts the given external string value to an internal (enum) SynonymsMode value, ignoring case.
     * <ul>
     * <li>off = false</li>
     * <li>on = true</li>
     * <li>auto</li>
     * </ul>
     * Anything else goes through the enum lookup.
     *
     * @param value a string representing a synonyms mode
     * @return a SynonymsMode value
     * @throws IllegalArgumentException if the value cannot be converted
     */
    public static SynonymsMode fromExternal(String value)
    {
      // Same alias table as the acronyms and lemma converters: off/false, on/true and auto,
      // compared in lowercase; a null value throws NullPointerException.
      String mode = value.toLowerCase();
      if(mode.equals("off"))
      {
        return OFF;
      }
      else if(mode.equals("false"))
      {
        return OFF;
      }
      else if(mode.equals("on"))
      {
        return ON;
      }
      else if(mode.equals("true"))
      {
        return ON;
      }
      else if(mode.equals("auto"))
      {
        return AUTO;
      }
      else
      {
        // Any value reaching this point names no constant, so the lookup throws
        // IllegalArgumentException.
        return Enum.valueOf(SynonymsMode.class, value);
      }
    }
  }


  /**
   * The values of the stopwords mode
   */
  @XmlEnum
  public static enum StopwordsMode
  {
    /**
     * Turn the stop word filtering off
     */
    OFF,
    /**
     * Remove stopwords
     */
    REMOVE,
    /**
     * Block stopwords
     */
    BLOCK;

    /**
     * Uses OFF as the fallback, so a null or unrecognised value quietly gives OFF instead of
     * throwing. setProperty uses this form for l.stopwords.mode.
     */
    public static StopwordsMode fromExternal(String value)
    {
      return fromExternal(value, OFF);
    }

    /**
     * Converts an external value for stop word mode to an enum value.
     */
    public static StopwordsMode fromExternal(String value, StopwordsMode defaultMode)
    {
      // A null value skips every comparison and returns the caller's default.
      if(value != null)
      {
        String mode = value.toLowerCase();
        if(mode.equals("off"))
        {
          return OFF;
        }
        else if(mode.equals("false"))
        {
          return OFF;
        }
        else if(mode.equals("remove"))
        {
          return REMOVE;
        }
        else if(mode.equals("on"))
        {
          // "on" and "true" both mean REMOVE, not BLOCK; only the word "block" selects BLOCK.
          return REMOVE;
        }
        else if(mode.equals("true"))
        {
          return REMOVE;
        }
        else if(mode.equals("block"))
        {
          return BLOCK;
        }
      }
      // no mode determined
      return defaultMode;
    }
  }


  /**
   * The values of the clustering mode
   * <p/>
   */
  @XmlEnum
  public static enum ClusteringMode
  {
    /**
     * Turn the clustering mode off
     */
    OFF,
    /**
     * Cluster by query
     */
    QUERY,
    /**
     * Cluster by document
     */
    DOCUMENT;

    public static ClusteringMode fromExternal(String value)
    {
      // Matching is case-insensitive; "true" selects clustering by QUERY, not DOCUMENT.
      String mode = value.toLowerCase();
      if(mode.equals("off"))
      {
        return OFF;
      }
      else if(mode.equals("false"))
      {
        return OFF;
      }
      else if(mode.equals("query"))
      {
        return QUERY;
      }
      else if(mode.equals("true"))
      {
        return QUERY;
      }
      else if(mode.equals("document"))
      {
        return DOCUMENT;
      }
      else
      {
        // off, query and document are all matched above, so this lookup only sees unknown text and
        // throws IllegalArgumentException.
        return Enum.valueOf(ClusteringMode.class, value);
      }
    }
  }


  /**
   * Values allowed for the FacetFinderMode
   * <p/>
   */
  @XmlEnum
  public static enum FacetFinderMode
  {
    /**
     * Turn the facet finder off
     */
    OFF,
    /**
     * Run facet finder over the corpus
     */
    CORPUS,
    /**
     * Run the facet finder over the results
     */
    RESULTS,
    /**
     * Run the facet finder over the results only
     */
    RESULTS_ONLY;

    public static FacetFinderMode fromExternal(String value)
    {
      // Accepts singular and plural forms and either a hyphen or an underscore. For example,
      // "Result-Only" lowercases to "result-only" and gives RESULTS_ONLY, and "result" gives
      // RESULTS.
      String mode = value.toLowerCase();
      if(mode.equals("off"))
      {
        return OFF;
      }
      else if(mode.equals("false"))
      {
        return OFF;
      }
      else if(mode.equals("corpus"))
      {
        return CORPUS;
      }
      else if(mode.equals("results"))
      {
        return RESULTS;
      }
      else if(mode.equals("result"))
      {
        return RESULTS;
      }
      else if(mode.equals("results-only"))
      {
        return RESULTS_ONLY;
      }
      else if(mode.equals("results_only"))
      {
        return RESULTS_ONLY;
      }
      else if(mode.equals("result-only"))
      {
        return RESULTS_ONLY;
      }
      else if(mode.equals("result_only"))
      {
        return RESULTS_ONLY;
      }
      else
      {
        // Every constant name is covered above in lowercase, so this lookup throws
        // IllegalArgumentException for whatever reaches it.
        return Enum.valueOf(FacetFinderMode.class, value);
      }
    }
  }


  @Deprecated
  public static final LemmaMode DEFAULT_LEMMA_MODE = LemmaMode.OFF;
  public static final StopwordsMode DEFAULT_STOPWORDS_MODE = StopwordsMode.OFF;
  public static final SynonymsMode DEFAULT_SYNONYM_MODE = SynonymsMode.OFF;

  public static final int DEFAULT_SYNONYM_BOOST = 100;
  public static final AcronymsMode DEFAULT_ACRONYM_MODE = AcronymsMode.OFF;
  public static final int DEFAULT_ACRONYM_BOOST = 100;
  /**
   * A null locale means no locale is chosen until setLocale or the "locale" parameter supplies
   * one.
   */
  public static final Locale DEFAULT_LOCALE = null;
  public static final boolean DEFAULT_HIGHLIGHT = false;
  public static final boolean DEFAULT_CACHEABLE = true;
  /**
   * String form of this default is kept in SPELLCHECK_MODE_DEFAULT, and the XML default for the
   * getter is "OFF" too.
   */
  public static final SpellCheckMode DEFAULT_SPELLCHECK_MODE = SpellCheckMode.OFF;
  public static final int DEFAULT_SPELLCHECK_EXPAND_SIZE = 2;
  public static final int DEFAULT_MAX_RESUBMITS = 0;
  public static final int DEFAULT_RESUBMITS = 0;
  public static final boolean DEFAULT_PARTIAL_RESULTS = false;
  public static final long DEFAULT_SEED = 0;

  public static final ClusteringMode DEFAULT_CLUSTER_MODE = ClusteringMode.OFF;
  public static final int DEFAULT_CLUSTER_DOC_COUNT = 50;
  public static final int DEFAULT_CLUSTER_COUNT = 50;
  public static final FacetFinderMode DEFAULT_FACET_FINDER_MODE = FacetFinderMode.OFF;
  public static final int DEFAULT_FACET_FINDER_COUNT = 3;
  public static final JoinRollupMode DEFAULT_JOIN_ROLLUP_MODE = JoinRollupMode.AGGREGATE;
  public static final JoinFacetMode DEFAULT_JOIN_FACET_MODE = JoinFacetMode.DISTINCT;
  public static final int DEFAULT_JOIN_MAX_CHILDREN = 0;

  /**
   * Null until a constructor, setter or the "q"/"query" parameter sets it; create(CgiRequest)
   * rejects a request still lacking one.
   */
  private Query query = null;
  /**
   * Starts empty and addFilter appends to it. setFilters stores the caller's list object itself,
   * so later addFilter calls change that same list.
   */
  private List<Filter> filters = new ArrayList<Filter>();
  /**
   * Same ownership as filters: setFacetFilters keeps the given list and addFacetFilter appends to
   * it.
   */
  private List<FacetBucket> facetFilters = new ArrayList<FacetBucket>();
  /**
   * Starts empty; addSort appends, while the "sort" parameter replaces the whole object with one
   * built by SortSpecification.valueOf from the current value.
   */
  private SortSpecification sortSpecification = new SortSpecification();

  /**
   * The facet requests to compute as part of this query
   */
  private List<FacetRequest> facets = null;

  /**
   * Kept as a private copy: setClusterFields copies the incoming array and getClusterFields hands
   * out a clone.
   */
  private String[] clusterFields = null;

  /**
   * Query to use for hit highlighting (highlight.query)
   */
  private Query highlightQuery = null;

  /**
   * Filter against the query tuples
   */
  private FieldExpression rowFilter = null;

  /**
   * rollup column(s)
   */
  private FieldExpression[] groupBy = null;
  private FieldExpression groupByFilter = null;

  /**
   * Field names to be output from the result set
   */
  private List<FieldExpression> fields = null;

  /**
   * Boost queries to use as part of the query
   */
  private List<Query> boostQueries = new ArrayList<Query>();

  /**
   * Name of the request schema.
   */
  private String schemaName = null;

  /**
   * Search depth for the search.
   */
  private int searchDepth = DEFAULT_SEARCH_DEPTH;

  /**
   * Whether to ask for query-sensitive highlighting
   */
  private boolean highlight = DEFAULT_HIGHLIGHT;

  private Locale locale = DEFAULT_LOCALE;

  /**
   * The time zone to use for date and time related calculations.
   */
  private TimeZone timeZone = null;

  /**
   * Each linguistic feature has a mode, an optional dictionary name and, for synonyms and
   * acronyms, an integer boost that starts at 100. setProperty fills most of them from the l.*
   * parameters.
   */
  private SpellCheckMode spellCheckMode = DEFAULT_SPELLCHECK_MODE;
  private String spellCheckDictionaryName = null;
  private SynonymsMode synonymsMode = DEFAULT_SYNONYM_MODE;
  private String synonymDictionaryName = null;
  private int synonymBoost = DEFAULT_SYNONYM_BOOST;
  private AcronymsMode acronymsMode = DEFAULT_ACRONYM_MODE;
  private String acronymDictionaryName = null;
  private int acronymBoost = DEFAULT_ACRONYM_BOOST;

  /**
   * The lemma mode
   * <p/>
   * URL: l.lemma.mode
   * Default: LemmaMode.OFF
   */
  private LemmaMode lemmaMode = DEFAULT_LEMMA_MODE;

  /**
   * The per-word query boost for term expansions.
   */
  private int termExpansionBoost = 100;
  private StopwordsMode stopwordsMode = DEFAULT_STOPWORDS_MODE;
  private String stopwordDictionaryName = null;

  /**
   * Clustering settings set by the l.clustering.* parameters; both counts start at 50.
   */
  private ClusteringMode clusteringMode = DEFAULT_CLUSTER_MODE;
  private int clusterDocumentCount = DEFAULT_CLUSTER_DOC_COUNT;
  private int clusterCount = DEFAULT_CLUSTER_COUNT;

  /**
   * Facet finder is a component that when turned on will try to find facets based
   * on the keyword query.
   */
  private FacetFinderMode facetFinderMode = DEFAULT_FACET_FINDER_MODE;

  /**
   * Count is an argument required by facet finder
   */
  private int facetFinderCount = DEFAULT_FACET_FINDER_COUNT;

  /**
   * If true, this indicates that the query request may allow a partial result to be returned to
   * the client.
   */
  private boolean partialResults = false;

  /**
   * Specifies how parent records are to be combined with their related children at query time.
   */
  private JoinRollupMode joinRollupMode = DEFAULT_JOIN_ROLLUP_MODE;

  /**
   * Specifies how matching parents and children should be included in facet bucket counts at query time
   */
  private JoinFacetMode joinFacetMode = DEFAULT_JOIN_FACET_MODE;

  /**
   * Limit the number of children that can be attached to each parent document returned in
   * the response
   */
  private int joinMaxChildren = DEFAULT_JOIN_MAX_CHILDREN;

  /**
   * Name of relevancy ranking model for the query.
   */
  private String relevancyModelName = null;

  /**
   * Name of the scoring model for the query.
   */
  private String scoringModel = null;

  /**
   * Relevancy ranking model for the query.
   */
  private RelevancyModel relevancyModel = null;

  /**
   * Score functions used to modify the weights of the matching documents.
   * <p/>
   * Parameter: score.function
   */
  private List<FieldExpression> scoreFunctions = new ArrayList<FieldExpression>();

  /**
   * Specifies a seed for the query.
   * <p/>
   * Parameter: seed
   */
  private long seed = DEFAULT_SEED;

  /**
   * Number of times this request has been resubmitted.
   */
  private int resubmits = DEFAULT_RESUBMITS;

  /**
   * Specifies the maximum number of times that a request can be resubmitted
   */
  private int maxResubmits = DEFAULT_MAX_RESUBMITS;

  /**
   * Starts at 2 and is set by the l.spellexpandsize parameter through ObjectUtils.parseUnsigned.
   */
  private int spellCheckExpandSize = DEFAULT_SPELLCHECK_EXPAND_SIZE;

  /**
   * Starts true, matching the defaultValue on the isCacheable XmlElement and DEFAULT_CACHEABLE.
   */
  private boolean cacheable = DEFAULT_CACHEABLE;

  /**
   * Filled by create(CgiRequest) from the security.* parameters or by setPrincipal. It takes part
   * in equals and is cloned by clone.
   */
  private BradatoPrincipal principal = null;
  /**
   * Set from the "collapse" parameter through FieldCollapse.valueOf, or by setFieldCollapse.
   */
  private FieldCollapse collapse = null;

  /**
   * Set by setSearchProfile or the "searchprofile" parameter; it takes part in equals and
   * toString.
   */
  private String searchProfile = null;

  public QueryRequest()
  {
    // Every field gets its value from its initializer, so a new request holds the DEFAULT_*
    // values, empty filter, boost and score lists, and no query.
    super(null);
  }

  public QueryRequest(Query query)
  {
    this();
    setQuery(query);
  }

  public QueryRequest(String query)
  {
    this();
    // Wraps the text in a QueryString without a language; the next constructor passes one
    // explicitly.
    setQuery(query);
  }

  public QueryRequest(String query, String language)
  {
    this();
    setQuery(query, language);
  }

  public String getSearchProfile() { return searchProfile; }

  public Query getQuery()
  {
    return query;
  }

  public void setQuery(Query query)
  {
    this.query = query;
  }

  public void setQuery(String query)
  {
    // Replaces any earlier query; the QueryString gets no language argument here.
    this.query = new QueryString(query);
  }

  public void setQueryString(String query)
  {
    // Same effect as setQuery(String); it pairs with getQueryString, which JAXB skips because of
    // XmlTransient.
    setQuery(query);
  }

  public void setQuery(String queryString, String language)
  {
    this.query = new QueryString(queryString, language);
  }

  public Query getHighlightQuery()
  {
    return highlightQuery;
  }

  public void setHighlightQuery(Query value)
  {
    highlightQuery = value;
  }

  public void setHighlightQuery(String queryString)
  {
    // Defaults the language to "advanced", whereas addFilter(String) defaults to "simple".
    setHighlightQuery(queryString, "advanced");
  }

  public void setHighlightQuery(String queryString, String queryLanguage)
  {
    highlightQuery = new QueryString(queryString, queryLanguage);
  }

  @XmlTransient
  public String getQueryString()
  {
    // Null when no query is set, instead of throwing.
    return query == null ? null : query.getQueryString();
  }

  public String getQueryLanguage()
  {
    // Without a query, the language comes from QueryLanguages.getDefault instead of being null.
    return query == null ? QueryLanguages.getDefault() : query.getQueryLanguage();
  }

  public int getSearchDepth()
  {
    return searchDepth;
  }

  public void setSearchDepth(int value)
  {
    searchDepth = value;
  }

  public void addBoostQuery(Query boost)
  {
    // Always has a list to append to, because setBoostQueries swaps null for a new empty list.
    boostQueries.add(boost);
  }

  public void setBoostQueries(List<Query> value)
  {
    // Null becomes a fresh empty list so addBoostQuery and clone never meet a null list; a
    // non-null list is stored as given, not copied.
    boostQueries = value == null ? new ArrayList<Query>() : value;
  }

  public List<Query> getBoostQueries()
  {
    return boostQueries;
  }

  public List<Filter> getFilters()
  {
    return filters;
  }

  public void setFilters(List<Filter> filters)
  {
    this.filters = filters;
  }

  public void addFilter(Filter f)
  {
    filters.add(f);
  }

  public void addFilter(Query parsed)
  {
    // Wraps an already parsed query so it is stored like any other Filter.
    addFilter(new QueryFilter((parsed)));
  }

  public void addFilter(String exp)
  {
    // Uses the "simple" language. The q.filter parameter path passes q.filter.type instead, which
    // can be null.
    addFilter(exp, "simple");
  }

  public void addFilter(String exp, String langSpec)
  {
    // Null or empty text adds nothing; for example addFilter("", "simple") leaves the filter list
    // unchanged.
    if(exp != null && exp.length() > 0)
    {
      addFilter(new QueryFilter(exp, langSpec));
    }
  }

  public List<FacetBucket> getFacetFilters()
  {
    return facetFilters;
  }

  public void setFacetFilters(List<FacetBucket> facetFilters)
  {
    this.facetFilters = facetFilters;
  }

  public void addFacetFilter(FacetBucket bucket)
  {
    facetFilters.add(bucket);
  }

  /**
   * The XML default of true agrees with DEFAULT_CACHEABLE.
   */
  @XmlElement(defaultValue = "true", nillable = false, required = true)
  public boolean isCacheable()
  {
    return cacheable;
  }

  public void setCacheable(boolean value)
  {
    cacheable = value;
  }

  public long getSeed()
  {
    return seed;
  }

  public void setSeed(long value)
  {
    seed = value;
  }

  /**
   * Though deprecated, the value is still set by the join.maxchildren parameter, compared in
   * equals and printed by toString.
   */
  @Deprecated
  public int getJoinMaxChildren()
  {
    return joinMaxChildren;
  }

  @Deprecated
  public void setJoinMaxChildren(int value)
  {
    this.joinMaxChildren = value;
  }

  @XmlElement(defaultValue = "AGGREGATE")
  public JoinRollupMode getJoinRollupMode()
  {
    return joinRollupMode;
  }

  public void setJoinRollupMode(JoinRollupMode value)
  {
    joinRollupMode = value;
  }

  @XmlElement(defaultValue = "DISTINCT")
  public JoinFacetMode getJoinFacetMode()
  {
    return joinFacetMode;
  }

  public void setJoinFacetMode(JoinFacetMode value)
  {
    joinFacetMode = value;
  }

  public RelevancyModel getRelevancyModel()
  {
    return relevancyModel;
  }

  public void setRelevancyModel(RelevancyModel model)
  {
    this.relevancyModel = model;
  }

  public String getRelevancyModelName()
  {
    return relevancyModelName;
  }

  public void setRelevancyModelName(String name)
  {
    relevancyModelName = name;
  }

  public String getScoringModel()
  {
    return scoringModel;
  }

  public void setScoringModel(String value)
  {
    scoringModel = value;
  }

  public boolean isPartialResults()
  {
    return partialResults;
  }

  public void setPartialResults(boolean value)
  {
    this.partialResults = value;
  }

  @XmlJavaTypeAdapter(XmlFieldExpressionAdapter.class)
  public List<FieldExpression> getScoreFunctions()
  {
    return scoreFunctions;
  }

  public void setScoreFunctions(List<FieldExpression> value)
  {
    // Null becomes an empty list so addScoreFunction always has a target; otherwise the given list
    // is kept as is.
    this.scoreFunctions = value == null ? new ArrayList<FieldExpression>() : value;
  }

  public void addScoreFunction(String value)
  {
    // Parses the text with FieldExpressionFactory. Unlike addField, there is no StoredField
    // fallback, so a parse failure reaches the caller.
    scoreFunctions.add(FieldExpressionFactory.parseFieldExpression((value)));
  }

  public void addScoreFunction(String... value)
  {
    // Parses and appends each string in order; a failing element stops the loop, but the ones
    // before it stay added.
    for(String field : value)
    {
      addScoreFunction(field);
    }
  }

  public void addScoreFunction(FieldExpression value)
  {
    scoreFunctions.add((value));
  }

  public void addScoreFunction(FieldExpression... value)
  {
    // Appends each expression in argument order through the single-value overload.
    for(FieldExpression field : value)
    {
      addScoreFunction(field);
    }
  }


  /**
   * This gets the MAX resubmits - the allowed number to resubmit
   *
   * @return the maximum resubmits setting
   */
  public int getMaxResubmits()
  {
    return maxResubmits;
  }

  /**
   * This sets the max number of the resubmits.
   *
   * @param value -- the max resubmits
   */
  public void setMaxResubmits(int value)
  {
    this.maxResubmits = value;
  }

  /**
   * Returns the number of times this query has been resubmitted
   *
   * @return number of times this query has been resubmitted
   */
  public int getResubmits()
  {
    return resubmits;
  }

  /**
   * Sets the number of times this query has been resubmitted
   */
  public void setResubmits(int rs)
  {
    this.resubmits = rs;
  }

  /**
   * Increments the number of times this query has been resubmitted
   */
  public void incrementResubmits()
  {
    // Only counts up by one; it does not compare against maxResubmits.
    this.resubmits++;
  }

  public SortSpecification getSortSpecification()
  {
    return sortSpecification;
  }

  public void setSortSpecification(SortSpecification sortSpec)
  {
    // Stores the given object itself; addSort then adds to that same specification.
    this.sortSpecification = sortSpec;
  }

  public void addSort(Sort sort)
  {
    sortSpecification.add(sort);
  }

  public void addSort(String field, Sort.SortOrder order)
  {
    // Builds a Sort from a plain field name and order and appends it after any earlier sorts.
    sortSpecification.add(new Sort(field, order));
  }

  public void addSort(FieldExpression field, Sort.SortOrder order)
  {
    sortSpecification.add(new Sort(field, order));
  }

  public boolean hasFacets()
  {
    // A null list and an empty list both count as having no facets.
    return facets != null && facets.size() > 0;
  }

  public List<FacetRequest> getFacets()
  {
    // When facets is null this returns Collections.emptyList, which rejects add with
    // UnsupportedOperationException, so new facets must go through addFacet. Otherwise the live
    // list is returned.
    if(facets == null)
    {
      return Collections.emptyList();
    }

    return facets;
  }

  /**
   * Sets the facet requests that should be computed by the search server
   * @param facets
   *          A list of field names for which facet counts should be provided
   */
  public void setFacets(String... facets)
  {
    // A null array clears the facets to null; otherwise each name becomes a FacetRequest,
    // replacing any earlier facets.
    if(facets != null)
    {
      List<FacetRequest> newFacets = new ArrayList<FacetRequest>();

      for(String facet : facets)
      {
        newFacets.add(new FacetRequest(facet));
      }

      this.facets = newFacets;
    }
    else
    {
      this.facets = null;
    }
  }

  public void setFacets(FacetRequest... facets)
  {
    // Copies the varargs into a new list, so later changes to the caller's array don't reach the
    // request.
    List<FacetRequest> f = new ArrayList<FacetRequest>();

    for(FacetRequest fr : facets)
    {
      f.add(fr);
    }

    this.facets = f;
  }

  public void setFacets(Collection<FacetRequest> facets)
  {
    // Copies the collection into a new ArrayList, replacing any earlier facets.
    this.facets = new ArrayList<FacetRequest>(facets);
  }

  public void addFacet(FacetRequest... f)
  {
    // Creates the list on first use, because facets stays null until something is set.
    if(facets == null)
    {
      facets = new ArrayList<FacetRequest>();
    }

    for(FacetRequest fr : f)
    {
      facets.add(fr);
    }
  }

  public void addFacetField(String... fieldNames)
  {
    for(String fieldName : fieldNames)
    {
      // Each name becomes its own FacetRequest added through addFacet, so the list is created on
      // first use.
      addFacet(new FacetRequest(fieldName));
    }
  }

  public boolean removeFacet(FacetRequest facet)
  {
    // Returns false instead of throwing when no facets have ever been set.
    return facets == null ? false : facets.remove(facet);
  }

  public boolean removeFacet(String facetRequestName)
  {
    if(facets == null)
    {
      return false;
    }

    // Scans in order and removes only the first request whose field equals the given name; later
    // requests on the same field stay. Returns false when none match.
    for(int i = 0; i < facets.size(); i++)
    {
      FacetRequest fr = facets.get(i);

      if(fr.getField().equals(facetRequestName))
      {
        return removeFacet(fr);
      }
    }

    return false;
  }

  public boolean isHighlight()
  {
    return highlight;
  }

  public void setHighlight(boolean highlight)
  {
    this.highlight = highlight;
  }

  @XmlElement(name = "fieldExpressions")
  @XmlJavaTypeAdapter(XmlFieldExpressionAdapter.class)
  public FieldExpression[] getFields()
  {
    // Returns a new array on each call, so changing it does not alter the request. Null means no
    // fields were set, not an empty set.
    return fields == null ? null : fields.toArray(new FieldExpression[fields.size()]);
  }

  /**
   * Sets the list of fields that make up the search result.
   *
   * @param newFields
   *          a list of field expressions, or null to clear them
   */
  public void setFields(FieldExpression... newFields)
  {
    // Null clears the fields; otherwise the expressions are copied into a new list that replaces
    // the old one.
    if(newFields == null)
    {
      fields = null;
    }
    else
    {
      fields = new ArrayList<FieldExpression>(newFields.length);
      for(FieldExpression field : newFields)
      {
        fields.add(field);
      }
    }
  }

  /**
   * Sets the list of field names that make up the search result.
   *
   * @param newFields
   *          a list of field names, or null to clear them
   */
  public void setFields(String... newFields)
  {
    if(newFields != null)
    {
      // Starts a new empty list before addField runs, so the given names replace the old fields
      // instead of being appended.
      fields = new ArrayList<FieldExpression>(newFields.length);
      for(String field : newFields)
      {
        addField(field);
      }
    }
    else
    {
      fields = null;
    }
  }

  public void addField(String field)
  {
    try
    {
      // Each name is first parsed as an expression; if the parser throws IllegalArgumentException
      // the raw text is kept as a StoredField instead, so a name that does not parse is still
      // added.
      addField(FieldExpressionFactory.parseFieldExpression((field)));
    }
    catch(IllegalArgumentException e)
    {
      addField(new StoredField(field));
    }
  }

  public void addField(FieldExpression field)
  {
    // Creates the list on first use, since fields is null until set.
    if(fields == null)
    {
      fields = new ArrayList<FieldExpression>();
    }

    fields.add(field);
  }

  @Deprecated
  public void setFieldExpressions(FieldExpression... newFields)
  {
    // Deprecated alias that forwards to setFields.
    setFields(newFields);
  }

  @Deprecated
  @XmlTransient
  public FieldExpression[] getFieldExpressions()
  {
    return getFields();
  }


  @Deprecated
  public void addFieldExpression(FieldExpression field)
  {
    addField(field);
  }

  public FieldCollapse getFieldCollapse()
  {
    return collapse;
  }

  public void setFieldCollapse(FieldCollapse value)
  {
    collapse = value;
  }

  @XmlJavaTypeAdapter(XmlFieldExpressionAdapter.class)
  public FieldExpression getGroupByFilter()
  {
    return groupByFilter;
  }

  public void setGroupByFilter(FieldExpression value)
  {
    groupByFilter = value;
  }

  @XmlJavaTypeAdapter(XmlFieldExpressionAdapter.class)
  public FieldExpression getRowFilter()
  {
    return rowFilter;
  }

  public void setRowFilter(FieldExpression value)
  {
    rowFilter = value;
  }

  @XmlJavaTypeAdapter(XmlFieldExpressionAdapter.class)
  public FieldExpression[] getGroupBy()
  {
    // Returns a copy made by FieldExpression.copyOf, so replacing entries in the returned array
    // leaves the request's array unchanged.
    return groupBy == null ? null : FieldExpression.copyOf(groupBy, groupBy.length);
  }

  public void setGroupBy(String... columns)
  {
    // Null or zero columns clear grouping to null, so getGroupBy then returns null rather than an
    // empty array.
    if(columns == null || columns.length == 0)
    {
      groupBy = null;
    }
    else
    {
      FieldExpression[] value = new FieldExpression[columns.length];

      for(int i = 0; i < columns.length; i++)
        value[i] = new StoredField(columns[i]);

      groupBy = value;
    }
  }

  public void setGroupBy(FieldExpression... columns)
  {
    if(columns == null || columns.length == 0)
    {
      groupBy = null;
    }
    else
    {
      // Stores a copy, so the caller's array can change afterwards without affecting the request.
      groupBy = FieldExpression.copyOf(columns, columns.length);
    }
  }

  public void setGroupBy(List<FieldExpression> columns)
  {
    if(columns == null || columns.size() == 0)
    {
      groupBy = null;
    }
    else
    {
      // toArray builds a new array, so later edits to the list don't reach the request.
      groupBy = columns.toArray(new FieldExpression[columns.size()]);
    }
  }

  /**
   * The String form of SpellCheckMode.OFF.
   */
  public static final String SPELLCHECK_MODE_DEFAULT = SpellCheckMode.OFF.toString();

  @XmlElement(defaultValue = "OFF")
  public SpellCheckMode getSpellCheckMode()
  {
    return spellCheckMode;
  }

  public void setSpellCheckMode(SpellCheckMode spellCheckMode)
  {
    this.spellCheckMode = spellCheckMode;
  }

  public String getSpellCheckDictionaryName()
  {
    return spellCheckDictionaryName;
  }

  public void setSpellCheckDictionaryName(String value)
  {
    spellCheckDictionaryName = value;
  }

  public int getSpellCheckExpandSize()
  {
    return spellCheckExpandSize;
  }

  public void setSpellCheckExpandSize(int value)
  {
    spellCheckExpandSize = value;
  }

  @XmlElement(defaultValue = "OFF")
  public AcronymsMode getAcronymsMode()
  {
    return acronymsMode;
  }

  public void setAcronymsMode(AcronymsMode acronymsMode)
  {
    this.acronymsMode = acronymsMode;
  }

  public String getAcronymDictionaryName()
  {
    return acronymDictionaryName;
  }

  public void setAcronymDictionaryName(String value)
  {
    acronymDictionaryName = value;
  }

  public int getAcronymBoost()
  {
    return acronymBoost;
  }

  public void setAcronymBoost(int acronymBoost)
  {
    this.acronymBoost = acronymBoost;
  }

  @XmlElement(defaultValue = "OFF")
  public SynonymsMode getSynonymsMode()
  {
    return synonymsMode;
  }

  public void setSynonymsMode(SynonymsMode synonymsMode)
  {
    this.synonymsMode = synonymsMode;
  }

  public String getSynonymDictionaryName()
  {
    return synonymDictionaryName;
  }

  public void setSynonymDictionaryName(String value)
  {
    synonymDictionaryName = value;
  }

  public int getSynonymBoost()
  {
    return synonymBoost;
  }

  public void setSynonymBoost(int synonymBoost)
  {
    this.synonymBoost = synonymBoost;
  }

  @XmlElement(defaultValue = "OFF")
  public StopwordsMode getStopwordsMode()
  {
    return stopwordsMode;
  }

  public void setStopwordsMode(StopwordsMode stopwordsMode)
  {
    this.stopwordsMode = stopwordsMode;
  }

  public String getStopwordDictionaryName()
  {
    return stopwordDictionaryName;
  }

  public void setStopwordDictionaryName(String value)
  {
    stopwordDictionaryName = value;
  }

  /**
   * Gets the lemma mode (valid values are 'off' 'on' and 'auto')
   * @return the lemma mode
   */
  @XmlElement(defaultValue = "OFF")
  @Deprecated
  public LemmaMode getLemmaMode()
  {
    return lemmaMode;
  }

  /**
   * Sets the lemma mode
   * @param lemmaMode the lemma mode
   */
  @Deprecated
  public void setLemmaMode(LemmaMode lemmaMode)
  {
    this.lemmaMode = lemmaMode;
  }

  /**
   * Gets the boost applied to per-term term expansions. E.g. spell correction, synonym expansions, etc.
   * @return the term expansion boost
   */
  public int getTermExpansionBoost()
  {
    return termExpansionBoost;
  }

  /**
   * Sets the boost applied to per-term term expansions. e.g. spell correction, synonym expansions, etc.
   * @param termExpansionBoost an integer boost value
   */
  public void setTermExpansionBoost(int termExpansionBoost)
  {
    this.termExpansionBoost = termExpansionBoost;
  }

  /**
   * Gets the current facet finder mode used by this request.
   * @return the facet finder mode
   */
  @XmlElement(defaultValue = "OFF")
  public FacetFinderMode getFacetFinderMode()
  {
    return facetFinderMode;
  }

  /**
   * Sets the facet finder mode for the request
   * @param facetFinderMode a facet finder mode
   */
  public void setFacetFinderMode(FacetFinderMode facetFinderMode)
  {
    this.facetFinderMode = facetFinderMode;
  }

  public int getFacetFinderCount()
  {
    return facetFinderCount;
  }

  public void setFacetFinderCount(int facetFinderCount)
  {
    this.facetFinderCount = facetFinderCount;
  }


  @XmlElement(defaultValue = "OFF")
  public ClusteringMode getClusteringMode()
  {
    return clusteringMode;
  }

  public void setClusteringMode(ClusteringMode clusteringMode)
  {
    this.clusteringMode = clusteringMode;
  }

  public int getClusterCount()
  {
    return clusterCount;
  }

  public void setClusterCount(int clusterCount)
  {
    this.clusterCount = clusterCount;
  }

  public String[] getClusterFields()
  {
    // Returns a clone so callers cannot change the stored array.
    return clusterFields == null ? null : clusterFields.clone();
  }

  public void setClusterFields(String... clusterFields)
  {
    if(clusterFields != null)
    {
      // Copies into a new array; for "title,body" split by the l.clustering.fields parameter, the
      // stored array is a separate two-element copy.
      this.clusterFields = new String[clusterFields.length];
      System.arraycopy(clusterFields, 0, this.clusterFields, 0, clusterFields.length);
    }
    else
    {
      this.clusterFields = null;
    }
  }

  public int getClusterDocumentCount()
  {
    return clusterDocumentCount;
  }

  public void setClusterDocumentCount(int clusterDocumentCount)
  {
    this.clusterDocumentCount = clusterDocumentCount;
  }

  @Override
  @XmlJavaTypeAdapter(XmlLocaleAdapter.class)
  public Locale getLocale()
  {
    return locale;
  }

  @Override
  public void setLocale(Locale l)
  {
    locale = l;
  }

  @XmlJavaTypeAdapter(TimeZoneAdapter.class)
  public TimeZone getTimeZone()
  {
    return timeZone;
  }

  public void setTimeZone(TimeZone value)
  {
    timeZone = value;
  }

  public String getSchemaName()
  {
    return schemaName;
  }

  /**
   * Sets the request schema to use for this request
   *
   * @param schemaName
   *          the schema name
   */
  public void setSchemaName(String schemaName)
  {
    this.schemaName = schemaName;
  }

  @Override
  protected StringBuilder toString(StringBuilder buffer)
  {
    // The superclass output comes first, and then each field is handed to the inherited toString
    // helpers in a fixed order, passing its default constant where there is one.
    buffer = super.toString(buffer);

    toString(buffer, " schemaName:", schemaName);
    toString(buffer, " seed:", seed, 0L);
    toString(buffer, " searchDepth:", searchDepth, DEFAULT_SEARCH_DEPTH);
    toString(buffer, " language:", locale, "null");

    // The time zone is appended only when one is set, with "UTC" passed as the helper's fourth
    // argument.
    if(timeZone != null)
    {
      toString(buffer, " timeZone:", timeZone.getID(), "UTC");
    }

    toString(buffer, " cacheable:", cacheable, DEFAULT_CACHEABLE);

    toString(buffer, " resubmits:", resubmits, 0);
    toString(buffer, " maxResubmits:", maxResubmits, 0);
    toString(buffer, " partialResults:", partialResults, DEFAULT_PARTIAL_RESULTS);

    toString(buffer, " query:", query);
    toString(buffer, " boostQueries:", boostQueries);
    toString(buffer, " scoreFunctions:", scoreFunctions);
    toString(buffer, " sort:", sortSpecification);

    toString(buffer, " rowFilter:", rowFilter);
    toString(buffer, " searchProfile:", searchProfile);
    toString(buffer, " groupBy:", groupBy);
    toString(buffer, " groupByFilter:", groupByFilter);
    toString(buffer, " collapse:", collapse);
    toString(buffer, " facets:", facets);
    toString(buffer, " fields:", fields);
    toString(buffer, " filters:", filters);
    toString(buffer, " facetFilters:", facetFilters);

    toString(buffer, " clusterMode:", clusteringMode, DEFAULT_CLUSTER_MODE);
    toString(buffer, " clusterFields:", clusterFields);
    toString(buffer, " clusterCount:", clusterCount, DEFAULT_CLUSTER_COUNT);
    toString(buffer, " clusterDocCount:", clusterDocumentCount, DEFAULT_CLUSTER_DOC_COUNT);

    toString(buffer, " highlightQuery:", highlightQuery);
    toString(buffer, " highlight:", highlight, DEFAULT_HIGHLIGHT);

    toString(buffer, " facetFinder:", facetFinderMode, DEFAULT_FACET_FINDER_MODE);
    toString(buffer, " facetFinderCount:", facetFinderCount, DEFAULT_FACET_FINDER_COUNT);

    toString(buffer, " lemmaMode:", lemmaMode, DEFAULT_LEMMA_MODE);
    toString(buffer, " termExpansionBoost:", termExpansionBoost, DEFAULT_TERM_EXPANSION_BOOST);

    toString(buffer, " stopwordsMode:", stopwordsMode, DEFAULT_STOPWORDS_MODE);
    toString(buffer, " stopwordDictionaryName:", stopwordDictionaryName);

    toString(buffer, " synonymMode:", synonymsMode, DEFAULT_SYNONYM_MODE);
    toString(buffer, " synonymDictionaryName:", synonymDictionaryName);
    toString(buffer, " synonymBoost:", synonymBoost, DEFAULT_SYNONYM_BOOST);

    toString(buffer, " acronymMode:", acronymsMode, DEFAULT_ACRONYM_MODE);
    toString(buffer, " acronymDictionaryName:", acronymDictionaryName);
    toString(buffer, " acronymBoost:", acronymBoost, DEFAULT_ACRONYM_BOOST);

    toString(buffer, " spellCheck:", spellCheckMode, DEFAULT_SPELLCHECK_MODE);
    toString(buffer, " spellCheckDictionaryName:", spellCheckDictionaryName);
    toString(buffer, " spellCheckExpandSize:", spellCheckExpandSize, DEFAULT_SPELLCHECK_EXPAND_SIZE);

    toString(buffer, " joinRollup:", joinRollupMode, DEFAULT_JOIN_ROLLUP_MODE);
    toString(buffer, " joinFacetMode:", joinFacetMode, DEFAULT_JOIN_FACET_MODE);
    toString(buffer, " joinMaxChildren:", joinMaxChildren, DEFAULT_JOIN_MAX_CHILDREN);

    toString(buffer, " scoringModel:", scoringModel);
    toString(buffer, " relevancyModelName:", relevancyModelName);
    toString(buffer, " relevancyModel:", relevancyModel);

    return buffer;
  }

  public String toCgiString()
  {
    // Builds a CgiRequest from this request and returns its query string.
    CgiRequest cgi = CgiRequest.create(this);
    return cgi.getQueryString();
  }

  @Override
  public int hashCode()
  {
    // Hashes only the superclass state and the query. This stays consistent with equals, because
    // equal requests must have equal queries and pass super.equals.
    return ObjectUtils.hashCode(super.hashCode(), query);
  }

  @Override
  public boolean equals(Object other)
  {
    // super.equals runs first, so the superclass decides on its own fields before this class casts
    // and compares.
    if(super.equals(other) && (other instanceof QueryRequest))
    {
      QueryRequest request = (QueryRequest) other;

      // Facets are compared through getFacets, so a null list and an empty list count as equal.
      // groupBy and clusterFields use Arrays.equals element by element, and the join modes use ==.
      // seed does not take part, so two requests differing only in seed are equal.
      return ObjectUtils.equals(this.query, request.query) &&
              ObjectUtils.equals(this.principal, request.principal) &&
              ObjectUtils.equals(this.searchProfile, request.searchProfile) &&
              ObjectUtils.equals(this.highlightQuery, request.highlightQuery) &&
              ObjectUtils.equals(this.searchDepth, request.searchDepth) &&
              Arrays.equals(this.groupBy, request.groupBy) &&
              ObjectUtils.equals(this.rowFilter, request.rowFilter) &&
              ObjectUtils.equals(this.groupByFilter, request.groupByFilter) &&
              ObjectUtils.equals(this.collapse, request.collapse) &&
              ObjectUtils.equals((Object) this.filters, (Object) request.filters) &&
              ObjectUtils.equals((Object) this.facetFilters, (Object) request.facetFilters) &&
              ObjectUtils.equals((Object) this.sortSpecification, (Object) request.sortSpecification) &&
              ObjectUtils.equals((Object) this.getFacets(), (Object) request.getFacets()) &&
              Arrays.equals(this.clusterFields, request.clusterFields) &&
              ObjectUtils.equals((Object) this.fields, (Object) request.fields) &&
              ObjectUtils.equals((Object) this.boostQueries, (Object) request.boostQueries) &&
              ObjectUtils.equals(this.locale, request.locale) &&
              ObjectUtils.equals(this.timeZone, request.timeZone) &&
              ObjectUtils.equals(this.schemaName, request.schemaName) &&
              ObjectUtils.equals(this.relevancyModelName, request.relevancyModelName) &&
              ObjectUtils.equals(this.scoringModel, request.scoringModel) &&
              ObjectUtils.equals(this.relevancyModel, request.relevancyModel) &&
              ObjectUtils.equals((Object) this.scoreFunctions, (Object) request.scoreFunctions) &&
              ObjectUtils.equals(this.spellCheckMode, request.spellCheckMode) &&
              ObjectUtils.equals(this.facetFinderMode, request.facetFinderMode) &&
              ObjectUtils.equals(this.clusteringMode, request.clusteringMode) &&
              ObjectUtils.equals(this.lemmaMode, request.lemmaMode) &&
              ObjectUtils.equals(this.acronymsMode, request.acronymsMode) &&
              ObjectUtils.equals(this.acronymDictionaryName, request.acronymDictionaryName) &&
              ObjectUtils.equals(this.synonymsMode, request.synonymsMode) &&
              ObjectUtils.equals(this.synonymDictionaryName, request.synonymDictionaryName) &&
              ObjectUtils.equals(this.spellCheckDictionaryName, request.spellCheckDictionaryName) &&
              ObjectUtils.equals(this.stopwordDictionaryName, request.stopwordDictionaryName) &&
              ObjectUtils.equals(this.stopwordsMode, request.stopwordsMode) &&
              this.joinRollupMode == request.joinRollupMode &&
              this.joinFacetMode == request.joinFacetMode &&
              this.cacheable == request.cacheable &&
              this.synonymBoost == request.synonymBoost &&
              this.acronymBoost == request.acronymBoost &&
              this.termExpansionBoost == request.termExpansionBoost &&
              this.clusterDocumentCount == request.clusterDocumentCount &&
              this.clusterCount == request.clusterCount &&
              this.facetFinderCount == request.facetFinderCount &&
              this.highlight == request.highlight &&
              this.partialResults == request.partialResults &&
              this.joinMaxChildren == request.joinMaxChildren &&
              this.resubmits == request.resubmits &&
              this.maxResubmits == request.maxResubmits &&
              this.spellCheckExpandSize == request.spellCheckExpandSize;
    }
    else
    {
      // Returned when super.equals fails or the other object is not a QueryRequest.
      return false;
    }
  }

  @Override
  public QueryRequest clone()
  {
    // super.clone starts as a field-by-field copy, so every reference field is shared with the
    // original until one of the lines below replaces it. Strings such as schemaName and
    // searchProfile stay shared.
    QueryRequest clone = (QueryRequest) super.clone();
    // Each nullable reference is cloned only when present, so a null in the original stays null in
    // the copy.
    clone.principal = this.principal == null ? null : this.principal.clone();
    clone.locale = this.locale == null ? null : (Locale) this.locale.clone();
    clone.timeZone = this.timeZone == null ? null : (TimeZone) this.timeZone.clone();
    clone.query = this.query == null ? null : this.query.clone();
    clone.highlightQuery = this.highlightQuery == null ? null : this.highlightQuery.clone();
    clone.sortSpecification = this.sortSpecification == null ? null : this.sortSpecification.clone();
    clone.relevancyModel = this.relevancyModel == null ? null : this.relevancyModel.clone();
    // The field and score-function lists are replaced by the results of
    // FieldExpressionFactory.clone.
    clone.fields = FieldExpressionFactory.clone(this.fields);
    clone.scoreFunctions = FieldExpressionFactory.clone(this.scoreFunctions);
    clone.groupBy = this.groupBy == null ? null : FieldExpression.copyOf(this.groupBy, this.groupBy.length);
    clone.groupByFilter = this.groupByFilter == null ? null : this.groupByFilter.clone();
    clone.rowFilter = this.rowFilter == null ? null : this.rowFilter.clone();
    clone.collapse = this.collapse == null ? null : this.collapse.clone();

    // setClusterFields allocates a new array, so the copy and the original stop sharing it.
    clone.setClusterFields(this.clusterFields);

    if(facetFilters != null)
    {
      // Each facet filter is cloned into a new list sized to the original, so buckets added later
      // to either request stay separate.
      clone.facetFilters = new ArrayList<FacetBucket>(facetFilters.size());

      for(FacetBucket bucket : facetFilters)
      {
        clone.facetFilters.add(bucket.clone());
      }
    }

    if(filters != null)
    {
      // Filters are rebuilt the same way, each element cloned into a fresh list.
      clone.filters = new ArrayList<Filter>(filters.size());

      for(Filter filter : filters)
      {
        clone.filters.add(filter.clone());
      }
    }

    if(this.facets != null)
    {
      // Only a non-null facet list is copied; a null list stays null in the copy, and hasFacets
      // still reports false.
      clone.facets = new ArrayList<FacetRequest>(this.facets.size());

      for(FacetRequest facet : this.facets)
      {
        clone.facets.add(facet.clone());
      }
    }

    if(this.boostQueries != null)
    {
      // Boost queries are cloned one by one, so changing a query in the copy leaves the original
      // untouched.
      clone.boostQueries = new ArrayList<Query>(this.boostQueries.size());

      for(Query boost : this.boostQueries)
      {
        clone.boostQueries.add(boost.clone());
      }
    }

    return clone;
  }

  /**
   * Context parameters read while other parameters are processed (e.g. the query and filter types).
   * They are applied first and removed again once all parameters have been processed.
   */
  private static final String[] REST_CONTEXT_PARAMS =
          new String[]{"q.type", "q.filter.type", "q.boost.type",
                  "cs.enabled", "abc.enabled",
                  "geo.field",
                  "geo.latitude", "geo.longitude",
                  "geo.distanceUnits", "geo.distanceunits",
                  "geo.units"};


  /**
   * This converts a set of parameters to object properties.
   *
   * @param parameters -- the list of parameters to change
   */
  public void setProperties(Map<String, String[]> parameters) throws BradatoException
  {
    // Does nothing for a null or empty map. The work has three passes: store the context
    // parameters, apply every parameter, then drop the context parameters again.
    if(parameters != null && parameters.size() > 0)
    {
      // apply the context parameters first so the other parameters can read them
      for(String name : REST_CONTEXT_PARAMS)
      {
        // The lookup uses the exact map key, which is why both "geo.distanceUnits" and
        // "geo.distanceunits" appear in the list.
        String[] values = parameters.get(name);
        if(values != null)
        {
          for(String value : values)
          {
            if(value != null && value.length() != 0)
            {
              // super.setProperty bypasses this class's dispatch and stores the raw value. That
              // way, when "q" is handled in the next loop it can read "q.type" whatever the map's
              // iteration order; for example, with q=foo and q.type=advanced, either order builds
              // a QueryString with "advanced".
              super.setProperty(name, value);
            }
          }
        }
      }

      // then apply all parameters
      for(Map.Entry<String, String[]> entry : parameters.entrySet())
      {
        // Every non-empty value of a key is applied in order. A repeated "q" keeps only its last
        // value because setQuery replaces, while a repeated "filter" adds one filter per value.
        for(String value : entry.getValue())
        {
          if(value != null && value.length() != 0)
          {
            try
            {
              // Context parameters pass through here again. Their keys match no branch, so they go
              // to super.setProperty under the lowercased key.
              setProperty(entry.getKey(), value);
            }
            catch(IllegalArgumentException e)
            {
              // The enum lookups, Long.parseLong (its NumberFormatException extends
              // IllegalArgumentException) and other parsers throw IllegalArgumentException. They
              // are reported as an invalid-parameter BradatoException naming the key, the value
              // and the message.
              throw new BradatoException(CgiApiError.CGI_API_INVALID_PARAMETER, "Invalid value for parameter %s=%s : %s",
                      new Object[]{entry.getKey(), value, e.getMessage()});
            }
          }
        }
      }

      // the context parameters are not kept as properties
      for(String name : REST_CONTEXT_PARAMS)
      {
        // Removing them afterwards keeps the context values from remaining as request properties.
        removeProperty(name);
      }
    }
  }

  @Override
  public void setProperty(String name, Object value)
  {
    // A null name is ignored altogether.
    if(name != null)
    {
      if(value != null)
      {
        // Keys are lowercased, so "Q", "Query" and "query" all reach the same branch. Unmatched
        // keys are handed to the superclass in lowercase.
        String key = name.toLowerCase();
        if(key.equals("workflow"))
        {
          String workflow = value.toString();
          if(workflow.length() != 0)
          {
            // An empty workflow name is skipped; a non-empty one is appended to the request's
            // workflow queue.
            getWorkflowQueue(true).append(workflow);
          }
        }
        else if(key.equals("q") || key.equals("query"))
        {
          // The language comes from the stored "q.type" property, or null when it was not given.
          Query q = new QueryString(value.toString(), getProperty("q.type", (String) null));
          //optional context expansion
          if(getProperty("abc.enabled", false) ||
                  getProperty("cs.enabled", false))
          {
            //mark the query as the user's query
            q.setParameter("abc.userquery", true);
          }
          // Replaces any query set earlier, so only the last "q" or "query" value survives.
          setQuery(q);
        }
        else if(key.equals("filter"))
        {
          // a filter in the parsed query syntax
          addFilter((new QueryParsers()).parseFilter(value.toString()));
        }
        else if(key.equals("q.filter"))
        {
          // Uses "q.filter.type" as the language, which is null when absent; empty text is skipped
          // by addFilter.
          addFilter(value.toString(), getProperty("q.filter.type", (String) null));
        }
        else if(key.equals("q.boost"))
        {
          // Boost queries accumulate, one per value, using the "q.boost.type" language.
          addBoostQuery(new QueryString(value.toString(), getProperty("q.boost.type", (String) null)));
        }
        else if(key.equals("q.volatilefilter"))
        {
          addFilter(VolatileFilter.valueOf(value));
        }
        else if(key.equals("seed"))
        {
          // Passes the value's own hash code as the second argument of toLongValue.
          setSeed(ObjectUtils.toLongValue(value, value.hashCode()));
        }
        else if(key.equals("cacheable"))
        {
          // The current flag is passed as the second argument; the same pattern is used for
          // partialresults, highlight, debug and includemetadatainresponse.
          setCacheable(ObjectUtils.toBooleanValue(value, isCacheable()));
        }
        else if(key.equals("timeout"))
        {
          if(value instanceof Number)
          {
            setTimeout(((Number) value).longValue());
          }
          else
          {
            // Long.parseLong throws NumberFormatException for text such as "10s", which
            // setProperties reports as an invalid parameter.
            setTimeout(Long.parseLong(value.toString()));
          }
        }
        else if(key.equals("score.function"))
        {
          addScoreFunction(FieldExpressionFactory.parseFieldExpression(value));
        }
        else if(key.equals("schema"))
        {
          setSchemaName(value.toString());
        }
        else if(key.equals("partialresults"))
        {
          setPartialResults(ObjectUtils.toBooleanValue(value, isPartialResults()));
        }
        else if(key.equals("join.rollup"))
        {
          setJoinRollupMode(JoinRollupMode.fromExternal(value.toString()));
        }
        else if(key.equals("join.facet"))
        {
          setJoinFacetMode(JoinFacetMode.fromExternal(value.toString()));
        }
        else if(key.equals("join.maxchildren"))
        {
          // Hits, offset, search depth, resubmit limits, counts and boosts all go through
          // ObjectUtils.parseUnsigned.
          setJoinMaxChildren(ObjectUtils.parseUnsigned(value));
        }
        else if(key.equals("highlight"))
        {
          setHighlight(ObjectUtils.toBooleanValue(value, isHighlight()));
        }
        else if(key.equals("highlight.query"))
        {
          setHighlightQuery(value.toString());
        }
        else if(key.equals("relevancymodel"))
        {
          if(value instanceof RelevancyModel)
          {
            setRelevancyModel((RelevancyModel) value);
          }
          else
          {
            String relevancyModel = value.toString();
            // The prefix check is case-sensitive on the value. For example, "name(x)" is parsed
            // into a RelevancyModel, while "x" is only stored as relevancyModelName.
            if(relevancyModel.startsWith("name("))
            {
              // value is a name(...) model expression
              setRelevancyModel(RelevancyModel.valueOf(relevancyModel));
            }
            else
            {
              // otherwise the value is taken as a model name
              setRelevancyModelName(relevancyModel);
            }
          }
        }
        else if(key.equals("relevancymodelname"))
        {
          setRelevancyModelName(value.toString());
        }
        else if(key.equals("searchprofile"))
        {
          setSearchProfile(value.toString());
        }
        else if(key.equals("scoringmodel"))
        {
          setScoringModel(value.toString());
        }
        else if(key.equals("locale"))
        {
          // The locale text is parsed by LocaleUtils.parseLocale.
          setLocale(LocaleUtils.parseLocale(value));
        }
        else if(key.equals("timezone"))
        {
          // TimeZone.getTimeZone does not throw for an unknown ID; it returns GMT, so a misspelled
          // zone quietly becomes GMT.
          setTimeZone(TimeZone.getTimeZone(value.toString()));
        }
        else if(key.equals("hits"))
        {
          // "hits" and "offset" set the inherited row count and start position.
          setRows(ObjectUtils.parseUnsigned(value));
        }
        else if(key.equals("offset"))
        {
          setOffset(ObjectUtils.parseUnsigned(value));
        }
        else if(key.equals("searchdepth"))
        {
          setSearchDepth(ObjectUtils.parseUnsigned(value));
        }
        else if(key.equals("q.maxresubmits"))
        {
          setMaxResubmits(ObjectUtils.parseUnsigned(value));
        }
        else if(key.equals("facet.ff"))
        {
          setFacetFinderMode(FacetFinderMode.fromExternal(value.toString()));
        }
        else if(key.equals("facet.ffcount"))
        {
          setFacetFinderCount(ObjectUtils.parseUnsigned(value));
        }
        else if(key.equals("l.spellexpandsize"))
        {
          setSpellCheckExpandSize(ObjectUtils.parseUnsigned(value));
        }
        else if(key.equals("l.spell.mode"))
        {
          // Uses the alias table in SpellCheckMode, so "on" selects AUTO_CORRECT.
          setSpellCheckMode(SpellCheckMode.fromExternal(value.toString()));
        }
        else if(key.equals("l.termexpansionboost"))
        {
          setTermExpansionBoost(ObjectUtils.parseUnsigned(value));
        }
        else if(key.equals("l.synonymboost"))
        {
          setSynonymBoost(ObjectUtils.parseUnsigned(value));
        }
        else if(key.equals("l.lemma.mode"))
        {
          setLemmaMode(LemmaMode.fromExternal(value.toString()));
        }
        else if(key.equals("l.stopwords.mode"))
        {
          // Uses the one-argument converter, so an unrecognised value gives OFF instead of an
          // error.
          setStopwordsMode(StopwordsMode.fromExternal(value.toString()));
        }
        else if(key.equals("l.synonyms.mode"))
        {
          setSynonymsMode(SynonymsMode.fromExternal(value.toString()));
        }
        else if(key.equals("l.synonym.dictionary"))
        {
          setSynonymDictionaryName(value.toString());
        }
        else if(key.equals("l.clustering.mode"))
        {
          setClusteringMode(ClusteringMode.fromExternal(value.toString()));
        }
        else if(key.equals("l.acronyms.mode"))
        {
          setAcronymsMode(AcronymsMode.fromExternal(value.toString()));
        }
        else if(key.equals("l.acronym.dictionary"))
        {
          setAcronymDictionaryName(value.toString());
        }
        else if(key.equals("l.acronyms.boost"))
        {
          setAcronymBoost(ObjectUtils.parseUnsigned(value));
        }
        else if(key.equals("l.clustering.doccount"))
        {
          setClusterDocumentCount(ObjectUtils.parseUnsigned(value));
        }
        else if(key.equals("l.clustering.fields"))
        {
          // String.split does not trim, so "title, body" stores "title" and " body" with a leading
          // space; trailing empty pieces are dropped.
          setClusterFields(value.toString().split(","));
        }
        else if(key.equals("l.clustering.clustercount"))
        {
          setClusterCount(ObjectUtils.parseUnsigned(value));
        }
        else if(key.equals("debug"))
        {
          setDebug(ObjectUtils.toBooleanValue(value, isDebug()));
        }
        else if(key.equals("includemetadatainresponse"))
        {
          super.setIncludeMetadataInResponse(ObjectUtils.toBooleanValue(value, super.isIncludeMetadataInResponse()));
        }
        else if(key.equals("facet.filter"))
        {
          // Each value adds one bucket to facetFilters; rangefacet.filter below does the same with
          // RangeBucket.
          addFacetFilter(StringBucket.valueOf(value));
        }
        else if(key.equals("rangefacet.filter"))
        {
          addFacetFilter(RangeBucket.valueOf(value.toString()));
        }
        else if(key.equals("facet") ||
                key.equals("functionfacet") ||
                key.equals("schemafacet") ||
                key.equals("rangefacet"))
        {
          // The value is tokenised against the request's metadata before the facet specifications
          // are read.
          TokenReader reader = TokenReader.valueOf(value.toString(), this.getMetadata());

          do
          {
            // At least one facet is read, and reading continues while the next token is a comma;
            // for example "a,b" adds two facet requests.
            addFacet(FacetRequestFactory.valueOf(reader).getFacetRequest());
          } while(reader.expect(TokenReader.TokenType.COMMA));
        }
        else if(key.equals("collapse"))
        {
          setFieldCollapse(FieldCollapse.valueOf(value));
        }

        // convert sort syntax
        else if(key.equals("sort"))
        {
          // The current specification is passed in and the result replaces the field.
          sortSpecification = SortSpecification.valueOf(sortSpecification, TokenReader.valueOf(value.toString(), this.getMetadata()));
        }
        else if(key.equals("fields"))
        {
          // Parsed expressions are appended, so repeated "fields" values add up instead of
          // replacing each other.
          for(FieldExpression field : FieldExpressionFactory.parseFieldExpressions(TokenReader.valueOf(value.toString(), this.getMetadata())))
          {
            addField(field);
          }
        }

        // adds a geo distance filter
        else if(key.equals("geo.distancefilter"))
        {
          // Geo filters are parsed from tokens against the metadata and join the same filter list
          // as query filters.
          addFilter(GeoDistanceFilter.valueOf(TokenReader.valueOf(value.toString(), this.getMetadata())));
        }

        // adds a geo polygon filter
        else if(key.equals("geo.polygonfilter"))
        {
          addFilter(GeoPolygonFilter.valueOf(TokenReader.valueOf(value.toString(), this.getMetadata())));
        }
        else
        {
          // Keys not handled here are stored by the superclass under the lowercased key.
          super.setProperty(key, value);
        }
      }
      else
      {
        // A null value removes the property under the name exactly as given, not lowercased.
        removeProperty(name);
      }
    }
  }

  public static QueryRequest create(CgiRequest cgi) throws BradatoException
  {
    QueryRequest request = new QueryRequest();
    // The client id is copied before the parameters are applied.
    request.setClientId(cgi.getCgiClientId());
    WorkflowQueue workflows = cgi.getCgiWorkflowQueue();
    // The CGI workflow queue is installed only when it is non-empty.
    if(workflows.size() != 0)
    {
      request.setWorkflowQueue(workflows);
    }
    // Parameters may also add workflows, set the query and store unmatched keys, including the
    // security.* values read below.
    request.setProperties(cgi.getCgiParameters());
    if(request.getQuery() == null)
    {
      // Reported as a missing-parameter error after all parameters were applied and no query
      // resulted.
      throw new BradatoException(CgiApiError.MISSING_REQUIRED_PARAMETER, "Query string not specified");
    }

    //pull & remove values for security service
    String realmId = request.getProperty("security.realmId", (String) null);
    // A principal is considered only when a non-empty realm id is present.
    if(realmId != null && realmId.length() != 0)
    {
      String principalId = request.getProperty("security.principalId", (String) null);
      if(principalId != null && principalId.length() == 0)
      {
        // An empty principal id is treated as no id.
        principalId = null;
      }
      String principalName = request.getProperty("security.principalName", "unknown");
      // An empty name, or the literal text "principalName", is treated the same as "unknown".
      if(principalName.length() == 0 || "principalName".equals(principalName))
      {
        principalName = "unknown";
      }

      // if ID is not given and name is unknown, don't create a principal
      if(principalId != null || !principalName.equals("unknown"))
      {
        // Created when there is an id or a real name. For example, realm "r" with no id and an
        // empty name creates no principal, while the same realm with the name "alice" does.
        request.setPrincipal(new BradatoPrincipal(realmId, principalId, principalName, BradatoPrincipal.PrincipalType.USER));
      }
    }
    // setProperty stores unmatched keys lowercased, so both spellings are removed whether or not a
    // principal was made.
    request.removeProperty("security.realmId");
    request.removeProperty("security.realmId".toLowerCase());
    request.removeProperty("security.principalId");
    request.removeProperty("security.principalId".toLowerCase());
    request.removeProperty("security.principalName");
    request.removeProperty("security.principalName".toLowerCase());

    return request;
  }

  // Private accessors for the raw facet request list
  private List<FacetRequest> getFacetRequests()
  {
    return facets;
  }

  private void setFacetRequests(List<FacetRequest> f)
  {
    facets = f;
  }


  /**
   * Sets the principal of this request
   *
   * @param principal
   *          the principal
   */
  public void setPrincipal(BradatoPrincipal principal)
  {
    // Replaces any principal that create(CgiRequest) built.
    this.principal = principal;
  }

  /**
   * @return the principal of this request
   */
  public BradatoPrincipal getPrincipal()
  {
    return this.principal;
  }
}
