/*
 * An outcome carrying one value of type T on success, or a message.
 */
package com.allemex.cygg.struct.callback;

public interface Callback1<T> {
    void success(T t);

    void failed(String msg);
}
