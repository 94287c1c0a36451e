package com.bradato.messages;

import com.bradato.model.WorkflowQueue;
import com.bradato.util.ObjectUtils;

/**
 * This message causes an IndexCommand from the workflow to optimize the index.
 */
public class Optimize extends AbstractIndexMessage {

  /**
   * The ways in which the optimize can operate.
   */
  public enum OptimizeMode {
    /**
     * The index is optimized.
     */
    OPTIMIZE,
    /**
     * Upgrade the indexes to the latest version.
     */
    UPGRADE,
    /**
     * Just merge the deleted records.
     */
    MERGE_DELETES,
    /**
     * Wait for any background merges.
     */
    WAIT_FOR_MERGES,
    /**
     * The semicolon ends the constant list. Any fields or methods added to the enum go after it.
     */
    ;
  }

  /**
   * Whether to operate in the background or not.
   */
  public enum BackgroundMode {
    /**
     * Let the engine pick the best mode for the operation.
     */
    DEFAULT,
    /**
     * Do not return until the op has completed.
     */
    FOREGROUND,
    /**
     * Return immediately.
     */
    BACKGROUND
  }

  /**
   * True if this should wait for the background operation to finish successfully before returning.
   */
  private boolean commit = true;

  /**
   * True if the Index should be optimized all the way to one segment.
   */
  private boolean force = false;

  /**
   * How to optimize the index.
   */
  private OptimizeMode mode = OptimizeMode.OPTIMIZE;

  /**
   * Whether to return when the background operation has completed or started.
   */
  private BackgroundMode backgroundMode = BackgroundMode.DEFAULT;

  /**
   * Constructor which creates an empty, forced Optimize message.
   */
  public Optimize() {
    // The no-arg constructor forces the optimize.
    this(true);
  }

  /**
   * Constructor which creates an empty Optimize message.
   *
   * @param force true if the optimize should be forced.
   */
  public Optimize(boolean force) {
    // mode, commit and backgroundMode keep their defaults: OPTIMIZE, true and DEFAULT.
    this.force = force;
  }

  /**
   * Convenience constructor which allows for setting the admin queue and client id.
   *
   * @param cid the client id.
   * @param names the queue name.
   */
  public Optimize(String cid, String ... names) {
    // force keeps its field default of false here, unlike in the no-arg constructor.
    super(cid, names);
  }

  /**
   * Convenience constructor which allows for setting the admin queue and client id.
   *
   * @param cid the client id.
   * @param q the queue.
   */
  public Optimize(String cid, WorkflowQueue q) {
    // As with the names constructor, force stays false.
    super(cid, q);
  }

  /**
   * True if the Index should be optimized all the way to one segment.

   * @return true if it should be forced.
   */
  public boolean isForce() {
    return force;
  }

  /**
   * Optimize will generally not make changes if there is not much of a point.  Set this to force it.

   * @param value the new value
   */
  public void setForce(boolean value) {
    force = value;
  }

  /**
   * How to optimize the index.
   *
   * @return the optimize mode
   */
  public OptimizeMode getMode() {
    return mode;
  }

  /**
   * How to optimize the index.
   *
   * @param value the new mode
   */
  public void setMode(OptimizeMode value) {
    this.mode = value;
  }

  /**
   * Whether to return when the background operation has completed or started.
   *
   * @return the background mode.
   */
  public BackgroundMode getBackgroundMode() {
    return backgroundMode;
  }

  /**
   * Whether to return when the background operation has completed or started.
   *
   * @param value is the new background mode
   */
  public void setBackgroundMode(BackgroundMode value) {
    backgroundMode = value;
  }

  /**
   * True if this should wait for the background operation to finish successfully before returning.
   *
   * @return true or false
   */
  public boolean isCommit() {
    return commit;
  }

  /**
   * If set to true, this should wait for the background operation to finish successfully before returning.
   *
   * @param value true or false
   */
  public void setCommit(boolean value) {
    commit = value;
  }

  /**
   * Generates a hash code for this object.
   *
   * @return an integer which is the hash code for the Object.
   */
  @Override
  public int hashCode() {
    // Only force is hashed beside the base hash. equals also checks force, so equal objects still
    // hash the same.
    return ObjectUtils.hashCode(super.hashCode(), force);
  }

  /**
   * Checks the equivalence of an object to this one.
   *
   * @param other the object to check
   *
   * @return true if other equals this, false otherwise.
   */
  @Override
  public boolean equals(Object other) {
    if ((other instanceof Optimize) && super.equals(other)) {
      Optimize o = (Optimize) other;
      // All four settings must match, together with the superclass fields.
      return mode == o.mode &&
             force == o.force &&
             commit == o.commit &&
             backgroundMode == o.backgroundMode;
    }
    return false;
  }
  
  @Override
  public Optimize clone() {
    // The cast relies on the superclass clone returning this runtime class. The fields added here
    // are primitives and enum constants, so a field-by-field copy shares no mutable state.
    return (Optimize)super.clone();
  }


}
