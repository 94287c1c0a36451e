package com.bradato.model.request;

import com.bradato.model.BaseTypesMap;
import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Query feedback object that provides more information about what happened in the query processing
 * and where.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class QueryFeedback implements Cloneable, Serializable
{
  private String messageName = null; 
  private String stageName = null;
  private String message = null;
  private BaseTypesMap<String, Object> properties = null;
  
  /**
   * Used by JAXB; properties stays null until it is set.
   */
  private QueryFeedback()
  {
  }
  
  /**
   * Creates a QueryFeedback with the given stage, message, and key able to be used in
   * the client properties file to be translated into a more user friendly message.
   * @param stageName The name of the stage/module.
   * @param messageName The message identifier.
   * @param message The message itself.
   */
  public QueryFeedback(String stageName, String messageName, String message)
  {
    this(stageName, messageName, message, null);
  }
  
  /**
   * Creates a QueryFeedback with the given stage, message key and settings map.
   * @param stageName The name of the stage/module.
   * @param messageName The message identifier.
   * @param message The message itself.  This can be null, in which case the client will get it from the properties.
   * @param properties The name value pairs to substitute into the message.
   */
  public QueryFeedback(String stageName, String messageName, String message, Map<String, Object> properties)
  {
    this.stageName = stageName;
    this.message = message;
    this.messageName = messageName;
    // The public constructors always leave properties non-null. A null argument gives an empty
    // map, and a non-null map is passed to a new BaseTypesMap instead of being stored directly.
    if (properties == null)
    {
      this.properties = new BaseTypesMap<String, Object>();
    } else {
      this.properties = new BaseTypesMap<String, Object>(properties);
    }
  }
  
  public String getStageName()
  {
    return stageName;
  }
  public void setStageName(String stageName)
  {
    this.stageName = stageName;
  }
  public String getMessage()
  {
    return message;
  }
  public void setMessage(String message)
  {
    this.message = message;
  }

  public String getMessageName()
  {
    return messageName;
  }

  public void setMessageName(String messageName)
  {
    this.messageName = messageName;
  }
  
  /**
   * Sets a general property of this feedback object. 
   * 
   * @param name The name of the property.
   * @param value The value of the property.
   */
  public void setProperty(String name, Object value)
  {
    if (properties == null)
    {
      properties = new BaseTypesMap<String, Object>();
    }
    properties.put(name, value);
  }

  /**
   * Gets a general (untyped) property of this feedback object. 
   * 
   * @param name The name of the property.
   * @return The value of the property as an Object.
   */
  public Object getProperty(String name)
  {
    return properties == null ? null : properties.get(name);
  }
  
  /**
   * Gets all general properties of this feedback object. 
   * 
   * @return The values of the properties as a LinkedHashMap.
   */
  public LinkedHashMap<String, Object> getProperties()
  {
    // Returns the held map itself, so changes made through it affect this object.
    return properties;
  }
  
  /**
   * Sets all general properties of this feedback object. 
   * 
   * @param properties The values of the properties.
   */
  public void setProperties(BaseTypesMap<String, Object> properties)
  {
    // Stores the given map as is, null included, unlike the constructors, which always create one.
    this.properties = properties;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    StringBuilder buffer = new StringBuilder();
    buffer.append(stageName)
          .append(':')
          .append(messageName)
          .append(": ")
          .append(message);
    // Properties appear only when the map is non-empty, each followed by a comma including the
    // last one, as in "stage:name: text{a=1,b=2,}". Null fields print as "null".
    if (properties != null && properties.size() > 0)
    {
      buffer.append('{');
      for (Map.Entry<String, Object> entry : properties.entrySet())
      {
        buffer.append(entry.getKey()).append('=').append(entry.getValue()).append(',');
      }
      buffer.append('}');
    }
    return buffer.toString();
  }
  
  @Override
  public int hashCode()
  {
    int hash = ObjectUtils.hashCode(messageName);
    hash = ObjectUtils.hashCode(hash, stageName);
    hash = ObjectUtils.hashCode(hash, message);
    hash = ObjectUtils.hashCode(hash, properties);
    return hash;
  }
  
  @Override
  public boolean equals(Object other)
  {
    if (other instanceof QueryFeedback)
    {
      QueryFeedback o = (QueryFeedback)other;
      return ObjectUtils.equals(messageName, o.messageName)
          && ObjectUtils.equals(stageName, o.stageName)
          && ObjectUtils.equals(message, o.message)
          && ObjectUtils.equals(properties, o.properties);
    } else return false;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public QueryFeedback clone()
  {
    try
    {
      // super.clone copies the field references; only properties is then replaced, so the copy
      // holds its own map object.
      QueryFeedback feedback = (QueryFeedback)super.clone();
      if (this.properties != null)
      {
        feedback.properties = this.properties.clone();
      }
      return feedback;
    }
    catch (CloneNotSupportedException e)
    {
      // Cannot occur because the class implements Cloneable; wrapping it keeps clone() free of
      // checked exceptions.
      throw new RuntimeException(e);
    }
  }

  /**
   * Copies the list and clones every element; a null list returns null.
   */
  public static ArrayList<QueryFeedback> clone(ArrayList<QueryFeedback> value)
  {
    if (value != null)
    {
      @SuppressWarnings("unchecked")
      ArrayList<QueryFeedback> feedback = (ArrayList<QueryFeedback>) value.clone();
      ListIterator<QueryFeedback> iter = feedback.listIterator();
      while (iter.hasNext())
      {
        iter.set(iter.next().clone());
      }
      return feedback;
    }
    else
    {
      return null;
    }
  }
}
