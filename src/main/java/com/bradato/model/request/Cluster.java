package com.bradato.model.request;

import com.bradato.model.query.Query;
import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;


/**
 * A tree structure that represents a particular clustering.  A cluster holds
 * document IDs as its members and may contain subclusters.
 *
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class Cluster implements Iterable<String>, Cloneable, Serializable {

  /**
   * Members are kept in insertion order. Duplicates are kept, so a repeated ID counts twice in
   * getCount and getDocumentCount.
   */
  private List<String> docIds = new ArrayList<String>();
  private List<Cluster> children = new ArrayList<Cluster>();
  private Query filter;
  private String label;

  /**
   * No-argument form for JAXB. It delegates to the label constructor with a null label and leaves
   * the filter null.
   */
  private Cluster() {
    this(null);
  }

  /**
   * Creates a cluster with the label provided, but no associated
   * filter query.
   *
   * @param label The label of this cluster.
   */
  public Cluster(String label) {
    this.label = label;
  }

  /**
   * Creates a cluster with the filter query and label provided.
   *
   * @param filter The filter query.
   * @param label  The label of this cluster.
   */
  public Cluster(Query filter, String label) {
    this.filter = filter;
    this.label = label;
  }

  /**
   * Children keep insertion order, and both getChild and equals depend on it.
   */
  public void addCluster(Cluster c) {
    this.children.add(c);
  }
  
  /**
   * @return the total number of ids within this cluster.
   */
  public long getCount() {
    return docIds.size();
  }
  
  /**
   * Adds the document ID specified as a member of this cluster.
   *
   * @param id The document ID of this cluster.
   */
  public void addDocument(String id) {
    docIds.add(id);
  }

  /**
   * Checks to see if a certain element is a member of this cluster.
   *
   * @param id The document ID to check.
   * @return True if and only if id is a member of this cluster.
   */
  public boolean containsDocument(String id) {
    // This is a linear scan of the member list, so its cost grows with the number of members.
    // Subclusters are not searched.
    return docIds.contains(id);
  }

  /**
   * Returns the number of subclusters of this cluster.
   *
   * @return the number of subclusters of this cluster.
   */
  public int getChildrenCount() {
    return children.size();
  }

  /**
   * Returns the number of members in this cluster.  Does NOT
   * include those members of this cluster's subclusters.
   *
   * @return The number of members in this cluster.
   */
  public int getDocumentCount() {
    return docIds.size();
  }

  /**
   * @return an Iterable of this cluster's children subclusters.
   */
  public Iterable<Cluster> getChildren() {
    return children;
  }
  
  /**
   * Gets the filter query that created this cluster.  If this cluster
   * was not created from a filter query, this will return null.
   *
   * @return the filter query for this cluster, or null if not known.
   */
  public Query getFilter() {
    return filter;
  }

  public void setFilter(Query filter) {
    this.filter = filter;
  }
  
  public String getLabel() {
    return label;
  }
  
  public void setLabel(String label) {
    this.label = label;
  }
  
  /**
   * This will iterate over all of the document IDs in this
   * cluster; this method does NOT return IDs in sub-clusters.
   */
  public Iterator<String> iterator() {
    // The iterator is backed by the live member list. Adding a document while iterating makes
    // ArrayList's fail-fast iterator throw ConcurrentModificationException.
    return docIds.iterator();
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#clone()
   */
  public Cluster clone() {
    try {
      Cluster c = (Cluster)super.clone();
      c.docIds = new ArrayList<String>(this.docIds);
      c.children = new ArrayList<Cluster>();
      for(Cluster child: children) {
        c.addCluster(child.clone());
      }
      return c;
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e); // won't happen
    }
  }
  
  /**
   * Gets the child cluster of this cluster with the label provided
   * @param label The label of the cluster to fetch
   * @return The child cluster, or null if none has the label
   */
  public Cluster getChild(String label) {
    // A null label never matches, even if a child's label is null.
    if (label == null) {
      return null;
    }

    // Returns the first child, in insertion order, whose label matches exactly and
    // case-sensitively.
    for (Cluster c : children) {
      if (label.equals(c.getLabel())) {
        return c;
      }
    }
    return null;
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object other) {
    if(other instanceof Cluster) {
      Cluster otherCluster = (Cluster)other;
      // List equality is order-sensitive. Clusters with the same members or children added in a
      // different order are unequal.
      return this.children.equals(otherCluster.children)
        && this.docIds.equals(otherCluster.docIds) 
        && ObjectUtils.equals(this.label, otherCluster.label)
        && ObjectUtils.equals(this.filter, otherCluster.filter);
    }
    return false;
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  public int hashCode() {
    // Hashes the same four fields that equals compares, so equal clusters hash alike. Keep the two
    // methods in step when adding a field.
    int hash = ObjectUtils.hashCode(this.label);
    hash = ObjectUtils.hashCode(hash, this.filter);
    hash = ObjectUtils.hashCode(hash, this.docIds);
    hash = ObjectUtils.hashCode(hash, this.children);

    return hash;
  }
}
