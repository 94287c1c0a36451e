package com.bradato.model.token;

/**
 * Implementations of this interface can have tokens added
 * {@link #add(Token, int)} to its internal structure where a 
 * token is added at an increment relative to the insertion
 * point.  On the {@link TokenList} class, the insertion point
 * is the end of the list.
 * 
 *
 */
public abstract class TokenSink {
	
	/**
	 * The default position increment.
	 */
	protected static final int DEFAULT_POSITION_INCREMENT = 1;

	/**
	 * Appends the given token string with the
	 * default position offset.
	 * 
	 * @param t The token to append
	 */
	public final void add(String t) {
		// These overloads are final, so every string or single-token add reaches the abstract
		// add(Token, int).
		add(new Token(t), DEFAULT_POSITION_INCREMENT);
	}

	/**
	 * Appends the given token string with the
	 * given position offset.
	 * 
	 * @param t The token to append
	 * @param increment The amount to increment from
	 *	the previous token
	 */
	public final void add(String t, int increment) {
		add(new Token(t), increment);
	}

	/**
	 * Appends the given token object with the
	 * default position offset.
	 * 
	 * @param t The token to append
	 */
	public final void add(Token t) {
		this.add(t, DEFAULT_POSITION_INCREMENT);
	}

	/**
	 * Appends the given token object with the
	 * given position offset.
	 * 
	 * @param token The token to append
	 * @param increment The position offset of the token
	 */
	public abstract void add(Token token, int increment);
	
	/**
	 * Appends a token list in either its implied relative
	 * positions and/or its explicit position increments.
	 * 
	 * @param tokens The list of tokens to append
	 */
	public final void add(TokenList tokens) {
		this.add(tokens, DEFAULT_POSITION_INCREMENT);
	}
	
	/**
	 * Appends a token list in either its implied relative
	 * positions and/or its explicit position increments.
	 * 
	 * @param tokens The list of tokens to append
	 * @param increment And implied position increment 
	 */
	public void add(TokenList tokens, int increment) {
		// The first token takes the given increment in place of its own, and later tokens keep
		// theirs. For example, appending a list with increments 1, 0, 2 at increment 3 adds them
		// at 3, 0, 2. Each token is cloned, so the two lists share no Token objects.
		TokenList.Element e = tokens.head;
		if (e != null) {
			add(e.value.clone(), increment);
			e = e.next;
			while (e != null) {
				add(e.value.clone(), e.increment);
				e = e.next;
			}
		}
	}
	
	/**
	 * Appends the given token string with the
	 * default position offset.
	 * 
	 * @param token The token to append
	 */
	public TokenSink append(String token) {
		// This returns this for chaining; TokenList narrows the return type of these methods.
		add(new Token(token), DEFAULT_POSITION_INCREMENT);
		return this;
	}

	/**
	 * Appends the given token string with the
	 * given position offset.
	 * 
	 * @param token The token to append
	 * @param increment The amount to increment from
	 *	the previous token
	 */
	public TokenSink append(String token, int increment) {
		add(new Token(token), increment);
		return this;
	}

	/**
	 * Appends the given token object with the
	 * default position offset.
	 * 
	 * @param token The token to append
	 */
	public TokenSink append(Token token) {
		add(token, DEFAULT_POSITION_INCREMENT);
		return this;
	}

	/**
	 * Appends the given token object with the
	 * given position offset.
	 * 
	 * @param token The token to append
	 * @param increment The position offset of the token
	 */
	public TokenSink append(Token token, int increment) {
		add(token, increment);
		return this;
	}
}
