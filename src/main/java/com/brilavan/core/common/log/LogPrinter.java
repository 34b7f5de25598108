package com.brilavan.core.common.log;

/**
 * Receives every log entry in full.
 */
public interface LogPrinter {
    void print(int type, String tag, String content, Throwable tr);
}
