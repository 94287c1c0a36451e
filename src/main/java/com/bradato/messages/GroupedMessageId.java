package com.bradato.messages;

/**
 * message grouping ids are unique among all members of a group and they
 * also retain position in the group across hops. For now they consist of a 
 * groupId and a dotted decimal path as in the one used by {@link MessageId} 
 */
public class GroupedMessageId extends MessageId implements Cloneable {
  private static final long serialVersionUID = 1L;
  /**
   * hashCode and equals dereference groupId, so it must be non-null before either is used.
   */
  private String groupId;

  private GroupedMessageId() {
  }

  /**
   * constructor that sets group id and message number 1
   * @param groupId of groupedMessageId
   */
  public GroupedMessageId(String groupId) {
    // A new group starts at message number 1.
    super(1);
    this.groupId = groupId;
  }

  /**
   * constructor that sets group id and message number from src message
   * @param groupId of groupedMessageId
   * @param id of groupedMessageId
   */
  public GroupedMessageId(String groupId, int []id) {
    super (id);
    this.groupId = groupId;
  }
  
  /**
   * constructor that sets group id and message number for parent and childId for child
   * @param groupId of groupedMessageId
   * @param id of groupedMessageId
   * @param childId of groupedMessageId
   */
  public GroupedMessageId(String groupId, int []id, int childId) {
    super (id, childId);
    this.groupId = groupId;
  }


  /**
   * get the group id
   * @return String of group id
   */
  public String getGroupId() {
    return this.groupId;
  }

  @Override
  public String toString() {
    // The group id, then a comma, then the MessageId string.
    return groupId + "," + super.toString();
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  /**
   * returns new grouped message id that is the direct child of this group message id
   * @see com.bradato.messages.MessageId#addChild()
   * @return a newly constructed child grouped message id
   */
  @Override
  public GroupedMessageId addChild() {
    // Pre-increments this instance's counter, so addChild mutates the parent and no two calls on
    // it return the same child number.
    return new GroupedMessageId(groupId, id, ++numChildren);
  }

  @Override
  public int hashCode() {
    return groupId.hashCode() * 31 + super.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof GroupedMessageId) {
      // Ids from different groups are never equal, even with the same path.
      if (groupId.equals(((GroupedMessageId)obj).groupId)) {
        return super.equals(obj);
      }
      return false;
    }
    return false;
  }

  @Override
  public GroupedMessageId clone() {
    // groupId is an immutable String, so the clone can share it.
    GroupedMessageId res = (GroupedMessageId) super.clone();
    return res;
  }
}
