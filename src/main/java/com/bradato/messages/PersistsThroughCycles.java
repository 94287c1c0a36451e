package com.bradato.messages;

/**
 * Marker interface which indicates a message type which is persisted through
 * pipeline cancel and restart cycles.  Generally, this applies to control
 * messages and statistics, which need to continue to be available after such
 * an event. 
 * 
 */
public interface PersistsThroughCycles extends PlatformMessage {

}
