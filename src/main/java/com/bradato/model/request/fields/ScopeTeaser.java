package com.bradato.model.request.fields;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A teaser with preconfigured settings for retrieving a field's value 
 * matching a scope such that only the scope is shown.  For example, 
 * the field <code>foo</code> might have something like the following:
 * <blockquote><code>
 * &lt;tag&gt;bar&lt;/tag&gt;
 * </code></blockquote>
 * Using this class will retrieve <code>bar</code> from the foo field.
 * 
 * The source field itself is used as the fallback field.
 */
@XmlRootElement
public class ScopeTeaser extends Teaser{

  private ScopeTeaser(){
    super();
  }

  public ScopeTeaser(String fieldName, String scope) {
    // Alias defaults to the scope name, and DEFAULT mode defers to whatever default the caller
    // supplies later.
    this(ScopeField.ScopeMode.DEFAULT, new StoredField(fieldName), scope, scope);
  }

  public ScopeTeaser(ScopeField.ScopeMode mode, String fieldName, String scope) {
    this(mode, new StoredField(fieldName), scope, scope);
  }
  
  public ScopeTeaser(ScopeField.ScopeMode mode, String fieldName, String scope, String alias) {
    this(mode, new StoredField(fieldName), scope, alias);
  }

  public ScopeTeaser(ScopeField.ScopeMode mode, FieldExpression field, String scope, String alias) {
    super(field, alias);
    // The fallback is whatever name the expression reports; a null name leaves the teaser with no
    // fallback field.
    setFallbackField(field.getFieldName());
    // Fragments are then limited to terms inside this scope.
    setFragment(true);
    setFragmentScope(scope);
    setScopeMode(mode);
  }

}
