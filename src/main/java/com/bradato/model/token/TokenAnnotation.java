package com.bradato.model.token;

/**
 * Defines the set of annotations that can be applied to a token. Annotations
 * provide details about the role of a token that is needed to build queries
 * during search processing.
 *
 */
public enum TokenAnnotation {
	//==============================================
	// NOTE: Keep document comments accurate!
	//==============================================
	
	/**
	 * This field is not tokenized when the document is indexed so it must be
	 * treated as an exact match during query processing.
	 */
	NOT_INDEXED(0),
	
	/**
	 * The text contained in this field is broken into tokens when the document
	 * is indexed.
	 */
	TOKENIZED(1),
	
	/**
	 * This token was not preceded by whitespace in the input text.
	 */
	NOT_PRECEDED_BY_WHITESPACE(2),
	
	/**
	 * The text in this token represents the root form of a word.
	 */
	LEMMA(3),
	
	/**
	 * The text in this token represents a stem version of a word. A stem
	 * version is usually more simplified than a lemma. For example, the word
	 * "corrections", when lemmatized, might be "correction" while when stemmed the
	 * word would be "correct". Or, "agreed" becomes "agree" after being 
	 * lemmatized while the stem is "agre".
	 */
	STEM(4),
	
	/**
	 * This annotation is deprecated.
	 */
	@Deprecated
	ENTITY_DEP(5),
	
	/**
	 * This annotation is deprecated. Use {@link #SCOPE_START} instead.
	 */
	@Deprecated
	START_DOCUMENT_DEP(6),
	
	/**
	 * This annotation is deprecated. Use {@link #SCOPE_END} instead.
	 */
	@Deprecated
	END_DOCUMENT_DEP(7),
	
	/**
	 * This annotation is deprecated.
	 */
	@Deprecated
	START_PARAGRAPH_DEP(8),
	
	/**
	 * This annotation is deprecated.
	 */
	@Deprecated
	END_PARAGRAPH_DEP(9),
	
	/**
	 * This annotation is deprecated.
	 */
	@Deprecated
	START_SENTENCE_DEP(10),
	
	/**
	 * This annotation is deprecated.
	 */
	@Deprecated
	END_SENTENCE_DEP(11),
	
	/**
	 * This annotation is deprecated.
	 */
	@Deprecated
	START_NOUN_PHRASE_DEP(12),
	
	/**
	 * This annotation is deprecated.
	 */
	@Deprecated
	IN_NOUN_PHRASE_DEP(13),
	
	/**
	 * The word represented by this token is a noun.
	 */
	NOUN(14),
	
	/**
	 * The word represented by this token is a pronoun.
	 */
	PRONOUN(15),
	
	/**
	 * The word represented by this token is a verb.
	 */
	VERB(16),
	
	/**
	 * The word represented by this token is an adjective.
	 */
	ADJECTIVE(17),
	
	/**
	 * The word represented by this token is an adverb.
	 */
	ADVERB(18),
	
	/**
	 * The word represented by this token is a preposition.
	 */
	PREPOSITION(19),
	
	/**
	 * The word represented by this token is a conjunction.
	 */
	CONJUNCTION(20),
	
	/**
	 * The word represented by this token is an interjection.
	 */
	INTERJECTION(21),
	
	/**
	 * This token represents a boundary and is not meant to be indexed. The
	 * primary reason boundary tokens exist are to represent parts of a document
	 * where a phrase search should not match. For example, a boundary token
	 * might be placed between different fields.
	 */
	BOUNDARY(22),
	
	/**
	 * The word represented by this token is a stopword.
	 */
	STOPWORD(23),
	
	/**
	 * This token represents the prefix to a word which was split during the
	 * index process. This may occur when a word changes form between singular 
	 * and plural or between tense forms but an indexing feature requires that 
	 * they match. In this case, the different suffixes can be dropped when a 
	 * prefix matches
	 */
	PREFIX(24),
	
	/**
	 * This token represents the suffix to a word which was split during the
	 * index process. This may occur when a word changes form between singular 
	 * and plural or between tense forms but an indexing feature requires that 
	 * they match. In this case, the different suffixes can be dropped when a 
	 * prefix matches.
	 */
	SUFFIX(25),
	
	/**
	 * This token text represents a wildcard pattern.
	 */
	WILDCARD(26),
	
	/**
	 * Instead of a single WILDCARD, the text contained with the token,
	 * when split using whitespace and other delimiters, contains multiple
	 * wildcard tokens.
	 */
	WILDCARD_COMPONENT(27),
	
	/**
	 * Indicates the text of this token needs to be tested for an exact match
	 * with text in the indexes.
	 */
	CASE_SENSITIVE(28),
	
	/**
	 * The text in this token represents the beginning of a logical scope within
	 * the document. For documents that contain XML-like markup, the beginning
	 * of an XML element gets represented using this annotation with the text
	 * containing the name of the element.
	 */
	SCOPE_START(29),
	
	/**
	 * The text in this token represents the end of a logical scope within
	 * the document. For documents that contain XML-like markup, the end of an
	 * XML element gets represented using this annotation with the text containing
	 * the name of the element.
	 */
	SCOPE_END(30),
	
	/**
	 * Marks a token as representing an element attribute for a scope.
	 */
	ELEMENT_ATTRIBUTE(31),
	
	/**
	 * The token represents characters and as such should be escaped to ensure
	 * that it represents characters.
	 */
	CHARACTERS(32),
	
	/**
	 * This annotation is deprecated. Use {@link #SCOPE_START},
	 * {@link #SCOPE_END} and/or {@link #ELEMENT_ATTRIBUTE} instead.
	 */
	@Deprecated
	MARKER_DEP(33),
	
	/**
	 * This token (or position) represents a facet name (or value).
	 */
	FACET(34),
	
	/**
	 * This token (or position) represents protected content.
	 */
	PROTECTED(35),

	/**
	 * This token (or position) represents a single word in a phrase over
	 * which NLP has been performed.  The word itself will not necessarily
	 * have any other annotations, but the token containing it will have both
	 * this and {@link #STOPWORD} if it was determined not to be needed
	 * for searching.
	 */
	MULTIPART(36),

	//==============================================
	// NOTE: Keep document comments accurate!
	//==============================================
	;
	
	/**
	 * This is an alias for {@link #SCOPE_START}.
	 */
	@Deprecated
	public static final TokenAnnotation START_ELEMENT = SCOPE_START;

	/**
	 * This is an alias for {@link #SCOPE_END}.
	 */
	@Deprecated
	public static final TokenAnnotation END_ELEMENT = SCOPE_END;

	/**
	 * The index is the bit position this annotation takes in a long annotation mask, so it must be
	 * unique and stay within 0 to 63. Java keeps only the low six bits of a long shift count, so
	 * an index of 64 would land on bit 0.
	 */
	private final int index;
	private final long mask;
	private final long inverseMask;
	
	/**
	 * Initializes the instance.
	 * 
	 * @param index the index to use for the mask
	 */
	private TokenAnnotation(int index) {
		// Indices are given explicitly rather than taken from ordinal(). Changing one moves the
		// bit that every existing mask uses for that annotation. The deprecated constants keep
		// holding their numbers.
		this.index = index;
		// Shifting 1L rather than the int 1 is what lets indices above 31 work. STEM(4) gives 16
		// and MULTIPART(36) gives 2^36, whereas an int shift would wrap 36 to bit 4 and collide
		// with STEM.
		this.mask = 1L << index;
		// This is precomputed so a bitwise and can clear one annotation. For STEM, every bit is
		// set except the one worth 16.
		this.inverseMask = ~mask;
	}
	
	/**
	 * Gets this annotation's index used to generate its mask.
	 */
	public int index() {
		return this.index;
	}
	
	/**
	 * Gets this annotation's mask.
	 */
	public long mask() {
		return this.mask;
	}
	
	/**
	 * Gets the inverse of this annotation's mask.
	 */
	public long inverseMask() {
		return this.inverseMask;
	}
	
	/**
	 * Gets the combined mask for the annotations.
	 * 
	 * @param annotations the annotation set to query
	 * @return the resulting mask
	 */
	public static long mask(TokenAnnotation... annotations) {
		// An empty argument list yields 0, and repeating an annotation has no effect because OR is
		// idempotent. For example, NOUN and VERB give 16384 | 65536 = 81920. A null array or a
		// null element throws NullPointerException.
		long value = 0;
		for (TokenAnnotation annotation : annotations) {
			value |= annotation.mask();
		}
		return value;
	}
}
