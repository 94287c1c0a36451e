package com.bradato.model.token;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A lightweight wrapper class for manually iterating a {@link TokenList}.
 * This class differentiates itself from the standard Iterator by providing
 * access to position increments and the position increment offset to the
 * next token, inserting new tokens, and updating existing tokens.  The
 * insert and update operations are context dependent, and should be 
 * carefully considered before use.  In general, these methods should only
 * be used if one fully understands the contents of the {@link TokenList}
 * they are iterating.  Additionally, this class also provides access to
 * iterator state objects that can also be dependent on the state of the
 * underlying {@link TokenList} and should, therefore, be used with care. 
 * 
 *
 */
public final class TokenIterator extends TokenSink implements Iterator<Token> {
	/**
	 * Main constructor.  Creates an iterator instance pointing to just
	 * before the first element in the {@link TokenList}.
	 *
	 * @param tokens The {@link TokenList} to iterate
	 */
	protected TokenIterator(TokenList tokens) {
		// A null ptr means the iterator sits before the first element. A null current means there
		// is no token to set or remove, either because next() has not been called or because add()
		// or remove() has just run.
		this.tokens = tokens;
		this.ptr = null;
		this.current = null;
	}

    @Override
	public boolean hasNext() {
		// ptr is a live list element, so tokens appended after the iterator reached the end are
		// visible to later calls.
		return ptr == null ? tokens.head != null : ptr.next != null;
	}

	/**
	 * Returns the next {@link Token} in the sequence and advances this
	 * iterator.
	 *
	 * @see Iterator#next()
	 * 
	 * @return The next {@link Token} in the sequence.  The returned
	 * object is not a copy, and any changes to it will become part
	 * of the parent {@link TokenList}.
	 * 
	 * @throws NoSuchElementException If this iterator is at the
	 * end of the sequence.
	 */
	@Override
	public Token next() {
		// current is assigned before the null check, so a failed next() also clears it while ptr
		// stays on the last element. set() and remove() then throw IllegalStateException.
		current = ptr == null ? tokens.head : ptr.next;
		if (current != null) {
			ptr = current;
			return current.value;
		}
		throw new NoSuchElementException();
	}

	/**
	 * Returns the next {@link Token} in the sequence without
	 * advancing this iterator.  If the iterator is currently before
	 * the first element, then that first element will be returned.
	 * The iterator remains as if this method had never been called.
	 * 
	 * @return the next element in the sequence or {@code null} if
	 * this iterator is at the end of the sequence.  ({@code null} is
	 * also returned if {@code null} is the next element.)
	 */
	public Token getNext() {
		TokenList.Element e = ptr == null ? tokens.head : ptr.next;
		return e == null ? null : e.value;
	}

	/**
	 * Returns the increment offset to the next {@link Token}
	 * in the underlying {@link TokenList}.  Valid values for
	 * this method fall in the range of {@code 0 <= offset <= Integer.MAX_VALUE}.
	 * The behavior if this method once it has reached the end
	 * of the underlying {@link TokenList} is to throw a
	 * {@link NoSuchElementException} similar to the behavior
	 * of {@link Iterator#next()} once the iterator has reach
	 * its end.  Furthermore, this method does not have any
	 * effect on this iterator and only provides information
	 * about the next {@link Token}.
	 * 
	 * @return The current offset to the next token
	 * 
	 * @throws NoSuchElementException When the end of
	 * the underlying {@link TokenList} has been reached
	 */
	public int getNextPositionIncrement() {
		try {
			// A null ptr (before the first next()) reads the head. A missing next element raises
			// the NullPointerException caught here, which reports NoSuchElementException.
			return (ptr == null ? tokens.head : ptr.next).increment;
		} catch (NullPointerException e) {
			throw new NoSuchElementException();
		}
	}
	
	/**
	 * Returns the offset to the current {@link Token}.  This method
	 * can only be invoked once the iterator has been advanced at least
	 * once.  Once {@link #add()} or {@link #remove()} are invoked
	 * this method throws an {@link IllegalStateException} until the
	 * iterator is advanced again.
	 * 
	 * An offset of zero (0) means that the current {@link Token}
	 * is colocated with the previous {@link Token}.
	 * 
	 * @return The offset for the current {@link Token}
	 * 
	 * @throws IllegalStateException If the iterator has not yet
	 * been advanced.
	 */
	public int getPositionIncrement() {
		try {
			return current.increment;
		} catch (NullPointerException e) {
			throw new IllegalStateException();
		}
	}

	/**
	 * Sets the offset to the current {@link Token}.  Increments can
	 * not be negative; attempting to do so will throw an
	 * {@link IllegalArgumentException}.
	 * 
	 * @param increment The offset for the current {@link Token}
	 * 
	 * @throws IllegalStateException If the iterator has not yet
	 * been advanced.
	 */
	public void setPositionIncrement(int increment) {
		// The increment is checked first, so a negative value throws IllegalArgumentException even
		// when there is no current token.
		if (increment >= 0) {
			if (current != null) {
				current.increment = increment;
			} else {
				throw new IllegalStateException();
			}
		} else {
			throw new IllegalArgumentException("Increment must be >= 0");
		}
	}

	/**
	 * Sets the text for the current {@link Token}.  Changing the
	 * text modifies the underlying {@link TokenList}.  This method
	 * can only be invoked once the iterator has been advanced at least
	 * once.  Once {@link #add()} or {@link #remove()} are invoked this
	 * method throws an {@link IllegalStateException} until the iterator
	 * is advanced again.
	 * 
	 * @param text The text of the {@link Token} to be set
	 * 
	 * @throws IllegalStateException If the iterator has not yet
	 * been advanced.
	 */
	public void set(String text) {
		set(new Token(text));
	}

	/**
	 * Sets the current {@link Token}, replacing it in the
	 * parent {@link TokenList}.  This method can only be invoked
	 * once the iterator has been advanced at least once.  Once
	 * {@link #add()} or {@link #remove()} are invoked this method
	 * throws an {@link IllegalStateException} until the iterator
	 * is advanced again.
	 * 
	 * @param token The {@link Token} to replace the current {@link Token}
	 * 
	 * @throws IllegalStateException If the iterator has not yet
	 * been advanced.
	 */
	public void set(Token token) {
		try {
			// Only the token reference is swapped and the element keeps its increment. The given
			// token is stored without copying.
			current.value = token;
		} catch (NullPointerException e) {
			throw new IllegalStateException();
		}
	}
	
	/**
	 * Adds the given {@link Token}, as the new current
	 * {@link Token}, within the context of the current
	 * token, based on the offset to the next {@link Token}.
	 * 
	 * <p>The given {@link Token} and its
	 * given offset is used to determine its placement relative
	 * to the current position.  If this iterator is before the
	 * first element, then the offset is measured from the beginning
	 * of the {@link TokenList}.  Once this iterator has been advanced
	 * at least once, the offset is measured from the current
	 * position.  An offset of zero (0) will place the new {@link Token}
	 * at the current position regardless of whether the iterator has
	 * been advanced or not. 
	 * 
	 * <p>On completion of this method, this iterator now points to
	 * the added {@link Token}.
	 * 
	 * @param token The {@link Token} to be added
	 * @param offset The offset of the new {@link Token}
	 * relative to the current position according to the
	 * above rules
	 */
	@Override
	public void add(Token token, int offset) {
		// The offset becomes the new element's increment, and the following element keeps its own,
		// so every later token moves further by offset positions. For example, inserting with
		// offset 2 shifts all following positions by 2. ptr moves to the new element, so next()
		// then returns the token that followed it.
		if (ptr == null) {
			ptr = tokens.add(token, null, tokens.head, offset);
		} else {
			ptr = tokens.add(token, ptr, ptr.next, offset);
		}
		// Cleared so that set() and remove() cannot act until next() is called again.
		current = null;
	}

	/**
	 * Removes the current {@link Token}
	 * from the underlying {@link TokenList}.  This
	 * method can only be invoked once the iterator has
	 * been advanced at least once.  Once {@link #add()}
	 * or {@link #remove()} are invoked this method throws
	 * an {@link IllegalStateException} until the iterator
	 * is advanced again.
	 * 
	 * @throws IllegalStateException If the iterator has not yet
	 * been advanced.
	 */
	@Override
	public void remove() {
		try {
			// The list hands back the predecessor, so ptr steps back one element and next()
			// returns the token that followed the removed one. Removing the head makes ptr null,
			// which puts the iterator before the first element again. The follower keeps its own
			// increment, so with increments 1, 2, 3, removing the middle token moves the last from
			// position 6 to 4.
			ptr = tokens.remove(current);
		} catch (NullPointerException e) {
			throw new IllegalStateException();
		}
		current = null;
	}

	/**
	 * Gets an iterator {@link State} object for the underlying
	 * {@link TokenList}.  The iterator state can then be restored
	 * using the returned {@link State} object.
	 * 
	 * @return The iterator {@link State} for the underlying
	 * {@link TokenList}.
	 * 
	 * @see State
	 * @see #saveState(State)
	 * @see #restoreState(State)
	 */
	public State getState() {
		// The state holds element references, not copies. Removing a referenced element nulls its
		// links and value, so restoring such a state leaves an iterator with no next token.
		State state = new State(tokens);
		state.ptr = ptr;
		state.current = current;
		return state;
	}
	
	/**
	 * Saves the current iterator state into the given iterator {@link State}.
	 * If the current state is associated with the underlying {@link TokenList},
	 * then there will be no additional memory allocations as with this pattern
	 * can be used to minimize memory allocations when the iterator state is being
	 * constantly updated.
	 * 
	 * @param state The iterator {@link State} to be saved
	 * 
	 * @see #getState()
	 */
	public void saveState(State state) {
		// The list is compared by identity, so a state taken from a clone or an equal list is
		// rejected. A null state also raises IllegalStateException rather than
		// NullPointerException.
		if (state != null && state.tokens == tokens) {
			state.ptr = ptr;
			state.current = current;
		} else {
			throw new IllegalStateException("Illegal state provided");
		}
	}
	
	/**
	 * Restores the given iterator {@link State} returning the
	 * iterator to its previous position.  The {@link State} must
	 * be associated with the underlying {@link TokenList} or a
	 * {@link IllegalStateException} is thrown.
	 * 
	 * @param state The iterator {@link State} to be restored
	 * 
	 * @see #getState()
	 * @see #saveState()
	 */
	public void restoreState(State state) {
		if (state != null && state.tokens == tokens) {
			current = state.current;
			ptr = state.ptr;
		} else {
			throw new IllegalStateException("Illegal state provided");
		}
	}
	
	/**
	 * Contains the state of a {@link TokenIterator}.  This class
	 * is designed so that a single instance can be repeatedly used
	 * to manage the state of a iterator.
	 *
	 */
	public static final class State {
		private final TokenList tokens;
		private TokenList.Element ptr;
		private TokenList.Element current;
		
		/**
		 * Only getState() creates states, which binds each one to a single list for its lifetime.
		 */
		private State(TokenList tokens) {
			this.tokens = tokens;
		}
		
		/**
		 * Copies the given state into this instance.
		 * 
		 * @param state The state to copy
		 */
		public void copyState(State state) {
			if (state != null && state.tokens == tokens) {
				ptr = state.ptr;
				current = state.current;
			} else {
				throw new IllegalStateException("Illegal state provided");
			}
		}
	}
	
	private TokenList.Element ptr;
	private TokenList.Element current;
	private final TokenList tokens;
}
