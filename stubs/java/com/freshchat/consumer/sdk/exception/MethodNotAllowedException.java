// Stand-in for the Freshchat chat SDK (not served by any registry): the exception its
// user-related calls declare.
package com.freshchat.consumer.sdk.exception;

public class MethodNotAllowedException extends Exception {

    private static final long serialVersionUID = 1L;

    public MethodNotAllowedException() {
        super();
    }

    public MethodNotAllowedException(String message) {
        super(message);
    }
}
