/*
 * Builds four copies of one partition and checks the per-copy status and the column summary over
 * them. Only copies marked usable for recovery appear as recovery options, named from copy type
 * and number. Choosing an option finds the matching cell, and an unmatched option finds none.
 * Version order is looked up through a cell's partition version.
 */
package com.bradato.model.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** Partition and replica status and the recovery options offered for a partition. */
public class IndexStatusTest {

    /**
     * Every cell is for the same partition and number 2; only type, copy number, state, version
     * and recovery flag vary.
     */
    private static IndexCellStatus cell(final IndexCellStatus.IndexCopyType type, final int copy,
            final IndexCellStatus.IndexCellState state, final String version, final boolean recovery) {
        IndexCellStatus cell = new IndexCellStatus("example-data-part2", 2);
        cell.setType(type);
        cell.setIndexCopyNumber(copy);
        cell.setState(state);
        cell.setPartitionVersion(version);
        cell.setCanBeUsedForRecovery(recovery);
        return cell;
    }

    @Test
    public void summarisesCopiesAndFindsTheRecoveryCell() {
        IndexCellStatus master = cell(IndexCellStatus.IndexCopyType.WRITE, 0, IndexCellStatus.IndexCellState.OK, "[0010]", true);
        IndexCellStatus down = cell(IndexCellStatus.IndexCopyType.WRITE, 1, IndexCellStatus.IndexCellState.DOWN, "[0002]", false);
        IndexCellStatus replica = cell(IndexCellStatus.IndexCopyType.REPLICATE, 2, null, null, true);
        IndexCellStatus unknown = cell(IndexCellStatus.IndexCopyType.WRITE, 3, null, null, false);
        assertEquals("part2", master.getShortPartitionName());
        assertEquals("replicate[2]", replica.getRecoverOptionName());
        // Only a DOWN state counts as down; a null state does not.
        assertTrue(down.nodeIsDown());
        assertFalse(unknown.nodeIsDown());

        IndexColumnStatus column = new IndexColumnStatus("example-data-part2");
        column.addCellList(Arrays.asList(master, down, replica, unknown));
        // Options keep cell order and skip the two cells not marked usable for recovery.
        assertEquals(Arrays.asList("write[0]", "replicate[2]"), column.getRecoveryOptionList());
        // There is no master until a master offset is set.
        assertFalse(column.hasMaster());
        column.setMasterCellOffset(0);
        assertTrue(column.hasMaster());
        assertEquals(2, column.getNumBroadcastNodesUp());
        column.setRecoverOption("replicate[2]");
        assertSame(replica, column.getRecoveryCell());
        column.setRecoverOption("share[9]");
        assertNull(column.getRecoveryCell());
        column.setVersionOrderMap(Collections.singletonMap("[0002]", 2));
        // Offset 1 is the down cell with version [0002], mapped to 2; the replica at offset 2 has
        // no version, so null comes back.
        assertEquals(Integer.valueOf(2), column.getVersionOrder(1));
        assertNull(column.getVersionOrder(2));
        assertTrue(new IndexColumnStatus("x").getRecoveryOptionList().isEmpty());
    }
}
