/*
 * A facet bucket for a date field, keyed by a long time value and a time zone, with an empty label
 * passed to the superclass. It sorts by that value and turns itself into a phrase filter on the
 * bucket's field that matches the date. It equals only another DateBucket with the same value and
 * time zone whose superclass state is also equal.
 */
package com.bradato.model.request.facet;

import com.bradato.model.query.PhraseQuery;
import com.bradato.model.query.Query;
import com.bradato.model.query.phrase.SearchTerm;
import com.bradato.model.request.FacetBucket;
import com.bradato.model.token.TokenAnnotation;
import com.bradato.util.ObjectUtils;

import java.util.Date;
import java.util.TimeZone;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class DateBucket extends FacetBucket {

	private long value;
	private TimeZone timeZone;
	
	/**
	 * JAXB Constructor
	 */
	@SuppressWarnings("unused")
	private DateBucket() {}

	public DateBucket(String field, TimeZone tz, long value, long count) {
		super(field, "", count);
		this.timeZone = tz;
		this.value = value;
	}
	
	public TimeZone getTimeZone() {
		return timeZone;
	}
	
	public long getTime() {
		return value;
	}
	
	@Override
	public Comparable<?> getSortValue() {
		return value;
	}

	@Override
	public Query getQueryFilter() {
		// java.util.Date reads the long as milliseconds since the epoch; the term is marked
		// tokenized and the query is flagged as a facet filter.
		final SearchTerm searchTerm = SearchTerm.valueOf(new Date(value));
		searchTerm.setAnnotation(TokenAnnotation.TOKENIZED);	
		final PhraseQuery query = new PhraseQuery(field, searchTerm);
		query.setParameter("facet", true);
		return query;
	}

	@Override
	public int compareValue(FacetBucket other) {
		// Against another bucket type the result is never 0; its sign comes from comparing the two
		// classes' hash codes.
		if (other instanceof DateBucket) {
			return Long.compare(value, ((DateBucket) other).value);
		}
		
		// Different bucket classes: order by class hash
		return this.getClass().hashCode() < other.getClass().hashCode() ? -1 : 1;
	}

	@Override
	public int hashCode() {
		// The cast keeps only the low 32 bits of value; the time zone is left out of the hash,
		// which still agrees with equals because equal buckets share a value.
		return super.hashCode() ^ (int) value;
	}

	@Override
	public boolean equals(Object that) {
		if (that instanceof DateBucket && super.equals(that)) {
			final DateBucket val = (DateBucket) that;
			return (value == val.value) && ObjectUtils.equals(timeZone, val.timeZone);  
		}
		
		return false;
	}
}
