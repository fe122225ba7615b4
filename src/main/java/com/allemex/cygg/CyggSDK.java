/*
 * Holds one shared SDK entry object that keeps login, password change, payment, help and role
 * tracking behind a one-time initialization. initializeSdk reads kt.properties to choose the test
 * or formal server, an optional base URL, and the app id and key, and stores them in the shared
 * config before calling the initialize API. Only that call's success callback stores the
 * server-sent settings, sets up the pay-way chooser and the product lists, and sets isInit. Until
 * then the action methods report a failure or only print; trackRoleInfo also needs a logged-in
 * user.
 */
package com.allemex.cygg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.allemex.cygg.bean.ExtraConfig;
import com.allemex.cygg.bean.KTRoleInfo;
import com.allemex.cygg.bean.ProductInfo;
import com.allemex.cygg.bean.RoleInfo;
import com.allemex.cygg.bean.UserInfo;
import com.allemex.cygg.internal.IConfig;
import com.allemex.cygg.mod.common.ResourceUtil;
import com.allemex.cygg.mod.login.LoginDelegate;
import com.allemex.cygg.mod.pay.PayWayChooser;
import com.allemex.cygg.mod.pay.google.Google2;
import com.allemex.cygg.mod.pay.google.GooglePayDelegate;
import com.allemex.cygg.network.HttpNetwork;
import com.allemex.cygg.network.api.Api;
import com.allemex.cygg.network.api.init.InitializeApi;
import com.allemex.cygg.network.api.role.RoleApi;
import com.allemex.cygg.struct.callback.Callback;
import com.allemex.cygg.struct.callback.Callback1;
import com.allemex.cygg.struct.callback.Callback3;
import com.allemex.cygg.struct.callback.NetCallback;
import com.allemex.cygg.utils.ReadProperties;
import com.allemex.cygg.utils.common.Utils;

import java.util.Map;

public class CyggSDK {
	/**
	 * Declared as IConfig but built as ExtraConfig, so the setters below cast back; getConfig
	 * hands out this same object, whose server-sent values are filled only after initialization
	 * succeeds.
	 */
	private final IConfig config = new ExtraConfig();
	/**
	 * Set only in the initialize success callback and never cleared here, so a later failed
	 * initialization leaves an earlier success in place.
	 */
	private boolean isInit = false;

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static CyggSDK ktSDK = new CyggSDK();

	private CyggSDK() {
	}

	public static CyggSDK getInstance() {
		return ktSDK;
	}

	/**
	 * These lifecycle hooks do nothing, so forwarding activity events to them has no effect.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onStop() {
	}

	public void onStart() {
	}

	/**
	 * 初始化回调
	 */
	public void initializeSdk(Context context, final Callback callback) {
		// The keys mode, appId and appKey must be present, because each value is read through
		// toString; serverUrl is optional.
		Map result = ReadProperties.getProperties(context, "kt.properties");
		int mode = Integer.valueOf(result.get("mode").toString());
		// Mode 0 selects the test server and any other number the formal one, e.g. mode=1 leads to
		// toggleServer(false).
		if (mode == 0) {
			toggleServer(true);
		} else {
			toggleServer(false);
		}
		if (result.get("serverUrl") != null) {
			Api.setBaseUrl(result.get("serverUrl").toString());
		}
		final int appId = Integer.valueOf(result.get("appId").toString());
		final String appKey = String.valueOf(result.get("appKey"));
		((ExtraConfig) this.config).setAppId(appId);
		((ExtraConfig) this.config).setAppKey(appKey);
		((ExtraConfig) this.config).setFbApplicationId(ResourceUtil.getString("facebook_app_id"));
		Utils.init(context);

		Map<String, Object> param = HttpNetwork.getParamMap();
		((InitializeApi) Api.get()).initialize(param, new NetCallback() {
			@Override
			public void success(String Message, JSONObject result) {
				System.out.println(result);
				JSONObject configs = result.getJSONObject("configs");
				((ExtraConfig) CyggSDK.this.config).setGooglePublicKey(configs.getString("googleKey"));
				((ExtraConfig) CyggSDK.this.config).setEmail(configs.getString("csEmail"));
				((ExtraConfig) CyggSDK.this.config).setPluginPath(configs.getString("payPluginUrl"));
				((ExtraConfig) CyggSDK.this.config).setPluginPayPkgName(configs.getString("pluginPayPkgName"));
				((ExtraConfig) CyggSDK.this.config).setPluginPayUri(configs.getString("pluginPayUri"));
				Integer payWays = configs.getInteger("payWays");

				// A response without payWays falls back to 1 before the chooser is set up.
				if (payWays == null) {
					payWays = 1;
				}
				PayWayChooser.get().init(payWays);

				// Product parsing errors are printed and swallowed, so initialization still
				// succeeds and callback.success still runs.
				try {
					((ExtraConfig) CyggSDK.this.config).dispatchPayWays(result.getJSONObject("products"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// isInit is set before callback.success, so calls made from inside that callback
				// pass the guards.
				CyggSDK.this.isInit = true;
				callback.success();
			}

			@Override
			public void failed(int code, String message) {
				// The error code is dropped and only the message reaches the caller; isInit is
				// left unchanged.
				callback.failed(message);
			}
		});
	}

	/***
	 * 登陆
	 * 
	 * @param callback
	 */
	public void login(Callback1<UserInfo> callback) {
		// The same guard opens autoLogin, changePassword and pay: the callback gets a failure and
		// no delegate is called.
		if (!isInit) {
			callback.failed("请先初始化");
			System.out.println("未初始化");
			return;
		}
		LoginDelegate.getInstance().login(callback);
	}

	public void autoLogin(Callback1<UserInfo> callback) {
		if (!isInit) {
			callback.failed("请先初始化");
			System.out.println("未初始化");
			return;
		}
		LoginDelegate.getInstance().autoLogin(callback);
	}

	/***
	 * 修改密码
	 * 
	 * @param callback
	 */
	public void changePassword(Callback1<UserInfo> callback) {
		if (!isInit) {
			callback.failed("请先初始化");
			System.out.println("未初始化");
			return;
		}
		LoginDelegate.getInstance().changePassword(callback);
	}

	/***
	 * 内购接口
	 * 
	 * @param p
	 * @param role
	 * @param extra
	 * @param callback
	 */
	public void pay(ProductInfo p, RoleInfo role, JSONObject extra, Callback3 callback) {
		if (!isInit) {
			callback.failed("请先初始化");
			System.out.println("未初始化");
			return;
		}
		PayWayChooser.get().pay(p, role, extra, callback);
	}

	/**
	 * Without initialization this only prints, since help has no callback to report through.
	 */
	public void help() {
		if (!isInit) {
			System.out.println("未初始化");
			return;
		}
		LoginDelegate.getInstance().help();
	}

	public void trackRoleInfo(final KTRoleInfo roleInfo) {
		if (!isInit) {
			System.out.println("调用角色信息 未初始化");
			return;
		}
		if (LoginDelegate.getInstance().getCurrentUser() == null) {
			System.out.println("调用角色信息 未进行登录");
			return;
		}
		Map<String, Object> param = HttpNetwork.getParamMap();
		// The null branch would send 0, but the check above has already returned when no user is
		// logged in.
		param.put("userId", LoginDelegate.getInstance().getCurrentUser() == null ? 0
				: LoginDelegate.getInstance().getCurrentUser().getUid());
		param.put("roleId", roleInfo.getRoleId());
		param.put("serverId", roleInfo.getServerId());
		param.put("roleLevel", roleInfo.getRoleLevel());

		((RoleApi) Api.get()).role_register(param, new NetCallback() {
			@Override
			public void success(String Message, JSONObject result) {
				System.out.println("入库成功" + Message);
			}

			@Override
			public void failed(int code, String message) {
				System.out.println("入库失败" + message);
			}
		});
	}

	/**
	 * Every result goes to all three handlers in this order, whatever its request code.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LoginDelegate.getInstance().onActivityResult(requestCode, resultCode, data);
		GooglePayDelegate.getInstance().onActivityResult(requestCode, resultCode, data);
		Google2.get().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 切换服务器
	 * 
	 * @param switchTest
	 *            true 测试服务器，false 正式服务器
	 */
	public void toggleServer(boolean switchTest) {
		if (switchTest) {
			Api.toggleTest();
		} else {
			Api.toggleFormal();
		}
	}

	/**
	 * Static shortcut to the singleton's config, for code that has no CyggSDK reference.
	 */
	public static IConfig getConfig() {
		return getInstance().config;
	}
}
