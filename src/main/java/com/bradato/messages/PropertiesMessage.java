package com.bradato.messages;

import java.util.Iterator;

/**
 * Message that contains a map of properties (name value pairs).
 */
public class PropertiesMessage extends AbstractPlatformMessage
		implements Iterable<String> {

	// For Java Serialization
	  private PropertiesMessage() {
	  }
	  
	  public PropertiesMessage(String cid) {
		  super(cid);
	  }
	  
	  /**
	   * Constructor with client id.  This constructor takes the name value pairs in
	   * the following form {name, value, name, value, ...} (Even parameters are names, odd parameters are values)
	   * For example:
	   * <p><code>
	   * new PropertiesMessage("client", "TestProp1", "Value1", "TestProp2", "Value2");
	   * </code></p>
	   * 
	   * @param cid String
	   * @param args Object
	   * 
	   */
	  public PropertiesMessage(String cid, Object ... args) {
		  this(cid);
		  // An odd argument count is rejected before any property is set.
		  if (args.length % 2 != 0) {
			  throw new IllegalArgumentException("Arguments need to be in name value pairs");
		  }
		  
		  for (int i = 0; i < args.length; i+=2) {
			  // String.valueOf turns a null name or value into the string "null".
			  String s1 = String.valueOf(args[i]);
			  String s2 = String.valueOf(args[i+1]);
			  setProperty(s1, s2);
		  }
	  }

	  /**
	   * Returns the property matching the provide key if exists, or default value.
	   * 
	   * @param key identifier.
	   * @param defaultVal returned if no such value exists (could be null).
	   * @return property value or default.
	   */
	  public String getProperty(String key, String defaultVal) {
		  Object o = super.getProperty(key);
		  String tmp = null;
		  if (o != null) {
			  // Non-string values come back through String.valueOf.
			  tmp = String.valueOf(o);
		  }
		  
		  if (tmp == null) {
			  tmp = defaultVal;
		  }
		  return tmp;
	  }
	  
	  /**
	   * Returns the property matching the provide key if exists, or default value.
	   * 
	   * @param key identifier.
	   * @param defaultVal returned if no such value exists.
	   * @return property value or default.
	   */
	  public boolean getProperty(String key, boolean defaultVal) {
		  // Any stored value other than "true", ignoring case, reads as false.
		  return Boolean.valueOf(getProperty(key, String.valueOf(defaultVal)));
	  }

	  /**
	   * Returns the property matching the provide key if exists, or default value.
	   * 
	   * @param key identifier.
	   * @param defaultVal returned if no such value exists.
	   * @return property value or default.
	   */
	  public long getProperty(String key, long defaultVal) {
		  // A stored value that is not a number throws NumberFormatException; the int overload
		  // below does the same.
		  return Long.valueOf(getProperty(key, String.valueOf(defaultVal)));
	  }

	  /**
	   * Returns the property matching the provide key if exists, or default value.
	   * 
	   * @param key identifier.
	   * @param defaultVal returned if no such value exists.
	   * @return property value or default.
	   */
	  public int getProperty(String key, int defaultVal) {
		  return Integer.valueOf(getProperty(key, String.valueOf(defaultVal)));
	  }

	  @Override
	  public Iterator<String> iterator() {
	    // Iterates the property names of the parent's metadata map.
	    return super.getMetadata().keySet().iterator();
	  }



	  public int hashCode() {
	    return super.hashCode();
	  }

	  

	  public boolean equals(Object other) {
		  return other instanceof PropertiesMessage && super.equals(other);
	  }
}
