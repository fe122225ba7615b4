/*
 * An action taking two values of its type arguments, returning nothing.
 */
package com.allemex.cygg.struct.action;

public interface Action2<A, B> {
    void call(A a, B b);
}
