/*
 * Builds a dialog without a title, in code and with no layout file: a horizontal row with a
 * progress spinner and a text. Callers show it with Dialog.show and hide it with close;
 * setTextSize changes only the text.
 */
package com.allemex.cygg.utils.widget.loading;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allemex.cygg.mod.common.ResourceUtil;

/**
 * A small dialog with a spinner and a waiting text, shown while a request runs.
 */
public class LoadingDialog extends Dialog {
    private TextView mText;

    public LoadingDialog(Context context) {
        super(context);
        // Must come before setContentView, because the window rejects feature requests once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // These padding values are raw pixels, so the dialog looks smaller on denser screens.
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        mText = new TextView(context);
        mText.setPadding(30, 0, 0, 0);
        // The text comes from the string resource named cygg_loading.
        mText.setText(ResourceUtil.getString("cygg_loading"));
        layout.addView(mText);
        setContentView(layout);
    }

    /** In sp. */
    public void setTextSize(float size) {
        mText.setTextSize(size);
    }

    public void close() {
        // The same as dismiss; the dialog can be shown again later.
        dismiss();
    }
}
