package com.bradato.model.request.relevancy;

import com.bradato.model.error.RelevancyError;
import com.bradato.model.request.QueryFeedback;
import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.StatusListener;

import java.util.List;

/**
 * Abstraction of the boost types that limits their usage to fields that support them.
 */
public enum BoostType {

  /**
   * Static boost based on a numeric value.
   */
  STATIC("Static", "field must be indexed numeric field") {
    @Override
    public boolean supported(SchemaField field) {
      // STATIC also accepts a field that is only sortable. The base rule would require isIndexed,
      // so this override replaces it rather than adding to it.
      return (field.isIndexed() || field.isSort()) && field.getType().isNumeric();
    }
  },
  
  /**
   * Freshness boost based on a certain field's date and decay function.
   */
  FRESHNESS("Freshness", "field must be indexed date field") {
    @Override
    public boolean supported(SchemaField field) {
      // As with STATIC, a sort-only field qualifies. The field must also be a date and have the
      // index.freshness property enabled.
      return (field.isIndexed() || field.isSort()) && 
          field.getType().isDate() && field.getProperty("index.freshness", true);
    }
  },
  
  /**
   * Term frequency boost.
   */
  TERM("Term", "field must be indexed with relevancy") {
    @Override
    public boolean supported(SchemaField field) {
      // Adds the index.relevancy property check on top of the base isIndexed rule.
      return super.supported(field) && field.getProperty("index.relevancy", true);
    }
  },
  
  /**
   * Phrase frequency boost.
   */
  PHRASE("Phrase", "field must be indexed with relevancy") {
    @Override
    public boolean supported(SchemaField field) {
      return super.supported(field) && field.getProperty("index.relevancy", true);
    }
  },

  /**
   * Phrase completeness boost.
   */
  COMPLETENESS("Completeness", "field must be indexed with anchors") {
    @Override
    public boolean supported(SchemaField field) {
      // Completeness needs the anchors property as well as relevancy. Note that anchors is queried
      // with false and relevancy with true.
      return super.supported(field) && 
          field.getProperty("index.anchors", false) && field.getProperty("index.relevancy", true);
    }
  },
  
  /**
   * Proximity boost.
   */
  PROXIMITY("Proximity", "field must be indexed with relevancy") {
    @Override
    public boolean supported(SchemaField field) {
      return super.supported(field) && field.getProperty("index.relevancy", true);
    }
  };
  
  private final String label;
  /**
   * Human-readable requirement text, used only in the warn message.
   */
  private final String reqs;
  
  /**
   * Initialize with the boost label.
   * @param label Label for the boost.
   * @param reqs Index requirements for the boost.
   */
  private BoostType(String label, String reqs) {
    this.label = label;
    this.reqs = reqs;
  }

  /**
   * Check to see if the boost type is supported on the field.
   * @param field Schema field.
   * @return True if the boost is supported.
   */
  public boolean supported(SchemaField field) {
    // Base rule reached through super by TERM, PHRASE, COMPLETENESS and PROXIMITY. STATIC and
    // FRESHNESS do not call it.
    return field.isIndexed();
  }
  
  /**
   * Check to see if the boost type is supported on the field.
   * @param schema Field schema.
   * @param fieldName Field name.
   * @return True if the boost is supported for the named field.
   */
  public boolean supported(Schema schema, String fieldName) {
    SchemaField field = schema.getField(fieldName);
    // A name the schema does not know never supports any boost type.
    if (field != null) {
      return supported(field);
      
    } else {
      return false;
    }
  }
  
  /**
   * Check to see if the boost type is supported on the field.
   * @param stage The stage adding the warning.
   * @param feedback Feedback list.
   * @param schema Field schema.
   * @param fieldName Field name.
   * @return True if the boost is supported for the named field.
   */
  public boolean supported(String stage, List<QueryFeedback> feedback, Schema schema, String fieldName) {
    // Each false result appends one warning. A caller that checks the same field twice should use
    // the two-argument overload the second time to avoid duplicate feedback.
    if (supported(schema, fieldName)) {
      return true;
      
    } else {
      feedback.add(new QueryFeedback(stage, "relevancymodel.warning", String.format("%s boost not supported on field %s", label, fieldName)));
      return false;
    }
  }
  
  /**
   * Warn about use of the boost type.
   * @param log Status listener to warn with.
   * @param schema Schema being used.
   * @param fieldName Name of the field.
   */
  public void warn(StatusListener log, Schema schema, String fieldName) {
    // The label is lower-cased for the message, so "Static" appears as "static".
    log.warn(RelevancyError.CONFIGURATION_ERROR, "Schema '%s' does not support %s boost on '%s': %s", schema.getName(), label.toLowerCase(), fieldName, reqs);
  }
}
