package com.dornebex.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.dornebex.util.ResourceUtil;

/**
 * @description 显示/消失加载进度条
 */
public class ProgressDialogUtils {
    /**
     * One shared dialog for the whole app. show() reuses it for the same activity, and dismiss()
     * clears it so the next show() builds a fresh one bound to the activity passed in.
     */
    private static Dialog progressDialog = null;

    public static void show(Activity mActivity,String str){
        if (progressDialog!=null){
            // A destroyed activity took its windows along; its dialog can't be dismissed or shown.
            if (progressDialog.isShowing() && !progressDialog.getOwnerActivity().isDestroyed()){
                progressDialog.dismiss();
            }
            if (progressDialog.getOwnerActivity()!=mActivity){
                progressDialog = null;
            }
        }
        if (progressDialog==null){
            progressDialog = new Dialog(mActivity, ResourceUtil.getStyleId(mActivity,"progress_dialog"));
            progressDialog.setOwnerActivity(mActivity);
            progressDialog.setContentView(ResourceUtil.getLayoutId(mActivity,"dialog_progress"));
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView tv = progressDialog.findViewById(ResourceUtil.getId(mActivity,"id_tv_loadingmsg"));
            tv.setText(str);
        }
        if (progressDialog != null) {
            TextView tv = progressDialog.findViewById(ResourceUtil.getId(mActivity,"id_tv_loadingmsg"));
            tv.setText(str);
        }
        // Skips showing when the activity is finishing. The cached dialog keeps the new text.
        if (!mActivity.isFinishing()){
            progressDialog.show();
        }
    }

    public static void dismiss(){
        if (progressDialog!=null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Drops the reference without dismissing the dialog.
     */
    public static void Destroy() {
        progressDialog = null;
    }
}
