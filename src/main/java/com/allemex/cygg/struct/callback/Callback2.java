/*
 * An outcome carrying two values on success, or a failure message.
 */
package com.allemex.cygg.struct.callback;

public interface Callback2<A, B> {
    void success(A a, B b);

    void failed(String msg);
}
