/*
 * Parses a server JSON reply into a GoogleBean kept in a static field. When "ret" is 0, it parses
 * the nested "msg" object for the download URL, names, switches, version code and game URL, then
 * replaces the stored bean. Any other ret, or a parse error, leaves the previous bean in place.
 */
package com.renrivel.installapk.util;

import android.text.TextUtils;
import android.util.Log;

import com.dornebex.util.SHLog;
import com.renrivel.installapk.entity.GoogleBean;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static JsonUtil jsonUtil;
    public static GoogleBean googleBean = new GoogleBean();
     /**
      * Stays -1 until a reply with a numeric "ret" is parsed; after that it holds the last such
      * value, even a nonzero one.
      */
     public static int  code=-1;
    public GoogleBean getGoogleBean(){
        return googleBean;
    }

    public void setGoogleBean(GoogleBean googleBean1){
        googleBean=googleBean1;
    }

    private JsonUtil() {
    }

    /**
     * The bean is static, so every caller sees the same result regardless of instance.
     */
    public static JsonUtil getIntance() {
        if (jsonUtil == null) {
            jsonUtil = new JsonUtil();
        }
        return jsonUtil;
    }




    public void getJsonBean(final String smac) {
        try {

            if (TextUtils.isEmpty(smac))  return;
            JSONObject jsonObject = new JSONObject(smac);
            GoogleBean g = new GoogleBean();

                // optString gives "" for a missing key, and parseInt("") throws
                // NumberFormatException, which the catch below takes like a JSON error. "switch"
                // and "game_switch" behave the same way.
                code= Integer.parseInt(jsonObject.optString("ret"));
                if (code!=0){
                    return;
                }
                // "msg" holds a JSON object given as a string, which is parsed a second time here.
                jsonObject =new JSONObject(jsonObject.optString("msg"));
                SHLog.d("getJsonBean:"+jsonObject.toString());
                g.setDownloadurl(jsonObject.optString("apk_url", ""));
                g.setName(jsonObject.optString("uname", ""));
                g.setPackageName(jsonObject.optString("package_name", ""));
                g.setTapfunSwitch(Integer.parseInt(jsonObject.optString("switch")));
                Log.i("jalbetro", "wallet_package_name:"+jsonObject.optString("wallet_package_name"));
                g.setWallet_package_name(jsonObject.optString("wallet_package_name"));
                g.setGame_switch(Integer.parseInt(jsonObject.optString("game_switch")));
                // optInt falls back to 0 when the key is missing or not a number.
                g.setGameVersionCode(jsonObject.optInt("game_version_code",0));
                g.setGame_url(jsonObject.optString("game_url"));


            // Reached only when every field parsed, so a failure partway leaves the old bean
            // unchanged.
            setGoogleBean(g);

        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

    }

}
