/*
 * Keeps an ordered set of named filters for a facet request, one filter per bucket label, and
 * writes them out either as query parameters or as a JAXB list. The entries live in a
 * LinkedHashMap, so iteration, addParameters output and the JAXB list all follow the order of the
 * first add of each name. Facet finding is fixed off: isFacetFinder returns false and its setter
 * ignores its argument. JAXB reaches the map only through getFilters_JAXB and setFilters_JAXB,
 * which convert between the map and a list of LabeledFilter pairs.
 */
package com.bradato.model.request;

import com.bradato.model.request.filter.Filter;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A request for a facet where each bucket is associated with a filter.
 */
@XmlType
@XmlAccessorType(XmlAccessType.PROPERTY)
public class FilterBasedFacetRequest extends FacetRequest implements Iterable<Map.Entry<String, Filter>>
{
  /**
   * Adding a name that already exists replaces its filter but keeps the name's original position.
   */
  private LinkedHashMap<String, Filter> filters = new LinkedHashMap<String, Filter>();
  private String displayName;
  
  private FilterBasedFacetRequest()
  {
    super();
  }
  
  public FilterBasedFacetRequest(String name)
  {
    super(name, false);
    // The display name starts out equal to the request name until setDisplayName changes it.
    this.displayName = name;
  }
  
  @Override
  public final boolean isFacetFinder()
  {
    return false;
  }
  
  /**
   * This setter is final and empty, so neither callers nor subclasses can turn facet finding on.
   */
  @Override
  public final void setFacetFinder(boolean facetFinder)
  {
    // This method doesn't do anything - facet finding is not permitted on FilterBasedFacets
  }
  
  public void setDisplayName(String displayName)
  {
    this.displayName = displayName;
  }
  
  public String getDisplayName()
  {
    return displayName;
  }
  
  public Filter getFilter(String name)
  {
    return filters.get(name);
  }
  
  public void add(String name, Filter f)
  {
    filters.put(name, f);
  }

  @Override
  public Iterator<Map.Entry<String, Filter>> iterator()
  {
    return filters.entrySet().iterator();
  }
  
  public Collection<Filter> filters()
  {
    return filters.values();
  }

  /**
   * After the parent's parameters, each entry becomes one "filter" parameter: the key as written
   * by ModelStringUtils.quoteFieldName, then the filter's query string in parentheses. n is the
   * running value returned by each addParameter call and passed to the next. A null filter value
   * throws NullPointerException at toQueryString.
   */
  @Override
  protected int addParameters(StringBuilder buffer, int n)
  {
    n = super.addParameters(buffer, n);
    for (Map.Entry<String, Filter> entry : filters.entrySet())
    {
      StringBuilder f = new StringBuilder();
      ModelStringUtils.quoteFieldName(f, entry.getKey());
      f.append('(').append(entry.getValue().toQueryString()).append(')');
      n = addParameter(buffer, n, "filter", f.toString());
    }
    return n;
  }
  
  @Override
  public int hashCode()
  {
    return ObjectUtils.hashCode(super.hashCode(), filters);
  }
  
  @Override
  public boolean equals(Object other)
  {
    // LinkedHashMap.equals ignores order, so two requests with the same entries added in a
    // different order compare equal; displayName is not compared here.
    if (other instanceof FilterBasedFacetRequest && super.equals(other))
    {
      FilterBasedFacetRequest request = (FilterBasedFacetRequest)other;
      return filters.equals(request.filters);
    } else return false;
  }
  
  /**
   * Delegates to the parent's factory and returns its FacetRequest; no FilterBasedFacetRequest is
   * built here.
   */
  public static FacetRequest valueOf(String field)
  {
    return FacetRequest.valueOf(field);
  }
  
  /**
   * Purely a wrapper to use a Map with JAXB.
   */
  @XmlType
  @XmlAccessorType(XmlAccessType.FIELD)
  public static final class LabeledFilter
  {
    @SuppressWarnings("unused") private String label;
    @SuppressWarnings("unused") private Filter filter;
    
    public LabeledFilter()
    {
    }
    
    public LabeledFilter(String label, Filter filter)
    {
      this.label = label;
      this.filter = filter;
    }
  }
  
  /**
   * Builds a new list on every call, so changes to the returned list never reach the map.
   */
  @XmlElement(name="filters")
  private List<LabeledFilter> getFilters_JAXB()
  {
    List<LabeledFilter> list = new ArrayList<LabeledFilter>();
    for (Map.Entry<String, Filter> entry : filters.entrySet())
    {
      list.add(new LabeledFilter(entry.getKey(), entry.getValue()));
    }
    return list;
  }
  
  /**
   * Entries go through add, so they are merged into the existing map; a later duplicate label
   * replaces the earlier filter, and a null list leaves the map unchanged.
   */
  private void setFilters_JAXB(List<LabeledFilter> newFilters)
  {
    if (newFilters == null)
      return;
    
    for (LabeledFilter tmp : newFilters)
    {
      this.add(tmp.label, tmp.filter);
    }
  }
}
