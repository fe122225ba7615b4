/*
 * Reads the enabled pay ways from a bit mask over the PayType ordinals. It then picks a way itself
 * when exactly one bit is set, or asks the player in a list dialog. The chosen PayType goes
 * through a switch to the singleton that runs that way's pay.
 */
package com.allemex.cygg.mod.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alibaba.fastjson.JSONObject;
import com.allemex.cygg.bean.ProductInfo;
import com.allemex.cygg.bean.RoleInfo;
import com.allemex.cygg.mod.common.ResourceUtil;
import com.allemex.cygg.mod.pay.google.Google1;
import com.allemex.cygg.mod.pay.google.Google2;
import com.allemex.cygg.mod.pay.google.GooglePayDelegate;
import com.allemex.cygg.struct.callback.Callback3;
import com.allemex.cygg.utils.common.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that hands a pay to the enabled pay way, or lets the player choose one when several
 * are enabled.
 */
public class PayWayChooser {
    private static PayWayChooser instance = new PayWayChooser();

    public static PayWayChooser get() {
        return instance;
    }

    private PayWayChooser() {
    }

    /**
     * Stays 0 until init is called.
     */
    private int payWays;

    /**
     * payWays is a bit set over the PayType ordinals: bit 0 Google Play, bit 1 card page, bit 2
     * pay plugin.
     */
    public void init(int payWays) {
        this.payWays = payWays;
    }

    /**
     * The ways list keeps PayType declaration order, so dialog rows and their indexes match it.
     */
    public void pay(final ProductInfo product, final RoleInfo role, final JSONObject extra, final Callback3 callback) {
        final List<PayType> ways = new ArrayList<>();
        for (PayType type : PayType.values()) {
            // Example: payWays 5 is binary 101, so bits 0 and 2 give google and google2, and the
            // dialog offers two rows.
            if ((payWays & (1 << type.ordinal())) != 0) {
                ways.add(type);
            }
        }
        // A single enabled way skips the dialog. Any other count, including none, opens it.
        if (ways.size() == 1) {
            pay(ways.get(0), product, role, extra, callback);
            return;
        }

        String[] names = new String[ways.size()];
        for (int i = 0; i < names.length; i++) {
            // The label key is built from the enum name, e.g. cygg_pay_way_google1, so each
            // PayType needs a string resource of that name.
            names[i] = ResourceUtil.getString("cygg_pay_way_" + ways.get(i).name());
        }
        new AlertDialog.Builder(ActivityUtils.getTopActivity())
                .setTitle(ResourceUtil.getString("cygg_pay_choose_way"))
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the clicked row's index, the same index as in ways.
                        pay(ways.get(which), product, role, extra, callback);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Backing out of the list ends the pay as a user cancel, so the caller
                        // still hears an outcome.
                        callback.failed(ResourceUtil.getString("gcc_user_canceled"));
                    }
                })
                .show();
    }

    /**
     * Each PayType case goes to its own singleton, and all of them get the same arguments.
     */
    private void pay(PayType type, ProductInfo product, RoleInfo role, JSONObject extra, Callback3 callback) {
        switch (type) {
            case google:
                GooglePayDelegate.getInstance().pay(product, role, extra, callback);
                break;
            case google1:
                Google1.get().pay(product, role, extra, callback);
                break;
            case google2:
                Google2.get().pay(product, role, extra, callback);
                break;
        }
    }
}
