/*
 * Represents an explanation of a hit's score as a single-valued, non-constant STRING expression
 * with no children. One flag chooses HTML rather than plain text. Comparison ignoring alias looks
 * only at that flag, and hashCode mixes the flag into the base hash.
 */
package com.bradato.model.request.fields;

import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.FieldExpressionHandler;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Returns an explanation of the score.
 */
@XmlRootElement
public class ScoreExplain extends FieldExpression {

  public static final boolean DEFAULT_HTML = false;
  
  @XmlAttribute private boolean html = DEFAULT_HTML;
  
  /** Creates a plain-text score explanation with no alias. */
  public ScoreExplain() {
    // Passes a null alias and leaves html at DEFAULT_HTML, false.
    super(null);
  }

  public ScoreExplain(boolean html) {
    // Uses "score.explain" as the name, the same text getDefaultAlias returns.
    this(html, "score.explain");
  }

  public ScoreExplain(String name) {
    // Keeps html false, matching DEFAULT_HTML.
    this(false, name);
  }

  public ScoreExplain(boolean html, String name) {
    super(name);
    this.html = html;
  }

  @Override
  public boolean isConstant() {
    return false;
  }

  @Override
  public boolean isMultiValue() {
    return false;
  }
  
  @Override
  public SchemaField.Type getType(Schema schema) {
    return SchemaField.Type.STRING;
  }
  
  public boolean isHTML() {
    return this.html;
  }
  
  public void setHTML(boolean html) {
    this.html = html;
  }
  
  @Override
  public boolean hasChildren() {
    return false;
  }

  @Override
  public FieldExpression traverseChildren(FieldExpressionHandler handler) {
    return this;
  }

  @Override
  public void toString(StringBuilder buffer) {
    // Appends getName() and then the flag in parentheses, so an HTML explanation ends with
    // "(true)".
    buffer.append(getName()).append('(').append(this.html).append(')');
  }

  @Override
  protected String getDefaultAlias() {
    return "score.explain";
  }
  
  @Override
  public boolean equalsIgnoreAlias(FieldExpression other) {
    // Neither name nor alias is compared, so ScoreExplain(true) and ScoreExplain(true, "x") match
    // here.
    return other instanceof ScoreExplain && this.html == ((ScoreExplain)other).html;
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode(), this.html);
  }

}
