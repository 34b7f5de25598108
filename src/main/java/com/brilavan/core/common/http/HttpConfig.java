package com.brilavan.core.common.http;

/**
 * Timeouts of the shared HTTP client, in seconds.
 */
public class HttpConfig {
    /**
     * Public and mutable. Values are seconds, not milliseconds.
     */
    public long connectTimeout = 10;
    public long readTimeout = 10;
    public long writeTimeout = 10;
}
