package com.bradato.model.token;

import com.bradato.model.token.TokenList.Element;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A read-only collection of Tokens representing an <i>embedded </i> context instance in a TokenList. 
 * An embedded context may represent a rectangular area of a document, a field in a document, a 
 * subdocument, or any other container that is neither the parent instance nor a peer instance.
 * 
 * Context is represented via "scope" tokens in a TokenList.
 * 
 */
public final class ScopeInfo implements Iterator<Token> {
    
    /**
     * The current context information head.
     */
    private Element head = null;
    
    /**
     * The current context information tail.
     */
    private Element tail = null;
    
    /**
     * The iteration head.
     */
    private Element iter = null;
    
    /**
     * With head and tail both null, the instance is empty: hasNext() is false and all counts are
     * 0.
     */
    public ScopeInfo(){
        this(null, null);
    }

    protected ScopeInfo(Element head, Element tail){
        this.head = head;
        this.tail = tail;
        this.iter = head;
    }
    
    /**
     * Reuses the given instance or returns a new ScopeInfo instance containing the Tokens
     * from the given head up to, but excluding, the given tail.  If head and tail
     * are the same element, null is returned. 
     * 
     * @param reuse the ScopeInfo instance to reuse (optional)
     * @param head the head element
     * @param tail the tail element
     * 
     * @return the reused or a new ScopeInfo instance.  
     */
    protected static ScopeInfo reuse(ScopeInfo reuse, Element head, Element tail){
        // An empty range yields null rather than an empty instance, which is how callers detect
        // "no scopes".
        if(head == tail) return null;
        if(reuse == null){
            reuse = new ScopeInfo(head, tail);
        }else{
            // Resetting iter as well means a reused instance starts iterating from its new head.
            reuse.iter = reuse.head = head;
            reuse.tail = tail;
        }
        return reuse;
    }
    
    /**
     * Resets the iteration cursor of this instance to the start state.
     * @return this instance
     */
    public ScopeInfo resetIteration(){
        iter = head;
        return this;
    }
    
    /* (non-Javadoc)
     * @see java.util.Iterator#hasNext()
     */
    @Override
    public boolean hasNext() {
        // tail is exclusive and may be null, meaning the range runs to the end of the list.
        return iter != tail;
    }
    
    /* (non-Javadoc)
     * @see java.util.Iterator#next()
     */
    @Override
    public Token next() {
        if(iter != tail){
            Token value = iter.value;
            iter = iter.next;
            return value;
        }
        throw new NoSuchElementException();
    }
    
    @Override
    public void remove(){
        throw new UnsupportedOperationException();
    }
    
    /**
     * Gets the number of positions in the ScopeInfo instance that start scopes.
     * @return the number of positions in the ScopeInfo instance that start scopes.
     */
    public int startScopeCount(){
        int result = 0;
        Element e = head;
        while(e != tail){
            if(e.value.isScopeStart()) result++;
            e = e.next;
        }
        return result;
    }
    
    /**
     * Gets the number of positions in the ScopeInfo instance that end scopes.
     * @return the number of positions in the ScopeInfo instance that end scopes.
     */
    public int endScopeCount(){
        int result = 0;
        Element e = head;
        while(e != tail){
            if(e.value.isScopeEnd()) result++;
            e = e.next;
        }
        return result;
    }
    
    /**
     * Returns true if this scope info starts the given scope, i.e. it contains
     * more starts than ends of that scope.
     * 
     * @param scope the name of the scope to check
     * @return true if this instance starts the given scope.
     */
    public boolean isScopeStart(String scope){
        int scopes = 0;
        Element e = head;
        while(e != tail){
            Token tok = e.value;
            // Only tokens whose text equals the scope name are counted.
            if(tok.getText().equals(scope)){
                // Starts add 1 and ends subtract 1. Example: start x, end x, start x leaves 1, so
                // the result is true.
                if(tok.isScopeStart()) scopes++;
                if(tok.isScopeEnd()) scopes--;
            }
            e = e.next;
        }
        return scopes > 0;
    }

    /**
     * Returns true if this scope info ends the given scope.  This method assumes
     * that an end scope location ends a scope that begins before the beginning
     * of the current location.
     * 
     * @param scope the name of the scope to check
     * @return true if this instance ends the given scope.
     */
    public boolean isScopeEnd(String scope){
        // Counting from 1 assumes the scope was opened before this range. It is true as soon as
        // the count reaches 0. Example: end x gives 0, so true; start x, end x gives 2 then 1, so
        // false.
        int scopes = 1;
        Element e = head;
        while(e != tail){
            Token tok = e.value;
            if(tok.getText().equals(scope)){
                if(tok.isScopeStart()) scopes++;
                if(tok.isScopeEnd()) scopes--;
                if(scopes == 0) return true;
            }
            e = e.next;
        }
        return false;
    }
}
