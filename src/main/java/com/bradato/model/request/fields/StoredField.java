package com.bradato.model.request.fields;

import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.FieldExpressionHandler;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Refers to a field in the index by name.
 */
@XmlRootElement
public class StoredField extends FieldExpression {

  // attributes 
  @XmlAttribute private String fieldName;
  
  /** Private constructor for deserialization only. */
  @SuppressWarnings("unused")
  private StoredField() {
    super();
  }
  
  /**
   * Creates a new field, using the field name as the alias
   * @param fieldName name of the field to select
   */
  public StoredField(String fieldName) {
    // No alias is given; per the doc above, the field name then serves as the alias.
    this(fieldName, null);
  }

  /**
   * Creates a new field with the given alias
   * @param fieldName name of the field to select
   * @param aliasName name for the column in the result set
   */
  public StoredField(String fieldName, String aliasName) {
    super(aliasName);
    this.fieldName = fieldName;
  }

  @Override
  public boolean isConstant() {
    return false;
  }

  @Override
  public SchemaField.Type getType(Schema schema) {
    // No name means no schema lookup; STRING is assumed.
    if (fieldName == null) {
      return SchemaField.Type.STRING;
    }
    // .score is FLOAT without consulting the schema, so it need not be declared there.
    if (".score".equals(fieldName)) {
      return SchemaField.Type.FLOAT;
    }
    // schema must be non-null once the name is neither null nor .score. Names the schema does not
    // know fall back to STRING.
    SchemaField field = schema.getField(this.fieldName);
    return field != null ? field.getType() : SchemaField.Type.STRING;
  }

  @Override
  public String getFieldName() {
    return fieldName;
  }

  @Override
  public boolean hasChildren() {
    return false;
  }

  public void setFieldName(String fieldName) {
    this.fieldName = fieldName;
  }

  @Override
  protected String getDefaultAlias() {
    return fieldName;
  }

  @Override
  public void toString(StringBuilder buffer) {
    // The wildcard is written bare so it is not read back as a quoted field name.
    if ("*".equals(fieldName)) {
      buffer.append("*");
    } else {
      ModelStringUtils.quoteFieldName(buffer, fieldName, '\'');
    }
  }

  @Override
  public FieldExpression traverseChildren(FieldExpressionHandler handler) {
    return this;
  }

  @Override
  public boolean equalsIgnoreAlias(FieldExpression other) {
    // Only the name counts, so two references to the same field under different aliases are equal
    // here.
    return other instanceof StoredField && ObjectUtils.equals(this.fieldName, ((StoredField)other).fieldName);
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode(), fieldName);
  }
}
