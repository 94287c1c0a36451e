package com.bradato.messages;

import com.bradato.model.schema.Schema;
import com.bradato.util.ObjectUtils;

/**
 * Response to a SchemaRequest.
 */
public class SchemaResponse extends AbstractPlatformMessage {

  /**
   * The schema carried by this response.
   */
  private Schema schema = null;

  /**
   * Empty constructor.
   */
  public SchemaResponse() {
  }

  /**
   * Construct a SchemaResponse with the schema.
   *
   * @param s the related schema
   */
  public SchemaResponse(Schema s) {
    // s may be null, which means the schema is not ready yet.
    this.schema = s;
  }

  /**
   * The response, which may be null if the schema is not yet ready.
   *
   * @return the schema
   */
  public Schema getSchema() {
    return schema;
  }

  /**
   * Sets the schema on this object for storage.
   *
   * @param schema the schema to store.
   */
  public void setSchema(Schema schema) {
    this.schema = schema;
  }

  /**
   * The hashcode for this object.
   *
   * @return the hash code for this object.
   */
  @Override
  public int hashCode() {
    // Combines the base hash with the schema, matching the fields that equals compares.
    return ObjectUtils.hashCode(super.hashCode(), schema);
  }

  /**
   * Appends the properties of this <code>SchemaResponse</code> to the
   * provided <code>StringBuilder</code>.
   *
   * @param buffer the buffer to use for building the string
   * @return the present state of the buffer
   */
  @Override
  protected StringBuilder toString(StringBuilder buffer) {
    // Appends only the schema to the buffer passed in.
    toString(buffer, " schema:", schema);
    return buffer;
  }

  /**
   * Determines if this object is equal to another one.
   *
   * @param other the object to compare to
   * @return true if the other object is equal to this one.
   */
  @Override
  public boolean equals(Object other) {
    if ((other instanceof SchemaResponse) && super.equals(other)) {
      // Compared only after the superclass fields match.
      return ObjectUtils.equals(schema, ((SchemaResponse)other).schema);
    }
    return false;
  }

}
