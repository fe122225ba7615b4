package org.egret.egretnativeandroid;

import android.content.Context;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer.INativeInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the Egret native engine and the game's script it runs (not the real engine): it
 * renders nothing. It records the address it opened and every message sent to the game, keeps the
 * registered native interfaces, and lets the game's side call one by name (callFromGame).
 */
public class EgretNativeAndroid {

    /** The engine's settings that the app sets before initialize. */
    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean disableNativeRender;
        public String preloadPath;
    }

    /** The newest engine made. */
    public static EgretNativeAndroid last;

    public Config config = new Config();
    /** The game address initialize was given. */
    public String openedUrl;
    /** One "name message" entry per callExternalInterface. */
    public final List<String> sentToGame = Collections.synchronizedList(new ArrayList<String>());

    private final FrameLayout rootFrameLayout;
    private final Map<String, INativeInterface> interfaces = new HashMap<>();

    public EgretNativeAndroid(Context context) {
        rootFrameLayout = new FrameLayout(context);
        last = this;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        openedUrl = url;
        return true;
    }

    public void setExternalInterface(String name, INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    public void callExternalInterface(String name, String message) {
        sentToGame.add(name + " " + message);
    }

    /** The game's script calls the native interface registered under name (on this thread). */
    public void callFromGame(String name, String message) {
        INativeInterface nativeInterface = interfaces.get(name);
        if (nativeInterface == null) {
            throw new IllegalStateException("no native interface " + name);
        }
        nativeInterface.callback(message);
    }

    /** No render loop to stop in the stand-in. */
    public void pause() {
    }

    public void resume() {
    }

    public void exitGame() {
    }
}
