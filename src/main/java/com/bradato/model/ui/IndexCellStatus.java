/*
 * Serializable status record for one copy, or cell, of an index partition. It holds the partition
 * name, number and version, document counts, last commit time, master and searchable flags, state,
 * copy type and number, recovery eligibility, node name and duplicate name. Only the two-argument
 * constructor derives the short partition name; every other field is filled through setters.
 * getRecoverOptionName joins copy type and number into a label that IndexColumnStatus offers as a
 * recovery option and later matches against.
 */
package com.bradato.model.ui;

import java.io.Serializable;

public class IndexCellStatus implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * The lowercased name of the constant is the prefix of the recovery option label.
   */
  public enum IndexCopyType {
    WRITE,
    REPLICATE,
    SHARE;
  }

  /**
   * nodeIsDown treats only DOWN as down; every other state, and null, counts as up.
   */
  public enum IndexCellState {
    PREPARING,
    OK,
    DOWN,
    ERROR,
    REBUILD_REQUIRED;
  }

  // ie. example-data-part0
  private String partitionName;
  // ie. part0
  private String shortPartitionName;
  // ie. 0
  private int partitionNumber;
  // ie. [0002], [0010]
  private String partitionVersion;

  private long activeDocuments;
  private long totalDocuments;

  private long lastCommitTime;

  private boolean isMaster;
  private boolean isSearchable;

  // Cell state: PREPARING, OK, DOWN, ERROR, REBUILD_REQUIRED
  private IndexCellState state;
  /**
   * Free-form text kept apart from state; nothing here derives one from the other.
   */
  private String status;
  private IndexCopyType type;

  private int indexCopyNumber;

  /**
   * IndexColumnStatus.getRecoveryOptionList offers a cell as a recovery option only when this flag
   * is true.
   */
  private boolean canBeUsedForRecovery;

  private String nodeName;

  private String duplicateName;

  /**
   * The short name is "part" plus the number, so pNum 0 gives "part0". The assert requires pName
   * to end with "-part0" and runs only when assertions are enabled.
   */
  public IndexCellStatus(String pName, int pNum) {
    partitionName = pName;
    partitionNumber = pNum;
    shortPartitionName ="part" + pNum;
    assert( pName.endsWith("-" + shortPartitionName));
  }
  
  /**
   * Leaves shortPartitionName null and partitionNumber 0, and setPartitionNumber does not
   * recompute the short name afterwards.
   */
  public IndexCellStatus() {
  }

  public void setPartitionVersion(String partitionVersion) {
    this.partitionVersion = partitionVersion;
  }

  public void setActiveDocuments(long activeDocuments) {
    this.activeDocuments = activeDocuments;
  }

  public void setTotalDocuments(long totalDocuments) {
    this.totalDocuments = totalDocuments;
  }

  public void setLastCommitTime(long lastCommitTime) {
    this.lastCommitTime = lastCommitTime;
  }

  public void setIsMaster(boolean isMaster) {
    this.isMaster = isMaster;
  }

  public void setIsSearchable(boolean isSearchable) {
    this.isSearchable = isSearchable;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setState(IndexCellState state) {
    this.state = state;
  }

  public IndexCellState getState() {
    return state;
  }

  public void setType(IndexCopyType type) {
    this.type = type;
  }

  public void setIndexCopyNumber(int indexCopyNumber) {
    this.indexCopyNumber = indexCopyNumber;
  }

  public String getPartitionName() {
    return partitionName;
  }

  public String getShortPartitionName() {
    return shortPartitionName;
  }


  public void setPartitionName(String partitionName) {
    this.partitionName = partitionName;
  }

  public int getPartitionNumber() {
    return partitionNumber;
  }

  public void setPartitionNumber(int partitionNumber) {
    this.partitionNumber = partitionNumber;
  }

  public boolean isMaster() {
    return isMaster;
  }

  public boolean isSearchable() {
    return isSearchable;
  }
  
  /**
   * Writes the same field as setIsSearchable.
   */
  public void setSearchable(boolean searchable) {
    this.isSearchable = searchable;
  }

  public String getPartitionVersion() {
    return partitionVersion;
  }

  public long getActiveDocuments() {
    return activeDocuments;
  }


  public long getTotalDocuments() {
    return totalDocuments;
  }


  public long getLastCommitTime() {
    return lastCommitTime;
  }


  public String getStatus() {
    return status;
  }

  public boolean nodeIsDown() {
    return state != null && state == IndexCellState.DOWN;
  }
  
  public IndexCopyType getType() {
    return type;
  }

  public int getIndexCopyNumber() {
    return indexCopyNumber;
  }

  public void setCanBeUsedForRecovery(boolean value) {
    canBeUsedForRecovery = value;
  }

  public boolean isCanBeUsedForRecovery() {
    return canBeUsedForRecovery;
  }

  /**
   * Throws NullPointerException if type was never set; REPLICATE with copy number 2 gives
   * "replicate[2]".
   */
  public String getRecoverOptionName() {
    return toFullCopyName(getType().name().toLowerCase(), getIndexCopyNumber());
  }
  
  private static String toFullCopyName(String indexCopyName, int indexCopyNumber) {
    return indexCopyName + "[" + indexCopyNumber + "]";
  }

  public void setNodeName(String nodeName) {
    this.nodeName = nodeName;
  }

  public String getNodeName() {
    return nodeName;
  }

  public void setDuplicateName(String name) {
    this.duplicateName = name;
  }
  
  public String getDuplicateName() {
    return duplicateName;
  }
}
