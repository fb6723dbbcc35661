/*
 * Callback for a remote config fetch: onResponse on success, onError with a message.
 */
package com.garlavel.config;

public interface IFRemoteConfigListener {

    void onResponse();

    void onError(String message);
}
