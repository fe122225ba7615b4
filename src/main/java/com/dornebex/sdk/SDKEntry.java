/*
 * Adapts the game's calls to CyggSDK. Each method builds CyggSDK's types from the game's maps or
 * activity, calls CyggSDK, and turns its callbacks into the game's callback interfaces with code 0
 * or FAILED. getInstance must run first, because it stores the activity that goFbHomePage and
 * getSDKActivity use. Login state is kept in two places, isLogined and LoginDelegate's current
 * user; logOut clears both. The lifecycle methods pass events on to CyggSDK, and some of them do
 * nothing.
 */
package com.dornebex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.allemex.cygg.CyggSDK;
import com.allemex.cygg.bean.KTRoleInfo;
import com.allemex.cygg.bean.ProductInfo;
import com.allemex.cygg.bean.RoleInfo;
import com.allemex.cygg.bean.UserInfo;
import com.allemex.cygg.mod.login.LoginDelegate;
import com.allemex.cygg.struct.callback.Callback;
import com.allemex.cygg.struct.callback.Callback1;
import com.allemex.cygg.struct.callback.Callback3;
import com.androidkpsg.R;
import com.dornebex.login.LoginResult;
import com.dornebex.sdk.callback.ExitCallback;
import com.dornebex.sdk.callback.InitCallback;
import com.dornebex.sdk.callback.LoginCallback;
import com.dornebex.sdk.callback.LogoutCallback;
import com.dornebex.sdk.callback.PayCallback;
import com.dornebex.window.ExitGameDialog;
import com.facebook.login.LoginManager;

import java.util.HashMap;

/**
 * The SDK facade the game's activity calls. Each call is handed on to CyggSDK; codes are 0 on
 * success and FAILED otherwise.
 */
public class SDKEntry {
    /**
     * The code given to every failure callback; each success callback gets 0.
     */
    private static final int FAILED = 1;

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SDKEntry instance;
    /**
     * Null until getInstance runs, then replaced on every getInstance call.
     */
    private static Activity sActivity;

    /**
     * True after a login succeeded, false again after logOut.
     */
    public boolean isLogined = false;

    private SDKEntry() {
    }

    /**
     * One instance; the activity of the latest call is the one getSDKActivity returns.
     */
    public static SDKEntry getInstance(Activity activity) {
        if (instance == null) {
            instance = new SDKEntry();
        }
        // Updated even when the instance already exists, so the latest caller's activity wins.
        sActivity = activity;
        return instance;
    }

    public static Activity getSDKActivity() {
        return sActivity;
    }

    public void initSDK(Activity activity, boolean isLandscape, final InitCallback callback) {
        // Success maps to onInitSuccess with code 0 and an empty message; failure maps to
        // onInitFailed with FAILED and CyggSDK's message.
        CyggSDK.getInstance().initializeSdk(activity, new Callback() {
            @Override
            public void success() {
                callback.onInitSuccess(0, "");
            }

            @Override
            public void failed(String msg) {
                callback.onInitFailed(FAILED, msg);
            }
        });
    }

    public void login(Activity activity, final LoginCallback callback) {
        CyggSDK.getInstance().login(new Callback1<UserInfo>() {
            @Override
            public void success(UserInfo user) {
                // Set before the game's callback runs, so the game already sees true inside
                // onLoginSuccess. A later failed login leaves it unchanged.
                isLogined = true;
                // String.valueOf turns the uid into text whatever its type, so a uid 1234 reaches
                // the game as "1234".
                callback.onLoginSuccess(0, new LoginResult(String.valueOf(user.getUid()), user.getUsername()));
            }

            @Override
            public void failed(String msg) {
                callback.onLoginFailed(FAILED, msg);
            }
        });
    }

    public void logOut(Activity activity, LogoutCallback callback) {
        // Clears the SDK's own session first, then the Facebook login, so the next login starts
        // without either.
        LoginDelegate.getInstance().setCurrentUser(null);
        LoginManager.getInstance().logOut();
        isLogined = false;
        // Reported at once, on the caller's thread, because no server call is made.
        callback.onLogoutSuccess();
    }

    /**
     * The map holds MainActivity's order: product, role and the fields passed on as extra.
     */
    public void pay(HashMap<String, Object> params, final PayCallback callback, Activity activity) {
        // Keys mix productId with snake_case names such as product_name. Each value must be a
        // String or absent: an absent key gives null, and any other type throws ClassCastException
        // at the cast.
        ProductInfo product = new ProductInfo();
        product.setProductId((String) params.get("productId"));
        product.setProductName((String) params.get("product_name"));

        RoleInfo role = new RoleInfo();
        role.setRoleId((String) params.get("role_id"));
        role.setRoleName((String) params.get("role_name"));
        role.setRoleLevel((String) params.get("role_level"));
        role.setServerId((String) params.get("server_id"));
        role.setServerName((String) params.get("server_name"));

        // Copies six order fields into extra under the same names, storing null for absent ones;
        // for example game_no "A1" gives extra {"game_no":"A1", ...}.
        JSONObject extra = new JSONObject();
        for (String key : new String[]{"game_no", "pay_money", "order_name", "order_desc", "ext", "ext1"}) {
            extra.put(key, params.get(key));
        }

        // The one string that CyggSDK's success returns is passed to the game as the order id.
        CyggSDK.getInstance().pay(product, role, extra, new Callback3() {
            @Override
            public void success(String orderId) {
                callback.onPaySuccess(0, orderId);
            }

            @Override
            public void failed(String msg) {
                callback.onPayFailed(FAILED, msg);
            }
        });
    }

    public void submitUserInfo(HashMap<String, String> params) {
        KTRoleInfo role = new KTRoleInfo();
        role.setRoleId(params.get("role_id"));
        role.setServerId(params.get("server_id"));
        // The level is read from "level" here, whereas pay reads "role_level".
        role.setRoleLevel(params.get("level"));
        CyggSDK.getInstance().trackRoleInfo(role);
    }

    public void openCustomerService() {
        CyggSDK.getInstance().help();
    }

    public void goFbHomePage() {
        // Uses the activity stored by getInstance, not a parameter, and opens the address in the
        // fb_home_page string with whatever app handles ACTION_VIEW.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sActivity.getString(R.string.fb_home_page)));
        sActivity.startActivity(intent);
    }

    /**
     * A sized dialog without a title line; confirm closes it and calls onExit(true), cancel only
     * closes it.
     */
    public void exitGame(Activity activity, final ExitCallback callback) {
        // A one-element array lets the click listeners, written before build returns, reach the
        // dialog that build creates; a plain local could not be final at that point.
        final ExitGameDialog[] dialog = new ExitGameDialog[1];
        dialog[0] = new ExitGameDialog.Builder(activity)
                .view(R.layout.sdk_exit_dialog)
                .widthdp(280)
                .heightdp(180)
                .style(R.style.sdk_exit_dialog)
                .addViewOnclick(R.id.btn_exit_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed before the game hears of the exit, so it is gone
                        // even if the game finishes the activity.
                        dialog[0].dismiss();
                        callback.onExit(true);
                    }
                })
                .addViewOnclick(R.id.btn_exit_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel reports nothing to the game.
                        dialog[0].dismiss();
                    }
                })
                .build();
        dialog[0].show();
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result on unchanged; CyggSDK decides which request codes are its own.
        CyggSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void sdkOnStart() {
        CyggSDK.getInstance().onStart();
    }

    public void sdkOnStop() {
        CyggSDK.getInstance().onStop();
    }

    public void sdkOnPause() {
        CyggSDK.getInstance().onPause();
    }

    public void sdkOnResume() {
        CyggSDK.getInstance().onResume();
    }

    /**
     * Restart, new intent, focus, configuration, permission and destroy events are accepted here
     * and not passed on.
     */
    public void sdkOnRestart() {
    }

    public void sdkOnNewIntent(Intent intent) {
    }

    public void sdkOnWindowFocusChanged(boolean hasFocus) {
    }

    public void sdkOnConfigurationChanged(Configuration newConfig) {
    }

    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void sdkOnDestroy() {
    }
}
