/*
 * An outcome without a value: success, or failed with message text.
 */
package com.allemex.cygg.struct.callback;

public interface Callback {
    void success();

    void failed(String content);
}
