/*
 * Drives the login dialog as a small state machine over four containers: account selection, a
 * shared account form (login, register, upgrade or bind, change password), a help center and a
 * loading screen. The public entry points set currentState and call show(), and initView binds the
 * views and opens the screen that currentState names. Each toggle2 method sets currentState, calls
 * chooseLayout so one container shows, and rewires the shared form views and their listeners.
 * Requests go through LoginPresenter after a delayed loading step, and results are reported to the
 * LoginDelegate singleton. preState and loadingPreState record where fallback returns after a back
 * tap or a failed request.
 */
package com.allemex.cygg.mod.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.allemex.cygg.CyggSDK;
import com.allemex.cygg.bean.UserInfo;
import com.allemex.cygg.mod.common.BaseViewDelegate;
import com.allemex.cygg.mod.common.ResourceUtil;
import com.allemex.cygg.struct.action.Action0;
import com.allemex.cygg.struct.callback.Callback2;
import com.allemex.cygg.utils.common.ColorUtils;
import com.allemex.cygg.utils.common.DeviceUtils;
import com.allemex.cygg.utils.common.KeyboardUtils;
import com.allemex.cygg.utils.common.RegexUtils;
import com.allemex.cygg.utils.common.SPUtils;
import com.allemex.cygg.utils.common.SpanUtils;
import com.allemex.cygg.utils.common.ToastUtils;

import java.util.Collections;

class LoginView extends BaseViewDelegate {

    /**
     * Screens the dialog can be on. chooseLayout shows a container for helper, loading, select and
     * the three form states, and shows none for other, which is the starting value.
     */
    private enum State {
        login, register, changePassword, select, loading, helper, other
    }

    /**
     * How the register form's submit is used. register creates a new account through the
     * presenter. upgrade and bind both go through the presenter's bind call with the current
     * user's uid and differ only in button text and success toast.
     */
    private enum RegisterType {
        register, upgrade, bind
    }

    /**
     * Entry point of the change-password form. normal comes from the public changePassword() call
     * and offers close; help comes from the help center and offers back.
     */
    private enum ChangeType {
        normal, help
    }

    /**
     * The four containers that chooseLayout switches between; at most one is visible after it
     * runs.
     */
    private ViewGroup ly_login_select;
    private ViewGroup ly_login_helper;
    private ViewGroup ly_login_content;
    private ViewGroup ly_login_loading;

    /**
     * Gets the rounded background in chooseLayout and a transparent one during the short register
     * and password loading steps.
     */
    private ViewGroup ly_root;
    private ImageView iv_login_back;
    private ImageView iv_login_close;

    /**
     * Form fields shared by the login, register and change-password screens; each toggle2 form
     * method sets which of them are visible and clears their text.
     */
    private EditText et_enter_account;
    private EditText et_enter_password;
    private EditText et_confirm_password;
    private EditText et_enter_old_password;
    private Button btn_confirm;
    private TextView tv_ask_register;
    private TextView tv_change_password;

    private ImageView iv_helper_back;
    private ImageView iv_helper_close;
    private ViewGroup fl_helper_email;
    private TextView tv_helper_title;
    private TextView tv_tourist_upgrade;
    private TextView tv_bind_account;
    private TextView tv_contact_servant;
    private TextView tv_helper_change_password;

    /**
     * Switch-account control on the loading screen. Tapping it before the loading delay ends
     * cancels the pending action.
     */
    private LinearLayout ll_switch_account;
    private TextView tv_loading_tip;

    /**
     * Sends the login, register, bind and password-update requests; each result comes back through
     * the success or failed method of a Callback2.
     */
    private LoginPresenter mPresenter = new LoginPresenter();

    /**
     * Bound to the main looper, so the delayed loading actions run on the UI thread and can touch
     * views.
     */
    private Handler postHandler;
    /**
     * The pending action from the latest toggle2LoadingLayout call, kept so the switch-account tap
     * can remove it before it fires.
     */
    private Runnable loadingRunnable;
    /**
     * Milliseconds the login loading screen waits before acting, which gives the user that window
     * to switch accounts; register and password steps use 100 ms instead.
     */
    private final int LOADING_DELAY = 3000;

    /**
     * Screen being shown. It starts as other, so chooseLayout shows nothing until an entry point
     * or toggle picks a state.
     */
    private State currentState = State.other;
    /**
     * Screen that fallback returns to from register or change password. It is recorded only for
     * upgrade, bind and help-entered password changes, so plain register and normal password
     * change do not overwrite it.
     */
    private State preState = State.other;
    /**
     * Screen the loading step returns to on fallback, for example select for tourist and Facebook
     * logins and login for password logins.
     */
    private State loadingPreState = State.other;

    /**
     * Set by autoLogin() when a cached user exists, so the next toggle2LoginLayout submits that
     * user once; toggle2LoginLayout clears it afterwards.
     */
    private boolean autoLogin = false;
    /**
     * True when the help center was opened through help(). It makes the help screen offer close
     * (dismiss) instead of back (fallback).
     */
    private boolean helpFromCall = false;

    LoginView(Context context) {
        super(context);
        postHandler = new Handler(Looper.getMainLooper());

        // Registers FacebookLoginCallback on the callback manager held by LoginDelegate, so
        // Facebook login results routed there reach this view.
        LoginManager.getInstance().registerCallback(LoginDelegate.getInstance().loginCallbackManager, new FacebookLoginCallback());
    }

    /**
     * Opens the dialog on the account-selection screen.
     */
    void login() {
        currentState = State.select;
        show();
    }

    /**
     * Runs a login without user input. With no cached user it logs in as a device tourist and
     * never shows the dialog. Otherwise it opens the login form, and toggle2LoginLayout submits
     * the cached user.
     */
    void autoLogin() {
        UserInfo localInfo = getLastLoginUser();
        if (localInfo == null) {
            // 首次登录或者已清除数据
            final String deviceId = DeviceUtils.getUniqueDeviceId();
            final UserInfo userInfo = new UserInfo();
            // Type 1 marks a device-id tourist login. This class uses 0 for typed accounts and 2
            // for Facebook tokens.
            userInfo.setType(1);
            userInfo.setUsername(deviceId);
            userInfo.setPassword("");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPresenter.login(userInfo, new Callback2<String, UserInfo>() {
                        @Override
                        public void success(String msg, UserInfo data) {
                            LoginDelegate.getInstance().setCurrentUser(data);
                            // The returned object is handed to setCurrentUser first, and its
                            // password is blanked before success() reports it.
                            data.setPassword("");
                            LoginDelegate.getInstance().success(data);
                            // Records in preferences that a tourist login has succeeded.
                            if (userInfo.getType() == 1) {
                                SPUtils.getInstance().put("tourist_login", true);
                            }
                        }

                        @Override
                        public void failed(String msg) {
                            LoginDelegate.getInstance().failed(msg);
                            // fallback acts on whatever currentState holds. On a fresh view that
                            // is other, which fallback leaves unchanged, so chooseLayout only runs
                            // its guarded hiding.
                            fallback();
                        }
                    });
                }
            }, 0);
        } else {
            // Makes toggle2LoginLayout submit the cached user once it builds the form.
            autoLogin = true;
            currentState = State.login;
            show();
        }
    }

    /**
     * Opens the help center directly. helpFromCall makes its top control close the dialog rather
     * than step back.
     */
    void help() {
        helpFromCall = true;
        currentState = State.helper;
        show();
    }

    /**
     * Opens the change-password form in normal mode, whose only exit besides submit is close,
     * which reports a cancelled login.
     */
    void changePassword() {
        currentState = State.changePassword;
        show();
    }

    /**
     * Steps back one screen. loading returns to loadingPreState, register and change password
     * return to preState, helper returns to select, and any other state is kept. It only switches
     * containers through chooseLayout, leaving fields, texts and listeners as the last toggle2
     * call set them. For example, a failed register returns to the register form with what was
     * typed.
     */
    private void fallback() {
        switch (currentState) {
            case loading:
                currentState = loadingPreState;
                break;
            case register:
            case changePassword:
                currentState = preState;
                break;
            case helper:
                currentState = State.select;
                break;
        }
        chooseLayout();
    }

    /**
     * Looks up views by resource name through ResourceUtil and wires the selection-screen options.
     * It then opens the screen matching currentState: change password (normal), helper, login or
     * select. For loading, register or other no toggle runs here.
     */
    @Override
    protected void initView() {
        ly_login_select = getView().findViewById(ResourceUtil.getId(getContext(), "ly_login_select"));
        ly_login_helper = getView().findViewById(ResourceUtil.getId(getContext(), "ly_login_helper"));
        ly_login_content = getView().findViewById(ResourceUtil.getId(getContext(), "ly_login_content"));
        ly_login_loading = getView().findViewById(ResourceUtil.getId(getContext(), "ly_login_loading"));

        ly_root = getView().findViewById(ResourceUtil.getId(getContext(), "ly_root"));
        iv_login_back = getView().findViewById(ResourceUtil.getId(getContext(), "iv_login_back"));
        iv_login_close = getView().findViewById(ResourceUtil.getId(getContext(), "iv_login_close"));

        et_enter_account = getView().findViewById(ResourceUtil.getId(getContext(), "et_enter_account"));
        et_enter_password = getView().findViewById(ResourceUtil.getId(getContext(), "et_enter_password"));
        et_confirm_password = getView().findViewById(ResourceUtil.getId(getContext(), "et_confirm_password"));
        et_enter_old_password = getView().findViewById(ResourceUtil.getId(getContext(), "et_enter_old_password"));

        btn_confirm = getView().findViewById(ResourceUtil.getId(getContext(), "btn_confirm"));
        tv_ask_register = getView().findViewById(ResourceUtil.getId(getContext(), "tv_ask_register"));
        tv_change_password = getView().findViewById(ResourceUtil.getId(getContext(), "tv_change_password"));

        UserLoginListener userListener = new UserLoginListener();
        getView().findViewById(ResourceUtil.getId(getContext(), "tv_user_login")).setOnClickListener(userListener);
        getView().findViewById(ResourceUtil.getId(getContext(), "iv_select_user")).setOnClickListener(userListener);

        FacebookLoginListener facebookListener = new FacebookLoginListener();
        getView().findViewById(ResourceUtil.getId(getContext(), "iv_select_facebook")).setOnClickListener(facebookListener);
        getView().findViewById(ResourceUtil.getId(getContext(), "tv_facebook_login")).setOnClickListener(facebookListener);

        TouristLoginListener touristListener = new TouristLoginListener();
        getView().findViewById(ResourceUtil.getId(getContext(), "iv_select_tourist")).setOnClickListener(touristListener);
        getView().findViewById(ResourceUtil.getId(getContext(), "tv_tourist_login")).setOnClickListener(touristListener);


        getView().findViewById(ResourceUtil.getId(getContext(), "tv_with_question")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle2HelperCenter();
            }
        });

        iv_helper_back = getView().findViewById(ResourceUtil.getId(getContext(), "iv_helper_back"));
        iv_helper_close = getView().findViewById(ResourceUtil.getId(getContext(), "iv_helper_close"));
        fl_helper_email = getView().findViewById(ResourceUtil.getId(getContext(), "fl_helper_email"));
        tv_helper_title = getView().findViewById(ResourceUtil.getId(getContext(), "tv_helper_title"));

        // The support email comes from the CyggSDK config and becomes visible only through the
        // contact option in the help center.
        TextView tv_email = getView().findViewById(ResourceUtil.getId(getContext(), "tv_servant_email"));
        tv_email.setText(CyggSDK.getConfig().getEmail());
        tv_tourist_upgrade = getView().findViewById(ResourceUtil.getId(getContext(), "tv_tourist_upgrade"));
        tv_bind_account = getView().findViewById(ResourceUtil.getId(getContext(), "tv_bind_account"));
        tv_contact_servant = getView().findViewById(ResourceUtil.getId(getContext(), "tv_contact_servant"));
        tv_helper_change_password = getView().findViewById(ResourceUtil.getId(getContext(), "tv_helper_change_password"));

        ll_switch_account = getView().findViewById(ResourceUtil.getId(getContext(), "ll_switch_account"));
        ll_switch_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the runnable before it fires stops the pending request. Once it has
                // fired, the control is unclickable, so this path applies only within the delay.
                if (loadingRunnable != null) {
                    postHandler.removeCallbacks(loadingRunnable);
                    loadingRunnable = null;
                }
                toggle2SelectLayout();
            }
        });

        tv_loading_tip = getView().findViewById(ResourceUtil.getId(getContext(), "tv_loading_tip"));

        switch (currentState) {
            case changePassword:
                toggle2ChangePasswordLayout(ChangeType.normal);
                break;
            case helper:
                toggle2HelperCenter();
                break;
            case login:
                toggle2LoginLayout();
                break;
            case select:
                toggle2SelectLayout();
                break;
        }
    }

    /**
     * Sends the login request shared by tourist, Facebook and password logins. On success it
     * stores and reports the user, shows a toast, closes the dialog and, for tourists, sets the
     * tourist_login preference. On failure it shows the message, and fallback leaves loading for
     * loadingPreState.
     */
    private void prepareLogin(final UserInfo user) {
        mPresenter.login(user, new Callback2<String, UserInfo>() {
            @Override
            public void success(String msg, UserInfo data) {
                LoginDelegate.getInstance().setCurrentUser(data);
                ToastUtils.showLong(ResourceUtil.getString("gcc_login_success"));
                // Facebook users (type 2) are reported with the returned password intact; every
                // other type has it blanked first.
                if (user.getType() == 2) {
                    LoginDelegate.getInstance().success(data);
                } else {
                    data.setPassword("");
                    LoginDelegate.getInstance().success(data);
                }
                dismiss();
                if (user.getType() == 1) {
                    SPUtils.getInstance().put("tourist_login", true);
                }
            }

            @Override
            public void failed(String msg) {
                ToastUtils.showLong(msg);
                fallback();
            }
        });
    }

    /**
     * The account option on the selection screen opens the password login form.
     */
    private class UserLoginListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            toggle2LoginLayout();
        }
    }

    /**
     * Logs in as a tourist, using the device id as the username, after the 3000 ms loading window.
     * select is the state that fallback returns to if the request fails.
     */
    private class TouristLoginListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            toggle2LoadingLayout(State.select, new Action0() {
                @Override
                public void call() {
                    String deviceId = DeviceUtils.getUniqueDeviceId();
                    final UserInfo userInfo = new UserInfo();
                    userInfo.setType(1);
                    userInfo.setUsername(deviceId);
                    userInfo.setPassword("");
                    prepareLogin(userInfo);
                }
            });
        }
    }

    /**
     * Starts the Facebook login. The outcome arrives in FacebookLoginCallback, not here.
     */
    private class FacebookLoginListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Logging out first drops any existing Facebook session, so each tap starts from a
            // signed-out state before public_profile is requested.
            LoginManager.getInstance().logOut();
            LoginManager.getInstance().logInWithReadPermissions(getContext(), Collections.singletonList("public_profile"));
        }
    }

    /**
     * Receives Facebook login results through the callback manager registered in the constructor.
     */
    class FacebookLoginCallback implements FacebookCallback<LoginResult> {
        @Override
        public void onSuccess(final LoginResult loginResult) {
            // After the loading window, sends the Facebook user id as the username and the access
            // token as the password, with type 2. Cancellation and errors only show a toast and
            // leave the screen as it is.
            toggle2LoadingLayout(State.select, new Action0() {
                @Override
                public void call() {
                    AccessToken accessToken = loginResult.getAccessToken();
                    String uid = accessToken.getUserId();
                    String token = accessToken.getToken();
                    final UserInfo userInfo = new UserInfo();
                    userInfo.setUsername(uid);
                    userInfo.setPassword(token);
                    userInfo.setType(2);
                    prepareLogin(userInfo);
                }
            });
        }

        @Override
        public void onCancel() {
            ToastUtils.showLong(ResourceUtil.getString("gcc_user_canceled"));
        }

        @Override
        public void onError(FacebookException error) {
            ToastUtils.showLong(error.getMessage());
        }
    }

    /**
     * Shows the account-selection screen.
     */
    private void toggle2SelectLayout() {
        currentState = State.select;
        chooseLayout();
    }

    /**
     * Shows the help center and picks its actions from the login state. Opened through help(), it
     * offers close, which dismisses; otherwise it offers back, which runs fallback to select. The
     * account actions, the title and the email panel start hidden, and at most one account action
     * is then shown.
     */
    private void toggle2HelperCenter() {
        currentState = State.helper;
        chooseLayout();
        // Both top controls are hidden first, so only the one chosen below ends up visible.
        iv_helper_back.setVisibility(View.INVISIBLE);
        iv_helper_close.setVisibility(View.INVISIBLE);
        if (helpFromCall) {
            iv_helper_close.setVisibility(View.VISIBLE);
            iv_helper_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            iv_helper_back.setVisibility(View.VISIBLE);
            iv_helper_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fallback();
                }
            });
        }

        tv_tourist_upgrade.setText(ResourceUtil.getString("gcc_tourist_upgrade"));
        tv_bind_account.setText(ResourceUtil.getString("gcc_bind_account"));
        tv_contact_servant.setText(ResourceUtil.getString("gcc_contact_servant"));
        tv_helper_change_password.setText(ResourceUtil.getString("gcc_change_password"));

        tv_tourist_upgrade.setVisibility(View.GONE);
        tv_bind_account.setVisibility(View.GONE);
        tv_helper_change_password.setVisibility(View.GONE);
        tv_helper_title.setVisibility(View.INVISIBLE);
        fl_helper_email.setVisibility(View.GONE);

        UserInfo currentInfo = LoginDelegate.getInstance().getCurrentUser();
        // A logged-in user that can bind gets bind when a Facebook user (type 2) or upgrade when a
        // tourist (type 1); both open the register form with preState set to helper. A logged-in
        // typed account (type 0) that cannot bind gets change password instead. Logged-out users
        // see only contact support. Example: a type 0 user with isCanBind true enters the first
        // branch and gets no account action.
        if (LoginDelegate.getInstance().isLogin() && currentInfo.isCanBind()) {
            if (currentInfo.getType() == 2) {
                tv_bind_account.setVisibility(View.VISIBLE);
                tv_bind_account.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggle2RegisterLayout(RegisterType.bind);
                    }
                });
            } else if (currentInfo.getType() == 1) {
                tv_tourist_upgrade.setVisibility(View.VISIBLE);
                tv_tourist_upgrade.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggle2RegisterLayout(RegisterType.upgrade);
                    }
                });
            }
        } else if (LoginDelegate.getInstance().isLogin() && currentInfo.getType() == 0) {
            tv_helper_change_password.setVisibility(View.VISIBLE);
            tv_helper_change_password.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle2ChangePasswordLayout(ChangeType.help);
                }
            });
        }

        // Contact support reveals the email panel and title, and turns the back control into
        // closing that panel.
        tv_contact_servant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_helper_back.setVisibility(View.VISIBLE);
                fl_helper_email.setVisibility(View.VISIBLE);
                tv_helper_title.setVisibility(View.VISIBLE);
                iv_helper_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fl_helper_email.setVisibility(View.GONE);
                        tv_helper_title.setVisibility(View.INVISIBLE);
                        // Closing the panel restores the outer behaviour: back is hidden again
                        // when the help center was opened through help(), otherwise it is rebound
                        // to fallback.
                        if (helpFromCall) {
                            iv_helper_back.setVisibility(View.INVISIBLE);
                        } else {
                            iv_helper_back.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    fallback();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the password login form. Back returns to select, and the register link opens the
     * register form. Confirm checks that both fields are non-empty, then starts the 3000 ms
     * loading step with login as its return state. The method also submits the cached user once
     * when autoLogin is set, and prefills the fields from last_login_user.
     */
    private void toggle2LoginLayout() {
        currentState = State.login;
        chooseLayout();

        iv_login_back.setVisibility(View.VISIBLE);
        et_enter_account.setVisibility(View.VISIBLE);
        et_enter_password.setVisibility(View.VISIBLE);
        tv_ask_register.setVisibility(View.VISIBLE);
        tv_change_password.setVisibility(View.INVISIBLE);
        // Close stays hidden on this form, although its listener is set to report a cancelled
        // login and dismiss.
        iv_login_close.setVisibility(View.INVISIBLE);
        et_enter_old_password.setVisibility(View.GONE);
        et_confirm_password.setVisibility(View.GONE);

        iv_login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginDelegate.getInstance().failed(ResourceUtil.getString("gcc_user_canceled"));
                dismiss();
            }
        });

        iv_login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(getView());
                toggle2SelectLayout();
            }
        });

        // Builds the register prompt as one span from the two strings, with a color taken from the
        // resources.
        SpanUtils
                .with(tv_ask_register)
                .append(ResourceUtil.getString("gcc_without_account"))
                .append(ResourceUtil.getString("gcc_register_now"))
                .setForegroundColor(ColorUtils.getColor(ResourceUtil.getColorId(getContext(), "gc_ca6a6f")))
                .create();
        tv_ask_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle2RegisterLayout(RegisterType.register);
            }
        });

        // Clears the fields first, so text typed on an earlier screen does not remain unless the
        // prefill below replaces it.
        et_enter_account.setText("");
        et_enter_password.setText("");
        btn_confirm.setText(ResourceUtil.getString("gcc_login"));
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = et_enter_account.getText().toString().trim();
                String password = et_enter_password.getText().toString().trim();
                // Only emptiness is checked here; the format rules apply only to registration.
                if (username.equals("")) {
                    ToastUtils.showLong(ResourceUtil.getString("gcc_enter_account"));
                    return;
                }
                if (password.equals("")) {
                    ToastUtils.showLong(ResourceUtil.getString("gcc_enter_password"));
                    return;
                }
                UserInfo userInfo = new UserInfo();
                userInfo.setUsername(username);
                userInfo.setPassword(password);
                userInfo.setType(0);
                doPasswordLogin(userInfo);
            }
        });

        // autoLogin is true only after autoLogin() found a cached user, so an ordinary open of
        // this form submits nothing. Resetting the flag makes the automatic submit happen once.
        UserInfo localInfo = getLastLoginUser();
        if (autoLogin && localInfo != null) {
            doPasswordLogin(localInfo);
        }
        autoLogin = false;
        // The prefill reads last_login_user, a different preference from the local_cache_user used
        // for auto login; neither is written in this class.
        String lastLoginUser = SPUtils.getInstance().getString("last_login_user");
        if (!TextUtils.isEmpty(lastLoginUser)) {
            final UserInfo userInfo = JSON.parseObject(lastLoginUser, UserInfo.class);
            if (userInfo != null) {
                et_enter_account.setText(userInfo.getUsername());
                et_enter_password.setText(userInfo.getPassword());
            }
        }
    }

    /**
     * Returns the user that fastjson parses from the local_cache_user preference, or null when the
     * preference is empty.
     */
    private UserInfo getLastLoginUser() {
        String localUser = SPUtils.getInstance().getString("local_cache_user");
        if (!TextUtils.isEmpty(localUser)) {
            return JSON.parseObject(localUser, UserInfo.class);
        }
        return null;
    }

    /**
     * Hides the keyboard and starts the login loading step. The request runs only if the user does
     * not switch account within the delay.
     */
    private void doPasswordLogin(final UserInfo user) {
        // 收起键盘
        KeyboardUtils.hideSoftInput(getView());

        toggle2LoadingLayout(State.login, new Action0() {
            @Override
            public void call() {
                prepareLogin(user);
            }
        });
    }

    /**
     * Shows the loading screen and runs act after a delay, saving state as loadingPreState for
     * fallback. Login-type states wait LOADING_DELAY with the switch-account control shown.
     * register and changePassword wait 100 ms with no tip, no switch control and a transparent
     * root. Each call replaces loadingRunnable, so the switch control can cancel only the latest
     * pending action.
     */
    private void toggle2LoadingLayout(State state, final Action0 act) {
        loadingPreState = state;
        currentState = State.loading;
        chooseLayout();
        int duration = LOADING_DELAY;
        switch (state) {
            case register:
            case changePassword:
                duration = 100;
                tv_loading_tip.setText("");
                // Overrides the rounded background that chooseLayout just set; the next
                // chooseLayout call restores it.
                ly_root.setBackgroundResource(ResourceUtil.getDrawableId("gc_transparent"));
                ll_switch_account.setVisibility(View.GONE);
                break;
            default:
                // Re-enabled on each call because a previous runnable that fired left it
                // unclickable.
                ll_switch_account.setClickable(true);
                tv_loading_tip.setText(ResourceUtil.getString("gcc_logging"));
                ll_switch_account.setVisibility(View.VISIBLE);
                break;
        }
        loadingRunnable = new Runnable() {
            @Override
            public void run() {
                // 延时结束后无法再切换账号，直接执行操作
                ll_switch_account.setClickable(false);
                act.call();
            }
        };
        // Example: a tourist tap posts this with 3000 ms. A switch-account tap at 2000 ms removes
        // it, so no request is sent and the select screen shows.
        postHandler.postDelayed(loadingRunnable, duration);
    }

    /**
     * Shows the form for creating an account or for upgrading or binding the current one, with a
     * confirm-password field. Back returns to the login form for register, and runs fallback to
     * preState for upgrade and bind. Submit validates the fields, stops with a toast at the first
     * failure, and sends the request after the loading step.
     */
    private void toggle2RegisterLayout(final RegisterType type) {
        final boolean isRegisterAction = type == RegisterType.register;
        // 首次注册不用记录之前状态
        if (!isRegisterAction) {
            preState = currentState;
        }
        currentState = State.register;
        chooseLayout();

        iv_login_back.setVisibility(View.VISIBLE);
        iv_login_close.setVisibility(View.INVISIBLE);
        et_enter_account.setVisibility(View.VISIBLE);
        et_enter_password.setVisibility(View.VISIBLE);
        tv_ask_register.setVisibility(View.GONE);
        tv_change_password.setVisibility(View.GONE);
        et_enter_old_password.setVisibility(View.GONE);
        et_confirm_password.setVisibility(View.VISIBLE);

        iv_login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRegisterAction) {
                    toggle2LoginLayout();
                } else {
                    fallback();
                }
            }
        });

        et_enter_account.setText("");
        et_enter_password.setText("");
        et_confirm_password.setText("");
        switch (type) {
            case register:
                btn_confirm.setText(ResourceUtil.getString("gcc_register"));
                break;
            case upgrade:
                btn_confirm.setText(ResourceUtil.getString("gcc_upgrade"));
                break;
            case bind:
                btn_confirm.setText(ResourceUtil.getString("gcc_bind"));
                break;
        }

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = et_enter_account.getText().toString().trim();
                String password = et_enter_password.getText().toString().trim();
                String confirm = et_confirm_password.getText().toString().trim();

                // Checks run in this order: empty username, username rejected by
                // RegexUtils.isValidUserInfo, empty password, password rejected by the same check,
                // empty confirm, then password and confirm differing. Example: a valid username
                // and password with a different confirm pass the first five checks and show the
                // mismatch toast.
                if (username.equals("")) {
                    ToastUtils.showLong(ResourceUtil.getString("gcc_enter_account"));
                    return;
                }
                if (!RegexUtils.isValidUserInfo(username)) {
                    ToastUtils.showLong(ResourceUtil.getString("gcc_invalid_username"));
                    return;
                }
                if (password.equals("")) {
                    ToastUtils.showLong(ResourceUtil.getString("gcc_enter_password"));
                    return;
                }
                if (!RegexUtils.isValidUserInfo(password)) {
                    ToastUtils.showLong(ResourceUtil.getString("gcc_invalid_password"));
                    return;
                }
                if (confirm.equals("")) {
                    ToastUtils.showLong(ResourceUtil.getString("gcc_confirm_password"));
                    return;
                }
                if (!password.equals(confirm)) {
                    ToastUtils.showLong(ResourceUtil.getString("gcc_password_mismatch"));
                    return;
                }
                // No type is set on this object. It carries username, password and confirm, and
                // the bind path adds the uid below.
                final UserInfo userInfo = new UserInfo();
                userInfo.setUsername(username);
                userInfo.setPassword(password);
                userInfo.setConfirm(confirm);
                // The request runs after two consecutive 100 ms register loading steps, each with
                // register as its return state. A failure therefore falls back to the register
                // form with its fields kept.
                toggle2LoadingLayout(State.register, new Action0() {
                    @Override
                    public void call() {
                        toggle2LoadingLayout(State.register, new Action0() {
                            @Override
                            public void call() {
                                if (isRegisterAction) {
                                    mPresenter.register(userInfo, new Callback2<String, UserInfo>() {
                                        @Override
                                        public void success(String msg, UserInfo data) {
                                            LoginDelegate.getInstance().setCurrentUser(data);
                                            data.setPassword("");
                                            LoginDelegate.getInstance().success(data);
                                            ToastUtils.showLong(ResourceUtil.getString("gcc_register_success"));
                                            dismiss();
                                        }

                                        @Override
                                        public void failed(String msg) {
                                            ToastUtils.showLong(msg);
                                            fallback();
                                        }
                                    });
                                } else {
                                    // Upgrade and bind attach the uid of LoginDelegate's current
                                    // user to the request.
                                    UserInfo tempInfo = LoginDelegate.getInstance().getCurrentUser();
                                    userInfo.setUid(tempInfo.getUid());
                                    mPresenter.bind(userInfo, new Callback2<String, UserInfo>() {
                                        @Override
                                        public void success(String msg, UserInfo data) {
                                            LoginDelegate.getInstance().setCurrentUser(data);
                                            data.setPassword("");
                                            LoginDelegate.getInstance().success(data);
                                            // Upgrade and bind share the same request and differ
                                            // only in the success toast.
                                            if (type == RegisterType.bind) {
                                                ToastUtils.showLong(ResourceUtil.getString("gcc_bind_success"));
                                            } else {
                                                ToastUtils.showLong(ResourceUtil.getString("gcc_upgrade_success"));
                                            }
                                            dismiss();
                                        }

                                        @Override
                                        public void failed(String msg) {
                                            ToastUtils.showLong(msg);
                                            fallback();
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Shows the old, new and confirm password fields without the account field. The normal entry
     * offers close, which reports a cancelled login and dismisses. The help entry offers back,
     * which runs fallback to preState, the help center.
     */
    private void toggle2ChangePasswordLayout(final ChangeType type) {
        boolean isNormalAction = type == ChangeType.normal;
        // 普通入口不记录之前状态
        if (!isNormalAction) {
            preState = currentState;
        }
        currentState = State.changePassword;
        chooseLayout();

        et_enter_account.setVisibility(View.GONE);
        et_enter_password.setVisibility(View.VISIBLE);
        tv_ask_register.setVisibility(View.GONE);
        tv_change_password.setVisibility(View.GONE);
        et_enter_old_password.setVisibility(View.VISIBLE);
        et_confirm_password.setVisibility(View.VISIBLE);

        if (isNormalAction) {
            iv_login_back.setVisibility(View.INVISIBLE);
            iv_login_close.setVisibility(View.VISIBLE);
            iv_login_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginDelegate.getInstance().failed(ResourceUtil.getString("gcc_user_canceled"));
                    dismiss();
                }
            });
        } else {
            iv_login_back.setVisibility(View.VISIBLE);
            iv_login_close.setVisibility(View.INVISIBLE);
            iv_login_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fallback();
                }
            });
        }

        et_enter_old_password.setText("");
        et_enter_password.setText("");
        et_confirm_password.setText("");
        btn_confirm.setText(ResourceUtil.getString("gcc_submit"));
        // Sends the three trimmed values as typed, with no local checks, by setting them on the
        // user returned by getCurrentUser. On success the returned user is stored and reported
        // with a blank password, and the dialog closes. On failure fallback leaves loading for
        // changePassword and the form shows again.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("ddddddd");
                String oldPwd = et_enter_old_password.getText().toString().trim();
                String password = et_enter_password.getText().toString().trim();
                String confirm = et_confirm_password.getText().toString().trim();
                final UserInfo userInfo = LoginDelegate.getInstance().getCurrentUser();
                userInfo.setPassword(password);
                userInfo.setConfirm(confirm);
                userInfo.setOldPwd(oldPwd);
                toggle2LoadingLayout(State.changePassword, new Action0() {
                    @Override
                    public void call() {
                        mPresenter.updatePwd(userInfo, new Callback2<String, UserInfo>() {
                            @Override
                            public void success(String msg, UserInfo data) {
                                LoginDelegate.getInstance().setCurrentUser(data);
                                data.setPassword("");
                                LoginDelegate.getInstance().success(data);
                                ToastUtils.showLong(ResourceUtil.getString("gcc_update_success"));
                                dismiss();
                            }

                            @Override
                            public void failed(String msg) {
                                ToastUtils.showLong(msg);
                                fallback();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Hides all four containers, resets the root to the rounded background, then shows the
     * container for currentState. The hiding steps tolerate view fields that are not yet set; for
     * other, no container is shown.
     */
    private void chooseLayout() {
        if (ly_login_content != null) {
            ly_login_content.setVisibility(View.GONE);
        }
        if (ly_login_select != null) {
            ly_login_select.setVisibility(View.GONE);
        }
        if (ly_login_helper != null) {
            ly_login_helper.setVisibility(View.GONE);
        }
        if (ly_login_loading != null) {
            ly_login_loading.setVisibility(View.GONE);
        }

        if (ly_root != null) {
            ly_root.setBackgroundResource(ResourceUtil.getDrawableId("shp_round_10dp"));
        }

        switch (currentState) {
            case helper:
                ly_login_helper.setVisibility(View.VISIBLE);
                break;
            case loading:
                 ly_login_loading.setVisibility(View.VISIBLE);
                 break;
            case register:
            case changePassword:
            case login:
                ly_login_content.setVisibility(View.VISIBLE);
                break;
            case select:
                ly_login_select.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Layout resource name for this dialog, looked up by name like the view ids.
     */
    @Override
    protected String layoutIdentifier() {
        return "gcc_dialog_login";
    }

}
