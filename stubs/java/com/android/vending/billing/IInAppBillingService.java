package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.alibaba.fastjson.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * STAND-IN for Google Play's in-app billing service (the version 3 interface of the Play Store
 * app), not the real service: it runs in the app's own process, keeps the owned purchases in
 * memory and answers unpaid. Stub.asInterface hands it out for any binder.
 * <p>
 * Without a test's own call, getBuyIntent answers 1 (user canceled: nobody pays on the purchase
 * screen), so the pay ends unpaid by itself; for an item still owned (not consumed) it answers 7.
 * A test makes a purchase go through like this:
 * <pre>
 * IInAppBillingService.Stub.payNextPurchase();   // the next purchase screen opened is paid
 * ... start the pay, then run the main looper until the purchase screen is open (the purchase
 * is owned from then on) and its reply can be taken (null before; each reply is taken once):
 * Intent reply = IInAppBillingService.Stub.takeScreenReply();
 * // deliver the screen's reply as Google Play would, with the pay's request code 9999:
 * CyggSDK.getInstance().onActivityResult(9999, Activity.RESULT_OK, reply);
 * // or through MainActivity: shadowOf(activity).callOnActivityResult(9999, Activity.RESULT_OK, reply)
 * </pre>
 * A paid purchase is signed (SHA1withRSA) with the private half of stubs/billing/play-key.properties
 * (read from the working directory, the project root); the SDK server stand-in hands out its
 * public half as googleKey.
 */
public interface IInAppBillingService {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    class Stub implements IInAppBillingService {
        private static final Stub service = new Stub();
        private static boolean payNext;
        private static Intent screenReply;

        /** Owned purchases by token: {type, sku, purchase data, signature}. */
        private final Map<String, String[]> owned = new LinkedHashMap<>();

        public static IInAppBillingService asInterface(IBinder binder) {
            return service;
        }

        /** Test call: the next purchase screen is paid. */
        public static synchronized void payNextPurchase() {
            payNext = true;
        }

        /** Test call: the reply of the last paid purchase screen (null if none is open), once. */
        public static synchronized Intent takeScreenReply() {
            Intent reply = screenReply;
            screenReply = null;
            return reply;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle bundle = new Bundle();
            synchronized (Stub.class) {
                for (String[] purchase : owned.values()) {
                    if (purchase[1].equals(sku)) {
                        bundle.putInt("RESPONSE_CODE", 7); // item already owned
                        return bundle;
                    }
                }
                if (!payNext) {
                    bundle.putInt("RESPONSE_CODE", 1); // user canceled
                    return bundle;
                }
                payNext = false;
                String token = UUID.randomUUID().toString();
                JSONObject data = new JSONObject();
                data.put("orderId", "GPA." + token.substring(0, 8));
                data.put("packageName", packageName);
                data.put("productId", sku);
                data.put("purchaseTime", System.currentTimeMillis());
                data.put("purchaseState", 0);
                data.put("developerPayload", developerPayload);
                data.put("purchaseToken", token);
                String json = data.toJSONString();
                String signature = sign(json);
                owned.put(token, new String[]{type, sku, json, signature});
                screenReply = new Intent().putExtra("RESPONSE_CODE", 0)
                        .putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", signature);
            }
            Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(), 0, screen, PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> dataList = new ArrayList<>();
            ArrayList<String> signatureList = new ArrayList<>();
            synchronized (Stub.class) {
                for (String[] purchase : owned.values()) {
                    if (purchase[0].equals(type)) {
                        dataList.add(purchase[2]);
                        signatureList.add(purchase[3]);
                    }
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", dataList);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatureList);
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (Stub.class) {
                return owned.remove(purchaseToken) != null ? 0 : 8; // 8: item not owned
            }
        }

        private static String sign(String text) {
            try (InputStream in = new FileInputStream("stubs/billing/play-key.properties")) {
                Properties keys = new Properties();
                keys.load(in);
                Signature signer = Signature.getInstance("SHA1withRSA");
                signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                        new PKCS8EncodedKeySpec(Base64.getDecoder().decode(keys.getProperty("private")))));
                signer.update(text.getBytes("UTF-8"));
                return Base64.getEncoder().encodeToString(signer.sign());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
