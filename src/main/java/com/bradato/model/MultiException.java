package com.bradato.model;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Allows multiple exceptions to be reported together.
 */
public class MultiException extends Exception {
  
  private static final long serialVersionUID = 1L;
  private final ArrayList<Exception> exceptions;

  /**
   * @param exs one or more exceptions to include
   */
  public MultiException(List<Exception> exs) {
    // exs must hold at least one exception, because get(0) throws on an empty list. The first
    // exception becomes the cause. The list is copied, so later changes to exs do not reach this
    // object.
    super(exs.get(0));
    exceptions = new ArrayList<Exception>(exs);
  }
  
  /**
   * @param ex0  the first exception to include (a MultiException must always contain at least one)
   * @param exs 0 or more additional exceptions to include
   */
  public MultiException(Exception ex0, Exception ... exs) {
    super(ex0);
    exceptions = new ArrayList<Exception>();
    exceptions.add(ex0);
    for (Exception e : exs) {
      exceptions.add(e);
    }
  }
  
  public void add(Exception ex) {
    exceptions.add(ex);
  }
  
  @Override
  public String getMessage() {
    StringBuilder sb = new StringBuilder();
    int i=0;
    sb.append("Multiple exceptions occurred:");
    for (Exception ex : exceptions) {
      // Numbering starts at 1. Two exceptions with messages "a" and "b" give "Multiple exceptions
      // occurred:\nException #1:  a\nException #2:  b".
      sb.append("\nException #").append(++i).append(":  ").append(ex.getMessage());
    }
    return sb.toString();
  }
  
  public List<Exception> getExceptions() {
    return Collections.unmodifiableList(exceptions);
  }
  
  @Override
  public StackTraceElement[] getStackTrace() {
    // The traces of all contained exceptions are joined in insertion order. The frames of this
    // exception itself are not included.
    ArrayList<StackTraceElement> els = new ArrayList<StackTraceElement>();
    for (Exception e : exceptions) {
      for (StackTraceElement ste : e.getStackTrace()) {
        els.add(ste);
      }
    }
    return els.toArray(new StackTraceElement[els.size()]);
  }
  
  @Override
  public void printStackTrace(PrintStream s) {
    // Each contained exception is printed after this one, including the first, which was also
    // passed as the cause.
    super.printStackTrace(s);
    for (Exception e : exceptions) {
      e.printStackTrace(s);
    }
  }
  
}
