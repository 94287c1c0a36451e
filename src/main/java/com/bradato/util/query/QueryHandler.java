package com.bradato.util.query;

import com.bradato.model.query.Query;

/**
 * A handler used to select, rewrite or remove the nodes of a query tree.
 */
public interface QueryHandler {

    /**
     * Handles one query node.
     *
     * @param node The query node.
     * @return Null to exclude the node (or when it is not selected), the same
     *         node to keep it (its children are then visited), or a replacement.
     */
    Query handleQuery(Query node);
}
