package com.bradato.model.token;

/**
 * A TokenEnum class that supports resetting itself, similar to lucene's TokenStream. It verifies there is at least one
 * token before client tries to get first one, and it verifies the first token isn't marked as "do not index".
 *
 */
public final class TokenEnum {

	/**
	 * Null until a list is attached, and after the last token has been passed. token(), seek() and
	 * next() dereference it without checking.
	 */
	private TokenList.Element ptr = null;
	/**
	 * Largest position increment among the tokens consumed to reach the current one, including
	 * skipped NOT_INDEXED tokens.
	 */
	private int increment = 1;
	private int startOffset = 0;
	private int endOffset = 0;
	
	/**
	 * Constructs a TokenEnum that is not associated with any tokens.
	 */
	public TokenEnum() {
	}
	
	/**
	 * Constructs a TokenEnum that is an alias for the specified token list.
	 * 
	 * @param head
	 *            The head of the token list the enumerator is supposed to point
	 *            to. The pointer can be null in which case the it represents an
	 *            empty token stream.
	 */
	protected TokenEnum(TokenList.Element head) {
		ptr = head;
	}
	
	/**
	 * Returns the token currently pointed to by this enumerator.
	 * 
	 * @return the token to which this enumerator points
	 */
	public Token token() {
		return ptr.value;
	}

	/**
	 * Returns the position increment associated with the token currently
	 * pointed to by this enumerator.
	 * 
	 * @return the position increment associated with the token currently
	 *         pointed to by this enumerator, or 0 if no token is available
	 */
	public int increment() {
		return increment;
	}

	/**
	 * Returns the starting character offset of the token currently pointed to
	 * by this enumerator.
	 * 
	 * @return
	 * 			the starting character offset of the token currently pointed to by this enumerator
	 */
	public int startOffset() {
		return startOffset;
	}
	
	/**
	 * Returns the ending character offset of the token currently pointed to by
	 * this enumerator.
	 *
	 * @return
	 * 			the ending character offset of the token currently pointed to by this enumerator
	 */
	public int endOffset() {
		return endOffset;
	}

	/**
	 * Returns the largest ending character offset among the following tokens
	 * that lie within the given number of positions from the current one.
	 */
	public int endOffset(int futureIncrement) {
		// Values below 2 mean the current position only.
		if (futureIncrement < 2)
			return endOffset;
		
		int incrementsRemaining = futureIncrement;
		TokenList.Element p = ptr.next;
		
		int end = endOffset;
		// Only tokens with a positive increment use up a position, so stacked tokens (increment 0)
		// along the way are included. For example, with 3, following tokens are scanned until two
		// new positions have been entered.
		while (incrementsRemaining > 1 && p != null) {
			if (p.increment > 0) {
				incrementsRemaining--;
			}
			end = Math.max(end, p.value.endOffset);
			p = p.next;
		}
		
		return end;
	}
	
	/**
	 * Resets this enumerator to point to the first token of the specified token
	 * list.
	 * 
	 * @param tokens the token list whose first token this enumerator should point to.
	 *               If the list is empty, it is set to null.
	 */
	public Token reset(TokenList tokens) {
		// Set stuff to the start
		ptr = tokens.head;
		// A null list throws before this line, because its head is read first.
		startOffset = 0;
		endOffset = 0;
		// Starts at 1, so the first token reports at least 1 even if its own increment is 0.
		// next() starts from 0 instead.
		increment = 1;
		if (ptr == null) {
			return null;
		} else {
			do {
				// Increments of skipped tokens are folded in by max, not summed. Skipped gaps
				// therefore do not accumulate.
				increment = Math.max(increment, ptr.increment);
				// Offsets come only from tokens that advance the position or span text. A stacked
				// empty token keeps the offsets of the token before it, even a skipped one.
				if (ptr.increment > 0 || ptr.value.startOffset < ptr.value.endOffset) {
					startOffset= ptr.value.startOffset;
					endOffset = ptr.value.endOffset;
				}
				
				if (ptr.value.containsAnnotation(TokenAnnotation.NOT_INDEXED)) {
					ptr = ptr.next;
					if (ptr == null)
						break;
				} else {
					return ptr.value;
				}
			} while (true);
			
			// Every token is NOT_INDEXED; ptr is now null.
			return null;
		}
	}

	/**
	 * Resets this enumerator to point to the position specified by the given
	 * enumerator.
	 * 
	 * @param peekIter
	 *            the enumerator pointing to the position this enumerator should
	 *            be set to.
	 * 
	 * @return the token pointed to by this enumerator after the reset operation
	 */
	public Token seek(TokenEnum peekIter) {
		ptr = peekIter.ptr;
		increment = peekIter.increment;
		startOffset = peekIter.startOffset;
		endOffset = peekIter.endOffset;
		
		// Throws if peekIter has no current token.
		return ptr.value;
	}

	/**
	 * <p>
	 * Advances this enumerator to the next token. This method is the token
	 * enumerators equivalent to the <b><tt>it = it->next()</tt></b> in C++
	 * STL containers or the <tt>next()</tt> method of the Java
	 * 	{@link java.util.Iterator} interface.
	 * 
	 * <p>
	 * If there is no more token to which this enumerator can be advanced the
	 * enumerator is set to <tt>null</tt>. The application should always use
	 * the following idiom to process tokens:
	 * 
	 * <pre>
	 * TokenList tokens;
	 * for (Token tok = tokens.enumerator(); tok != null; tok = tok.next()) {
	 *     if (somethingRequiringProcessing(tok))
	 *         doSomethingWithToken(tok);
	 * }
	 * </pre>
	 * 
	 * @return the token to which this enumerator was advanced if it could be
	 *         and <tt>null</tt> if there was none.
	 */
	public Token next() {
		// Advance it and set all fields to something
		ptr = ptr.next;
		// Calling next() again after it has returned null throws, since ptr is already null.
		increment = 0;
		
		if (ptr == null) {
			return null;
		} else {
			do {
				increment = Math.max(increment, ptr.increment);
				if (ptr.increment > 0 || ptr.value.startOffset < ptr.value.endOffset) {
					startOffset= ptr.value.startOffset;
					endOffset = ptr.value.endOffset;
				}
				
				if (ptr.value.containsAnnotation(TokenAnnotation.NOT_INDEXED)) {
					ptr = ptr.next;
					if (ptr == null)
						break;
				} else {
					return ptr.value;
				}
			} while (true);
			
			return null;
		}
	}
}
