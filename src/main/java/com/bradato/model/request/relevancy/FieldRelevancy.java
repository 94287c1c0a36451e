package com.bradato.model.request.relevancy;

import com.bradato.model.query.PhraseQuery;
import com.bradato.model.query.Query;
import com.bradato.model.query.phrase.AnchorFilter;
import com.bradato.model.query.phrase.Phrase;
import com.bradato.model.request.QueryFeedback;
import com.bradato.model.schema.Schema;
import com.bradato.util.ObjectUtils;
import com.bradato.util.parser.TokenReader;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Information for relevancy boosting over multiple fields.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@com.bradato.util.SuppressWarnings("serial")
public final class FieldRelevancy implements Cloneable, Serializable {

  /**
   * Empty set of boosts.
   */
  private static final FieldBoost[] NULL_FIELD_BOOSTS = {};

  /**
   * Empty list of proximity boosts.
   */
  private static final ProximityBoost[] NULL_PROX_BOOSTS = {};

  /**
   * Field name.
   */
  private String name = null;

  /**
   * Default term and completeness frequency boost.
   */
  protected int defaultBoost = 100;

  /**
   * Use norms on field during scoring.
   */
  protected boolean norms = true;

  /**
   * Score mode for relevancy on the field.
   */
  @XmlElement(defaultValue="TFIDF")
  protected ScoreMode mode = ScoreMode.TFIDF;

  /**
   * Proximity mode for the field.
   */
  @XmlElement(defaultValue="DEFAULT")
  protected ProximityMode proximityMode = ProximityMode.DEFAULT;

  /**
   * List of term frequency boosts for the field.
   */
  protected FieldBoost[] term = NULL_FIELD_BOOSTS;

  /**
   * List of phrase completeness boosts for the field.
   */
  protected FieldBoost[] completeness = NULL_FIELD_BOOSTS;

  /**
   * Phrase frequency boosts for the field.
   */
  protected FieldBoost[] phrase = NULL_FIELD_BOOSTS;

  /**
   * List of proximity boosts for the field.
   */
  protected ProximityBoost[] proximity = NULL_PROX_BOOSTS;

  /**
   * Default instance for JAXB.
   */
  @com.bradato.util.SuppressWarnings("unused")
  private FieldRelevancy() {
    
  }
  
  /**
   * Initialize relevancy with the field name (<tt>null</tt> = default search field).
   * @param name Field name.
   */
  public FieldRelevancy(String name) {
    // A null name makes boosts without their own field fall back to the schema's default search
    // field (see getField).
    this.name = name;
  }

  /**
   * @return Enabled phrase boosting.
   */
  public boolean isPhraseEnabled() {
    // Completeness boosts count as phrase boosting because addPhraseBoosts emits both kinds.
    return this.phrase.length + this.completeness.length > 0;
  }

  /**
   * @return Enabled proximity boosting.
   */
  public boolean isProximityEnabled() {
    return this.proximity.length > 0;
  }

  /**
   * @return Field name.
   */
  public String getName() {
    return this.name;
  }

  /**
   * @return Proximity mode for the field.
   */
  public ProximityMode getProximityMode() {
    return this.proximityMode;
  }

  /**
   * Set the proximity mode for the field.
   * @param value New proximity mode.
   */
  public void setProximityMode(ProximityMode value) {
    this.proximityMode = value;
  }

  /**
   * @return Default boost assigned to field.
   */
  public int getDefaultBoost() {
    return this.defaultBoost;
  }

  /**
   * Set the default boost assigned to field.
   * @param value Default boost.
   */
  public void setDefaultBoost(int value) {
    this.defaultBoost = value;
  }

  /**
   * @return True if a norms based rank score is applied to the field.
   */
  public boolean isFieldNorms() {
    return this.norms;
  }

  /**
   * Enable (default) or disable a norms based score on the field.
   * @param value True for norms based score.
   */
  public void setFieldNorms(boolean value) {
    this.norms = value;
  }

  /**
   * @return Score mode applied to the field.
   */
  public ScoreMode getScoreMode() {
    return this.mode;
  }

  /**
   * Set a score mode.
   * @param value Field score mode.
   */
  public void setScoreMode(ScoreMode value) {
    this.mode = value;
  }

  /**
   * @return Term frequency boosts for the field.
   */
  public Iterable<FieldBoost> getTermBoosts() {
    return Collections.unmodifiableList(Arrays.asList(this.term));
  }

  /**
   * Set the entire list of term frequency boosts.
   * @param b New term frequency boosts.
   */
  @com.bradato.util.SuppressWarnings("EI2")
  public void setTermBoosts(FieldBoost[] b) {
    // Stored as given, not copied, so later changes to the caller's array show here. Must not be
    // null, since other methods read its length unchecked.
    this.term = b;
  }

  /**
   * Add a term frequency boost.
   * @param value New term frequency boost.
   */
  public void addTermBoost(FieldBoost value) {
    // Replaces the array instead of writing into it. Arrays handed out earlier or shared with a
    // clone keep their contents.
    this.term = addFieldBoost(this.term, value);
  }

  /**
   * Add a term frequency boost.
   * @param field Field name.
   * @param boost Field boost amount.
   */
  public void addTermBoost(String field, int boost) {
    addTermBoost(new FieldBoost(field, boost));
  }

  /**
   * @return Phrase frequency boosts.
   */
  public Iterable<FieldBoost> getPhraseBoosts() {
    return Collections.unmodifiableList(Arrays.asList(this.phrase));
  }

  /**
   * Set the list of phrase frequency boosts.
   * @param b New phrase frequency boosts.
   */
  @com.bradato.util.SuppressWarnings("EI2")
  public void setPhraseBoosts(FieldBoost[] b) {
    // Stored as given, not copied; must not be null.
    this.phrase = b;
  }

  /**
   * Add a phrase frequency boost.
   * @param value New phrase frequency boost.
   */
  public void addPhraseBoost(FieldBoost value) {
    this.phrase = addFieldBoost(this.phrase, value);
  }

  /**
   * Add a phrase frequency boost.
   * @param field Field name.
   * @param boost Field boost amount.
   */
  public void addPhraseBoost(String field, int boost) {
    addPhraseBoost(new FieldBoost(field, boost));
  }

  /**
   * @return Phrase completeness boosts.
   */
  public Iterable<FieldBoost> getCompletenessBoosts() {
    return Collections.unmodifiableList(Arrays.asList(this.completeness));
  }

  /**
   * Set the list of phrase completeness boosts.
   * @param b New phrase completeness boosts.
   */
  @com.bradato.util.SuppressWarnings("EI2")
  public void setCompletenessBoosts(FieldBoost[] b) {
    // Stored as given, not copied; must not be null.
    this.completeness = b;
  }

  /**
   * Add a phrase completeness boost.
   * @param value New phrase completeness boost.
   */
  public void addCompletenessBoost(FieldBoost value) {
    this.completeness = addFieldBoost(this.completeness, value);
  }

  /**
   * Add a phrase completeness boost.
   * @param field Field name.
   * @param boost Field boost amount.
   */
  public void addCompletenessBoost(String field, int boost) {
    addCompletenessBoost(new FieldBoost(field, boost));
  }

  /**
   * @return Proximity boosts for the field.
   */
  public Iterable<ProximityBoost> getProximityBoosts() {
    return Collections.unmodifiableList(Arrays.asList(this.proximity));
  }

  /**
   * Set the list of phrase proximity boosts.
   * @param b New phrase proximity boosts.
   */
  @com.bradato.util.SuppressWarnings("EI2")
  public void setProximityBoosts(ProximityBoost[] b) {
    // Stored as given, not copied; must not be null.
    this.proximity = b;
  }

  /**
   * Add a proximity boost.
   * @param value New proximity boost.
   */
  public void addProximityBoost(ProximityBoost value) {
    ProximityBoost[] boosts = copyOf(this.proximity, this.proximity.length + 1);
    boosts[this.proximity.length] = value;
    // An OR-enabled boost switches the whole field to OR proximity mode. The mode stays OR even if
    // validate later drops this boost.
    if (value.isOrEnabled()) {
      this.proximityMode = ProximityMode.OR;
    }

    this.proximity = boosts;
  }

  /**
   * Set unspecified configuration in the complex query from the field relevancy model.
   * @param query The query to set attributes in.
   */
  public void setDefaults(final PhraseQuery query) {
    // Default the field boost (only when it is the default)
    if (query.getBoost() == 100) {
      // A boost of 100 is treated as unset, so a query explicitly boosted to 100 also receives the
      // default boost.
      query.setBoost(this.defaultBoost);
    }

    // Default scoring
    if (this.mode != ScoreMode.TFIDF && !query.containsParameter("score")) {
      // Parameters already present on the query win; only missing ones are filled from the field
      // settings.
      query.setParameter("score", this.mode.toString());
    }
    if (!this.norms && !query.containsParameter("norms")) {
      query.setParameter("norms", this.norms);
    }
  }

  /**
   * Add the term boost queries built from the field relevancy model that apply to the specified phrase.
   * @param schema Field schema.
   * @param source Source phrase query.
   * @param output Output list to place boosts into.
   */
  public void addTermBoosts(final Schema schema, final PhraseQuery source, final List<Query> output) {
    Phrase phrase = source.getPhrase();
    // A source query with no phrase contributes no term boosts.
    if (phrase != null) {
      for (FieldBoost boost : this.term) {
        String field = getField(schema, boost.field);
        // Each boost query gets its own phrase clone, so configuring one never reaches the source
        // query or the other boosts.
        output.add(getQuery(boost, new PhraseQuery(field, phrase.clone())));
      }
    }
  }

  /**
   * Add the phrase boost queries build from the field relevancy model that apply to the specified phrase.
   * Both phrase frequency and completeness boosts are added to the same output list.
   * @param schema Field schema.
   * @param term Phrase string to use.
   * @param output Output list to place boosts into.
   */
  public void addPhraseBoosts(final Schema schema, final Phrase term, final List<Query> output) {

    // Phrase query boosts
    for (FieldBoost boost : this.phrase) {
      String field = getField(schema, boost.field);
      output.add(getQuery(boost, new PhraseQuery(field, term.clone())));
    }

    // Completeness phrase boosts
    for (FieldBoost boost : this.completeness) {
      String field = getField(schema, boost.field);
      // Completeness runs on the anchor-filtered clone. BoostType.COMPLETENESS is what requires
      // the field to have anchors.
      output.add(getQuery(boost, new PhraseQuery(field, AnchorFilter.equals(term.clone()))));
    }
  }

  /**
   * Add the proximity boost queries built from the field relevancy model that apply to the specified phrase.
   * @param schema Field schema.
   * @param phrase Phrase to build boost queries from.
   * @param output Output list to place boosts into.
   */
  public void addProximityBoosts(final Schema schema, final Phrase phrase, final List<Query> output) {
    for(ProximityBoost boost : this.proximity) {
      String field = getField(schema, boost.field);
      output.add(boost.getQuery(field, phrase.clone()));
    }
  }

  /**
   * Configure a phrase query to behave as the field boost defines.
   * @param boost Field boost definition.
   * @param query Parsed query to configure (placed into output).
   * @return Query configured to the field boost definition.
   */
  private PhraseQuery getQuery(FieldBoost boost, PhraseQuery query) {
    // Unlike FieldBoost.getQuery this leaves the field alone, because the query was already built
    // on the resolved field name.
    query.setBoost(boost.boost);
    if (boost.mode != ScoreMode.TFIDF) {
      query.setParameter("score", boost.mode.toString());
    }
    if (!boost.norms) {
      query.setParameter("norms", boost.norms);
    }
    return query;
  }

  @Override
  public int hashCode() {
    // Hash uses only the name. Equal objects always share a name, so this agrees with equals.
    return (this.name == null) ? 0 : this.name.hashCode();
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof FieldRelevancy) {
      FieldRelevancy o = (FieldRelevancy)other;
      // Arrays.equals compares element by element, so the same boosts in a different order make
      // the objects unequal.
      return ObjectUtils.equals(this.name, o.name) &&
          this.defaultBoost == o.defaultBoost && this.proximityMode == o.proximityMode && this.norms == o.norms && this.mode == o.mode &&
          Arrays.equals(this.term, o.term) && Arrays.equals(this.phrase, o.phrase) &&
          Arrays.equals(this.completeness, o.completeness) && Arrays.equals(this.proximity, o.proximity);

    } else {
      return false;
    }
  }

  @Override
  @com.bradato.util.SuppressWarnings("unchecked")
  public FieldRelevancy clone() {
    try {
      FieldRelevancy clone = (FieldRelevancy)super.clone();
      // New arrays, but the boost objects inside are shared with the original. A length of zero
      // returns the shared empty constant.
      clone.term = copyOf(this.term, this.term.length);
      clone.phrase = copyOf(this.phrase, this.phrase.length);
      clone.completeness = copyOf(this.completeness, this.completeness.length);
      clone.proximity = copyOf(this.proximity, this.proximity.length);
      return clone;

    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }

  /**
   * Save the boost in a functional search-like format.
   * @param buffer Buffer to append the string to.
   * @return Buffer the string was appended to.
   */
  protected StringBuilder toString(StringBuilder buffer) {

    // Add the field name
    if (this.name == null) {
      // A null name prints as defaultSearchField(...); a named field prints as context(name,...).
      buffer.append("defaultSearchField(");
    } else {
      buffer.append("context(").append(this.name).append(',');
    }

    // Add the field options
    buffer.append(this.defaultBoost);
    // Only non-default options are written. For example, field title, boost 150, norms off, one
    // term boost gives "context(title,150,norms=false,term(body,100,true,tfidf))".
    if (!this.norms) {
      buffer.append(",norms=false");
    }
    if (this.proximityMode != ProximityMode.DEFAULT) {
      buffer.append(",proximityMode=").append(this.proximityMode);
    }
    if (this.mode != ScoreMode.TFIDF) {
      buffer.append(",mode=").append(this.mode.toString());
    }

    // Add the boosts
    for (int i=0; i < this.term.length; i++) {
      // append returns the same buffer, so each boost lands after its comma separator.
      this.term[i].toString("term", buffer.append(','));
    }
    for (int i=0; i < this.phrase.length; i++) {
      this.phrase[i].toString("phrase", buffer.append(','));
    }
    for (int i=0; i < this.completeness.length; i++) {
      this.completeness[i].toString("completeness", buffer.append(','));
    }
    for (int i=0; i < this.proximity.length; i++) {
      this.proximity[i].toString("proximity", buffer.append(','));
    }

    buffer.append(')');
    return buffer;
  }

  /**
   * Parse the client-specified field in a context relevancy model
   * (more than just the boost value can be specified!)
   * @param reader Input token source.
   */
  protected void parse(TokenReader reader) {
    // The first token must be the integer default boost; each further option follows a comma. An
    // unrecognised keyword is skipped with nothing else read.
    this.defaultBoost = reader.readInteger();
    while (reader.expect(TokenReader.TokenType.COMMA)) {
      // Keywords match regardless of case.
      String keyword = reader.readString().toLowerCase();
      
      if ("norms".equals(keyword)) {
        reader.require(TokenReader.TokenType.EQ);
        this.norms = reader.readBoolean();
        
      } else if ("mode".equals(keyword)) {
        reader.require(TokenReader.TokenType.EQ);
        this.mode = ScoreMode.valueOf(reader.readString().toUpperCase());
        
      } else if ("proximitymode".equals(keyword)) {
        reader.require(TokenReader.TokenType.EQ);
        // Order matters: a later proximity(...) with OR enabled forces OR mode, and a later
        // proximityMode= overrides that again.
        this.proximityMode = ProximityMode.valueOf(reader.readString().toUpperCase());
        
      } else if ("proximity".equals(keyword)) {
        reader.require(TokenReader.TokenType.LPAREN);
        // The boost arguments must sit inside parentheses; a missing one fails in require.
        addProximityBoost(ProximityBoost.valueOf(reader));
        reader.require(TokenReader.TokenType.RPAREN);
        
      } else if ("term".equals(keyword)) {
        reader.require(TokenReader.TokenType.LPAREN);
        addTermBoost(FieldBoost.valueOf(reader));
        reader.require(TokenReader.TokenType.RPAREN);
        
      } else if ("phrase".equals(keyword)) {
        reader.require(TokenReader.TokenType.LPAREN);
        addPhraseBoost(FieldBoost.valueOf(reader));
        reader.require(TokenReader.TokenType.RPAREN);
        
      } else if ("completeness".equals(keyword)) {
        reader.require(TokenReader.TokenType.LPAREN);
        addCompletenessBoost(FieldBoost.valueOf(reader));
        reader.require(TokenReader.TokenType.RPAREN);
      }
    }
  }

  /**
   * Filter the field relevancy model and remove any boosts that are not supported by the specified schema.
   * @param schema Schema to validate against.
   * @param feedback Feedback to add warnings to.
   * @param stage Stage generating the warning.
   * @return The filtered relevancy model, which may be this object.
   */
  public FieldRelevancy validate(Schema schema, List<QueryFeedback> feedback, String stage) {

    // Remove unsupported boost types
    FieldBoost[] termBoosts = getTermBoosts(schema, feedback, stage);
    // All four filters run before the comparison, so warnings are collected for every kind of
    // boost, not just the first that changed.
    FieldBoost[] phraseBoosts = getPhraseBoosts(schema, feedback, stage);
    FieldBoost[] completenessBoosts = getCompletenessBoosts(schema, feedback, stage);
    ProximityBoost[] proximityBoosts = getProximityBoosts(schema, feedback, stage);

    // Return this object if nothing changed
    if (this.term == termBoosts && this.phrase == phraseBoosts &&
        this.completeness == completenessBoosts && this.proximity == proximityBoosts) {
      return this;

    } else {
      // Copy the field relevancy and set the new filtered data
      FieldRelevancy result = new FieldRelevancy(this.name);
      result.defaultBoost = this.defaultBoost;
      result.norms = this.norms;
      result.mode = this.mode;
      result.term = termBoosts;
      result.proximityMode = this.proximityMode;
      result.phrase = phraseBoosts;
      result.completeness = completenessBoosts;
      result.proximity = proximityBoosts;

      // Return the new, reduced relevancy object
      return result;
    }
  }

  /**
   * Get the supported term boost list. This list is only guaranteed to have valid field names.
   * @param schema Schema to be checked against.
   * @param feedback Feedback list to add warnings into.
   * @param stage Stage generating warnings.
   * @return Possibly the same list of boosts if they are all supported.
   */
  protected FieldBoost[] getTermBoosts(Schema schema, List<QueryFeedback> feedback, String stage) {
    return getBoosts(BoostType.TERM, this.term, schema, feedback, stage);
  }

  /**
   * Get the supported phrase boost list. This list is only guaranteed to have valid field names.
   * @param schema Schema to be checked against.
   * @param feedback Feedback list to add warnings into.
   * @param stage Stage generating warnings.
   * @return Possibly the same list of boosts if they are all supported.
   */
  protected FieldBoost[] getPhraseBoosts(Schema schema, List<QueryFeedback> feedback, String stage) {
    return getBoosts(BoostType.PHRASE, this.phrase, schema, feedback, stage);
  }

  /**
   * Get the supported completeness boost list. This list is only guaranteed to have valid field names.
   * @param schema Schema to be checked against.
   * @param feedback Feedback list to add warnings into.
   * @param stage Stage generating warnings.
   * @return Possibly the same list of boosts if they are all supported.
   */
  protected FieldBoost[] getCompletenessBoosts(Schema schema, List<QueryFeedback> feedback, String stage) {
    return getBoosts(BoostType.COMPLETENESS, this.completeness, schema, feedback, stage);
  }

  /**
   * Get the associated field name, which may mean use of the default or context search field.
   * @param schema Schema to source the default field from.
   * @param fieldName Explicit field name.
   * @return Field name.
   */
  private String getField(Schema schema, String fieldName) {
    if (fieldName == null) {
      // Resolution order is the explicit field, then this context's name, then the schema's
      // default search field.
      return this.name == null ? schema.getDefaultSearchField() : this.name;

    } else {
      return fieldName;
    }
  }


  /**
   * Filter the specified list of boosts, only returning supported boosts for the schema.
   * @param boost Boost type.
   * @param boosts List of boosts to filter.
   * @param schema Schema to be checked against.
   * @param feedback Feedback list to add warnings into.
   * @param stage Stage generating warnings.
   * @return Possibly the same list of boosts if they are all supported.
   */
  private FieldBoost[] getBoosts(BoostType boost, FieldBoost[] boosts, Schema schema, List<QueryFeedback> feedback, String stage) {

    // Determine how many boosts are supported
    int valid = 0;
    for (int i=0; i < boosts.length; i++) {
      // First pass counts the supported boosts and records one warning per unsupported one.
      if (boost.supported(stage, feedback, schema, getField(schema, boosts[i].getField()))) {
        valid++;
      }
    }

    // Return the same list if they are all supported
    if (valid == boosts.length) {
      return boosts;

    } else if (valid == 0) {
      // Shared empty constant when every boost was dropped.
      return NULL_FIELD_BOOSTS;

    } else {
      // Create a list of just supported boosts
      int size = 0;
      FieldBoost[] result = new FieldBoost[valid];
      for (int i=0; i < boosts.length; i++) {
        // The second pass uses the overload without feedback so no warning is added twice. It must
        // agree with the first pass, or result would be under- or overfilled.
        if (boost.supported(schema, getField(schema, boosts[i].getField()))) {
          result[size] = boosts[i];
          size++;
        }
      }

      // Return the list of valid boosts
      return result;
    }
  }
  
  /**
   * Filter the supplied list of proximity boosts, only returning supported boosts for the schema.
   * @param schema Schema to be checked against.
   * @param feedback Feedback list to add warnings into.
   * @param stage Stage generating warnings.
   * @return Possibly the same list of boosts if they are all supported.
   */
  private ProximityBoost[] getProximityBoosts(Schema schema, List<QueryFeedback> feedback, String stage) {

    // Determine how many boosts are supported
    int valid = 0;
    for (int i=0; i < this.proximity.length; i++) {
      // Same two-pass scheme as getBoosts: count and warn first, then copy.
      if (BoostType.PROXIMITY.supported(stage, feedback, schema, getField(schema, this.proximity[i].getField()))) {
        valid++;
      }
    }

    // Return the same list if they are all supported
    if (valid == this.proximity.length) {
      return this.proximity;

    } else if (valid == 0) {
      return NULL_PROX_BOOSTS;

    } else {
      // Create a list of just supported boosts
      int size = 0;
      ProximityBoost[] result = new ProximityBoost[valid];
      for (int i=0; i < this.proximity.length; i++) {
        // Feedback-free check so each warning is recorded only once.
        if (BoostType.PROXIMITY.supported(schema, getField(schema, this.proximity[i].getField()))) {
          result[size] = this.proximity[i];
          size++;
        }
      }

      // Return the list of valid boosts
      return result;
    }
  }

  /**
   * Copy the contents of the current list of field boosts into a new list and add the new boost value
   * to the end. This list only maintains a single reference to each boost.
   * @param current Current list of field boosts.
   * @param value New field boost to append.
   * @return Return a copy of the current boost list plus the new boost.
   */
  private static final FieldBoost[] addFieldBoost(FieldBoost[] current, FieldBoost value) {
    FieldBoost[] boosts = copyOf(current, current.length + 1);
    // The new boost goes into the extra last slot that copyOf left empty.
    boosts[current.length] = value;
    return boosts;
  }

  /**
   * Copy the values in the specified field boost list.
   * @param value List of boosts to copy.
   * @param size Number of boosts to copy.
   * @return Copy of field boosts.
   */
  protected final static FieldBoost[] copyOf(FieldBoost[] value, int size) {
    if (size == 0) {
      // Zero size returns the shared empty array, so empty lists are the same instance everywhere.
      return NULL_FIELD_BOOSTS;
      
    } else {
      FieldBoost[] copy = new FieldBoost[size];
      // Math.min lets size exceed the source length. Extra slots stay null for the caller to fill;
      // for example, a length 2 source copied to size 3 leaves index 2 null.
      System.arraycopy(value, 0, copy, 0, Math.min(size, value.length));
      return copy;
    }
  }

  /**
   * Copy the values in a specified proximity boost list.
   * @param value List of boosts to copy.
   * @param size Number of boosts to copy.
   * @return Copy of proximity boosts.
   */
  private final static ProximityBoost[] copyOf(ProximityBoost[] value, int size) {
    if (size == 0) {
      return NULL_PROX_BOOSTS;
      
    } else {
      ProximityBoost[] copy = new ProximityBoost[size];
      // Same growth rule as the FieldBoost copy; unfilled slots stay null.
      System.arraycopy(value, 0, copy, 0, Math.min(size, value.length));
      return copy;
    }
  }
}
