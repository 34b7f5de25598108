package com.brilavan.core.common.http;

/**
 * Result of an HTTP call: status code, message and the body as text or bytes.
 */
public class HttpResponse {
    private int code;
    private String message;
    private String body;
    private byte[] bytes;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Filled independently of body; setting one leaves the other untouched.
     */
    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * The body text, so a response can be used as the page it fetched.
     */
    @Override
    public String toString() {
        return body;
    }
}
