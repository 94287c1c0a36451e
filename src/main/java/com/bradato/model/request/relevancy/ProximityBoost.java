package com.bradato.model.request.relevancy;

import com.bradato.model.query.PhraseQuery;
import com.bradato.model.query.Query;
import com.bradato.model.query.phrase.Phrase;
import com.bradato.model.query.phrase.PhraseNear;
import com.bradato.util.ObjectUtils;
import com.bradato.util.parser.TokenReader;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a proximity boost.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class ProximityBoost extends AbstractBoost {

	/**
	 * Used as the default for both boost and proximityBoost; getQuery sets each of them on the
	 * query only when it differs from this value.
	 */
	public static final int DEFAULT_PROXIMITY_BOOST = 100;
	public static final int DEFAULT_POSITION_BOOST = 0;
	public static final int DEFAULT_FREQUENCY_BOOST = 0;
	public static final boolean DEFAULT_NORMS_ENABLED = false;
	public static final boolean DEFAULT_OR_ENABLED = false;

	/**
	 * Null means toString writes no field, and valueOf sets it only when a seventh item is
	 * present.
	 */
	protected String field = null;

	private int boost = DEFAULT_PROXIMITY_BOOST;
    private int frequencyBoost = DEFAULT_FREQUENCY_BOOST;
    private int positionBoost = DEFAULT_POSITION_BOOST;
    private int proximityBoost = DEFAULT_PROXIMITY_BOOST;
    private boolean norms = DEFAULT_NORMS_ENABLED;
    private boolean or = DEFAULT_OR_ENABLED;

    /**
     * Constructor.
     */
    public ProximityBoost() {

    }

    /**
     * Constructor.
     * @param boost the boost to use
     */
    public ProximityBoost(int boost)
    {
        this.boost = boost;
    }

    /**
     * Field name.
     * @return field name
     */
    public String getField() {
		return this.field;
	}

    /**
     * Field name.
     * @param value field name
     */
    public void setField(String value) {
		this.field = value;
	}

    /**
     * Enables OR proximity phrase search.
     * @return true if enabled
     */
    @Deprecated
    public boolean isOrEnabled() {
        return or;
    }

    /**
     * Enables OR proximity phrase search.
     * @param value true to enable
     */
    @Deprecated
    public void setOrEnabled(boolean value) {
        this.or = value;
    }

    /**
     * Returns the boost.
     * @return boost
     */
    public int getBoost()
    {
        return boost;
    }

    /**
     * Sets the boost.
     * @param value boost
     */
    public void setBoost(int value)
    {
        this.boost = value;
    }

    /**
     * Indicates whether norms are enabled.
     *
     * @return true if enabled.
     */
    public boolean isNorms() {
        return norms;
    }

    /**
     * Sets if norms are enabled.
     *
     * @param value true if enabled.
     */
    public void setNorms(boolean value) {
        norms = value;
    }

    /**
     * Returns proximity boost.
     * @return proximity boost
     */
    public int getProximityBoost() {
        return proximityBoost;
    }

    /**
     * Sets proximity boost.
     * @param value proximity boost
     */
    public void setProximityBoost(int value) {
        proximityBoost = value;
    }

    /**
     * Returns position boost.
     * @return position boost
     */
    public int getPositionBoost() {
        return positionBoost;
    }

    /**
     * Sets position boost.
     * @param value position boost
     */
    public void setPositionBoost(int value) {
        positionBoost = value;
    }

    /**
     * Returns frequency boost.
     * @return frequency boost
     */
    public int getFrequencyBoost() {
        return frequencyBoost;
    }

    /**
     * Sets frequency boost.
     * @param value frequency boost
     */
    public void setFrequencyBoost(int value) {
        frequencyBoost = value;
    }

    /**
     * Create the query.
     * @param field the field name
     * @param term the term to query
     * @return the query
     */
    public Query getQuery(final String field,final Phrase term)
    {
    	// A PhraseNear term is changed in place to unordered with no distance limit, so the
    	// caller's Phrase object is modified by this call.
    	if ( term instanceof PhraseNear ) {
    		((PhraseNear)term).setOrdered(false);
    		((PhraseNear)term).setDistance(Integer.MAX_VALUE);
    	}
    	final PhraseQuery query = new PhraseQuery(field,term);
    	query.setScoreMode(ScoreMode.POSITION);
    	// The norms parameter is set on the query only when norms are off.
    	if ( !norms )
    		query.setParameter("norms",norms);
    	if ( this.boost != DEFAULT_PROXIMITY_BOOST ) {
        	query.setBoost(this.boost);
        }
        if ( this.frequencyBoost != DEFAULT_FREQUENCY_BOOST ) {
        	query.setParameter("boost.frequency",this.frequencyBoost);
        }
        if ( this.positionBoost != DEFAULT_POSITION_BOOST ) {
        	query.setParameter("boost.position",this.positionBoost);
        }
        if ( this.proximityBoost != DEFAULT_PROXIMITY_BOOST )  {
        	query.setParameter("boost.proximity",this.proximityBoost);
        }
    	return query;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
    	// Field and or are left out of the hash; equal objects still hash alike because equals
    	// compares every field used here.
    	int hash = this.boost;
    	hash = ObjectUtils.hashCode(hash,this.frequencyBoost);
    	hash = ObjectUtils.hashCode(hash,this.positionBoost);
    	hash = ObjectUtils.hashCode(hash,this.proximityBoost);
    	hash = ObjectUtils.hashCode(hash,this.norms);
    	return hash;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object other) {
    	if ( other instanceof ProximityBoost ) {
    		final ProximityBoost o = (ProximityBoost)other;
    		return ObjectUtils.equals(this.field, o.field) &&
    			this.boost==o.boost &&
    			this.norms==o.norms &&
    			this.or==o.or &&
    			this.proximityBoost==o.proximityBoost &&
    			this.positionBoost==o.positionBoost &&
    			this.frequencyBoost==o.frequencyBoost;
    	}
    	return false;
    }

    /**
	 * @see com.bradato.model.request.relevancy.AbstractBoost#clone()
	 */
	@Override
	public ProximityBoost clone() {
		return (ProximityBoost) super.clone();
	}

	/**
	 * @see com.bradato.model.request.relevancy.AbstractBoost#toString(java.lang.String, java.lang.StringBuilder)
	 */
	@Override
	public void toString(final String type,final StringBuilder buffer) {
		// Items are written as boost, norms, proximity, position, frequency, or, field, the same
		// positional order valueOf reads.
		buffer.append(type).append('(').append(this.boost);
		buffer.append(',').append(this.norms);
		buffer.append(',').append(this.proximityBoost);
        buffer.append(',').append(this.positionBoost);
        buffer.append(',').append(this.frequencyBoost);
        buffer.append(',').append(this.or);
        if ( this.field != null )
        	buffer.append(',').append(this.field);
        buffer.append(')');
	}

	/**
	 * Parse a proximity boost object.
	 * @param reader the reader to use
	 * @return the proximity boost object
	 */
	public static ProximityBoost valueOf(final TokenReader reader) {
		// Items are positional: only the boost is required, and each later item can be given only
		// when all items before it are present. A missing norms item gives true.
		final ProximityBoost boost = new ProximityBoost(reader.readInteger());
		boost.norms = (reader.expect(TokenReader.TokenType.COMMA))?reader.readBoolean():true;
		boost.proximityBoost = (reader.expect(TokenReader.TokenType.COMMA))?reader.readInteger():DEFAULT_PROXIMITY_BOOST;
		boost.positionBoost = (reader.expect(TokenReader.TokenType.COMMA))?reader.readInteger():DEFAULT_POSITION_BOOST;
		boost.frequencyBoost = (reader.expect(TokenReader.TokenType.COMMA))?reader.readInteger():DEFAULT_FREQUENCY_BOOST;
		boost.or = (reader.expect(TokenReader.TokenType.COMMA))?reader.readBoolean():DEFAULT_OR_ENABLED;
		boost.field = (reader.expect(TokenReader.TokenType.COMMA))?reader.readString():null;
		return boost;
	}
}
