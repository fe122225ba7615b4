/*
 * A function from T to R; the result type parameter comes first.
 */
package com.allemex.cygg.struct.func;

public interface Func1<R, T> {
    R call(T t);
}
