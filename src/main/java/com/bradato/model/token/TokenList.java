package com.bradato.model.token;

import com.bradato.model.query.phrase.Phrase;
import com.bradato.model.query.phrase.PhraseNear;
import com.bradato.util.ObjectUtils;
import com.bradato.util.parser.TokenListParser;
import com.bradato.util.parser.TokenListSerializer;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Represents a sequence of tokens and their relative positions.
 *
 *
 */
public class TokenList extends TokenSink implements Cloneable, Iterable<Token>, Serializable {
	/**
	 * The maximum intern hash size.
	 */
	private static final int INTERN_HASH_SIZE = 1 << 14;
	
	/**
	 * The mask for the intern hash.
	 */
	private static final int INTERN_HASH_MASK = INTERN_HASH_SIZE-1;
	
	/**
	 * The serialUID version.
	 */
	private static final long serialVersionUID = -7537436873450206778L;

	/**
	 * The first and last elements in the list.
	 */
	Element head = null, tail = null;
	
	/**
	 * The number of elements in the list.
	 */
	int size = 0;
	
	/**
	 * The intern hash cache.
	 */
	private transient String intern[] = null;
	
	/**
	 * The max number of tokens that remain to be processed.
	 */
	@com.bradato.util.SuppressWarnings("SE_TRANSIENT_FIELD_NOT_RESTORED")
	private transient int maxRemainingTokens = -1;

	/**
	 * Mask used to determine the annotations to consider when evaluating
	 * equality of tokens. All annotations are considered.
	 */
	private static final long TOKEN_ANNOTATION_MASK = -1;
	
	// =====================================
	// Public Methods
	// =====================================
	
	/**
	 * Initializes an empty token list.
	 */
	public TokenList() {
	}
	
	/**
	 * Initializes the token list with a single token and the default
	 * increment of 1.
	 * 
	 * @param token the token to add 
	 */
	public TokenList(String token) {
		add(token);
	}
	
	/**
	 * Initializes the token list with a single token and the default
	 * increment of 1.
	 * 
	 * @param token the token to add 
	 */
	public TokenList(Token token) {
		add(token);
	}
	
	/**
	 * Initializes the token list with tokens in default increments
	 * of 1.
	 * 
	 * @param tokens the tokens to add 
	 */
	public TokenList(String... tokens) {
		for (String t : tokens) {
			add(t);
		}
	}
	
	/**
	 * Initializes the token list with tokens in default increments
	 * of 1.
	 * 
	 * @param tokens the tokens to add 
	 */
	public TokenList(Token... tokens) {
		for (Token t : tokens) {
			add(t);
		}
	}

	/**
	 * Interns a string reusing a string that is already intern
	 * if there is a match in the intern hash.
	 * 
	 * @param text the string to search
	 * @return the string that was found or the string that was
	 * provided
	 */
	private String intern(String text) {
		if (intern != null) {
			// hashCode() & 16383 always gives a slot from 0 to 16383, even for negative hash
			// codes; a hash of 70000 maps to slot 4464. Each slot keeps one string and a colliding
			// text overwrites it, so equal texts are shared only while their slot still holds the
			// same entry. A null text throws NullPointerException.
			int code = text.hashCode() & INTERN_HASH_MASK;
			String entry = intern[code];
			if (entry != null && entry.equals(text)) {
				return entry;
			} else {
				return intern[code] = text;
			}
		} else {
			// Until the list has reached 16384 tokens there is no cache, and texts pass through
			// unchanged.
			return text;
		}
	}

	/**
	 * Converts the token list to a phrase.
	 * 
	 * @return the token list converted to a phrase 
	 */
	public Phrase toPhrase() {
		return toPhrase(0);
	}

	/**
	 * Converts the token list to a phrase.
	 * 
	 * @param offsetBase the offset base passed to each position
	 * @return the token list converted to a phrase
	 */
	public Phrase toPhrase(int offsetBase) {
		// An empty list yields null, and a single position yields that position's phrase directly.
		// Only two or more positions are wrapped in a PhraseNear, and every position uses the same
		// offsetBase.
		PositionIterator iter = positions();
		if (iter.hasNext()) {
			Phrase root = iter.next().toPhrase(offsetBase);
			if (iter.hasNext()) {
				// If there is more than one position, make a multi-term phrase;
				// otherwise, just use the root phrase for the single position.
				PhraseNear phrase = new PhraseNear(true, 0);
				phrase.addTerm(root);
				do {
					phrase.addTerm(iter.next().toPhrase(offsetBase));
				} while (iter.hasNext());
				return phrase;
			} else {
				return root;
			}
		} else {
			return null;
		}
	}

	/**
	 * Gets the max remaining tokens.
	 * 
	 * @return the max remaining tokens
	 */
	public int getMaxRemainingTokens() {
		// This starts at -1. The field is transient, so it is not written when the list is
		// serialized.
		return maxRemainingTokens;
	}

	/**
	 * Sets the max remaining tokens.
	 * 
	 * @param value the new value
	 */
	public void setMaxRemainingTokens(int value) {
		this.maxRemainingTokens = value;
	}

	/**
	 * Gets the first token in the sequence.
	 * 
	 * @return The first token in the sequence or {@code null} if the list
	 * 	is empty 
	 */
	public Token getFirst() {
		return head == null ? null : head.value;
	}
	
	/**
	 * Gets the last token in the sequence.
	 * 
	 * @return The last token in the sequence or {@code null} if the list
	 * 	is empty
	 */
	public Token getLast() {
		return tail == null ? null : tail.value;
	}
	
	/**
	 * Gets the size of this token list.
	 * 
	 * @return The size of the list (i.e. the number of tokens).
	 * @see #getPositionCount()
	 */
	public int size() {
		return size;
	}
	
	/**
	 * Gets the number of positions in the list.
	 * 
	 * @return the position counts
	 */
	public int getPositionCount() {
		// The head always opens a position, even if its increment is 0. After it, each element
		// with a nonzero increment opens another. For example, increments 1, 0, 2, 0 give size 4
		// and 2 positions.
		Element e = head;
		int count = 0;
		if (e != null) {
			count++;
			e = e.next;
		}
		while (e != null) {
			if (e.increment != 0) {
				count++;
			}
			e = e.next;
		}
		return count;
	}
	
	/**
	 * Checks if this list contains a {@link TokenAnnotation#WILDCARD} token.
	 * 
	 * @return
	 * 		<ul>
	 * 		<li>{@code true} if this list contains a token with the
	 * 			{@link TokenAnnotation#WILDCARD} annotation</li>
	 * 		<li>{@code false} otherwise</li>
	 * 		</ul>
	 */
	public boolean containsWildcard() {
		for (Element e = head; e != null; e = e.next) {
			if (e.value.containsWildcard()) {
				return true;
			}
		}
		return false;
	}

	@Override
    public TokenList append(String token) {
		add(new Token(token), 1);
		return this;
	}

	@Override
    public TokenList append(String token, int increment) {
		add(new Token(token), increment);
		return this;
	}

	@Override
    public TokenList append(Token token) {
		add(token, 1);
		return this;
	}

	@Override
    public TokenList append(Token token, int increment) {
		add(token, increment);
		return this;
	}

	@Override
	public void add(Token token, int increment) {
		// tail.next is always null here, so this appends after the last element. On an empty list
		// the new element becomes both head and tail.
		if (tail != null) {
			add(token, tail, tail.next, increment);
		} else {
			add(token, null, null, increment);
		}
	}
	
	/**
	 * Appends a start scope token to the list. The token will be
	 * marked with the {@link TokenAnnotation#SCOPE_START} annotation.
	 * 
	 * @param name the name of the scope
	 */
	public void startScope(String name) {
		startScope(name, 0);
	}

	/**
	 * Appends a start scope token to the list. The token will be
	 * marked with the {@link TokenAnnotation#SCOPE_START} annotation.
	 * 
	 * @param name the name of the scope
	 * @param startOffset the start offset of the scope
	 */
	public void startScope(String name, int startOffset) {
		// Start and end offsets are equal, so the scope token spans no text. It takes a position
		// of its own with increment 1.
		Token t = new Token(name);
		t.setStartOffset(startOffset);
		t.setEndOffset(startOffset);
		t.setAnnotation(TokenAnnotation.SCOPE_START);
		t.setAnnotation(TokenAnnotation.TOKENIZED);
		add(t, 1);
	}

	/**
	 * Appends an end scope token to the list. The token will be
	 * marked with the {@link TokenAnnotation#SCOPE_END} annotation.
	 * 
	 * @param name the name of the scope
	 */
	public void endScope(String name) {
		endScope(name, 0);
	}

	/**
	 * Appends an end scope token to the list. The token will be
	 * marked with the {@link TokenAnnotation#SCOPE_END} annotation.
	 * 
	 * @param name the name of the scope
	 * @param endOffset the end offset of the scope
	 */
	public void endScope(String name, int endOffset) {
		// This mirrors startScope: a zero-length token at endOffset in a position of its own.
		Token t = new Token(name);
		t.setStartOffset(endOffset);
		t.setEndOffset(endOffset);
		t.setAnnotation(TokenAnnotation.SCOPE_END);
		t.setAnnotation(TokenAnnotation.TOKENIZED);
		add(t, 1);
	}

	/**
	 * Constructs a new node.
	 *  
	 * @param value
	 * 		The {@link Token} for this node
	 * @param next
	 * 		The next node in the list
	 * @param previous
	 * 		The previous node in the list 
	 * @param increment
	 * 		The increment from the previous node
	 * 
	 * @return A constructed {@link Element} in the list.
	 */
	private Element newElement(Token value, Element previous, Element next, int increment) {
		// Every insertion path passes through this check, including TokenIterator.add. It throws
		// before any links change, so a negative increment leaves the elements untouched.
		if (increment >= 0) {
			return new Element(value, previous, next, increment);
		} else {
			throw new IllegalArgumentException("Increment must be >= 0");
		}
	}
	
	/**
	 * Constructs and adds a new node.
	 *  
	 * @param value
	 * 		The {@link Token} for this node
	 * @param previous
	 * 		The previous node in the list
	 * @param next
	 * 		The next node in the list 
	 * @param increment
	 * 		The increment from the previous node
	 * 
	 * @return The added {@link Element}.
	 */
	final Element add(Token value, Element previous, Element next, int increment) {
		// The cache is created once, while the 16385th token is being added. Existing texts are
		// run through intern() so the cache starts out seeded. If removals drop the size below the
		// threshold and it grows back, the non-null check keeps the existing cache.
		if (size == INTERN_HASH_SIZE && intern == null) {
			// Once the list reaches the intern hash size, lazily create the
			// cache and populate it with the texts of the existing tokens.
			intern = new String[INTERN_HASH_SIZE];
			for (Element e = head; e != null; e = e.next) {
				e.value.text = intern(e.value.text);
			}
		}
		
		Element element = newElement(value, previous, next, increment);
		
		// Callers must pass adjacent elements (previous.next == next, with null standing for
		// either end). Otherwise the elements between them are unlinked without any change to
		// size.
		if (next == null) {
			tail = element;
		} else {
			next.previous = element;
		}
		
		if (previous == null) {
			head = element;
		} else {
			previous.next = element;
		}
		
		++size;
		// The token itself is stored, not copied, so the caller's token has its text replaced by
		// the cached instance.
		value.text = intern(value.text);

		return element;
	}

	/**
	 * Removes the given element from the list.
	 * 
	 * @param element
	 * 		The element to remove
	 * 
	 * @return The previous node
	 */
	final Element remove(Element element) {
		// The element must belong to this list; head, tail and size are adjusted without checking
		// that.
		final Element next = element.next;
		final Element previous = element.previous;
		
		if (previous == null) {
			head = next;
		} else {
			previous.next = next;
		}
		
		if (next == null) {
			tail = previous;
		} else {
			next.previous = previous;
		}
		
		--size;
		
		// With the links and value cleared, a stale reference, such as one held in a
		// TokenIterator.State, no longer reaches the list.
		element.next = null;
		element.previous = null;
		element.value = null;
		
		// This is null when the head was removed. TokenIterator relies on this predecessor to step
		// back.
		return previous;
	}
	
	/**
	 * Removes tokens from this list based on a particular annotation value.
	 *
	 * @param annotation
	 * 		The token type to be removed.
	 */
	public void remove(TokenAnnotation annotation) {
		PositionIterator positions = new PositionIterator(this);
		while (positions.hasNext()) {
			Position pos = positions.next();
			pos.remove(annotation);
		}
	}

	/**
	 * Gets a {@link TokenIterator} for this list.
	 *
	 * @return A {@link TokenIterator} for this list
	 */
	@Override
	public TokenIterator iterator() {
		return new TokenIterator(this);
	}
	
	/**
	 * Gets a {@link TokenIterator} for this list.
	 * 
	 * @return A {@link TokenIterator} for this list
	 */
	public TokenIterator listIterator() {
		return new TokenIterator(this);
	}

	/**
	 * Gets a {@link PositionIterator} for this list.
	 *
	 * @return A {@link PositionIterator} for this list
	 */
	public PositionIterator positions() {
		return new PositionIterator(this);
	}
	
	// =====================================
	// Inner Classes
	// =====================================

	/**
	 * Represents an internal element within the {@link TokenList}.
	 *
	 */
	static final class Element implements Cloneable, Serializable {
		Element next = null;
		Element previous = null;
		Token value = null;
		int increment;

		private Element() {
		}
		
		private Element(final Token value, final Element previous, final Element next, final int increment) {
			this.value = value;
			this.next = next;
			this.previous = previous;
			this.increment = increment;
		}

		@Override
		public boolean equals(Object other) {
			if (other == null) {
				return false;
			} else if (this == other) {
				return true;
			} else if (other instanceof Element) {
				Element e = (Element) other;
				// The shortcut covers identical token references, including two null tokens. Token
				// equality uses every annotation bit, and neighbours are never compared.
				if (this.increment == e.increment && this.value == e.value) {
					return true;
				} else if (this.value != null) {
					if (e.value != null) {
						return this.increment == e.increment && value.equals(e.value, TOKEN_ANNOTATION_MASK);
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

		@Override
		public int hashCode() {
			return this.value.hashCode() ^ this.increment;
		}
		
		@Override
		public Element clone() {
			try {
				Element e = (Element) super.clone();
				// The token is cloned, but next and previous still point into the source list;
				// TokenList.clone() relinks them.
				e.value = this.value.clone();
				return e;
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public TokenList clone() {
		try {
			// The shallow copy carries size, maxRemainingTokens and the intern array, which this
			// list and the clone then share. Head and tail are replaced below. An empty list keeps
			// the null head and tail from the copy.
			TokenList l = (TokenList) super.clone();
			
			if (head != null) {
				Element cur = head.clone();
				cur.previous = null;
				l.head = cur;
				
				// cur.next still points at a source element because Element.clone() copies links
				// shallowly. Each one is cloned in turn and linked to its cloned predecessor.
				Element next = cur.next;
				while (next != null) {
					next = next.clone();
					cur.next = next;
					next.previous = cur;
					
					cur = next;
					next = next.next;
				}
				l.tail = cur;
			}
			
			return l;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		} else if (other instanceof TokenList) {
			TokenList o = (TokenList) other;
			if (this.size == o.size) {
				if (this.head != null) {
					Element ae = this.head;
					Element be = o.head;
					// The head is compared by token only, so two lists that differ only in the
					// first element's increment are equal. Every later element compares both
					// increment and token. Equal sizes ensure be is never null inside the loop.
					if (ae.value.equals(be.value, TOKEN_ANNOTATION_MASK)) {
						ae = ae.next;
						be = be.next;
						while (ae != null) {
							if (ae.equals(be)) {
								ae = ae.next;
								be = be.next;
							} else {
								return false;
							}
						}
						return true;
					} else {
						return false;
					}
				} else {
					return true;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
    public int hashCode() {
		int hash = 0;
		Element e = this.head;
		while (e != null) {
			// The head is hashed by token only, as equals compares it.
			hash = ObjectUtils.hashCode(hash, e == this.head ? e.value : e);
			e = e.next;
		}
		return hash;
	}
	
	@Override
	public String toString() {
		// Seven characters per token is only an initial capacity. An empty list returns an empty
		// string.
		return this.size > 0 ? writeTo(new StringBuilder(this.size * 7)).toString() : "";
	}

	/**
	 * Converts the {@link TokenList} to a quoted string.
	 * 
	 * @return The quoted string representation of the {@link TokenList}.
	 */
	public String toQuotedString() {
		// An empty list gives an empty string, not a pair of quotes.
		if (this.size < 1) {
			return "";
		}
		StringBuilder buffer = new StringBuilder(this.size * 7);
		buffer.append('"');
		writeTo(buffer);
		buffer.append('"');
		return buffer.toString();
	}
	
	/**
	 * Converts the {@link TokenList} to a (quoted) string.
	 * 
	 * @param quoted If {@code true}, the results are quoted; otherwise, not quoted.
	 * @return The string representation of the {@link TokenList}.
	 * @deprecated Use {@link #toString()} or {@link #toQuotedString()}
	 */
	@Deprecated
    public String toString(boolean quoted) {
		return quoted ? toQuotedString() : toString();
	}
	
	/**
	 * Writes the token list to the given {@link StringBuilder}.
	 * 
	 * @param buffer The {@link StringBuilder} to write the string
	 * 
	 * @return The given {@link StringBuilder}.
	 */
	public StringBuilder writeTo(StringBuilder buffer) {
		writeTo(new StringTokenListSerializer(buffer));
		return buffer;
	}
	
	/**
	 * Serializes the token list using the given serializer.
	 * 
	 * @param out the output stream
	 */
	public void writeTo(TokenListSerializer out) {
		// The head, and each element with a nonzero increment, opens a position. Following
		// elements with increment 0 join that position. With the string serializer, increments 1,
		// 0, 2 for a, b, c are written as [a, b] 2:[c], where each letter stands for that token's
		// own output.
		Element e = this.head;
		while (e != null) {
			out.startPosition(e.increment, e.value);
			while (e.next != null && e.next.increment == 0) {
				e = e.next;
				out.addToken(e.value);
			}
			out.endPosition();
			e = e.next;
		}
	}

	/**
	 * Converts a serialized token list to a {@link TokenList} instance.
	 * 
	 * @param value The string containing the serialized token list
	 * @return A {@link TokenList} instance
	 * 
	 * @throws IllegalArgumentException If the the given value is not a valid
	 * serialized token list
	 */
	public static TokenList valueOf(String value) {
		TokenList tokens = new TokenList();
		TokenListParser.parse(value, tokens);
		return tokens;
	}
	
	/**
	 * Joins the text of the tokens.
	 * 
	 * @param tokens the tokens to join
	 * @param joinChar character to join with
	 * 
	 * @return the joined result
	 */
	public static String join(Iterable<Token> tokens, char joinChar) {
		return join(tokens.iterator(), joinChar);
	}

	/**
	 * Joins the text of the tokens.
	 * 
	 * @param tokens the tokens to join
	 * @param joinChar character to join with
	 * 
	 * @return the joined result
	 */
	public static String join(Iterator<Token> tokens, char joinChar) {
		if (tokens.hasNext()) {
			Token first = tokens.next();
			if (tokens.hasNext()) {
				StringBuilder buffer = new StringBuilder();
				first.write(buffer);
				do {
					buffer.append(joinChar);
					tokens.next().write(buffer);
				} while (tokens.hasNext());
				return buffer.toString();
			} else {
				return first.toString();
			}
		} else {
			return "";
		}
	}
	
	/**
	 * Joins an array of tokens using the given join string between each token.
	 * <p>
	 * Note that the token's "printable form" is used for the values.
	 * 
	 * @param tokens The array of tokens to join
	 * @param startIndex The starting index in the array
	 * @param endIndex The ending index in the array (exclusive)
	 * @param joinChar the character to join with
	 * 
	 * @return the joined tokens
	 */
	public static String join(Token[] tokens, int startIndex, int endIndex, char joinChar) {
		// endIndex is exclusive, so a range with endIndex at or below startIndex yields an empty
		// string. Indices get no checks beyond normal array access.
		final int length = endIndex - startIndex;
		if (length < 1) {
			return "";
		} else if (length == 1) {
			return tokens[startIndex].toString();
		} else {
			StringBuilder buffer = new StringBuilder();
			tokens[startIndex].write(buffer);
			for (int i = startIndex + 1; i < endIndex; ++i) {
				buffer.append(joinChar);
				tokens[i].write(buffer);
			}
			return buffer.toString();
		}
	}
	
	/**
	 * Concat is like join, except that a space is included
	 * between tokens unless the NOT_PRECEDED_BY_WHITESPACE
	 * annotation exists on the next token.
	 */
	public String concat() {
		return concat(positions());
	}

	/**
	 * Concat is like join, except that a space is included
	 * between tokens unless the NOT_PRECEDED_BY_WHITESPACE
	 * annotation exists on the next token.
	 * 
	 * @param positions the positions to concat
	 * @return the concat 
	 */
	public static String concat(PositionIterator positions) {
		// The cast selects the Iterator overload. Without it, this call resolves to this same
		// method and recurses without end.
		return concat((Iterator<Position>) positions);
	}
	
	/**
	 * Concat is like join, except that a space is included
	 * between tokens unless the NOT_PRECEDED_BY_WHITESPACE
	 * annotation exists on the next token.
	 * 
	 * @param positions the positions to concat
	 * @return the concat 
	 */
	public static String concat(Iterable<Position> positions) {
		return concat(positions.iterator());
	}
	
	/**
	 * Join with whitespace added between tokens unless the next token is annotated with
	 * NOT_PRECEDED_BY_WHITESPACE. 
	 * 
	 * @param positions the positions to join
	 * @return the concat 
	 */
	public static String concat(Iterator<Position> positions) {
		if (positions.hasNext()) {
			// For each position, only the token returned by get() is written. The first token
			// never gets a leading space, whatever its annotations.
			Token first = positions.next().get();
			if (positions.hasNext()) {
				StringBuilder b = new StringBuilder();
				first.write(b);
				do {
					Token tok = positions.next().get();
					if (!tok.containsAnnotation(TokenAnnotation.NOT_PRECEDED_BY_WHITESPACE)) {
						b.append(' ');
					}
					tok.write(b);
				} while (positions.hasNext());
				return b.toString();
			} else {
				return first.toString();
			}
		} else {
			return "";
		}
	}

	/**
	 * Concat is like join, except that a space is included
	 * between tokens unless the NOT_PRECEDED_BY_WHITESPACE
	 * annotation exists on the next token.
	 * 
	 * @param positions the positions to concat
	 * @return the concat 
	 */
	public static String concat(Position... positions) {
		// A null or empty array yields an empty string.
		if (positions == null || positions.length == 0) { 
			return "";
		} else if (positions.length == 1) {
			return positions[0].get().toString();
		} else {
			StringBuilder b = new StringBuilder();
			positions[0].get().write(b);
			for (int i = 1; i < positions.length; i++) {
				Token tok = positions[i].get();
				if (!tok.containsAnnotation(TokenAnnotation.NOT_PRECEDED_BY_WHITESPACE)) {
					b.append(' ');
				}
				tok.write(b);
			}
			return b.toString();
		}
	}

	/**
	 * Represents a {@link TokenListSerializer} that outputs the list in the
	 * standard Bradato token list format.
	 */
	private static final class StringTokenListSerializer implements TokenListSerializer {
		
		/**
		 * The output buffer.
		 */
		private final StringBuilder buffer;
		
		/**
		 * The string prefix to output before each position except the first.
		 */
		private String prefix = "";
		
		/**
		 * Creates a serializer that will output to the given {@link StringBuilder}.
		 * 
		 * @param buffer The {@link StringBuilder} to output to
		 */
		public StringTokenListSerializer(StringBuilder buffer) {
			super();
			this.buffer = buffer;
		}
		
		@Override
		public void startPosition(int increment, Token token) {
			buffer.append(prefix);
			// Increments 0 and 1 are written without a prefix, so an increment of 3 produces "3:["
			// while 1 produces just "[".
			if (increment > 1) {
				buffer.append(increment).append(':');
			}
			buffer.append('[');
			token.writeTo(buffer);
		}
		
		@Override
		public void addToken(Token token) {
			buffer.append(',').append(' ');
			token.writeTo(buffer);
		}
		
		@Override
		public void endPosition() {
			buffer.append(']');
			// This is set only after the first position, so a space precedes every position except
			// the first.
			prefix = " ";
		}
	}
}
