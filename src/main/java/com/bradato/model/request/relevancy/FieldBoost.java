package com.bradato.model.request.relevancy;

import com.bradato.model.query.PhraseQuery;
import com.bradato.model.query.Query;
import com.bradato.util.ObjectUtils;
import com.bradato.util.parser.TokenReader;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Information for term and completeness boosting on a single field.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class FieldBoost extends AbstractBoost {

  /**
   * Index name for the field.
   */
  protected String field;

  /**
   * Boost magnitude.
   */
  protected int boost;

  /**
   * Include norms in the relevancy score for the field.
   */
  protected boolean norms;

  /**
   * Relevancy score mode for the field.
   */
  @XmlElement(defaultValue="TFIDF")
  protected ScoreMode mode = ScoreMode.TFIDF;

  /**
   * Private default value for JAXB.
   */
  @SuppressWarnings("unused")
  private FieldBoost() {
    // JAXB defaults: boost 100, norms on, TFIDF. These match the values valueOf uses when
    // arguments are omitted.
    this(null, 100, true, ScoreMode.TFIDF);
  }

  /**
   * Initialize with field and boost amount.
   * @param field Field name.
   * @param boost Boost to apply.
   */
  public FieldBoost(String field, int boost) {
    this(field, boost, true, ScoreMode.TFIDF);
  }

  /**
   * Full constructor.
   * @param field Field name.
   * @param boost Boost magnitude.
   * @param norms True if norm should be used in the relevancy score.
   * @param mode Score mode for the field.
   */
  public FieldBoost(String field, int boost, boolean norms, ScoreMode mode) {
    this.field = field;
    this.boost = boost;
    this.norms = norms;
    this.mode = mode;
  }

  /**
   * @return Field name.
   */
  public String getField() {
    return this.field;
  }

  /**
   * @return Boost magnitude.
   */
  public int getBoost() {
    return this.boost;
  }

  /**
   * @return True if norms should be used in the relevancy score.
   */
  public boolean isNorms() {
    return this.norms;
  }

  /**
   * @return Relevancy score mode.
   */
  public ScoreMode getMode() {
    return this.mode;
  }

  /**
   * Set the properties of supplied query to behave as the field boost defines.
   * @param query Parsed query to configure (placed into output).
   * @return Query configured to the field boost definition.
   */
  public Query getQuery(PhraseQuery query) {
    query.setField(this.field);
    query.setBoost(this.boost);
    // Only non-default settings become query parameters. TFIDF with norms on leaves the parameters
    // untouched.
    if (this.mode != ScoreMode.TFIDF) {
      query.setParameter("score", this.mode.toString());
    }
    if (!this.norms) {
      query.setParameter("norms", this.norms);
    }
    return query;
  }

  @Override
  public int hashCode() {
    // The hash covers only field and boost, while equals also compares norms and mode. Equal
    // objects still hash alike, so the contract holds.
    int hash = ObjectUtils.hashCode(this.field);
    hash = ObjectUtils.hashCode(hash, this.boost);
    return hash;
  }

  @Override
  public boolean equals(Object other) {
    if (other != null && other instanceof FieldBoost) {
      FieldBoost ob = (FieldBoost)other;
      return ObjectUtils.equals(this.field, ob.field) &&
          this.boost == ob.boost && this.norms == ob.norms &&
          this.mode == ob.mode;
      
    } else {
      return false;
    }
  }

  @Override
  public FieldBoost clone() {
    // All fields are a String, an int, a boolean and an enum, so the shallow copy needs no further
    // work.
    return (FieldBoost)super.clone();
  }

  @Override
  public String toString() {
    // Short display form only; the parseable form comes from toString(String, StringBuilder).
    return this.field + ":" + this.boost;
  }
  
  @Override
  public void toString(String type, StringBuilder buffer) {
    // Writes the form valueOf reads back. For example, type "term", field title, boost 200, norms
    // on, TFIDF gives "term(title,200,true,tfidf)".
    buffer.append(type).append('(').append(this.field).append(',').append(this.boost)
        .append(',').append(this.norms).append(',').append(this.mode.toString().toLowerCase())
        .append(')');
  }

  /**
   * Parse a client-specified field boost definition.
   * @param reader Input token source.
   * @return Parsed field boost defintion.
   */
  public static FieldBoost valueOf(TokenReader reader) {
    String field = reader.readString();
    // Arguments are optional but positional: norms can only follow a boost, and mode can only
    // follow norms. A bare "title" yields boost 100, norms true, TFIDF.
    int boost = reader.expect(TokenReader.TokenType.COMMA) ? reader.readInteger() : 100;
    boolean norms = reader.expect(TokenReader.TokenType.COMMA) ? reader.readBoolean() : true;
    // The name is upper-cased so the lower-case mode written by toString parses again. An unknown
    // name throws IllegalArgumentException from Enum.valueOf.
    ScoreMode mode = reader.expect(TokenReader.TokenType.COMMA) ? ScoreMode.valueOf(reader.readString().toUpperCase()) : ScoreMode.TFIDF;
    return new FieldBoost(field, boost, norms, mode);
  }
}
