package com.quatalia.farmxtension.data.model;

/**
 * A failure told to the user: a localized text and, when there is one, the technical cause
 * (an HTTP status or the exception text).
 */
public class ExceptionModel {

    private final String message;
    private final String detail;

    public ExceptionModel(String message, String detail) {
        this.message = message;
        this.detail = detail;
    }

    /** "message (detail)", or the message alone when there is no detail. */
    public String getFormattedMessage() {
        if (detail == null || detail.isEmpty() || detail.equals(message)) {
            return message;
        }
        return message + " (" + detail + ")";
    }
}
