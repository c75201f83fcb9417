/*
 * Single-method listener through which the API methods hand back asynchronous results.
 */
package com.braveno.candycrush.api;

public interface Callback<T> {

    void onResult (T data);

}
