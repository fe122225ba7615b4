package com.allemex.cygg.mod.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * A view of the SDK shown as a dialog: show() inflates the layout named by layoutIdentifier(),
 * shows it and lets the subclass bind it in initView().
 */
public abstract class BaseViewDelegate {

    protected Handler handler = new Handler(Looper.getMainLooper());

    private final Context context;
    private View view;
    private Dialog dialog;

    public BaseViewDelegate(Context context) {
        this.context = context;
    }

    protected abstract String layoutIdentifier();

    protected abstract void initView();

    public void show() {
        view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, layoutIdentifier()), null);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // The layout draws its own (rounded) background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Closing goes through the view's own buttons, which report to the waiting caller.
        dialog.setCancelable(false);
        dialog.show();
        initView();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public View getView() {
        return view;
    }

    public Context getContext() {
        return context;
    }
}
