package com.bradato.util;

import com.bradato.model.error.ErrorCode;

/**
 * Receives status messages. Messages are String.format patterns, formatted only when
 * arguments are given.
 */
public interface StatusListener {

    /**
     * Reports an informational message.
     *
     * @param msg the message pattern.
     * @param args the format arguments, if any.
     */
    void info(String msg, Object... args);

    /**
     * Reports a warning.
     *
     * @param errorCode the error code.
     * @param msg the message pattern.
     * @param args the format arguments, if any.
     */
    void warn(ErrorCode errorCode, String msg, Object... args);

    /**
     * Reports a warning with its cause.
     *
     * @param errorCode the error code.
     * @param ex the cause, or null.
     * @param msg the message pattern.
     * @param args the format arguments, if any.
     */
    void warn(ErrorCode errorCode, Throwable ex, String msg, Object... args);

    /**
     * Reports an error with its cause.
     *
     * @param errorCode the error code.
     * @param ex the cause, or null.
     * @param msg the message pattern.
     * @param params the format arguments, if any.
     */
    void error(ErrorCode errorCode, Throwable ex, String msg, Object... params);
}
