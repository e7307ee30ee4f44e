package com.fenvolin.weishop.network.api;

/**
 * Stand-in for the network bundle's request error (outside code, not in the repository). An API error is a
 * gateway reply whose status code is not 0 (its message and description come from that status); any other
 * failure (no connection, HTTP error, a reply that does not parse) is not.
 */
public interface IRequestError {
    boolean isApiError();

    String getErrorMsg();

    String getDescription();
}
