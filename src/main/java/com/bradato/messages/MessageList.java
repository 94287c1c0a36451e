package com.bradato.messages;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Encapsulates a list of PlatformMessages which were submitted as a unit.
 */
public class MessageList extends AbstractListMessage<PlatformMessage> implements PlatformMessage {

  /**
   * Construct an empty MessageList.
   */
  MessageList() {
  }

  /**
   * Construct an empty MessageList with a client id.
   *
   * @param clientId the client id.
   */
  public MessageList(String clientId) {
    // Starts empty. Messages are added later through add, which rejects null.
    this.setClientId(clientId);
  }

  /**
   * Construct an empty MessageList with a client id and reserved some space.
   *
   * @param clientId the client id.
   * @param size the default size of the underlying list.
   */
  public MessageList(String clientId, int size) {
    super(size);
    this.setClientId(clientId);
  }

  /**
   * Construct a MessageList with a client id with the specified contents.
   *
   * @param clientId the client id.
   * @param messages the initial contents of this list.
   */
  public MessageList(String clientId, PlatformMessage ... messages) {
    // Sizes the list to the argument count. Each message goes through add, so a null element
    // throws IllegalArgumentException.
    this(clientId, messages.length);
    for (PlatformMessage m : messages) {
      this.add(m);
    }
  }

  /**
   * Returns true if this message list contains a message with a particular class.  It may
   * be a subclass.
   *
   * @param clazz the class to check for.
   * @return true if a message of clazz is contained.
   */
  public boolean containsMessage(Class<? extends PlatformMessage> clazz) {
    // Checks only the top-level entries. Unlike getMessage, it does not search nested
    // MessageLists.
    for (PlatformMessage msg : this) {
      if (clazz.isAssignableFrom(msg.getClass())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Accesses a message in this list.  It must be the same class of or a subclass of the passed class.  If it is a
   * MessageList, the condition is checked recursively in that list as well.
   *
   * @param <T> the type of the class sought.
   * @param clazz the class to check for.
   * @return the message contained of the class.
   */
  @SuppressWarnings("unchecked")
  public <T extends PlatformMessage> T getMessage(Class<T> clazz) {
    // Searches depth first in list order and returns the first match. A nested MessageList that
    // itself matches clazz is returned whole, not searched. Returns null when nothing matches.
    for (PlatformMessage msg : this) {
      if (clazz.isAssignableFrom(msg.getClass())) {
        return (T)msg;
      } else if (MessageList.class.isAssignableFrom(msg.getClass())) {
        T ret = ((MessageList)msg).getMessage(clazz);
        if (ret != null) {
          return ret;
        }
      }
    }
    return null;
  }

  /**
   * Returns an iterator which will only return messages of a particular class.  It will recurse
   * into MessageLists to find messages of the class too.
   *
   * @param messageClass the class of messages to return.
   * @return an Iterator which only returns messages of the passed class.
   */
  public <T extends PlatformMessage> Iterator<T> iterator(Class<T> messageClass) {
    return new MessageIterator<>(this.iterator(), messageClass);
  }

  /**
   * Look-ahead iterator. next holds the element to return, and null means the iteration is
   * finished. This works because add never stores null.
   */
  private static class MessageIterator<T extends PlatformMessage> implements Iterator<T> {
    private final Class<T> messageClass;
    private final Iterator<PlatformMessage> iter;
    private Iterator<T> mi = null;
    private T next = null;

    public MessageIterator(Iterator<PlatformMessage> iter, Class<T> messageClass) {
      this.messageClass = messageClass;
      this.iter = iter;
      // Finds the first element at once, so hasNext only has to check for null.
      next = seek();
    }

    @SuppressWarnings("unchecked")
    private T seek() {
      // Drains the current nested list before moving on in the outer list.
      if (mi != null && mi.hasNext()) {
        return mi.next();
      }
      mi = null;
      while (iter.hasNext()) {
        PlatformMessage m = iter.next();
        // A nested MessageList is always searched and never returned itself, even when
        // messageClass matches MessageList.
        if (m instanceof MessageList) {
          MessageList ml = (MessageList)m;
          mi = ml.iterator(messageClass);
          if (mi.hasNext()) {
            return mi.next();
          } else {
            mi = null;
          }
        } else if (messageClass.isAssignableFrom(m.getClass())) {
          return (T)m;
        }
      }
      return null;
    }

    @Override
    public boolean hasNext() {
      return next != null;
    }

    @Override
    public T next() {
      T ret = next;
      if (ret == null) {
        throw new NoSuchElementException();
      } else {
        // The following element is found before ret is returned, so hasNext is correct straight
        // after this call.
        next = seek();
        return ret;
      }
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException("remove not supported");
    }
    
  }
  
  /**
   * Generates a hash code for this MessageList.  This is a little expensive.  Use sparingly.
   *
   * @return the hash value.
   */
  @Override
  public int hashCode() {
    return super.hashCode();
  }

  @Override
  public boolean equals(Object other) {
    // The instanceof test keeps other list message types with the same contents from comparing
    // equal.
    return (other instanceof MessageList) && super.equals(other);
  }

  /**
   * Makes a clone of an object in the list.
   *
   * @param tmp the object to clone.
   *
   * @return a clone of tmp.
   */
  @Override
  protected PlatformMessage clone(PlatformMessage tmp) {
    return tmp.clone();
  }

  /**
   * Adds a message to the list.
   *
   * @param message      the message to add to the list; must not be null.
   *
   * @return the result of adding the message to the underlying list.
   */
  @Override
  public boolean add(PlatformMessage message) {
    if (message == null) {
      throw new IllegalArgumentException("null message not allowed on MessageList!");
    }

    return super.add(message);
  }
}
