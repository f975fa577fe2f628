/*
 * Turns a failure into an ExceptionModel holding a localized headline and a technical detail. One
 * overload sorts thrown network exceptions by type, the other sorts HTTP status codes by value.
 * Each falls back to a generic headline when nothing matches.
 */
package com.quatalia.farmxtension.util;

import android.content.Context;

import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.data.model.ExceptionModel;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Turns failures of network work into texts for the user.
 */
public class ExceptionConverter {

    public static ExceptionModel getLocalizedMessage(Context context, Throwable e) {
        int text;
        // Checked in order: unknown host or refused connection, then timeout, then TLS failure;
        // any other Throwable, including other IOExceptions, counts as unexpected.
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            text = R.string.sync_error_no_connection;
        } else if (e instanceof SocketTimeoutException) {
            text = R.string.sync_error_timeout;
        } else if (e instanceof SSLException) {
            text = R.string.sync_error_secure_connection;
        } else {
            text = R.string.sync_error_unexpected;
        }
        // When the exception has no message, its simple class name, e.g. "SocketTimeoutException",
        // becomes the detail.
        String detail = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
        return new ExceptionModel(context.getString(text), detail);
    }

    public static ExceptionModel getLocalizedMessage(Context context, int httpCode, String httpMessage) {
        int text;
        // 401 and 403 share one text and 404 has its own; 500 and above map to the server text,
        // and every other code, including other 4xx and codes below 400, gets the request text.
        if (httpCode == 401 || httpCode == 403) {
            text = R.string.sync_error_not_allowed;
        } else if (httpCode == 404) {
            text = R.string.sync_error_not_found;
        } else if (httpCode >= 500) {
            text = R.string.sync_error_server;
        } else {
            text = R.string.sync_error_request;
        }
        // 404 with "Not Found" gives "HTTP 404 Not Found"; a null or empty message gives just
        // "HTTP 404".
        String detail = "HTTP " + httpCode + (httpMessage == null || httpMessage.isEmpty() ? "" : " " + httpMessage);
        return new ExceptionModel(context.getString(text), detail);
    }
}
