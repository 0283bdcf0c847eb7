package com.ixraren.ottplayer.data.callback;

/**
 * Result of a data request, called on the request's thread: the parsed entity with the json it
 * came from, or the failure.
 */
public interface DataCallback<T> {
    void onSuccess(T jsonEntity, String jsonDetail);

    void onFailure();
}
