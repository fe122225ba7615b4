package org.egret.runtime.launcherInterface;

/**
 * STAND-IN for the Egret runtime's player interface (not the real engine): only the nested
 * interface through which the game's script calls the app's native code.
 */
public interface INativePlayer {

    /** A native interface the game's script calls by name with one message. */
    interface INativeInterface {
        void callback(String message);
    }
}
