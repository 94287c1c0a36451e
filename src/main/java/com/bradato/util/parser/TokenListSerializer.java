package com.bradato.util.parser;

import com.bradato.model.token.Token;

/**
 * Receives the positions and tokens of a {@link com.bradato.model.token.TokenList} in list order,
 * as written by {@link com.bradato.model.token.TokenList#writeTo(TokenListSerializer)}. Each
 * position is reported as one {@link #startPosition(int, Token)}, then one
 * {@link #addToken(Token)} for each further token at that position, then {@link #endPosition()}.
 */
public interface TokenListSerializer {

    /**
     * Starts a new position.
     *
     * @param increment the position increment of the first token, never negative; only the first
     *        position of a list can have 0
     * @param token the first token at the position
     */
    void startPosition(int increment, Token token);

    /**
     * Adds a further token to the current position.
     *
     * @param token the token
     */
    void addToken(Token token);

    /**
     * Ends the current position.
     */
    void endPosition();
}
