package com.bradato.model.document;

import com.bradato.model.ContentPointer;
import com.bradato.model.LocaleAware;
import com.bradato.model.Point;
import com.bradato.util.ObjectUtils;
import com.bradato.util.serialization.jaxb.XmlLocaleAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * An BradatoDocument is the main container for a document within the system.
 * It contains an id, a context in which it is being processed (mode),
 * a locale which offers direction for localized data (and behavior)
 * and a set of Fields.  Each field is a collection of individual 
 * values of a common type and an optional reference to the governing
 * schema field that it represents in the "Bradato" schema.
 */
@XmlType
@XmlAccessorType(XmlAccessType.PROPERTY)
@XmlRootElement
public class BradatoDocument implements LocaleAware, Iterable<Field<?>>, Cloneable, Serializable {
	/** The serial version UID. */
	private static final long	serialVersionUID	= 5753731767017126704L;
	
	private String id = null;
	private String correlationId = null;
	private Locale locale = null;
	private Map<String, Field<?>> fields;
	private DocumentMode mode = DocumentMode.ADD;
	
	/** When set, any modification of the document is rejected. */
	private transient volatile boolean readOnly = false;
	
	/** True while JAXB fills this document, so the readOnly attribute does not block the children. */
	private transient boolean unmarshalling = false;
	
	/**
	 * No-argument constructor for JAXB: empty id, mode ADD, empty field map.
	 */
	private BradatoDocument() {
		this(DocumentMode.ADD);
	}
	
	protected BradatoDocument(DocumentMode mode) {
		this(null, mode, null);
	}
	
	public BradatoDocument(String id, DocumentMode mode) {
		this(id, mode, null);
	}
	
	protected BradatoDocument(DocumentMode mode, Map<String, Field<?>> fields) {
		this(null, mode, fields);
	}
	
	/**
	 * Null id becomes "" and null mode becomes ADD. A supplied map is kept by reference rather
	 * than copied, so later changes through either reference show up in both.
	 */
	public BradatoDocument(String id, DocumentMode mode, Map<String, Field<?>> fields) {
		this.id = id == null? "" : id;
		this.mode = mode == null? DocumentMode.ADD : mode;
		this.fields = fields == null? new LinkedHashMap<String, Field<?>>() : fields;
	}
	
	public BradatoDocument(String newid) {
		this(newid, (DocumentMode) null, null);
	}
	
	public BradatoDocument(String id, Map<String, Field<?>> fields) {
		this(id, null, fields);
	}
	
	/** Returns the field 
	 * <em>name</em> if it exists.
	 */
	public Field<?> getField(String name) {
		return fields.get(name);
	}
	
	/** Moves the field <em>oldName</em> to <em>newName</em>.
	 * @return <code>true</code>; an IllegalArgumentException is thrown if the
	 * document does not contain <em>oldName</em>
	 */
	public boolean renameField(String oldName, String newName) {
		checkReadOnly();
		if (newName == null) {
			throw new IllegalArgumentException("SchemaField names cannot be null");
		}
		// A missing oldName throws before anything is put back, so the map is unchanged. An
		// existing field under newName is replaced. In a LinkedHashMap the renamed field moves to
		// the end of iteration order.
		Field<?> f = fields.remove(oldName);
		if (f == null) {
			throw new IllegalArgumentException("SchemaField " + oldName +
					" does not exist");
		}
		f.setName(newName);
		fields.put(newName, f);
		return true;
	}
	
	/**
	 * Gets the field as a String
	 * 
	 * 
	 * @param name
	 * @return null if the field does not exist or has no entries.
	 * @deprecated Use {@link #getField(String)} and {@link Field#getStringValue()} instead.
	 * Call {@link Field#getFirstValue()} and {@link Object#toString()} if a non-String object
	 * field is needed.
	 */
	@Deprecated
	public String getFieldAsString(String name) {
		Field<?> f = getField(name);
		if (f == null) {
			return null;
		}
		return f.getStringValue();
	}
	
	/**
	 * Gets the field as a String, or <em>defaultVal</em> if the
	 * field does not exist.
	 *
	 * <p>See {@link #getFirstValue(String)} for a type safe retrieval method
	 * 
	 * @param name
	 * @param defaultVal
	 * @return
	 * @deprecated Use {@link #getField(String)} and {@link Field#getStringValue()} instead.
	 * Call {@link Field#getFirstValue()} and {@link Object#toString()} if a non-String object
	 * field is needed.
	 */
	@Deprecated
	public String getFieldAsString(String name, String defaultVal) {
		Field<?> f = getField(name);
		if (f == null) {
			return defaultVal;
		}
		
		return f.getStringValue();
	}
	
	/** Returns the first entry in the specified field.
	 * <em>Deprecated</em> Recommend using {@link #getFirstValue(String)} instead
	 */
	@Deprecated
	public Object getFieldValue(String name) {
		return getFirstValue(name);
	}
	
	/** Returns the first value present in the field.
	 * <p>Unlike Field.getFirstValue only, this method will return null
	 * if the field does not exist.
	 * @param name Field name
	 * @return The first value.  Null is returned if no field or no values
	 * are present.
	 */
	public Object getFirstValue(String name) {
		Field<?> f = getField(name);
		if (f == null) {
			return null;
		}
		
		return f.getFirstValue();
	}
	
	/**
	 * Returns the first value of the specified field as a String.
	 * <p>Unlike Field.getFirstValueAsString only, this method will return null
	 * if the field does not exist.
	 * @param name The field name
	 * @return The String value or null if no field or no values are present.
	 */
	public String getFirstValueAsString(String name) {
		Field<?> f = getField(name);
		if (f == null) {
			return null;
		}
		// Returns null for an empty field rather than calling get(0).
		if (f.isEmpty()) {
			return null;
		}
			return f.get(0).getValueAsString();
	}
	
	/**
	 * Gets all of the Field Values
	 */
	public Collection<Object> getFieldValues(String name) {
		Field<?> f = getField(name);
		if (f == null) {
			return null;
		}
		return (Collection<Object>) (Collection<?>) f.getValues();
	}
	
	/**
	 * Add all of the supplied values to a named field
	 * 
	 * 
	 * @param name
	 * @param vals all of the values to add to the field, this parameter must not
	 * contain different subtypes of Object.
	 */
	public void addAll(String name, Collection<Object> vals) {
		allSameType(vals);
		// A read-only document throws even when vals is null.
		checkReadOnly();
		if (vals == null) {
			return;
		}
		
		// An existing field keeps its type; a new one takes its type from the first value's class.
		Field<?> f = getField(name);
		if (f == null) {
			setField(name, vals);
		} else  {
			f.addValues(vals);
		}
		
	}

	/**
	 * Adds the values of all of the fields from another document to this one,
	 * creating any field that does not already exist in this doc.
	 * 
	 * @param doc
	 */
	public void addAll(BradatoDocument doc) {
		checkReadOnly();
		for (Field<?> srcField: doc) {
			
			// Missing fields are created with the source field's type. Values are appended to any
			// that are already there; a clone of the source field is passed in.
			Field<?> destField = getField(srcField.getName());
			if (destField == null) {
				destField = setField(srcField.getName(), srcField.getFieldType());
			} 
			destField.addValues(srcField.clone());
		}
	}
	
	
	/**
	 * Replaces the document contents, including the
	 * id and document mode, with those of <em>doc</em>.
	 * 
	 * @param doc
	 */
	public void replaceWith(BradatoDocument doc) {
		checkReadOnly();
		// Id and mode are read before clear(). Locale and correlationId are not copied from doc.
		DocumentMode m = doc.getMode();
		String nid = doc.getId();
		clear();
		addAll(doc);
		setId(nid);
		setMode(m);
	}
	
	public boolean hasSameId(BradatoDocument doc) {
		// id is never null: the constructors map null to "" and setId rejects null.
		return getId().equals(doc.getId());
	}
	
	/**
	 * Removes a field and any existing values
	 * from the document.
	 * 
	 * @param name
	 * @return true if the document contained the field, otherwise false
	 */
	public boolean removeField(String name) {
		checkReadOnly();
		return fields.remove(name) != null;
	}
	
	/**
	 * Removes named fields from the document.
	 * 
	 * @param names
	 */
	public void removeFields(String... names) {
		checkReadOnly();
		for (String name: names) {
			fields.remove(name);
		}
	}
	
	/**
	 * Removes named fields from the document.
	 * 
	 * @param names
	 */
	public void removeFields(Collection<String> names) {
		checkReadOnly();
		if (names != null) {
			for (String name: names) {
				fields.remove(name);
			}
		}
	}
	
	/**
	 * Determines if the field is part of the document
	 * or not regardless of the number of values present
	 * in the field.
	 * 
	 * @param fieldName
	 * @return
	 */
	public boolean containsField(String fieldName) {
		return fields.containsKey(fieldName);
	}
	
	/**
	 * Determines if the field is part of the document
	 * and that it has 1 or more values present.  This is
	 * distinct from {@link #containsField(String)}.
	 * 
	 * @param fieldName
	 * @return
	 */
	public boolean containsFieldValue(String fieldName) {
		Field<?> f = getField(fieldName);
		if (f == null) {
			return false;
		}
		
		return f.size() > 0;
	}
	
	@XmlElement(defaultValue="ADD")
	public DocumentMode getMode() {
		return mode;
	}

	public void setMode(DocumentMode m) {
		checkReadOnly();
		this.mode = m;
	}

	public void setId(String newId) {
		checkReadOnly();
		if (newId == null) {
			throw new IllegalArgumentException("Id can not be null");
		}
		this.id = newId;
	}
	
	@XmlAttribute(required=true)
	public String getId() {
		return id;
	}
	
	/**
	 * Return this document's zone.
	 * @return The zone associated with this document, or null if the zone
	 * is unspecified.
	 * @exception IllegalStateException Thrown if the document has multiple entries in
	 * the zone field.
	 */
	public String getZone() {
		// Only a field with exactly one value yields a zone. An empty field gives null, and more
		// than one value throws.
		Field<?> field = getField(".zone");
		if (field != null && field.size() > 0) {
			if (field.size() == 1) {
				Object value = field.getFirstValue();
				return value != null ? value.toString() : null;
			}
			else {
				throw new IllegalStateException("Document specifies multiple zones");
			}
		}
		else {
			return null;
		}
	}
	
	/**
	 * Set this document's zone.  If <em>value</em> is null, then the
	 * zone's undefined state is assumed.
	 * @param value The zone for this document.
	 */
	public void setZone(String value) {
		checkReadOnly();
		// A non-null value replaces any existing .zone field together with all of its values.
		if (value == null)
			fields.remove(".zone");
		else
			fields.put(".zone", new StringField(".zone", value));
	}
	
	
	public void clear() {
		checkReadOnly();
		fields.clear();
	}

	@Override
	public Iterator<Field<?>> iterator() {
		return fields.values().iterator();
	}
	
	public Collection<String> getFieldNames() {
		// This is the map's live key set, not a copy.
		return fields.keySet();
	}
	
	/**
	 * Writes id:mode {{field | field}}, for example "d1:ADD {{...}}". Fields appear in map
	 * iteration order.
	 */
	public void toString(StringBuilder w) {
		w.append(getId());
		w.append(":");
		w.append(getMode().toString());
		w.append(" {{");

		for (Iterator<Field<?>> iter = fields.values().iterator(); iter.hasNext(); ) {
			Field<?> f = iter.next();
			f.toString(w);
			
			if (iter.hasNext()) {
				w.append(" | ");
			}
		}
		
		
		w.append("}}");
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		toString(sb);
		return sb.toString();
	}
	
	/**
	 * @return The number of fields that the document contains.
	 */
	public int getSize() {
		return fields.size();
	}
	
	/**
	 * Resets the tokenLists of all of the document's fields.
	 */
	public void resetTokenLists() {
		checkReadOnly();
		for(Field<?> field:fields.values()) {
			field.resetTokenLists();
		}
	}

	// convenience methods to make dynamic typing easier

	public Field<?> addToField(String name, Object... values) {
		allSameType(values);
		checkReadOnly();
		// With no values, no field is created, and the existing field or null is returned.
		if (values == null || values.length==0) {
			return getField(name);
		}
		Field<?> field = getField(name);
		if (field == null) {
			field = createField(name, values[0].getClass());
			setField(field);
		}
		field.addValues(values);
		return field;
	}

	/**
	 * <em>Deprecated</em> Recommend using the method that does not accept the
	 * String as the first parameter.
	 * @deprecated
	 */
	@Deprecated
	public Field<?> setField(String name, Field<?> field) {
		checkReadOnly();
		if (name == null) {
			throw new IllegalArgumentException("SchemaField names cannot be null");
		}
		if (field == null) {
			return null;
		}
		
		// A field with no name takes the given one; a different name throws. Any field already
		// under that name is replaced.
		String origName = field.getName();
		if (origName == null) {
			field.setName(name);
		}
		else if (!name.equals(origName)) {
			throw new IllegalArgumentException("Name mismatch error. field's " +
					"name must be null or equal specified name.");
		}
		fields.put(name, field);
		return field;
	}
	
	public Field<?> setField(Field<?> field) {
		checkReadOnly();
		if (field == null) {
			return null;
		}
		// Replaces any field already stored under the same name.
		String name = field.getName();
		if (name == null) {
			throw new IllegalArgumentException("SchemaField names cannot be null");
		}
		fields.put(field.getName(), field);
		return field;
	}

	public Field<?> setField(String name, Object value) {
		// A null value returns null and leaves any existing field untouched.
		if (value==null) {
			return null;
		}
		else {
			Field<?> f = createField(name, value.getClass());
			f.addValue(value);
			return setField(f);
		}
	}
	
	public <T> Field<?> setField(String name, T... values) {
		allSameType(values);
		// The type comes from the array's component type, not from the values. setField("n", 1, 2)
		// gives Integer[] and so an IntegerField. Mixed arguments give a wider component type,
		// which falls through to ObjectField.
		Field<?> f = createField(name, values.getClass().getComponentType());
		f.addValues(values);
		return setField(f);
	}

	public Field<?> setField(String name, Collection<?> values) {
		// Null or empty returns null and leaves any existing field untouched. The type comes from
		// the first element's class.
		if (values == null || values.isEmpty()) {
			return null;
		}
		
		allSameType(values);
		Field<?> f = createField(name, values.iterator().next().getClass());
		f.addValues(values);
		return setField(f);
	}
	
	public Field<?> setField(String name, Class<?> clazz) {
		return setField(createField(name, clazz));
	}
	
	/**
	 * Removes and returns all of the {@link Field}s IN this document.
	 * The document will be empty after this operation. So if you want 
	 * a copy of all of the fields in the document, you must clone the
	 * returned fields yourself.
	 * 
	 */
	public Field<?>[] detachAllFields() {
		checkReadOnly();
		// The values are copied before clear(), because values() is a live view that clear() would
		// empty.
		List<Field<?>> l = new ArrayList<Field<?>>();
		l.addAll(fields.values());
		fields.clear();
		return l.toArray(new Field[0]);
	}

	/**
	 * {@inheritDoc}
	 */
	@XmlJavaTypeAdapter(XmlLocaleAdapter.class)
	@Override
	public Locale getLocale() {
		return locale;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setLocale(Locale locale) {
		checkReadOnly();
		this.locale = locale;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public BradatoDocument clone() {
		try {
			// super.clone copies readOnly, so a clone of a read-only document is read-only as
			// well. The clone always gets a fresh LinkedHashMap of cloned fields, whatever map
			// type the original used.
			BradatoDocument clone = (BradatoDocument) super.clone();
			if (this.locale != null) {
				clone.locale = (Locale) locale.clone();
			}
			if (this.fields != null) {
				clone.fields = new LinkedHashMap<>(this.fields.size());
				for (Map.Entry<String, Field<?>> entry:this.fields.entrySet()) {
					clone.fields.put(entry.getKey(), entry.getValue().clone());
				}
			}
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object other) {
		if (other instanceof BradatoDocument) {
			BradatoDocument doc = (BradatoDocument) other;
			// readOnly takes no part in equality; hashCode uses the same five members.
			return ObjectUtils.equals(this.id, doc.id) && ObjectUtils.equals(this.locale, doc.locale) && ObjectUtils.equals(this.fields, doc.fields) &&
					ObjectUtils.equals(this.correlationId, doc.correlationId) && ObjectUtils.equals(this.mode, doc.mode);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		int hash = ObjectUtils.hashCode(this.id);
		hash = ObjectUtils.hashCode(hash, this.locale);
		hash = ObjectUtils.hashCode(hash, this.fields);
		hash = ObjectUtils.hashCode(hash, this.mode);
		hash = ObjectUtils.hashCode(hash, this.correlationId);
		return hash;
	}
	
	@XmlAttribute
	public String getCorrelationId() {
		return correlationId;
	}

	public void setCorrelationId(String correlationId) {
		checkReadOnly();
		this.correlationId = correlationId;
	}

	private void checkReadOnly() {
		if (readOnly && !unmarshalling)
			throw new IllegalStateException(String.format("Document %s is read-only", id));
	}

	@XmlAttribute
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Not guarded by checkReadOnly, so the flag can be cleared again. It is transient, so a
	 * Java-deserialized copy starts writable. Volatile makes a change visible to other threads.
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	@SuppressWarnings("unused")
	private void beforeUnmarshal(Unmarshaller unmarshaller, Object parent) {
		unmarshalling = true;
	}

	@SuppressWarnings("unused")
	private void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
		unmarshalling = false;
	}

	/**
	 * Returns a list of fields given the names of the list of fields requested
	 */
	public List<Field<?>> getFields(Iterable<String> fieldNames) {
		ArrayList<Field<?>> newFields = new ArrayList<>();
		for (String fieldName : fieldNames) {
			Field<?> f = getField(fieldName);
			if (f != null) {
				newFields.add(f);
			}
		}
		return newFields;
	}
	
	@SuppressWarnings("unused")
	private Field<?>[] getFields() {
		return fields.values().toArray(new Field[fields.size()]);
	}
	
	@SuppressWarnings("unused")
	private void setFields(Field<?>[] newFields) {
		fields.clear();
		// Each field is keyed by its own name; a later field with the same name replaces an
		// earlier one.
		for (Field<?> f : newFields) {
			fields.put(f.getName(), f);
		}
	}

	public static boolean containsId(BradatoDocument doc) {
		// True only for a non-null, non-empty id.
		return doc != null && doc.id!=null && doc.id.length()>0;
	}

	/**
	 * The checks use isAssignableFrom, so a subclass maps to its parent's field type;
	 * java.sql.Timestamp, for example, gives a DateField. Primitive classes such as int.class, and
	 * any other type, fall through to ObjectField.
	 */
	public static final Field<?> createField(String name, Class<?> clazz) {
		if(Integer.class.isAssignableFrom(clazz)) {
			return new IntegerField(name);
		}
		else if(Date.class.isAssignableFrom(clazz)) {
			return new DateField(name);
		}			
		else if(String.class.isAssignableFrom(clazz)) {
			return new StringField(name);
		}
		else if(Long.class.isAssignableFrom(clazz)) {
			return new LongField(name);
		}
		else if(Double.class.isAssignableFrom(clazz)) {
			return new DoubleField(name);
		}
		else if(Float.class.isAssignableFrom(clazz)) {
			return new FloatField(name);
		}
		else if(Boolean.class.isAssignableFrom(clazz)) {
			return new BooleanField(name);
		}
		else if(ContentPointer.class.isAssignableFrom(clazz)) {
			return new ContentPointerField(name);
		} 
		else if (Point.class.isAssignableFrom(clazz)) {
			return new PointField(name);
		}
		else {
			return new ObjectField(name);
		}
	}
	
	/**
	 * A null element gives false. The tracked class widens to a supertype when one appears.
	 * Example: [Timestamp, Date] is true, and [Integer, String] is false.
	 */
	private boolean allSameType(Object... collection) {
		Class<?> c = null;
		for (Object o : collection) {
			if (o == null) {
				return false;
			}
			Class<?> c2 = o.getClass();
			if (c == null) {
				//first run - assign
				c = c2;
			} else if (c.isAssignableFrom(c2)) {
				//c2 is a subtype of c, keep c
			} else {
				//if c2 is more generic than c, widen to c2;
				//otherwise the types are unrelated
				if (c2.isAssignableFrom(c)) {
					c = c2;
				} else {
					return false;
				}
			}
		}
		return true;
	}
}
