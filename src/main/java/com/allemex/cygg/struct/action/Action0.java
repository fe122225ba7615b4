/*
 * An action with no arguments and no result, run for its effect.
 */
package com.allemex.cygg.struct.action;

public interface Action0 {
    void call();
}
