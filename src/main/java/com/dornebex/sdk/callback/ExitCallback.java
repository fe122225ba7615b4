package com.dornebex.sdk.callback;

/**
 * Called by SDKEntry.exitGame when the player confirms the exit dialog.
 */
public interface ExitCallback {
    void onExit(boolean isCustomerDialog);
}
