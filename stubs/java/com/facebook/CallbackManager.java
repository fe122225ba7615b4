package com.facebook;

import android.content.Intent;

/**
 * STAND-IN for the Facebook SDK's CallbackManager (not the real library). The real one hands the
 * result of Facebook's sign-in screen, which the app passes on from onActivityResult, to the
 * registered callback. The stand-in LoginManager has no such screen and answers at once, so no
 * activity result is ever Facebook's: onActivityResult takes none and returns false.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
