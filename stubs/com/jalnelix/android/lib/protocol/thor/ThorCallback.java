package com.jalnelix.android.lib.protocol.thor;

/**
 * Stand-in for the Thor gateway client's callback (outside code, not in the repository). {@code onSuccess}
 * gets the reply's result as {@code T}: the result's JSON text when {@code T} is String, else the result
 * parsed into {@code T} by the JSON converter.
 */
public interface ThorCallback<T> {
    void onSuccess(ThorStatus thorStatus, Object model);

    void onFailure(ThorException exception);
}
