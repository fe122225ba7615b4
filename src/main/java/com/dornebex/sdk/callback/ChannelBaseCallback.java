package com.dornebex.sdk.callback;

/**
 * Common parent of the channel query callbacks.
 */
public interface ChannelBaseCallback<A, B, C> {
}
