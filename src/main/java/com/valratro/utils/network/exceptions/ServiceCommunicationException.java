package com.valratro.utils.network.exceptions;

/**
 * Unchecked failure talking to the server: an unexpected status or a failed request.
 */
public class ServiceCommunicationException extends RuntimeException {

    public ServiceCommunicationException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Keeps the underlying failure as the cause, so its stack trace is not lost.
     */
    public ServiceCommunicationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
