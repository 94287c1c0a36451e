package com.bradato.messages;

import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;

import java.io.Serializable;

/**
 * This class encapsulates the Message Id.
 */
public class MessageId implements Comparable<MessageId>, Cloneable, Serializable {

  /**
   * Fixed so serialized ids stay readable after this class changes; changing it makes ids written
   * earlier fail to deserialize.
   */
  private static final long serialVersionUID = -5050212977917598492L;

  /**
   * An array of integers which each represent one level in the id.
   */
  protected int[] id;

  /**
   * The number of children of this sub-tree.
   */
  protected int numChildren = 0;

  /**
   * Private constructor which creates a MessageId with no parts.
   */
  @SuppressWarnings("unused")
  private MessageId() {
    // Builds an id with no parts. The validation loop in the varargs constructor has nothing to
    // check here.
    this(new int[0]);
  }

  /**
   * Construct a new <code>MessageId</code> with the specified value.  The constructor makes a
   * copy of this array, so later changes to the passed array do not affect this id.
   *
   * @param id an array of integers to use as the id
   * @throws IllegalArgumentException if any of the values in the id are less than 1
   */
  public MessageId(int ... id) {
    // Every part is checked before the copy is made, so a rejected array is never stored.
    for (int p : id) {
      if (p < 1) {
        throw new IllegalArgumentException("MessageId part values must be >= 1");
      }
    }
    // Copies the array so the caller can reuse or change it without changing this id.
    this.id = id.clone();
  }

  /**
   * Construct a new <code>MessageId</code> which is a child of the supplied identifier.
   *
   * @param parent an array of integers to use as the candidate parent id
   * @param childPart an integer to use as the final segment of the child id
   * @throws IllegalArgumentException if any of the values in the parent or childPart is less than 1
   */
  public MessageId(int[] parent, int childPart) {
    // For example, parent {1, 2} with childPart 3 gives {1, 2, 3}. The parent array is copied, not
    // shared.
    id = new int[parent.length+1];
    for (int i = 0; i < parent.length; i++) {
      if (parent[i] < 1) {
        throw new IllegalArgumentException("MessageId part values must be >= 1");
      }
      id[i] = parent[i];
    }
    if (childPart < 1) {
      throw new IllegalArgumentException("MessageId part values must be >= 1");
    }
    id[parent.length] = childPart;
  }

  /**
   * Returns the number of children in this id tree.  This is a convenience value which is often used
   * when rebuilding the children.
   *
   * @return the number of children
   */
  public int getNumberOfChildren() {
    return numChildren;
  }

  /**
   * Sets the number of children in this id tree.  This is a convenience value which is often used
   * when rebuilding the children.
   *
   * @param numChildren the new number of children
   */
  public void setNumberOfChildren(int numChildren) {
    this.numChildren = numChildren;
  }

  /**
   * Returns the number of different parts in this message id.
   *
   * @return the number of parts
   */
  public int getNumberOfParts() {
    return id.length;
  }

  /**
   * Checks to see if this id tree is the parent of a particular message id
   *
   * @param child the MessageId to check
   *
   * @return true if this message id is the immediate parent of the specified
   *         id.
   */
  public boolean isParentOf(MessageId child) {
    if (child.id.length != id.length+1) {
      return false;
    }
    for ( int i = 0; i < id.length; i++) {
      if (child.id[i] != id[i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Retrieves the array object that is the Message Id.
   *
   * @return the int array
   */
  public int[] getParts() {
    // Returns the backing array itself, not a copy, so writes through it change this id.
    return id;
  }

  /**
   * Retrieves the part of the message ID specified by the index.  The first part is at index 0.   The last part is
   * at index <code>getNumberOfParts() - 1</code>.
   *
   * @param idx the index of the part to retrieve
   * @return  the specified part of the message ID
   * @throws IllegalArgumentException if idx is not in the range 0-&lt;number of parts - 1&gt;
   */
  public int getPart(int idx) {
    // Valid indexes run from 0 to getNumberOfParts() - 1.
    if (idx < 0 || idx >= this.id.length) {
      throw new IllegalArgumentException(String.format("Part index must be in the range 0-%d", id.length - 1));
    }
    return id[idx];
  }

  /**
   * Creates a new MessageId which represents a child of the current id.
   * The number of children of this id is incremented.
   *
   * @return a new MessageId representing the next child, specifically the old MessageId
   * with one extra part appended which is the new number of children.
   */
  public MessageId addChild() {
    // Note that the increment needs to happen before the new MessageId is
    // created or the child id will be wrong.
    return new MessageId(this.id, ++this.numChildren);
  }

  /**
   * Creates a new MessageId which represents the next sibling of the current id.
   *
   * @return a new MessageId.
   */
  public MessageId createNextSibling() {
    MessageId res = new MessageId(this.id);
    // res holds its own copy of the parts, so only the sibling changes. For example, 1.2.3 gives
    // 1.2.4. An id with no parts has no last element, so this throws
    // ArrayIndexOutOfBoundsException.
    res.id[this.id.length-1]++;
    return res;
  }

  /**
   * Generates a hash for this id from its parts.
   *
   * @return the hash value
   */
  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(this.id, 0, this.id.length);
  }

  /**
   * Compares this <code>MessageId</code> to another object.
   * If <code>o</code> is not a <code>MessageId</code> (including
   * <code>null</code>), false is returned. Otherwise, this class is compared to
   * the <code>o</code> object using the <code>compareTo</code>  method.
   *
   * @param o the object to compare this instance with.
   * @return true if the specified object is equal to
   *         this <code>MessageId</code>.
   *
   */
  @Override
  public boolean equals(Object o) {
    if (o instanceof MessageId) {
      return compareTo((MessageId) o) == 0;
    }
    return false;
  }

  /**
   * Compares this <code>MessageId</code> with the
   * specified <code>MessageId</code> for order.
   * This is done by comparing the parts of each <code>MessageId</code> in order;
   * if one id is a prefix of the other, the shorter one is smaller. A return value of zero
   * indicates the two <code>MessageId</code>'s are equivalent.
   *
   * @param o the <code>MessageId</code> to be compared
   * @return a negative, zero or positive integer depending on whether
   *         this object is less than, equal to, or
   *         greater than the <code>MessageId</code>.
   *
   */
  @Override
  public int compareTo(MessageId o) {
    // A null argument or a null id sorts before any id that has parts; two such ids compare equal.
    if (id == null && (o == null || o.id == null)) {
      return 0;
    }

    if (o == null || o.id == null) {
      return 1;
    }

    if (id == null) {
      return -1;
    }

    // Parts are compared from the left, then the shorter id wins a tie. For example, 1.2 < 1.2.1 <
    // 1.3.
    int minIdx = (id.length < o.id.length) ? id.length : o.id.length;
    for (int i = 0; i < minIdx; i++) {
      if (id[i] < o.id[i]) {
        return -1;
      }
      if (id[i] > o.id[i]) {
        return 1;
      }
    }
    if (id.length < o.id.length) {
      return -1;
    }
    if (id.length > o.id.length) {
      return 1;
    }
    return 0;
  }

  /**
   * Retrieves the string value of the Message Id.  This is appropriate for display purposes.  However,
   * to parse a message id from a string, use {@link #valueOf} instead.
   *
   * @return the string representation of the message id
   */
  @Override
  public String toString() {
    return stringValue();
  }

  /**
   * Constructs a string representation of this <code>MessageId</code> object.
   * This string is composed of each of the id values separated by a period.
   *
   * @return a string value of this <code>MessageId</code> object
   */
  public final String stringValue() {
    // For example, {1, 2, 3} gives "1.2.3", which valueOf turns back into an equal id.
    return ModelStringUtils.join(this.id, ".");
  }

  /**
   * Extracts a MessageId from a String which was probably generated by the {@link #toString} method.
   * The message id string is composed of each of the id values separated by a period.
   *
   * @param messageIdStr the message id string.
   * @return the MessageId for the string.
   * @throws IllegalArgumentException if the message id string is invalid.
   */
  public static MessageId valueOf(String messageIdStr) {
    // Integer.valueOf throws NumberFormatException, a subclass of IllegalArgumentException, on ""
    // or on a leading or doubled dot. split drops trailing empty strings, so "1.2." parses as 1.2.
    // A part of 0 is rejected by the constructor.
    String[] parts = messageIdStr.split("\\.");
    int[] intParts = new int[parts.length];
    for (int i = 0; i < parts.length; i++) {
      intParts[i] = Integer.valueOf(parts[i]);
    }
    return new MessageId(intParts);
  }

  /**
   * Clones this MessageId.  This method supports the java contract for Cloneable.
   *
   * @return a copy of this MessageId.
   */
  @Override
  public MessageId clone() {
    try {
      MessageId res = (MessageId)super.clone();
      // super.clone copies numChildren but shares the array, so the parts are copied here to keep
      // the two ids independent.
      res.id = id.clone();
      return res;
    } catch (CloneNotSupportedException e) {
      // Not reached, because this class implements Cloneable.
      return null;
    }
  }

}
