package com.privotor.academia.lite.network;

/**
 * Common part of every API reply: the server's status code and its message.
 */
public class Response {
    public int status;
    public String status_msg;

    /**
     * Only 200 counts as success. Any other code, including 0 on a failed call, reads as failure.
     */
    public boolean isSuccess() {
        return status == 200;
    }
}
