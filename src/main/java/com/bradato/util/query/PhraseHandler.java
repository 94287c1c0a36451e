package com.bradato.util.query;

import com.bradato.model.query.phrase.Phrase;

/**
 * A handler used to select, rewrite or remove the nodes of a phrase tree.
 */
public interface PhraseHandler {

    /**
     * Handles one phrase node.
     *
     * @param phrase The phrase node.
     * @return Null to exclude the node, the same node to keep it (its
     *         children are then visited), or a replacement.
     */
    Phrase handlePhrase(Phrase phrase);
}
