package com.bradato.messages;

import com.bradato.model.BaseTypesMap;
import com.bradato.util.PropertyMap;

/**
 * The metadata (properties) of a message: a map of names to values. Unlike {@link PropertyMap},
 * keys are kept exactly as given (case-sensitive) and null values may be stored; the typed getters
 * read a null value as absent. A lookup falls back to the lower-cased key.
 */
public class MessageMetadata extends BaseTypesMap<String, Object>
{
  private static final long serialVersionUID = -3927441675196428362L;

  /** Creates empty metadata. */
  public MessageMetadata()
  {
    super();
  }

  /**
   * Like {@link CgiRequest#getCgiParameter(String, String)}, a key that is absent as given falls
   * back to the lower-cased key.
   */
  @Override
  public Object get(Object key)
  {
    if (key instanceof String && !containsKey(key))
      return super.get(((String) key).toLowerCase());
    return super.get(key);
  }

  /**
   * Get the value of a property.
   * 
   * @param key
   *          the key associated with the property value.
   * @return the value associated with the key, or null if there is none.
   */
  public Object getProperty(String key)
  {
    return get(key);
  }

  /**
   * Get the value of a property as a String.
   * 
   * @param key
   *          the key associated with the property value.
   * @param defaultValue
   *          value returned if the property is absent or null.
   * @return the {@code toString()} of the stored value, or the default value.
   */
  public String getProperty(String key, String defaultValue)
  {
    return PropertyMap.get(this, key, defaultValue);
  }

  /**
   * Get the value of a property as an int.
   * 
   * @param key
   *          the key associated with the property value.
   * @param defaultValue
   *          value returned if the property is absent, null or not convertible.
   * @return the value associated with the key, or the default value.
   */
  public int getProperty(String key, int defaultValue)
  {
    return PropertyMap.get(this, key, defaultValue);
  }

  /**
   * Get the value of a property as a long.
   * 
   * @param key
   *          the key associated with the property value.
   * @param defaultValue
   *          value returned if the property is absent, null or not convertible.
   * @return the value associated with the key, or the default value.
   */
  public long getProperty(String key, long defaultValue)
  {
    return PropertyMap.get(this, key, defaultValue);
  }

  /**
   * Get the value of a property as a boolean.
   * 
   * @param key
   *          the key associated with the property value.
   * @param defaultValue
   *          value returned if the property is absent, null or not a recognized boolean.
   * @return the value associated with the key, or the default value.
   */
  public boolean getProperty(String key, boolean defaultValue)
  {
    return PropertyMap.get(this, key, defaultValue);
  }

  /**
   * Set a property. The value is stored as given, without any conversion.
   * 
   * @param key
   *          the key associated with the property value.
   * @param value
   *          the value being inserted; may be null.
   */
  public void setProperty(String key, Object value)
  {
    put(key, value);
  }

  /**
   * A shallow copy: the map is new, the values are shared.
   */
  @Override
  public MessageMetadata clone()
  {
    return (MessageMetadata) super.clone();
  }
}
