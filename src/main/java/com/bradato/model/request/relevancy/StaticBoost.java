package com.bradato.model.request.relevancy;

import com.bradato.model.request.fields.BinaryMathExpression;
import com.bradato.model.request.fields.ConstantExpression;
import com.bradato.model.request.fields.FieldExpression;
import com.bradato.model.request.fields.StoredField;
import com.bradato.util.ObjectUtils;
import com.bradato.util.parser.TokenReader;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a query time static boost.  This will boost the score using the normalized field value.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class StaticBoost extends AbstractBoost {

	private String field;
	private double norm;
	
	/**
	 * No-argument constructor for JAXB; field stays null and norm stays 0.0 until binding fills
	 * them.
	 */
	private StaticBoost() {
	}
	
	/**
	 * Constructor <code>StaticBoost</code>.
	 * @param field the name of the static field used to boost by.
	 * @param norm the normalization factor used to multiply the value of the static field.
	 */
	public StaticBoost(final String field, final double norm) {
		this.field = field;
		this.norm = norm;
	}
	
	/**
	 * Returns the field name to boost by.
	 * @return the field name to boost by
	 */
	public String getField() {
		return this.field;
	}
	
	/**
	 * Returns the normalization factor.
	 * @return the normalization factor
	 */
	public double getNormalization() {
		return this.norm;
	}
	
	/**
	 * Sets the normalization factor.
	 * @param d the normalization factor.
	 */
	public void setNormalization(final double d) {
		this.norm = d;
	}
	
	/**
	 * Retrieve the score function.
	 * @return the score function
	 */
	public FieldExpression getScoreFunction() {
		final StoredField value = new StoredField(this.field);
		// A norm of exactly 1.0 returns the stored field value unscaled.
		if ( this.norm == 1.0 ) {
			return value;
		} else {
			// The norm is narrowed to float here, so a double such as 0.1 is applied as about
			// 0.10000000149.
			return new BinaryMathExpression(BinaryMathExpression.Method.MULTIPLY,value,new ConstantExpression(Float.valueOf((float)this.norm)));
		}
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
		if ( other != null && other instanceof StaticBoost ) {
			final StaticBoost ob = (StaticBoost) other;
			return this.field.equals(ob.field) && this.norm==ob.norm; 
		}
		return false;
	}
	
	/**
	 * @see com.bradato.model.request.relevancy.AbstractBoost#clone()
	 */
	@Override
	public StaticBoost clone() {
		return (StaticBoost) super.clone();
	}
	
	/**
	 * @see com.bradato.model.request.relevancy.AbstractBoost#toString(java.lang.String, java.lang.StringBuilder)
	 */
	@Override
	public void toString(final String type,final StringBuilder buffer) {
		// Writes type(field,norm), the form that valueOf reads back after the keyword and opening
		// parenthesis.
		buffer.append(type).append('(').append(this.field).append(',').append(this.norm).append(")");
	}
	
	/**
	 * Parse a string and convert it to a static boost instance.
	 * @param reader the string to parse
	 * @return the static boost instance
	 */
	public static StaticBoost valueOf(final TokenReader reader) {
		final String field = reader.readString();
		// The norm is optional and defaults to 1.0, which makes getScoreFunction return the bare
		// field.
		double norm = 1.0;
		if ( reader.expect(TokenReader.TokenType.COMMA) ) {
			norm = reader.readDouble();
		}
		return new StaticBoost(field,norm);
	}
}
