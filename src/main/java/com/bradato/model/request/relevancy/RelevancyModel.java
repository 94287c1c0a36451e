package com.bradato.model.request.relevancy;

import com.bradato.model.request.QueryFeedback;
import com.bradato.model.request.fields.FieldExpression;
import com.bradato.model.schema.Schema;
import com.bradato.util.FieldExpressionFactory;
import com.bradato.util.ObjectUtils;
import com.bradato.util.parser.TokenReader;
import com.bradato.util.serialization.jaxb.XmlFieldExpressionAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Represents the relevancy scoring model.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class RelevancyModel implements Cloneable, Serializable {

	/** The warning key when a boost type is not supported on the schema. */
	public static final String RELEVANCY_MODEL_WARNING = "relevancymodel.warning";

	/**
	 * Changing this value prevents instances serialized before the change from being deserialized.
	 */
	private static final long serialVersionUID = 919904906978987047L;

	private String name = null;
	private String schemaName = null;
	private String scoringModel = null;
	/**
	 * The default search field always exists; setDefaultSearchField refuses null, and equals,
	 * clone and toString call it without a null check.
	 */
	private FieldRelevancy defaultSearchField = new FieldRelevancy(null);
	private ArrayList<StaticBoost> staticBoosts = new ArrayList<StaticBoost>();
	@XmlJavaTypeAdapter(XmlFieldExpressionAdapter.class)
	private ArrayList<FieldExpression> scoreFunctions = new ArrayList<FieldExpression>();
	/**
	 * Keyed by field name, so adding a field whose name is already present replaces the earlier
	 * entry.
	 */
	private HashMap<String,FieldRelevancy> fields = new HashMap<String,FieldRelevancy>();
	private FreshnessBoost freshness = null;

	/**
	 * No-argument constructor for JAXB; name stays null until binding fills it.
	 */
	private RelevancyModel() {

	}

	/**
	 * Constructor.
	 * @param modelName the name of the model
	 */
	public RelevancyModel(final String modelName) {
		this.name = modelName;
	}

	/**
	 * Returns the name of the model.
	 * @return the name of the model
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Name of the scoring model to use.
	 * @return scoring model
	 */
	public String getScoringModel() {
		return this.scoringModel;
	}

	/**
	 * Name of the scoring model to use.
	 * @param value scoring model name
	 */
	public void setScoringModel(final String value) {
		this.scoringModel = value;
	}

	/**
	 * Retrieve the schema name.
	 * @return the schema name
	 */
	public String getSchemaName() {
		return this.schemaName;
	}

	/**
	 * Set the schema name.
	 * @param value the schema name
	 */
	public void setSchemaName(final String value) {
		this.schemaName = value;
	}

	/**
	 * Retrieve the default search field configuration.
	 * @return the default search field configuration
	 */
	public FieldRelevancy getDefaultSearchField() {
		return this.defaultSearchField;
	}

	/**
	 * Sets the default search field.
	 * @param field the default search field
	 */
	public void setDefaultSearchField(final FieldRelevancy field) {
		if ( field == null ) {
			throw new IllegalArgumentException("default search field cannot be null");
		}
		this.defaultSearchField = field;
	}

	/**
	 * Retrieve the field configurations.
	 * @return the field configurations
	 */
	public Iterable<FieldRelevancy> getFields() {
		// Live view of the map values in hash order, not in the order the fields were added.
		return this.fields.values();
	}

	/**
	 * Set the list of fields in the relevancy model.
	 * @param fields list of field scoring
	 */
	public void setFields(List<FieldRelevancy> fields) {
		// Adds to the existing fields rather than replacing them; a null list throws
		// NullPointerException.
		for (FieldRelevancy fr : fields) {
			addField(fr);
		}
	}

	/**
	 * Retrieve the configuration for a field.
	 * @param name the field name
	 * @return the field configuration or the default search field configuration if the argument is null
	 */
	public FieldRelevancy getField(final String name) {
		// A null name gives the default search field, and an unknown name gives null.
		return name!=null?this.fields.get(name):this.defaultSearchField;
	}

	/**
	 * Add a field scoring to the model.
	 * @param field a field in the model
	 */
	public void addField(final FieldRelevancy field) {
		this.fields.put(field.getName(),field);
	}

	/**
	 * Add a score function to the scoring model.
	 * @param function score function
	 */
	public void addScoreFunction(final FieldExpression function) {
		this.scoreFunctions.add(function);
	}

	/**
	 * Retrieve the list of score functions.
	 * @return list of score functions
	 */
	public List<FieldExpression> getScoreFunctions() {
		// Returns the live list, so changes made by the caller reach this model.
		return this.scoreFunctions;
	}

	/**
	 * Add a static boost to the model
	 * @param boost the static boost
	 */
	public void addStaticBoost(final StaticBoost boost) {
		this.staticBoosts.add(boost);
	}

	/**
	 * Add a static boost to the model.
	 * @param field the field name
	 * @param norm the normalization factor to apply to the static value of the field.
	 */
	public void addStaticBoost(final String field, final double norm) {
		addStaticBoost(new StaticBoost(field,norm));
	}

	/**
	 * Retrieve the static boosts.
	 * @return an array of static boosts.  If there are no static boosts it will return an empty array.
	 */
	public StaticBoost[] getStaticBoosts() {
		// Always a new array, empty when there are no static boosts.
		return toArray(this.staticBoosts,new StaticBoost[this.staticBoosts.size()]);
	}

	/**
	 * Retrieve the static boosts that are supported by the schema.
	 * @param schema the schema to reference
	 * @param feedback a feedback list to update with warnings when a static boost is not supported
	 * @param stageName the name of the stage that is adding the warnings (used for the feedback object).
	 * @return an array of supported static boosts.  If there are no static boosts it will return an empty array.
	 */
	public StaticBoost[] getStaticBoosts(final Schema schema, final List<QueryFeedback> feedback,final String stageName) {
		// Unsupported boosts are left out and each adds one warning to feedback; the model's own
		// list is not changed.
		final ArrayList<StaticBoost> boosts = new ArrayList<StaticBoost>(this.staticBoosts.size());
		for(StaticBoost boost : this.staticBoosts) {
			if ( supportsStaticBoost(schema, boost.getField()) ) {
				boosts.add(boost);
			} else {
				feedback.add(new QueryFeedback(stageName,RELEVANCY_MODEL_WARNING,String.format("Static boost not supported on field %s", boost.getField())));
			}
		}
		return toArray(boosts,new StaticBoost[boosts.size()]);
	}

	/**
	 * Returns the freshness boost or null if it is not defined.
	 * @return the freshness boost
	 */
	public FreshnessBoost getFreshness() {
		return this.freshness;
	}

	/**
	 * Set the freshness boost configuration
	 * @param freshness the boost configuration
	 */
	public void setFreshness(final FreshnessBoost freshness) {
		this.freshness = freshness;
	}

	/**
	 * Returns the freshness boost if the schema supports it or null if not.
	 * @param schema the schema to reference
	 * @param feedback a feedback list to update with warnings when the freshness boost is not supported
	 * @param stageName the name of the stage that is adding the warnings (used for the feedback object).
	 * @return the freshness boost
	 */
	public FreshnessBoost getFreshness(final Schema schema, final List<QueryFeedback> feedback,final String stageName) {
		// Null is returned both when no freshness boost is set and when the schema does not
		// support it; only the second case adds a warning.
		if ( this.freshness != null ) {
			if ( supportsFreshnessBoost(schema,this.freshness.getField()) ) {
				return this.freshness;
			} else {
				feedback.add(new QueryFeedback(stageName,RELEVANCY_MODEL_WARNING,String.format("Freshness boost not supported on field %s",this.freshness.getField())));
			}
		}
		return null;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Only the name is hashed, which is consistent with equals because equals also compares
		// the name.
		return this.name != null ? this.name.hashCode() : 0;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object o)
	{
		if ( o!=null && o instanceof RelevancyModel )
		{
			final RelevancyModel om = (RelevancyModel) o;
			// Score functions take no part in equality.
			return  ObjectUtils.equals(this.name,om.name) &&
					ObjectUtils.equals(this.schemaName,om.schemaName) &&
					ObjectUtils.equals(this.scoringModel,om.scoringModel) &&
					this.defaultSearchField.equals(om.defaultSearchField) &&
					this.fields.equals(om.fields) &&
					this.staticBoosts.equals(om.staticBoosts) &&
					ObjectUtils.equals(this.freshness, om.freshness);
		}
		return false;
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	@Override
	public RelevancyModel clone() {
		try
		{
			final RelevancyModel clone = (RelevancyModel) super.clone();
			// The lists are new, but they hold the same StaticBoost and FieldExpression objects as
			// this model.
			clone.staticBoosts = (ArrayList<StaticBoost>) this.staticBoosts.clone();
			clone.scoreFunctions = (ArrayList<FieldExpression>) this.scoreFunctions.clone();
			// Field configurations and the freshness boost are cloned one by one, so editing them
			// in the clone leaves this model unchanged.
			clone.defaultSearchField = this.defaultSearchField.clone();
			clone.fields = new HashMap<String,FieldRelevancy>(this.fields.size());
			for(FieldRelevancy field : this.fields.values()) {
				clone.fields.put(field.getName(), field.clone());
			}
			if ( this.freshness != null ) {
				clone.freshness = this.freshness.clone();
			}
			return clone;
		}
		catch (final CloneNotSupportedException e)
		{
			// this should never happen since we are implementing Cloneable
			throw new RuntimeException(e);
		}
	}


	/**
	 * Parse a relevancy model instance from a string representation.
	 * @param value the string representation
	 * @return the model instance
	 */
	public static RelevancyModel valueOf(final String value)
	{
		// The name stays "unknown" unless a name(...) item appears. Items have the form
		// keyword(...) and are separated by commas, with keywords matched case-insensitively.
		final RelevancyModel model = new RelevancyModel("unknown");
		final TokenReader reader = TokenReader.valueOf(value);
		do {
			final String keyword = reader.readString().toLowerCase();
			reader.require(TokenReader.TokenType.LPAREN);

			if ( "name".equals(keyword) )
			{
				model.name = reader.readString();
			}
			else if ( "schema".equals(keyword) )
			{
				model.schemaName = reader.readString();
			}
			else if ( "scoringmodel".equals(keyword) )
			{
				model.scoringModel = reader.readString();
			}
			else if ( "defaultsearchfield".equals(keyword) )
			{
				model.defaultSearchField.parse(reader);
			}
			else if ( "context".equals(keyword) )
			{
				// get the field name then parse the rest of the field and add it to model
				final String fieldName = reader.readString(); reader.require(TokenReader.TokenType.COMMA);
				// A repeated context(...) for the same field extends the existing entry rather
				// than replacing it.
				FieldRelevancy field = model.fields.get(fieldName);
				if ( field == null )
				{
					field = new FieldRelevancy(fieldName);
				}
				field.parse(reader);
				model.addField(field);
			}
			else if ( "freshness".equals(keyword) )
			{
				// A later freshness(...) item replaces any earlier one.
				model.freshness = FreshnessBoost.valueOf(reader);
			}
			else if ( "static".equals(keyword) )
			{
				model.addStaticBoost(StaticBoost.valueOf(reader));
			}
			else if ( "scorefunction".equals(keyword) )
			{
				model.addScoreFunction(FieldExpressionFactory.parseFieldExpression(reader));
			}
			else if ( "proximity".equals(keyword) ) {
				// The proximity, field, phrase and completeness items all apply to the default
				// search field, not to a named context.
				model.defaultSearchField.addProximityBoost(ProximityBoost.valueOf(reader));
			}
			else if ( "field".equals(keyword) ) {
				model.defaultSearchField.addTermBoost(FieldBoost.valueOf(reader));
			}
			else if ( "phrase".equals(keyword) ) {
				model.defaultSearchField.addPhraseBoost(FieldBoost.valueOf(reader));
			}
			else if ( "completeness".equals(keyword) ) {
				model.defaultSearchField.addCompletenessBoost(FieldBoost.valueOf(reader));
			}

			reader.require(TokenReader.TokenType.RPAREN);
		} while( reader.expect(TokenReader.TokenType.COMMA) );

		return model;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		final StringBuilder buffer = new StringBuilder();
		buffer.append("name(").append(this.name).append(')');
		if ( this.schemaName != null )
		{
			buffer.append(",schema(").append(this.schemaName).append(')');
		}
		if ( this.scoringModel != null )
		{
			buffer.append(",scoringModel(").append(this.scoringModel).append(')');
		}
		this.defaultSearchField.toString(buffer.append(','));
		// Contexts are written in map order, so their order in the output can differ from the
		// order in the parsed text.
		for(FieldRelevancy field : this.fields.values()) {
			field.toString(buffer.append(','));
		}
		if ( this.freshness != null ) {
			this.freshness.toString("freshness",buffer.append(','));
		}
		for(int i=0;i<this.staticBoosts.size();i++) {
			this.staticBoosts.get(i).toString("static",buffer.append(','));
		}
		for(int i=0;i<this.scoreFunctions.size();i++) {
			buffer.append(",scoreFunction(").append(this.scoreFunctions.get(i).toString()).append(')');
		}
		return buffer.toString();
	}

	/**
	 * Returns true if static boosts on the field are supported.
	 * @param schema the schema to use
	 * @param name the name of the field
	 * @return true if static boosts are supported on the field
	 */
	public static boolean supportsStaticBoost(final Schema schema,final String name) {
		return BoostType.STATIC.supported(schema,name);
	}

	/**
	 * Returns true if relevancy boost on the field is supported.
	 * @param schema the schema to use
	 * @param name the name of the field
	 * @return true if relevancy boosts are supported on the field
	 */
	public static boolean supportsRelevancyBoost(final Schema schema,final String name) {
		return BoostType.TERM.supported(schema,name);
	}

	/**
	 * Returns true if completeness boost on the field is supported.
	 * @param schema the schema to use
	 * @param name the name of the field
	 * @return true if completeness boosts are supported on the field
	 */
	public static boolean supportsCompletenessBoost(final Schema schema,final String name) {
		return BoostType.COMPLETENESS.supported(schema,name);
	}

	/**
	 * Returns true if freshness boost on the field is supported.
	 * @param schema the schema to use
	 * @param name the name of the field
	 * @return true if freshness boosts are supported on the field
	 */
	public static boolean supportsFreshnessBoost(final Schema schema,final String name) {
		return BoostType.FRESHNESS.supported(schema,name);
	}

	/**
	 * Copy the elements of an array list to an array of a given type.
	 * @param <T> the type of the elements
	 * @param source the source array list
	 * @param dest the destination array (should match the size of the array list)
	 * @return the array being copied
	 */
	private static final <T>T[] toArray(final ArrayList<T> source,final T[] dest)
	{
		// Exactly dest.length elements are copied, so dest must not be longer than source or get
		// throws IndexOutOfBoundsException; callers size dest from the same list.
		for(int i=0;i<dest.length;i++)
		{
			dest[i] = source.get(i);
		}
		return dest;
	}

}
