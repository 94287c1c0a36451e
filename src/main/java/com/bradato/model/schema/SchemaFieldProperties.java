package com.bradato.model.schema;

/**
 * This interface defines constants for the names of properties used to
 * characterize schema fields.
 */
public interface SchemaFieldProperties
{

  /**
   * The default cache policy to use for caches that don't specify one themselves.
   */
  String DEFAULT_CACHE_POLICY = "soft";

  /**
   * Controls whether a cache should be stored in compressed form.
   */
  String CACHE_COMPRESSED = "cache.compressed";
  /**
   * Every constant in this interface is implicitly public static final. The String and primitive
   * ones are compile-time constants, so Java copies their values into each class that uses them. A
   * changed default reaches those classes only after they are recompiled.
   */
  boolean DEFAULT_CACHE_COMPRESSED = false;

  /**
   * Reference to an actual cache policy to use for the facet cache.
   */
  String FACET_CACHE_POLICY = "facet.cachePolicy";

  /**
   * Reference to an actual cache policy to use for the tag vector cache.
   */
  String VECTOR_CACHE_POLICY = "vector.cachePolicy";

  /**
   * Controls whether to cache joins fully in memory. The default is true, but setting this to false means that only the
   * index metadata is cached and the actual join information is performed by reading on an as-needed basis. Setting
   * to false means that the engine will potentially require less memory, but join performance will be considerably
   * slowed.
   */
  String JOIN_CACHE_TERMS = "join.cacheTerms";
  /**
   * When false, only index metadata is cached and join data is read as needed. This uses less
   * memory but makes joins slower.
   */
  boolean DEFAULT_JOIN_CACHE_TERMS = true;

  /**
   * Reference to an actual cache policy to use for the join cache.
   */
  String JOIN_CACHE_POLICY = "join.cachePolicy";

  /**
   * Reference to an actual cache policy to use for the terms cache.
   */
  String TERMS_CACHE_POLICY = "terms.cachePolicy";

  /**
   * Controls whether faceting for this field uses an enumeration algorithm.
   */
  String FACET_ENUM = "facet.enum";
  /**
   * When this is off, both facet.enumFactor and facet.enumMaxTerms are ignored.
   */
  boolean DEFAULT_FACET_ENUM = false;

  /**
   * When {@link #FACET_ENUM} is on, controls how many times the number of facet terms to cache in a bit set.
   */
  String FACET_ENUM_FACTOR = "facet.enumFactor";
  /**
   * This factor and the cap below take effect only when facet.enum is on, and facet.enum is off by
   * default.
   */
  int DEFAULT_FACET_ENUM_FACTOR = 100;

  /**
   * When {@link #FACET_ENUM} is on, controls the maximim number of terms that will be cached in a bit set.
   */
  String FACET_ENUM_MAX_TERMS = "facet.enumMaxTerms";
  /**
   * This is an upper bound on the terms kept in the bit set, whatever the enumeration factor
   * yields.
   */
  int DEFAULT_FACET_ENUM_MAX_TERMS = 1024;

  /**
   * Controls whether faceting for this field uses segmented facet storage for caches.
   */
  String FACET_SEGMENTED = "facet.segmented";
  boolean DEFAULT_FACET_SEGMENTED = false;

  /**
   * Controls whether faceting for this field uses caches.
   */
  String FACET_CACHED = "facet.cached";
  boolean DEFAULT_FACET_CACHED = true;

  /**
   * Controls the maximum number of facet terms to store.
   */
  String FACET_MAX_TERMS = "facet.maxTerms";
  /**
   * This is the largest int, so any term count fits under it. Adding to this value in int
   * arithmetic would wrap around to a negative number.
   */
  int DEFAULT_FACET_MAX_TERMS = Integer.MAX_VALUE;

  /**
   * Controls the facet outlier window. This controls the factor used to determine when a facet outlier is (if
   * the count of a facet term is greater than this many times the average count of all the facet terms).
   */
  String FACET_OUTLIER_FACTOR = "facet.outlierFactor";
  /**
   * A term is an outlier when its count exceeds this factor times the average term count. For
   * example, if terms average 50, a term counted more than 100 times is an outlier.
   */
  double DEFAULT_FACET_OUTLIER_FACTOR = 2.0;

  /**
   * Controls whether documents with the same facet value will be double-counted. False means that duplicate
   * documents will be filtered out. True means they'll be included.
   */
  String FACET_ALLOW_DUPLICATES = "facet.allowDuplicates";
  boolean DEFAULT_FACET_ALLOW_DUPLICATES = false;

  /**
   * Controls the minimum threshold a facet value must appear in to be returned in a normal facet query.
   */
  String FACET_MIN_CUTOFF = "facet.minCutoff";
  int DEFAULT_FACET_MIN_CUTOFF = 1;

  /**
   * Controls the minimum threshold a facet value must appear in to be returned in a given engine when the ib
   * is operating in distributed/annotated mode. This should always be a number lower than or equal to
   * {@link #FACET_MIN_CUTOFF} since it is possible for a facet to appear more than the cutoff
   * on each individual engine and less than the cutoff value when added across all engines.
   */
  String FACET_DISTRIBUTED_MIN_CUTOFF = "facet.distributedMinCutoff";
  /**
   * This should stay at or below the facet.minCutoff value, which defaults to 1 as well. For
   * example, with a total cutoff of 5 and a term counted 3 times on each of two engines, the total
   * of 6 passes. A per-engine cutoff of 5 would have dropped the term on both engines before the
   * counts were added.
   */
  int DEFAULT_FACET_DISTRIBUTED_MIN_CUTOFF = 1;

  /**
   * Controls the maximum number of facet buckets returned for normal facet queries.
   */
  String FACET_MAX_NUM_BUCKETS = "facet.maxNumBuckets";
  int DEFAULT_FACET_MAX_NUM_BUCKETS = 10;

  /**
   * Controls the maximum number of facet buckets generated for a given engine when the ib is operating in
   * distributed/annotated mode.
   */
  String FACET_DISTRIBUTED_MAX_NUM_BUCKETS = "facet.distributedMaxNumBuckets";
  /**
   * This is a per-engine limit, 100 times the default of 10 buckets returned by a normal query.
   * Each engine therefore supplies a much wider list of candidates to merge than the final result
   * keeps.
   */
  int DEFAULT_FACET_DISTRIBUTED_MAX_NUM_BUCKETS = 1000;

  /**
   * Controls the increment that will be added to the word position for multi-valued fields when running phrase queries.
   */
  String INDEX_POSITION_INCREMENT_GAP = "index.positionIncrementGap";
  /**
   * This gap is added to word positions between adjacent values of a multi-valued field. A phrase
   * whose words are meant to sit close together then does not match across two values.
   */
  int DEFAULT_INDEX_POSITION_INCREMENT_GAP = 10;

  /**
   * This causes this field to be stored specially to optimize it for join operations and other analytics.
   */
  String INDEX_ANCHORS = "index.anchors";
  boolean DEFAULT_INDEX_ANCHORS = false;

  /**
   * This causes this field to be optimized for wildcard operations.
   */
  String INDEX_WILDCARDS = "index.wildcards";
  boolean DEFAULT_INDEX_WILDCARDS = true;

  /**
   * Controls how wildcard optimizations will be performed. Choices are 'default', 'auto',
   * 'never', 'aggressive' and 'conservative'.
   */
  String WILDCARD_MODE = "wildcard.mode";
  /**
   * Valid choices are 'default', 'auto', 'never', 'aggressive' and 'conservative'. Any other
   * string is outside the documented set.
   */
  String DEFAULT_WILDCARD_MODE = "default";

  /**
   * Controls how many characters are used as a step for partial wildcards when using CONSERVATIVE or AGGRESSIVE modes.
   */
  String WILDCARD_STEP = "wildcard.step";
  /**
   * The step is used only in the conservative and aggressive modes. It is not used under the
   * default mode 'default'.
   */
  int DEFAULT_WILDCARD_STEP = 2;

  /**
   * Controls how many leading are in the field that are always optimized. Set to 0 to disable.
   */
  String WILDCARD_MAX_LENGTH = "wildcard.maxLength";
  /**
   * Setting this to 0 disables the always-optimized leading characters.
   */
  int DEFAULT_WILDCARD_MAX_LENGTH = 10;

  /**
   * Controls how many terms will be used the next time a wildcard query is used for this field. This is used for a
   * feedback loop so the wildcard optimizations get tuned to actual usage. Too small and the optimization will be ineffective,
   * but too large will use up additional cache memory.
   */
  String WILDCARD_MAX_TERMS = "wildcard.maxTerms";
  /**
   * This is the only negative default in the interface. Code that reads wildcard.maxTerms must not
   * treat it as an ordinary count.
   */
  int DEFAULT_WILDCARD_MAX_TERMS = -1;


  /**
   * Controls how many terms can be used in a phrase query that involves a wildcard.
   */
  String WILDCARD_MAX_PHRASE_TERMS = "wildcard.maxPhraseTerms";
  /**
   * This caps how many terms a phrase query containing a wildcard may use.
   */
  int DEFAULT_WILDCARD_MAX_PHRASE_TERMS = 5000;

  /**
   * Controls the maximim number of characters that can be indexed.
   */
  String INDEX_MAX_LENGTH = "index.maxLength";
  int DEFAULT_INDEX_MAX_LENGTH = 1024;

  /**
   * Controls whether this field should be relevancy ranked.
   */
  String INDEX_RELEVANCY = "index.relevancy";
  boolean DEFAULT_INDEX_RELEVANCY = true;

  /**
   * Controls whether this field should not store norms.
   */
  String INDEX_OMIT_NORMS = "index.omitNorms";
  boolean DEFAULT_INDEX_OMIT_NORMS = false;

  /**
   * Controls whether this field should not store term frequencies or positions.
   */
  String INDEX_OMIT_TF = "index.omitTf";
  boolean DEFAULT_INDEX_OMIT_TF = false;

  /**
   * Controls the maximim number of tokens that can be indexed.
   */
  String INDEX_MAX_TOKENS = "index.maxTokens";
  /**
   * The three decimal keys and their defaults have no Javadoc of their own. The Javadoc just above
   * describes index.maxTokens, whose default comes after them at line 215. With precision 38 and
   * scale 0, no digits are kept after the decimal point.
   */
  String DECIMAL_PRECISION = "decimal.precision";
  int DEFAULT_DECIMAL_PRECISION = 38;
  String DECIMAL_SCALE = "decimal.scale";
  int DEFAULT_DECIMAL_SCALE = 0;
  String DECIMAL_PRECISION_STEP = "decimal.precisionStep";
  int DEFAULT_DECIMAL_PRECISION_STEP = 0;
  /**
   * This is the default for INDEX_MAX_TOKENS, declared several lines above, not for the decimal
   * keys right before it. It counts tokens, while index.maxLength counts characters, with a
   * default of 1024.
   */
  int DEFAULT_INDEX_MAX_TOKENS = 10000;

  /**
   * Controls how stop words will be handled for this field.
   */
  String STOPWORDS_MODE = "stopwords.mode";
  String DEFAULT_STOPWORDS_MODE = "off";

  /**
   * Controls how synonyms will be handled for this field.
   */
  String SYNONYMS_MODE = "synonyms.mode";
  String DEFAULT_SYNONYMS_MODE = "off";

  /**
   * Controls how acronyms will be handled for this field.
   */
  String ACRONYMS_MODE = "acronyms.mode";
  String DEFAULT_ACRONYMS_MODE = "off";

  /**
   * Controls whether the freshness values will be stored for this field.
   */
  @Deprecated
  String INDEX_FRESHNESS = "index.freshness";

  /**
   * @deprecated see {@link #INDEX_FRESHNESS} for more information.
   */
  @Deprecated
  boolean DEFAULT_INDEX_FRESHNESS = true;

  /**
   * Controls the time resolution used for computing freshness. This can be 'seconds', 'milliseconds',
   * 'minutes', 'hours' or 'days'. The default is 'seconds'.
   */
  @Deprecated
  String FRESHNESS_RESOLUTION = "freshness.resolution";
  @Deprecated
  String DEFAULT_FRESHNESS_RESOLUTION = "seconds";

  /**
   * Controls the precision step size for numeric fields. Set to 0 to disable. <strong>Setting this under
   * most circumstances is discouraged</strong>.
   */
  String INDEX_PRECISION_STEP = "index.precisionStep";
  /**
   * 0 disables the precision step, so numeric fields have none unless it is set.
   */
  int DEFAULT_INDEX_PRECISION_STEP = 0;

  /**
   * Controls the resolution for storing date values. The default is "seconds".
   */
  String DATE_RESOLUTION = "date.resolution";
  String DEFAULT_DATE_RESOLUTION = "seconds";

  /**
   * The name of the tokenizer to use when indexing this field.
   */
  String INDEX_TOKENIZER = "index.tokenizer";
  String DEFAULT_INDEX_TOKENIZER = "default";

  /**
   * The name of the tokenizer to use when querying this field. This defaults to the value of
   * {@link #INDEX_TOKENIZER}
   */
  String QUERY_TOKENIZER = "query.tokenizer";

  /**
   * Controls whether a term vector will be stored for this field.
   */
  String INDEX_TERM_VECTOR = "index.termVector";
  boolean DEFAULT_INDEX_TERM_VECTOR = false;

  /**
   * Controls whether a term vector positions will be stored for this field.
   */
  String INDEX_TERM_VECTOR_POSITIONS = "index.termVectorPositions";
  boolean DEFAULT_INDEX_TERM_VECTOR_POSITIONS = false;

  /**
   * Controls whether a term vector offsets will be stored for this field.
   */
  String INDEX_TERM_VECTOR_OFFSETS = "index.termVectorOffsets";
  boolean DEFAULT_INDEX_TERM_VECTOR_OFFSETS = false;

  /**
   * Defines the highlight method that will be used.
   */
  String HIGHLIGHT_METHOD = "highlight.method";

  /**
   * Controls whether this field will be highlighted or not.
   */
  String HIGHLIGHT_ENABLED = "highlight.enabled";
  boolean DEFAULT_HIGHLIGHT_ENABLED = false;

  /**
   * Controls whether this field will be fragmented or not.
   */
  String HIGHLIGHT_FRAGMENT = "highlight.fragment";
  boolean DEFAULT_HIGHLIGHT_FRAGMENT = false;

  /**
   * Controls whether non-contiguous highlight fragments will be merged together or left independent for this
   * field. The default is true, which will cause fragments that overlap to be merged.
   */
  String HIGHLIGHT_MERGE_FRAGMENTS = "highlight.mergeFragments";
  boolean DEFAULT_HIGHLIGHT_MERGE_FRAGMENTS = true;

  /**
   * Controls what the scope of highlight fragments is.  This can currently be either 'sentence'
   * or a positive integer.
   */
  String HIGHLIGHT_FRAGMENT_SCOPE = "highlight.fragmentScope";

  /**
   * Controls the size of highlighted fragments for this field.  This can be either a positive
   * integer indicating a number of characters or the word 'sentence'.
   */
  String HIGHLIGHT_FRAGMENT_SIZE = "highlight.fragmentSize";
  /**
   * The property also accepts the word 'sentence' as well as a positive integer, so code reading
   * it cannot assume the configured value parses as an int even though this default is one.
   */
  int DEFAULT_HIGHLIGHT_FRAGMENT_SIZE = 100;

  /**
   * Controls the maximum number of highlight fragments for this field.
   */
  String HIGHLIGHT_NUM_FRAGMENTS = "highlight.numFragments";
  int DEFAULT_HIGHLIGHT_NUM_FRAGMENTS = 3;

  /**
   * Controls the maximum number of characters used for highlighting this field.
   */
  String HIGHLIGHT_MAX_CHARS = "highlight.maxChars";
  /**
   * 10240 is 10 × 1024 characters.
   */
  int DEFAULT_HIGHLIGHT_MAX_CHARS = 10240;

  /**
   * The text to use when tagging highlight results for this field.
   */
  String HIGHLIGHT_PRE_TAG = "highlight.preTag";
  /**
   * The pre-tag and post-tag are chosen separately. Changing one without the other leaves
   * highlighted text with unmatched markup.
   */
  String DEFAULT_HIGHLIGHT_PRE_TAG = "<b>";

  /**
   * The text to use when tagging highlight results for this field.
   */
  String HIGHLIGHT_POST_TAG = "highlight.postTag";
  String DEFAULT_HIGHLIGHT_POST_TAG = "</b>";

  /**
   * The separator used between non-contiguous highlight fragments for this field.
   */
  String HIGHLIGHT_SEPARATOR = "highlight.separator";
  String DEFAULT_HIGHLIGHT_SEPARATOR = "...";

  /**
   * A comma-separated list of .dic files that contain words that should always be highlighted.
   */
  String HIGHLIGHT_WHITELIST = "highlight.whitelist";

  /**
   * Controls which tokenizer to use for highlighting depending upon the markup of the original content. In most
   * cases you should leave this with a default value of "auto" and let the system figure it out, unless
   * you have a valid reason for overriding this such as deliberately disabling HTML parsing for an HTML field.
   * Valid values for this attribute are "auto", "plain", "html", "xml", "sentence", and "paragraph".
   */
  String HIGHLIGHT_TOKENIZER = "highlight.tokenizer";

  /**
   * The name of a field to use for generating a fallback document summary if no query terms appear in the field.
   * The most typical example is an abstract field that will be used if there are no
   * query-dependent best bets.
   */
  String HIGHLIGHT_FALLBACK_FIELD = "highlight.fallbackField";

  /**
   * Controls which scope tracker to use for highlighting depending upon the markup of the original content. In most
   * cases you should leave this with a default value of "xml" and let the system figure it out, unless
   * you have a valid reason for overriding this such as deliberately disabling HTML parsing for an HTML field.
   * Valid values for this attribute are "xml" and "html".
   */
  String HIGHLIGHT_SCOPE_MODE = "highlight.scopeMode";
  /**
   * Only "xml" and "html" are documented values for the scope mode.
   */
  String DEFAULT_HIGHLIGHT_SCOPE_MODE = "xml";

  /**
   * Defines the XML scope that will be highlighted.
   */
  String HIGHLIGHT_MATCH_SCOPE = "highlight.matchScope";

  /**
   * Controls whether XML attributes near XML tags will be stored.
   */
  String SCOPE_XML_ATTRIBUTES = "scope.xmlAttributes";
  boolean DEFAULT_SCOPE_XML_ATTRIBUTES = false;

  /**
   * Controls whether a field should be stored or not.
   */
  String STORE_HIDDEN = "store.hidden";
  /**
   * When this is true, store.maxChars is not honored.
   */
  boolean DEFAULT_STORE_HIDDEN = false;

  /**
   * Controls the maximum number of characters that can be stored for this field. Only honored if {@link #STORE_HIDDEN}
   * is false.
   */
  String STORE_MAX_CHARS = "store.maxChars";
  /**
   * The cap applies only while store.hidden is false, which is its default. Integer.MAX_VALUE is
   * the largest length a Java String can report, so no stored value exceeds it.
   */
  int DEFAULT_STORE_MAX_CHARS = Integer.MAX_VALUE;

  /**
   * Controls whether this field should be stored with its locale information. If this is the case then
   * selection, highlighting and et cetera will be done based on the language specified by the locale.
   */
  String STORE_LOCALE = "store.locale";
  boolean DEFAULT_STORE_LOCALE = false;

  /**
   * Controls whether this field should be stored parsed into entity terms instead of plain terms.
   */
  String STORE_ENTITIES = "store.entities";
  boolean DEFAULT_STORE_ENTITIES = false;

  /**
   * Controls whether a field is sorted missing last or first. Defaults to true.
   */
  String SORT_MISSING_LAST = "sort.missingLast";
  /**
   * When this is true, documents without a value sort after those that have one.
   */
  boolean DEFAULT_SORT_MISSING_LAST = true;

  /**
   * Controls whether string sorting should be case insensitive or not.
   */
  String SORT_LOWERCASE = "sort.lowercase";

  /**
   * Controls which field will be used for spellchecking. This defaults to the field name.
   */
  String SPELLCHECK_FIELD = "spellcheck.field";

  /**
   * Controls whether clustering should be performed for this field or not.
   */
  String CLUSTERING_MODE = "clustering.mode";
  String DEFAULT_CLUSTERING_MODE = "off";

  /**
   * Controls the relative weight of a clustering field.
   */
  String CLUSTERING_FIELD_WEIGHT = "clustering.weight";
  int DEFAULT_CLUSTERING_FIELD_WEIGHT = 1;

  /**
   * Controls how many unique terms will be extracted from a field when it is faceted. This controls how wide
   * the faceting buckets we produce, i.e. it controls the number of facets.
   */
  String FACET_MAX_UNIQUE_TERMS = "facet.maxUniqueTerms";

  /**
   * Controls how many of the top facet scorers are used to produce the final set of facet (i.e. the depth of the buckets).
   * It should generally be set at least as big as {@link #FACET_MAX_UNIQUE_TERMS}, but larger might produce slightly better
   * results.
   */
  String FACET_MAX_INTERESTING_TERMS = "facet.maxInterestingTerms";

  /**
   * Controls how many unique terms will be extracted from a field when it is faceted. This controls how wide
   * the faceting buckets we produce, i.e. it controls the number of facets.
   */
  String FACET_UNIQUE_TERMS_FACTOR = "facet.uniqueTermsFactor";

  /**
   * Controls how many of the top facet scorers are used to produce the final set of facet (i.e. the depth of the buckets).
   * It should generally be set at least as big as {@link #FACET_MAX_UNIQUE_TERMS}, but larger might produce slightly better
   * results.
   */
  String FACET_INTERESTING_TERMS_FACTOR = "facet.interestingTermsFactor";

  /**
   * Controls the score threshold where it's scored as 1 in 'day' units for date fields.
   */
  String FACET_DAY_SCORE = "facet.dayScore";

  /**
   * Controls the score threshold where it's scored as 1 in 'year' units for date fields.
   */
  String FACET_YEAR_SCORE = "facet.yearScore";

  /**
   * Controls the value for a single scalar or the low value in range notation for range calculations.
   */
  String FACET_MIN_RANGE = "facet.minRange";

  /**
   * Controls the high value in range notation.
   */
  String FACET_MAX_RANGE = "facet.maxRange";

  /**
   * Controls the low range score. Scores below this will be ignored.
   */
  String FACET_MIN_RANGE_SCORE = "facet.minRangeScore";

  /**
   * Controls the maximum range score at or above which a perfect score is given.
   */
  String FACET_MAX_RANGE_SCORE = "facet.maxRangeScore";

  /**
   * Controls how many discrete buckets should we put numeric values into.
   */
  String FACET_MAX_DISCRETE_BUCKETS = "facet.maxDiscreteBuckets";

  /**
   * Controls whether validation should be skipped for this field. For single-valued fields, the presence of the
   * attribute will set the field, so this provides a short-cut to avoid defining a default value.
   */
  String VALIDATE_SKIP = "validate.skip";
  boolean DEFAULT_VALIDATE_SKIP = false;

  /**
   * Controls the number of values that should be validated for the field when updating the index.
   * Its value can be "one", "all" or a number.
   */
  String VALIDATE_COUNT = "validate.count";
  /**
   * The property may hold "one", "all" or a number, so a reader must handle those words as well as
   * integers. The int default 1 means a single value is validated.
   */
  int DEFAULT_VALIDATE_COUNT = 1;

  /**
   * Controls whether expensive JMX objects will be manged for this field (the default is true).
   * When working on very large installations the number of JMX objects for fields can become a performance bottleneck.
   * Setting this to false to disable some specific field JMX objects can help improve performance in these situations.
   */
  String JMX_ENABLED = "jmx.enabled";
  boolean DEFAULT_JMX_ENABLED = true;

  /**
   * Controls whether the field should make use of stemming.
   */
  @Deprecated
  String INDEX_STEMMING = "index.stemming";

  /**
   * @see #INDEX_STEMMING
   */
  @Deprecated
  boolean DEFAULT_INDEX_STEMMING = false;

  /**
   * Controls how lemmas will be handled for this field.
   */
  @Deprecated
  String LEMMATIZE_MODE = "lemmatize.mode";
  @Deprecated
  String DEFAULT_LEMMATIZE_MODE = "off";

  /**
   * Controls the largest size that can be stored for this field.
   */
  @Deprecated
  String FACET_MAX_LENGTH = "facet.maxLength";
  @Deprecated
  int DEFAULT_FACET_MAX_LENGTH = 32;

  /**
   * Controls whether too-long facet values for this field should be simply dropped or truncated. If the value is
   * false, which is the default, then the value will be truncated to obey the facet.maxLength. Setting it to true
   * will cause over-length facet values to be dropped.
   */
  @Deprecated
  String FACET_DROP_IF_TOO_LONG = "facet.dropIfTooLong";
  @Deprecated
  boolean DEFAULT_FACET_DROP_IF_TOO_LONG = false;

  /**
   * Controls whether binary values should be allowed to be stored in the field, if stored at all. The default is
   * true (binary values are allowed).
   */
  @Deprecated
  String STORE_BINARY = "store.binary";
  @Deprecated
  boolean DEFAULT_STORE_BINARY = true;

  /**
   * This key and the next one have no Javadoc and no default constant.
   */
  @Deprecated
  String DEPRECATED_REALTIME = "deprecated.realtime";

  @Deprecated
  String DEPRECATED_VOLATILE = "deprecated.volatile";

  /**
   * Reference to an actual cache policy to use for the freshness cache.
   */
  @Deprecated
  String FRESHNESS_CACHE_POLICY = "freshness.cachePolicy";

  /**
   * Controls whether the freshness cache should be loaded on demand or eagerly. If most of the fields marked
   * as freshness actually require freshness to be fast for everything that is queried, then this should be set to false.
   * However if only a couple of the freshness fields are used heavily, then this should be set to true to avoid loading
   * a bunch of stuff that isn't really used.
   */
  @Deprecated
  String FRESHNESS_CACHE_LATENT = "freshness.cacheLatent";

  /**
   * Reference to an actual cache policy to use for the sort cache.
   */
  @Deprecated
  String SORT_CACHE_POLICY = "sort.cachePolicy";

  /**
   * Controls whether the sort cache should be loaded on demand or eagerly.
   */
  @Deprecated
  String SORT_CACHE_LATENT = "sort.cacheLatent";

  /**
   * Reference to an actual cache policy to use for the boost cache.
   */
  @Deprecated
  String BOOST_CACHE_POLICY = "boost.cachePolicy";

  /**
   * Controls whether the boost cache should be loaded on demand or eagerly.
   */
  @Deprecated
  String BOOST_CACHE_LATENT = "boost.cacheLatent";


  /**
   * This repeats the value of DEFAULT_CACHE_POLICY as a separate literal. Changing
   * DEFAULT_CACHE_POLICY does not change this constant or DEFAULT_FACET_CACHE_POLICY.
   */
  @Deprecated
  String DEFAULT_SORT_CACHE_POLICY = "soft";
  @Deprecated
  String DEFAULT_FACET_CACHE_POLICY = "soft";
  /**
   * This is the only latent default declared here. None of the individual *.cacheLatent keys has a
   * default of its own.
   */
  @Deprecated
  boolean DEFAULT_CACHE_LATENT = true;


  /**
   * Controls whether faceting for this field uses caches for faceting that are latent.
   */
  @Deprecated
  String FACET_CACHE_LATENT = "facet.cacheLatent";

  /**
   * Controls whether this field uses caches for vectors that are latent.
   */
  @Deprecated
  String VECTOR_CACHE_LATENT = "vector.cacheLatent";

  /**
   * Controls whether faceting for this field uses caches for joins that are latent.
   */
  @Deprecated
  String JOIN_CACHE_LATENT = "join.cacheLatent";

  /**
   * Controls whether the ACL cache should be loaded on demand or eagerly.
   */
  @Deprecated
  String ACL_CACHE_LATENT = "acl.cacheLatent";

  /**
   * Reference to an actual cache policy to use for the acl cache.
   */
  @Deprecated
  String ACL_CACHE_POLICY = "acl.cachePolicy";


  /**
   * The default frequency that terms must have in order to be returned as facet values. This is a number between 1 and
   * Integer.MAX_VALUE and defaults to 1.
   */
  @Deprecated
  String FACET_MINIMUM_DOCUMENT_FREQUENCY = "facet.minimumDocumentFrequency";
  /**
   * The documented range is 1 to Integer.MAX_VALUE, and 1 returns every term that occurs at all.
   */
  @Deprecated
  int DEFAULT_FACET_MINIMUM_DOCUMENT_FREQUENCY = 1;


  @Deprecated
  String STORE_COMPRESS = "store.compress";
  @Deprecated
  boolean DEFAULT_STORE_COMPRESS = false;

  /**
   * Boolean value representing whether or not the vectors of this field should be segmented or not.
   */
  @Deprecated
  String VECTOR_SEGMENTED = "vector.segmented";

  /**
   * This is the default value of segmentation.
   */
  @Deprecated
  boolean DEFAULT_CACHE_SEGMENTED = false;
}
