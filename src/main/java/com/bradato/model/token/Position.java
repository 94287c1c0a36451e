package com.bradato.model.token;

import com.bradato.model.query.phrase.Phrase;
import com.bradato.model.query.phrase.PhraseOr;
import com.bradato.model.token.TokenList.Element;

import java.util.ArrayList;

/**
 * This class represents one or more token values that all have the same
 * position in a TokenList.
 * 
 */
public final class Position implements Cloneable {
    
    /**
     * The empty token array
     */
    private static final Token[] EMPTY_TOKEN_ARRAY = new Token[0];
    
    /**
     * The TokenList on which the position is based
     */
    protected TokenList tokens = null;
    
    /**
     * The current first element of the current Position
     */
    protected Element head = null;
    
    /**
     * The current last element in the current Position.
     */
    protected Element tail = null;
    
    /**
     * Creates an invalid Position instance.
     * 
     * @see Position#seek(Position)
     */
    public Position() {
        tokens = null;
        head = tail = null;
    }
    
    /**
     * Creates an invalid Position for the given TokenList
     * 
     * @param tokens the TokenList on which the Position is based.
     * 
     * @see Position#seek(Position)
     */
    Position(TokenList tokens) {
        // head and tail stay null here; PositionIterator.next() or seek(Position) fills them in.
        this.tokens = tokens;
    }

    /**
     * A Position is usable only while both head and tail are set. Removing its last token clears
     * head but can leave tail set, so this check and isValid() (head only) both treat it as
     * invalid.
     */
    private void checkValid() {
        if(head != null && tail != null) {
            return;
        }
        throw new IllegalStateException();
    }
    
    /**
     * Updates this Position instance to point to the same location as the
     * seek point.
     * 
     * @param resume a seek point
     * 
     * @return this instance, or null if the seek point is null.
     */
    public Position seek(Position resume) {
        // Only references are copied, so both instances then share the same elements. A later
        // remove() through one instance moves only that instance's head and tail.
        if(resume != null) {
            tokens = resume.tokens;
            head = resume.head;
            tail = resume.tail;
            return this;
        }
        return null;
    }
    
    /**
     * Appends the given value to the end of the current Position.
     * 
     * @param value the value to append
     */
    private void append(Token value) {
        // Inserted after tail with increment 1, so it starts a new position. tail is not moved, so
        // the new token lies outside this Position.
        tokens.add(value, tail, tail.next, 1);
    }
    
    /**
     * Prepends the given value to the front of the current Position.
     * 
     * @param value the value to append
     */
    private void prepend(Token value) {
        // Inserted before head with increment 1. head is not moved, so the new token lies outside
        // this Position, where getScopePrefix() will find it.
        tokens.add(value, head.previous, head, 1);
    }
    
    /**
     * Inserts the given value into the current Position.  The 
     * increment of the inserted value is ignored.
     * <p>
     * After this call, the value of head is unchanged, but tail will point 
     * to the inserted Token.
     * 
     * @param value the value to insert
     */
    private void insert(Token value) {
        // Increment 0 keeps the token at the same position as head. Moving tail to the new element
        // widens the head..tail range to include it.
        tail = tokens.add(value, tail, tail.next, 0);
    }
    
    /**
     * Returns true if this Position instance is valid, i.e. it points
     * to a TokenList location.
     * 
     * @return true if this Position instance is valid.
     */
    public boolean isValid() {
        return head != null;
    }
    
    /**
     * Gets the ScopeInfo instance representing the Scope in the current TokenList for
     * the current Position.  If there are no scopes, null is returned.
     * <p>
     * This method inspects the tokens immediately BEFORE first element of this 
     * Position.
     * 
     * @return a ScopeInfo instance representing the Scopes for the current Position
     * 
     * @see #getScopePostfix()
     * @see #getScopePrefix(ScopeInfo)
     */
    public ScopeInfo getScopePrefix() {
        return getScopePrefix(null);
    }
    
    /**
     * Gets the ScopeInfo instance representing the Scope in the current TokenList for
     * the current Position.  If there are no scopes, null is returned.
     * <p>
     * This method inspects the tokens immediately AFTER the last element of this Position.
     * 
     * @return a ScopeInfo instance representing the Scopes for the current Position
     * 
     * @see #getScopePrefix()
     * @see #getScopePostfix(ScopeInfo)
     */
    public ScopeInfo getScopePostfix() {
        return getScopePostfix(null);
    }
    
    /**
     * Gets the ScopeInfo instance representing the Scope in the current TokenList for
     * the current Position.  The reuse instance will be used if it is non-null.
     * <p>
     * If there are no scopes, null is returned.
     * <p>
     * This method inspects the tokens immediately BEFORE first element of this Position.
     * 
     * @param reuse the optional ScopeInfo instance to reuse.
     * @return a ScopeInfo instance representing the Scopes for the current Position
     * 
     * @see #getScopePostfix(ScopeInfo)
     * @see #getScopePrefix()
     */
    public ScopeInfo getScopePrefix(ScopeInfo reuse) {
        if(head != null) {
            Element scopeTail = head;
            Element scopeHead = scopeTail;
            // scopeTail stays at head, so the range covers only the scope tokens directly before
            // this Position. If there are none, both ends are equal and reuse() returns null.
            while(scopeHead.previous != null && scopeHead.previous.value.isScopeToken()) {
                scopeHead = scopeHead.previous;
            }
            return ScopeInfo.reuse(reuse, scopeHead, scopeTail);
        }
        return null;
    }
    
    /**
     * Gets the ScopeInfo instance representing the Scope in the current TokenList for
     * the current Position.  The reuse instance will be used if it is non-null.
     * <p>
     * If there are no scopes, null is returned.
     * <p>
     * This method inspects the tokens immediately AFTER the last token of the current Position.
     * 
     * @param reuse the optional ScopeInfo instance to reuse.
     * @return a ScopeInfo instance representing the Scopes for the current Position
     * 
     * @see #getScopePrefix(ScopeInfo)
     * @see #getScopePostfix()
     */
    public ScopeInfo getScopePostfix(ScopeInfo reuse) {
        // The range runs from the element after tail up to the first non-scope element, or to null
        // at the end of the list. If tail.next is not a scope token, the range is empty and the
        // result is null.
        if(tail != null && tail.next != null) {
            Element scopeHead = tail.next;
            Element scopeTail = scopeHead;
            while(scopeTail != null && scopeTail.value.isScopeToken()) {
                scopeTail = scopeTail.next;
            }
            return ScopeInfo.reuse(reuse, scopeHead, scopeTail);
        }
        return null;
    }
    
    /**
     * Gets the start offset of the tokens in the current Position. All
     * tokens of a Position must have the same start offset.
     * 
     * @return the start offset of the tokens in the current Position.
     */
    public int getStartOffset() {
       checkValid();
       return head.value.getStartOffset();
    }

    /**
     * Sets the start offset of all of the tokens in the current Position to the
     * given location.
     * 
     * @param startOffset the start offset of each token
     */
    public void setStartOffset(int startOffset) {
        checkValid();
        // end is the element after tail (null at the list end), so the loop covers head through
        // tail inclusive.
        Element end = tail.next;
        Element ptr = head;
        while(ptr != end){
            ptr.value.setStartOffset(startOffset);
            ptr = ptr.next;
        }
    }
    
    /**
     * Gets the end offset of the tokens in the current Position. All
     * tokens of a Position must have the same end offset.
     * 
     * @return the end offset of the tokens in the current Position.
     */
    public int getEndOffset() {
       checkValid();
       return head.value.getEndOffset();
    }
    
    /**
     * Sets the end offset of all of the tokens in the current Position to the
     * given location.
     * 
     * @param endOffset the end offset of each token
     */
    public void setEndOffset(int endOffset) {
        checkValid();
        Element end = tail.next;
        Element ptr = head;
        while(ptr != end){
            ptr.value.setEndOffset(endOffset);
            ptr = ptr.next;
        }
    }
    
    /**
     * Returns true if any token in the current Position is annotated as
     * indexable.  This will be true if any of the tokens are not annotated with TokenAnnotation.NOT_INDEXED.
     * 
     * @return true if any token in the current Position is annotated as
     * indexable.
     */
    public boolean isIndexed() {
        // tail is dereferenced without checkValid(), so this expects a valid Position.
        Element end = tail.next;
        Element ptr = head;
        while(ptr != end){
            if(!ptr.value.containsAnnotation(TokenAnnotation.NOT_INDEXED)) return true;
            ptr = ptr.next;
        }
        return false;
    }
    
    /**
     * Gets the increment of the tokens in the current Position, i.e. 
     * the increment of the first token.
     * 
     * @return the increment of the tokens in the current Position
     */
    public int getIncrement() {
        checkValid();
        // The increment belongs to the list element, not the token. Only head carries it; tokens
        // added with add() sit at increment 0.
        return head.increment;
    }
    
    /**
     * Sets the increment of the current Position, i.e. the increment of the first token.
     * 
     * @param value the new increment. Must be greater than zero.
     */
    public void setIncrement(final int value) {
        checkValid();
        // Zero is refused because PositionIterator folds an element with increment 0 into the
        // preceding position.
        if(value < 1)
            throw new IllegalArgumentException(String.format("Increment must be greater than 0: Got %d", value));
        head.increment = value;
    }
    
    /**
     * Prepends a token representing the start of a scope with the given
     * name.
     * 
     * @param scopeName the name of the scope
     *
     * @return the token that was created and prepended. 
     */
    public Token startScope(final String scopeName) {
        // Scope tokens are zero-width: start and end offset are both the start of this Position.
        int start = getStartOffset();
        Token token = new Token(scopeName);
        token.setStartOffset(start);
        token.setEndOffset(start);
        token.setAnnotation(TokenAnnotation.SCOPE_START);
        token.setAnnotation(TokenAnnotation.TOKENIZED);
        // head is not moved, so the scope token sits before this Position, not inside it.
        prepend(token);
        return token;
    }
    
    /**
     * Appends a token representing the end of a scope with the given
     * name.
     * 
     * @param scopeName the name of the scope
     * 
     * @return the token that was created and appended.
     */
    public Token endScope(final String scopeName) {
        int end = getEndOffset();
        Token token = new Token(scopeName);
        token.setStartOffset(end);
        token.setEndOffset(end);
        token.setAnnotation(TokenAnnotation.SCOPE_END);
        token.setAnnotation(TokenAnnotation.TOKENIZED);
        // tail is not moved, so getScopePostfix() reports this token rather than the Position's
        // own tokens.
        append(token);
        return token;
    }
    
    /**
     * Returns the first surface token
     * @return the first surface token. Returns null if no such token exists.
     */
    public Token getSurfaceToken() {
        // A surface token has no annotation from SURFACE_IMASK, such as stem, lemma, scope or
        // wildcard.
        Element end = tail.next;
        Element ptr = head;
        while(ptr != end){
            Token tok = ptr.value;
            if(tok.isSurfaceForm()) return tok;
            ptr = ptr.next;
        }
        return null;
    }
    
    /**
     * Removes any token with the given annotation. 
     * 
     * @param annotation the annotation to remove
     */
    @SuppressWarnings("null")
    public void remove(TokenAnnotation annotation) {
        // end is fixed before any removal. remove(ptr) returns the following element. The loop
        // also stops once head becomes null, which happens when every token was removed.
        Element end = tail.next;
        Element ptr = head;
        while(head != null && ptr != end){
            Token tok = ptr.value;
            if(tok.containsAnnotation(annotation)){
                ptr = remove(ptr);
            }else{
                ptr = ptr.next;
            }
        }
    }
    
    /**
     * Removes this position from the TokenList on which it is based.
     * 
     * @see #remove(Element)
     */
    public void remove() {
        // Each call removes the current head, so head advances until the former tail is removed,
        // which sets head to null.
        while(head != null){
            remove(head);
        }
    }
    
    /**
     * Removes the given element
     * @param element the element to remove. 
     * 
     * @see {@link #remove()}
     * 
     * @return the next element in the list
     */
    private Element remove(final Element element){
        Token value = element.value;
        Element next = element.next;
        Element result = tokens.remove(element);
        
        // With one element left, clearing head makes the Position invalid. tail takes whatever
        // TokenList.remove returned.
        if(head == tail){
            head = null;
            tail = result;
        }else if(element == head){
            // The new head inherits the removed element's increment so the position keeps its
            // spacing. Example: a removed head with increment 2 followed by an element with 0
            // leaves a head with 2, not 0, which would merge it into the previous position.
            head = next;
            head.increment = element.increment;
        }else if(element == tail){
            tail = result;
        }
        return next;
    }
    
    /**
     * Gets the first token of the current Position
     * 
     * @return the first token of the current Position
     */
    public Token get() {
        checkValid();
        return head.value;
    }
    
    /**
     * Gets all tokens of the current Position.
     * 
     * @return all tokens of the current Position.
     */
    public Token[] getTokens() {
        ArrayList<Token> result = new ArrayList<Token>();
        Element end = tail.next;
        Element ptr = head;
        while(ptr != end){
            result.add(ptr.value);
            ptr = ptr.next;
        }
        // An empty result returns the one shared empty array.
        if(result.size() == 0) return EMPTY_TOKEN_ARRAY;
        return result.toArray(new Token[result.size()]);
    }
    
    /**
     * Generates a simple query Phrase for this instance with offsets relative
     * to 0.
     * 
     * @return the simple query Phrase for this instance.
     */
    public Phrase toPhrase() {
        return toPhrase(0);
    }
    
    /**
     * Generates a simple query Phrase for this instance, relative to the 
     * given offset base.
     * 
     * @param offsetBase the offset base
     * 
     * @return the simple query Phrase for this instance.
     */
    public Phrase toPhrase(final int offsetBase) {
        // One token yields its own phrase. Several tokens at one position become alternatives
        // inside a PhraseOr.
        if(head == tail) return head.value.toPhrase(offsetBase);
        PhraseOr stack = new PhraseOr();
        Element end = tail.next;
        Element ptr = head;
        while(ptr != end){
            Token tok = ptr.value;
            stack.addTerm(tok.toPhrase(offsetBase));
            ptr = ptr.next;
        }
        return stack;
    }

    /**
     * Gets all of the tokens with the given annotation from the current Position
     * 
     * @param annotation the annotation to check
     * 
     * @return the tokens with the given annotation from the current Position
     */
    public Token[] get(final TokenAnnotation annotation) {
        ArrayList<Token> result = new ArrayList<Token>();
        Element end = tail.next;
        Element ptr = head;
        while(ptr != end){
            Token tok = ptr.value;
            if(tok.containsAnnotation(annotation)) result.add(tok);
            ptr = ptr.next;
        }
        if(result.size() == 0) return EMPTY_TOKEN_ARRAY;
        return result.toArray(new Token[result.size()]);
    }
    
    /**
     * Indicates if any of the tokens in the current Position contain
     * the given annotation.
     * 
     * @param annotation the annotation to check for
     * 
     * @return true if any of the tokens contain the given annotation
     */
    public boolean contains(final TokenAnnotation annotation) {
        Element end = tail.next;
        Element ptr = head;
        while(ptr != end){
            Token tok = ptr.value;
            if(tok.containsAnnotation(annotation)) return true;
            ptr = ptr.next;
        }
        return false;
    }
    


    /**
     * Adds the given token to the current Position.
     * 
     * @param t the token to add
     */
    public void add(Token t) {
        checkValid();
        // Every token of a Position shares the same offsets, so the new token copies head's
        // offsets before joining at increment 0.
        t.setStartOffset(head.value.getStartOffset());
        t.setEndOffset(head.value.getEndOffset());
        insert(t);
    }

    /**
     * Convenience method to add a Token from a text string at the current Position.
     * 
     * @param token the text string
     */
    public void add(final String token) {
        add(new Token(token));
    }
    
    /**
     * Convenience method to add a Token from a text string at the current Position.
     * The new token will NOT be indexable.
     * 
     * @param token the text string
     * @param annotation the annotation to add to the new token
     */
    public void add(final String token, TokenAnnotation annotation) {
        add(token, annotation, false);
    }
    
    /**
     * Convenience method to add a Token from a text string at the current Position.
     * 
     * @param token the text string
     * @param annotation the annotation to add to the new token
     * @param indexable true if the token will be indexable
     */
    public void add(final String token, TokenAnnotation annotation, boolean indexable) {
        Token tok = new Token(token);
        tok.setAnnotation(annotation);
        // add(String, TokenAnnotation) passes false, so tokens it creates are always NOT_INDEXED.
        if(!indexable) tok.setAnnotation(TokenAnnotation.NOT_INDEXED);
        add(tok);
    }

    /**
     * Convenience method to add a Token from a CharSequence at the current Position.
     * 
     * @param token the CharSequence to add
     * @param annotation the annotation to add to the new token
     * @param indexable true if the token will be indexable
     */
    public void add(CharSequence token, TokenAnnotation annotation, boolean indexable) {
        Token tok = new Token(token);
        tok.setAnnotation(annotation);
        if(!indexable) tok.setAnnotation(TokenAnnotation.NOT_INDEXED);
        add(tok);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        int inc = head.increment;
        Element end = tail.next;
        // The increment is printed only when it is above 1. Example: increment 2 with tokens a and
        // b gives 2:['a', 'b'].
        if(inc > 1) buffer.append(inc).append(':');
        buffer.append('[');
        head.value.writeTo(buffer);
        Element e = head.next;
        while(e != end){
            buffer.append(',').append(' ');
            e.value.writeTo(buffer);
            e = e.next;
        }
        buffer.append(']');
        return buffer.toString();
    }

    public void toQueryString(StringBuilder buffer) {
        Element end = tail.next;
        Element e = head.next;

        // Several tokens print as OR(first, second, ...); a single token prints alone.
        if(e != end){
            buffer.append("OR(");
            head.value.toQueryString(buffer);
            do{
                buffer.append(", ");
                e.value.toQueryString(buffer);
                e = e.next;
            }while(e != end);
            buffer.append(')');
        }else{
            head.value.toQueryString(buffer);
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public Position clone() {
        try {
            // The copy is shallow. It shares the TokenList and its elements, but it can move its
            // own head and tail independently.
            return (Position) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
