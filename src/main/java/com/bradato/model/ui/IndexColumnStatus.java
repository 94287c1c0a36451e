/*
 * Serializable status for one partition across all its cells. It holds the cell list, the
 * partition number, the offsets of the master cell and the highest-version cell, a chosen recovery
 * option, and a map from partition version to order. Callers set the offsets and the map; nothing
 * here computes them. Recovery options are listed from cells marked usable for recovery, and a
 * chosen option is resolved back to the first cell whose label matches it.
 */
package com.bradato.model.ui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IndexColumnStatus implements Serializable {
  private static final long serialVersionUID = 1L;
  
  private String partitionName;

  private List<IndexCellStatus> cellList;

  private int partitionNumber = -1;

  // Offset of the master cell in the cell list, or -1 if there is none
  private int masterCellOffset = -1;

  // Offset of the cell that has the highest partition version, or -1 if unknown
  private int highestVersionCellOffset = -1;

  private String recoveryOption;
  
  private Map<String,Integer> versionOrderMap;

  public IndexColumnStatus(String pName) {
    partitionName = pName;
  }

  public IndexColumnStatus() {
  }

  /**
   * Replaces the stored list rather than appending to it, exactly as setCellList does.
   */
  public void addCellList(List<IndexCellStatus> cellList) {
    this.cellList = cellList;
  }

  public void setPartitionNumber(int partitionNumber) {
    this.partitionNumber = partitionNumber;
  }

  public void setMasterCellOffset(int cellOffset) {
    this.masterCellOffset = cellOffset;
  }

  public void setHighestVersionCellOffset(int cellOffset) {
    this.highestVersionCellOffset = cellOffset;
  }

  public String getPartitionName() {
    return partitionName;
  }

  public void setPartitionName(String partitionName) {
    this.partitionName = partitionName;
  }

  public List<IndexCellStatus> getCellList() {
    return cellList;
  }

  public void setCellList(List<IndexCellStatus> cellList) {
    this.cellList = cellList;
  }

  public int getPartitionNumber() {
    return partitionNumber;
  }

  public int getMasterCellOffset() {
    return masterCellOffset;
  }

  public int getHighestVersionCellOffset() {
    return highestVersionCellOffset;
  }

  /**
   * Builds a new list on each call, in cell order; an eligible WRITE cell with copy number 0 and
   * an ineligible one yield ["write[0]"].
   */
  public List<String> getRecoveryOptionList() {
    if (cellList == null || cellList.size() == 0) {
      return new ArrayList<>();
    }
    
    List<String> options = new ArrayList<>();
    for (IndexCellStatus cell : cellList) {
      if (cell.isCanBeUsedForRecovery()) {
        options.add(cell.getRecoverOptionName());
      }
    }
    
    return options;
  }
  public void setRecoverOption(String option) {
    this.recoveryOption = option;
  }

  public String getRecoveryOption() {
    return recoveryOption;
  }

  /**
   * cellList must be set once an option has been chosen; this returns the first cell whose label
   * matches, or null if none does.
   */
  public IndexCellStatus getRecoveryCell() {
    if (recoveryOption == null)
      return null;
    
    for (IndexCellStatus cell : cellList) {
      if (recoveryOption.equals(cell.getRecoverOptionName())) {
        return cell;
      }
    }
    
    return null;
  }
  
  public void setVersionOrderMap(Map<String,Integer> versionOrderMap) {
    this.versionOrderMap = versionOrderMap;
  }
  /**
   * cellOffset must be a valid index into cellList. This returns null when the cell has no version
   * or the map has no entry for it. The map must be set before a versioned cell is looked up.
   */
  public Integer getVersionOrder(int cellOffset) {
    IndexCellStatus cell = cellList.get(cellOffset);
    if (cell.getPartitionVersion() != null) {
      return versionOrderMap.get(cell.getPartitionVersion());
    }
    return null;
  }

  /**
   * Relies on -1 meaning no master, which is also the default.
   */
  public boolean hasMaster() {
    return getMasterCellOffset() >= 0;
  }

  /**
   * Counts only WRITE copies, and any state except DOWN (including null) counts as up; cellList
   * must be set.
   */
  public int getNumBroadcastNodesUp() {
    int numUp = 0;
    for (IndexCellStatus ics : cellList) {
      if (ics.getType() == IndexCellStatus.IndexCopyType.WRITE) {
        if (ics.nodeIsDown() == false) {
          ++numUp;
        }
      }
    }
    return numUp;
  }
}
