package com.bradato.model.token;

import static com.bradato.model.token.TokenAnnotation.*;

import com.bradato.model.Point;
import com.bradato.model.query.phrase.EntityTerm;
import com.bradato.model.query.phrase.Phrase;
import com.bradato.model.query.phrase.SearchTerm;
import com.bradato.util.DateUtils;
import com.bradato.util.ModelStringUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.EnumSet;

/**
 * A versatile Unicode compatible implementation of the {@link CharSequence} Interface.  A Token consists of
 * a variable-length string as well as annotations that indicate facts about the string 
 * content.
 * 
 * 
 */
public class Token implements Comparable<Token>, Cloneable, CharSequence, Serializable, TokenAnnotationSet {
    
    /**
     * A mask which selects the annotations representing query operators
     */
    private static final long OPERATOR_MASK = 
        ENTITY_DEP.mask() | 
        SCOPE_START.mask() |
        FACET.mask() |
        WILDCARD.mask();
    
    /**
     * A mask which selects the annotations representing query operators
     * that cannot be resolved with a simple term token
     */
    private static final long SURFACE_IMASK = 
        ENTITY_DEP.mask() | 
        SCOPE_START.mask() |
        SCOPE_END.mask() | 
        STEM.mask() | 
        PROTECTED.mask() |
        LEMMA.mask() |
        FACET.mask() |
        FACET.mask() |
        WILDCARD.mask();
    
    /**
     * A mask for the entity query operator (ENTITY_DEP and TOKENIZED)
     */
    private static final long ENTITY_QUERY_MASK = ENTITY_DEP.mask() | TOKENIZED.mask();
    
    /**
     * A mask for scope query operator (SCOPE_START and TOKENIZED)
     */
    private static final long SCOPE_QUERY_MASK = SCOPE_START.mask() | TOKENIZED.mask();
    
    /**
     * A mask for scope tokens
     */
    private static final long SCOPE_TOKEN_MASK = 
        SCOPE_START.mask() | 
        SCOPE_END.mask();

    @Deprecated
    public static final int MINIMUM_SIZE = 10;
    
    /**
     * Lowercase hex digits used by escape().
     */
    private static final char[] TO_HEX = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    
    /**
     * The delimiter before the annotation bit mask
     */
    static final char ANNOTATIONS_CHARACTER     = '@';

    /**
     * The delimiter between the annotation bit mask and the type
     * 
     * @deprecated No longer used.
     */
    @Deprecated
    static final char FLAGS_CHARACTER           = '$';
    
    /**
     * @deprecated No longer used.
     */
    @Deprecated
    static final char TYPE_CHARACTER            = ':';
    
    /**
     * The delimiter before the start offset
     */
    static final char START_OFFSET_CHARACTER    = '#';
    
    /**
     * The delimiter between the start offset and the stop offset
     */
    static final char END_OFFSET_CHARACTER      = '~';
    
    /**
     * Never null: setText rejects null, and the private constructor uses empty text.
     */
    protected String text;

    /**
     * The start offset of this token
     */
    protected int startOffset = 0;
    
    /**
     * The end offset of this token
     */
    protected int endOffset = 0;
    
    /**
     * The token annotations to store
     */
    private long annotations = 0L;
    
    /**
     * Reachable only from within this class.
     */
    private Token(){
        super();
        this.text = "";
    }

    /**
     * Creates an Token from a string.
     * 
     * @param bytes the buffer
     */
    public Token(final String bytes) {
        // A null string throws IllegalArgumentException from setText.
        setText(bytes);
    }
    
    /**
     * Creates an Token from the given char array
     * 
     * @param buffer the char array
     */
    public Token(final char[] buffer) {
        this(new String(buffer));
    }
    
    /**
     * Creates an Token from the given CharSequence
     * 
     * @param buffer the char sequence
     */
    public Token(final CharSequence buffer) {
        // A null buffer fails in toString() before setText can check it.
        this(buffer.toString());
    }
    
    /**
     * Creates an Token from the given text and annotation
     * 
     * @param text the text
     * @param annotation the annotation
     */
    public Token(final String text, final TokenAnnotation annotation) {
        this(text);
        setAnnotation(annotation);
    }   
    
    public static Token createStartScopeToken(String scopeName) {
        return createToken(scopeName,SCOPE_START);
    }
    
    public static Token createEndScopeToken(String scopeName) {
        return createToken(scopeName,SCOPE_END);
    }
    
    public static Token createElementAttributeToken(String attributeName, String attributeValue) {
        // The token text is name=value.
        return createToken(attributeName+'='+attributeValue,ELEMENT_ATTRIBUTE);
    }

    private static Token createToken(String tokenString, TokenAnnotation annotation) {
        // Factory tokens are always TOKENIZED and NOT_INDEXED, plus the given annotation.
        Token token = new Token(tokenString);
        token.setAnnotation(TOKENIZED);
        token.setAnnotation(NOT_INDEXED);
        token.setAnnotation(annotation);
        return token;
    }

    public Phrase toPhrase() {
        return toPhrase(0);
    }
    
    public Phrase toPhrase(int offsetBase) {
        // The ENTITY_DEP flag is dropped from the term because the EntityTerm type carries it.
        // Offsets are shifted by offsetBase: base 100 with offsets 3..7 gives 103..107.
        if(containsAnnotation(ENTITY_DEP)){
            EntityTerm term = new EntityTerm(text);
            term.setAnnotations(this.annotations);
            term.unsetAnnotation(ENTITY_DEP);
            term.setStartOffset(offsetBase+this.startOffset);
            term.setEndOffset(offsetBase+this.endOffset);
            return term;
        }else{
            SearchTerm term = new SearchTerm(text);
            term.setAnnotations(annotations);
            term.setStartOffset(offsetBase+this.startOffset);
            term.setEndOffset(offsetBase+this.endOffset);
            return term;
        }
    }
    
    public boolean isSearchTerm() {
        // SCOPE_END is not in OPERATOR_MASK, so an end-scope token with no other operator flag
        // counts as a search term.
        return (annotations & OPERATOR_MASK) == 0;
    }
    
    public boolean isSurfaceForm(){
        // Stricter than isSearchTerm(): scope end, stem, lemma and protected tokens are excluded
        // too.
        return (annotations & SURFACE_IMASK) == 0;
    }
    
    /* (non-Javadoc)
     * @see com.bradato.model.token.TokenAnnotationSet#getAnnotations()
     */
    @Override
    public long getAnnotations() {
        return annotations;
    }
    
    /* (non-Javadoc)
     * @see com.bradato.model.token.TokenAnnotationSet#setAnnotations(long)
     */
    @Override
    public void setAnnotations(long mask){
        // Replaces the whole mask; setAnnotation only adds bits.
        annotations = mask;
    }
    
    /* (non-Javadoc)
     * @see com.bradato.model.token.TokenAnnotationSet#setAnnotation(com.bradato.model.token.TokenAnnotation)
     */
    @Override
    public void setAnnotation(final TokenAnnotation annotation) {
        annotations |= annotation.mask();
    }
    
    /* (non-Javadoc)
     * @see com.bradato.model.token.TokenAnnotationSet#containsAnnotation(com.bradato.model.token.TokenAnnotation)
     */
    @Override
    public boolean containsAnnotation(final TokenAnnotation annotation) {
        return (annotations & annotation.mask()) != 0;
    }
    
    /* (non-Javadoc)
     * @see com.bradato.model.token.TokenAnnotationSet#unsetAnnotation(com.bradato.model.token.TokenAnnotation)
     */
    @Override
    public void unsetAnnotation(final TokenAnnotation annotation){
        annotations &= annotation.inverseMask();
    }
    
    /**
     * Returns true if this token represents a scope operator (SCOPE_START or SCOPE_END)
     * 
     * @return true if this token represents a scope operator (SCOPE_START or SCOPE_END)
     */
    public boolean isScopeToken() {
        return (annotations & SCOPE_TOKEN_MASK) != 0;
    }

    /**
     * Returns true if this token represents a scope start operator.
     * @return true if this token represents a scope start operator.
     */
    public boolean isScopeStart() {
        return containsAnnotation(SCOPE_START);
    }
    
    /**
     * Returns true if this token represents a scope end operator.
     * @return true if this token represents a scope end operator.
     */
    public boolean isScopeEnd() {
        return containsAnnotation(SCOPE_END);
    }
    
    /**
     * @return true if this token contains any wildcards (*,?,etc.)
     */
    public boolean containsWildcard() {
        for(int i = 0; i < text.length(); i++){
            char c = text.charAt(i);
            // The fullwidth asterisk also counts; '?' is matched only in its ASCII form.
            if(c == '*' || c == '?' || c == '＊'){
                return true;
            }
        }
        return false;
    }
    
    public boolean isMatchAll() {
        return text.equals("*") || text.equals("＊");
    }
    
    public boolean containsWhitespace() {
        for(int i = 0; i < text.length(); i++){
            char c = text.charAt(i);
            if(Character.isWhitespace(c)){
                return true;
            }
        }
        return false;
    }
    
    public boolean contains(char value) {
        return text.indexOf(value) != -1;
    }
    
    /**
     * Gets the start offset of this token.
     * @return the start offset
     */
    public int getStartOffset() {
        return startOffset;
    }

    /**
     * Sets the start offset of this token.
     * @param value the value to set
     */
    public void setStartOffset(int value) {
        startOffset = value;
    }
    
    /**
     * Gets the end offset of this token.
     * @return the end offset
     */
    public int getEndOffset() {
        return endOffset;
    }
    
    /**
     * Sets the end offset of this token.
     * @param value the value to set
     */
    public void setEndOffset(int value) {
        endOffset = value;
    }
    
    public int indexOf(char value) {
        return text.indexOf(value);
    }
    
    /**
     * Sets the text of this value object, overwriting any existing values.
     * @param value the value to set
     */
    public void setValue(char[] value) {
        setValue(value, 0, value.length);
    }

    /**
     * Sets the text of this value object, overwriting any existing values.
     * @param value the value to set
     */
    public void setValue(String value) {
        setText(value);
    }
    
    public void setLength(int length) {
        // Only shortens; a length at or beyond the current length changes nothing.
        if(length < text.length()){
            text = text.substring(0, length);
        }
    }
    
    /**
     * Sets the text of this value object, overwriting any existing values.
     * @param value the value to set
     */
    public void setValue(CharSequence value) {
        // Bypasses setText, so a null value throws NullPointerException from toString().
        text = value.toString();
    }
    
    public void append(CharSequence value) {
        final StringBuilder buffer = new StringBuilder(text.length() + value.length());
        buffer.append(text);
        buffer.append(value);
        setText(buffer.toString());
    }
    
    /**
     * Sets the text of this value object, overwriting any existing values.
     * @param value the value to set
     * 
     * @see {@link String#String(char[],int,int)}
     */
    public void setValue(char[] value, int start, int end) {
        // end is an exclusive index: start 2 and end 5 take 3 chars.
        text = new String(value, start, end - start);
    }

    /**
     * Sets the text of this value object, overwriting any existing values.
     * @param value the value to set
     * 
     * @see {@link String#substring(int,int)}
     */
    public void setValue(String value, int start, int end) {
        text = value.substring(start, end);
    }
    
    /**
     * Gets the text for this token
     * @return the text for this token
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the text for this token
     * @param value
     */
    public void setText(final String value) {
        if(value != null){
            text = value;
        }else{
            throw new IllegalArgumentException("Token text cannot be null");
        }
    }

    /* (non-Javadoc)
     * @see java.lang.CharSequence#charAt(int)
     */
    @Override
    public char charAt(final int index) {
        return text.charAt(index);
    }

    /* (non-Javadoc)
     * @see java.lang.CharSequence#length()
     */
    @Override
    public int length() {
        return text.length();
    }

    /* (non-Javadoc)
     * @see java.lang.CharSequence#subSequence(int,int)
     */
    @Override
    public Token subSequence(final int start, final int end) {
        // The new token has no annotations and zero offsets.
        return new Token(text.substring(start, end));
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return text;
    }
    
    /**
     * Checks the text for equality
     * 
     * @param token the other token to check
     * @return true if the two instances have equal text.
     */
    public boolean bufferEquals(final Token token) {
        return text.equals(token.text);
    }
    
    /**
     * Checks the text for content equality
     * 
     * @param token the string to check
     * @return true if the text equals the given string.
     */
    public boolean bufferEquals(final String token) {
        return text.equals(token);
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object other){
        if(this == other) return true;
        
        if(other instanceof Token) {
            final Token o = (Token)other;
            // Tokens compare text and annotations but not offsets; hashCode uses text only, which
            // stays consistent. Any other object is compared by its toString() text alone.
            return bufferEquals(o) && annotations == o.annotations;
        }else if(other != null){
            return bufferEquals(other.toString());
        }
        
        return false;
    }
    
    /**
     * Checks text and annotations for equality, using the given annotation mask.
     * 
     * @param other the token to check against
     * @param annotationMask the annotation mask of the annotations to check.
     * @return true if the two instances have equal text and masked annotations.
     */
    protected boolean equals(final Token other, final long annotationMask) {
        return bufferEquals(other) && (annotations & annotationMask) == (other.annotations & annotationMask);
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(final Token other) {
        // Compares text only, so this can return 0 for tokens that equals() treats as different.
        return text.compareTo(other.text);
    }
    
    public int compareToIgnoreCase(final Token other) {
        return text.compareToIgnoreCase(other.text);
    }
    
    public Token toLowerCase() {
        // Changes this token in place and returns it, using the default locale.
        this.text = text.toLowerCase();
        return this;
    }
    
    public Token toUpperCase() {
        this.text = text.toUpperCase();
        return this;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return text.hashCode();
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public Token clone() {
        try {
            // Fields are primitives and an immutable String, so the copy is independent of the
            // original.
            return (Token) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
    
    public void write(final StringBuilder buffer) {
        buffer.append(this.text);
    }
    
    public void toQueryString(final StringBuilder buffer) {
        // A local copy lets operator bits be cleared for output without changing the token.
        long annots = this.annotations;
        
        // Each operator needs both its flag and TOKENIZED; entity is checked first, so it wins
        // when both match.
        boolean entity = (annotations & ENTITY_QUERY_MASK) == ENTITY_QUERY_MASK;
        boolean scope = (annotations & SCOPE_QUERY_MASK) == SCOPE_QUERY_MASK;
        String op = null;
        if(entity){
            annots &= ~ENTITY_QUERY_MASK;
            op = "ENTITY";
        }else if(scope){
            annots &= ~SCOPE_QUERY_MASK;
            op = "SCOPE";
        }
        
        // The bare quoted form is used only with no operator, no remaining annotations and no
        // positive-width offsets. Offsets 0..3 alone give TERM(<quoted>, startOffset=0,
        // endOffset=3).
        if(op == null && 
                startOffset >= endOffset &&
                annots == 0){
            ModelStringUtils.quoteQueryTerm(buffer, this);
        }else{
            if(op == null){
                buffer.append("TERM(");
            }else{
                buffer.append(op).append('(');
            }
            
            ModelStringUtils.quoteQueryTerm(buffer, this);
            
            if(annots != 0){
                // Names are listed in enum declaration order.
                EnumSet<TokenAnnotation> annotations = EnumSet.allOf(TokenAnnotation.class);
                for(TokenAnnotation a:annotations){
                    if((annots & a.mask()) != 0) buffer.append(", ").append(a);
                }
            }
            
            if(startOffset < endOffset){
                buffer.append(", startOffset=").append(startOffset);
                buffer.append(", endOffset=").append(endOffset);
            }
            buffer.append(')');
        }
    }
    
    public void writeTo(final StringBuilder buffer) {
        buffer.append('\'');
        for(int i = 0; i < text.length(); i++) escape(buffer, text.charAt(i));
        buffer.append('\'');
        // The mask is written in hex after '@'. Offsets follow as #start~end only when either is
        // positive, for example #3~7.
        if(annotations != 0L){
            buffer.append(ANNOTATIONS_CHARACTER);
            buffer.append(Long.toHexString(annotations));
        }
        if(startOffset > 0 || endOffset > 0){
            buffer.append(START_OFFSET_CHARACTER);
            buffer.append(startOffset);
            buffer.append(END_OFFSET_CHARACTER);
            buffer.append(endOffset);
        }
    }
    
    private void escape(final StringBuilder buffer, final char c) {
        if(c == '\t'){
            buffer.append("\\t");
        }else if(c == '\n'){
            buffer.append("\\n");
        }else if(c == '\r'){
            buffer.append("\\r");
        }else if(c == '\''){
            buffer.append("\\'");
        }else if(c == '\\'){
            buffer.append("\\\\");
        }else if(c < 32){
            buffer.append("\\x");
            buffer.append(TO_HEX[(c >> 4) & 0xF]);
            buffer.append(TO_HEX[(c) & 0xF]);
        }else if((c > 0xD7FF  && c < 0xE000) || c == 0xFFFF){
            buffer.append("\\u");
            buffer.append(TO_HEX[(c >> 12) & 0xF]);
            buffer.append(TO_HEX[(c >> 8) & 0xF]);
            buffer.append(TO_HEX[(c >> 4) & 0xF]);
            buffer.append(TO_HEX[(c) & 0xF]);
        }else{
            buffer.append(c);
        }
    }
    
    /**
     * null gives null. Doubles and floats use the hex form so every bit survives: 1.0 becomes
     * 0x1.0p0.
     */
    public static Token valueOf(Object value) {
        if(value == null){
            return null;
        } else if (value instanceof String){
            return new Token((String) value);
        } else if (value instanceof Point){
            return new Token(((Point)value).toHexString());
        } else if (value instanceof Date){
            return new Token(DateUtils.formatDate((Date) value));
        } else if (value instanceof Double){
            return new Token(Double.toHexString(((Double)value).doubleValue()));
        } else if (value instanceof Float){
            return new Token(Float.toHexString(((Float)value).floatValue()));
        } else{
            return new Token(value.toString());
        }
    }
}
