package com.bradato.model.request.relevancy;

import com.bradato.model.TimeResolution;
import com.bradato.model.request.fields.BinaryMathExpression;
import com.bradato.model.request.fields.ConstantExpression;
import com.bradato.model.request.fields.FieldExpression;
import com.bradato.model.request.fields.Freshness;
import com.bradato.model.request.fields.FreshnessRange;
import com.bradato.util.ObjectUtils;
import com.bradato.util.parser.TokenReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a boost based on the freshness of a field.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class FreshnessBoost extends AbstractBoost {

	/**
	 * Shared empty array used whenever no ranges are given, so ranges is never null after
	 * construction or after either setter.
	 */
	private static final FreshnessRange[] DEFAULT_RANGES = new FreshnessRange[0];
	
	private String field;
	/**
	 * Default decay; the one-argument constructor and valueOf fall back to the same 0.085 when
	 * none is given.
	 */
	private double decay = 0.085;
	private double norm = 1.0;
	private FreshnessRange[] ranges = DEFAULT_RANGES;
	@XmlElement(defaultValue="HOURS")
	private TimeResolution resolution = Freshness.DEFAULT_CENTER_RESOLUTION;
	
	/**
	 * No-argument constructor for JAXB; the field name stays null until binding fills it.
	 */
	private FreshnessBoost() {
		
	}
	
	/**
	 * Constructor <code>FreshnessBoost</code>.
	 * @param field the field name
	 */
	public FreshnessBoost(String field) {
		this(field, 0.085);
	}

	/**
	 * Constructor <code>FreshnessBoost</code>.
	 * @param field the field name
	 * @param decay the decay of the boost
	 */
	public FreshnessBoost(String field, double decay) {
		this.field = field;
		this.decay = decay;
	}
	
	/**
	 * Retrieve the field name to boost.
	 * @return the field name to boost
	 */
	public String getField() {
		return this.field;
	}
	
	/**
	 * Retrieve the normalization multiplier.
	 * @return the normalization multiplier to apply to this boost
	 */
	public double getNormalization() {
		return this.norm;
	}
	
	/**
	 * Set the normalization multiplier for this boost.
	 * @param value the normalization multiplier
	 */
	public void setNormalization(double value) {
		this.norm = value;
	}

	/**
	 * Set the time resolution used for the center time point.
	 * @param value the resolution to use for the center point
	 */
	public void setCenterResolution(TimeResolution value) {
		this.resolution = value;
	}
	
	/**
	 * Set the freshness ranges to use.
	 * @param value the ranges to use
	 */
	public void setRanges(List<FreshnessRange> value) {
		if ( value != null ) {
			// The list is copied into a new array, so later changes to the caller's list do not
			// reach this boost.
			this.ranges = value.toArray(new FreshnessRange[value.size()]);
		} else {
			this.ranges = DEFAULT_RANGES;
		}
	}
	
	/**
	 * Set the freshness ranges to use.
	 * @param value the ranges to use
	 */
	public void setRanges(FreshnessRange ... value) {
		// The varargs array is kept as given, not copied, so a caller that changes it afterwards
		// changes this boost; null falls back to the shared empty array.
		this.ranges = ( value != null ) ? value : DEFAULT_RANGES;
	}
	
	/**
	 * Retrieve the scorer.
	 * @return the scorer field expression
	 */
	public FieldExpression getScoreFunction() {
		// A new Freshness is built on every call and each range is cloned into it, so changes to
		// the returned expression do not reach this boost's ranges.
		final Freshness boost = new Freshness(this.field,this.decay);
		boost.setCenterResolution(this.resolution);
		if ( this.ranges != null ) {
			for( FreshnessRange range : this.ranges ) {
				boost.addRange(range.clone());
			}
		}
		// A norm of exactly 1.0 returns the bare Freshness; any other value wraps it as Freshness
		// * norm, e.g. norm 0.5 halves the freshness score.
		if (this.norm==1.0) return boost;
		return new BinaryMathExpression(BinaryMathExpression.Method.MULTIPLY, boost, new ConstantExpression(Double.valueOf(this.norm)));
	}
	
	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int hash = ObjectUtils.hashCode(this.field);
		return ObjectUtils.hashCode(hash,this.norm);
	}
	
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object other) {
		if ( other != null && other instanceof FreshnessBoost ) {
			FreshnessBoost o = (FreshnessBoost) other;
			return this.field.equals(o.field) && 
				this.decay==o.decay &&
				this.norm==o.norm &&
				this.resolution == o.resolution &&
				Arrays.equals(this.ranges, o.ranges);
		}
		return false;
	}
	
	/**
	 * @see com.bradato.model.request.relevancy.AbstractBoost#clone()
	 */
	@Override
	public FreshnessBoost clone() {
		final FreshnessBoost copy = (FreshnessBoost) super.clone();
		if ( this.ranges != null ) {
			copy.ranges = new FreshnessRange[this.ranges.length];
			for( int i = 0; i < this.ranges.length; i++ ) {
				copy.ranges[i] = this.ranges[i].clone();
			}
		}
		return copy;
	}
	
	/**
	 * @see com.bradato.model.request.relevancy.AbstractBoost#toString(java.lang.String, java.lang.StringBuilder)
	 */
	@Override
	public void toString(final String type,final StringBuilder buffer) {
		buffer.append(type).append('(');
		buffer.append(this.field);
		// Decay is written in full precision, independent of the default locale, so valueOf reads
		// back the same value.
		buffer.append(',').append(this.decay);
		// Resolution and norm are written only when they differ from their defaults, matching the
		// optional keywords valueOf accepts.
		if ( this.resolution != Freshness.DEFAULT_CENTER_RESOLUTION ) buffer.append(",resolution=").append(this.resolution.toString());
		if ( this.norm != 1.0 ) buffer.append(",norm=").append(this.norm);
		if ( this.ranges != null ) {
			for( FreshnessRange range : this.ranges ) {
				buffer.append(',').append(range);
			}
		}
		buffer.append(')');		
	}
	
	/**
	 * Parse a freshness boost configuration element.
	 * @param reader the reader to parse
	 * @return the freshness boost
	 */
	public static FreshnessBoost valueOf(final TokenReader reader) {
		// Reads field[,decay][,norm=x][,resolution=UNIT][,range(...)]...; the item after the field
		// must be the decay, and keywords are case-insensitive, with unknown keywords read and
		// ignored.
		final String field = reader.readString();
		final double decay = reader.expect(TokenReader.TokenType.COMMA)?reader.readDouble():0.085;
		final FreshnessBoost boost = new FreshnessBoost(field,decay);
		final List<FreshnessRange> ranges = new ArrayList<FreshnessRange>();
		while( reader.expect(TokenReader.TokenType.COMMA) ) {
			final String keyword = reader.readString().toLowerCase();
			if ( keyword.equals("norm") ) {
				reader.require(TokenReader.TokenType.EQ);
				boost.setNormalization(reader.readDouble());
			} else if ( keyword.equals("resolution") ) {
				reader.require(TokenReader.TokenType.EQ);
				boost.setCenterResolution(TimeResolution.valueOf(reader.readString().toUpperCase()));
			} else if ( keyword.equals("range") ) {
				reader.require(TokenReader.TokenType.LPAREN);
				// Each range starts with a max delta of 0; a leading integer sets it, and the
				// comma after that integer is optional, e.g. range(24,unit=hours,b=0.5).
				final FreshnessRange range = new FreshnessRange(0L);
				if ( reader.expect(TokenReader.TokenType.INTEGER) ) {
					range.setMaxDelta(reader.getLong());
					reader.expect(TokenReader.TokenType.COMMA);
				}
				// An empty range() adds a range that keeps only its defaults.
				if ( !reader.expect(TokenReader.TokenType.RPAREN) ) {
					do {
						final String rk = reader.readString().toLowerCase();
						reader.require(TokenReader.TokenType.EQ);
						// Coefficients can be named by letter or by word: a or quadratic, b or
						// linear, c or constant; any other name throws IllegalArgumentException.
						if ( rk.equals("a") || rk.equals("quadratic") ) {
							range.setQuadraticCoefficient(reader.readDouble());
						} else if ( rk.equals("b") || rk.equals("linear") ) {
							range.setLinearCoefficient(reader.readDouble());
						} else if ( rk.equals("c") || rk.equals("constant") ) {
							range.setConstant(reader.readDouble());
						} else if ( rk.equals("delta")) {
							range.setMaxDelta(reader.readLong());
						} else if ( rk.equals("unit")) {
							range.setTimeUnit(TimeResolution.valueOf(reader.readString().toUpperCase()));
						} else {
							throw new IllegalArgumentException(String.format("Unexpected parameter '%s'",rk));
						}
					} while( reader.expect(TokenReader.TokenType.COMMA) );
					reader.require(TokenReader.TokenType.RPAREN);
				}
				ranges.add(range);
			}
		}
		// Ranges are set once after the loop, in the order given; with none, the boost gets an
		// empty range array.
		boost.setRanges(ranges);
		return boost;
	}

	/**
	 * Retrieve the decay.
	 * @return the decay
	 */
	public double getDecay() {
		return this.decay;
	}

	/**
	 * Retrieve the time resolution used for the center time.
	 * @return the time resolution used for the center time
	 */
	public TimeResolution getResolution() {
		return this.resolution;
	}

	/**
	 * Returns the ranges.
	 * @return the ranges
	 */
	@com.bradato.util.SuppressWarnings("EI")
	public FreshnessRange[] getRanges() {
		// Returns the internal array itself, so changes made by the caller change this boost.
		return this.ranges;
	}
}
