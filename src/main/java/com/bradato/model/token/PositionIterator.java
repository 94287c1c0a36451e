package com.bradato.model.token;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator of the positions in a TokenList.  An instance of this class is an iteration 
 * Position.  All returns of {@link #next()} return the cursor Position.
 * <p>
 * Scope tokens are skipped (if present in the TokenList) and thus never returned in the 
 * iteration.
 * <p>
 * The iteration Position instance can be used to modify the underlying TokenList, but care
 * must be taken when modifing the TokenList Position instance:  any Position instances returned by
 * previous calls to {@link #next()} should not be used, as they will be invalid or point to
 * incorrect TokenList locations.  See {@link #seek(Position)} for one way of resuming iteration
 * after a modification.
 * 
 */
public final class PositionIterator implements Iterator<Position>, Iterable<Position> {

    /**
     * The current Position
     */
    private final Position position;
    
    /**
     * The current underlying element in the list cursor
     */
    private TokenList.Element cursor = null;
    
    /**
     * Creates a new Position Iterator for the given TokenList.  The initial Position of the 
     * iterator is the next value in the list.
     * 
     * @param tokens the TokenList on which this iterator iterates
     */
    PositionIterator(TokenList tokens){
        // Starts at the list head; doNext() skips any leading scope tokens.
        this.position = new Position(tokens);
        this.cursor = tokens.head;
        doNext();
    }
    
    public void seek(Position location){
        // Lists are compared by identity. Iteration resumes at location.head, so the next call to
        // next() returns that position again.
        if(location.tokens == this.position.tokens){
            this.cursor = location.head;
            doNext();
        }else{
            throw new IllegalArgumentException("Seek point must be based on the same TokenList.");
        }
    }
    
    /**
     * Skips any scope value at this Position in the iteration
     */
    private void doNext(){
        while(cursor != null && cursor.value.isScopeToken()){
            cursor = cursor.next;
        }
    }
    
    /* (non-Javadoc)
     * @see java.lang.Iterable#iterator()
     */
    @Override
    public PositionIterator iterator() {
        // Returns itself, so a for-each loop consumes this iterator and can run only once.
        return this;
    }
    
    /* (non-Javadoc)
     * @see java.util.Iterator#hasNext()
     */
    @Override
    public boolean hasNext(){
        return cursor != null;
    }
    
    /* 
     * (non-Javadoc)
     * 
     * @see java.util.Iterator#next()
     */
    @Override
    public Position next(){
        if(cursor != null){
            position.head = cursor;
            while(cursor.next != null && cursor.next.increment == 0) cursor = cursor.next;
            position.tail = cursor;
            cursor = cursor.next;
            doNext();
            // The same Position instance is returned each time and is overwritten by the next
            // call; clone() it to keep it.
            return position;
        }else{
            throw new NoSuchElementException();
        }
    }
    
    /* 
     * (non-Javadoc)
     * 
     * @see java.util.Iterator#remove()
     */
    @Override
    public final void remove(){
        // Removes the position last returned by next(); the cursor has already moved past it.
        position.remove();
    }
}
