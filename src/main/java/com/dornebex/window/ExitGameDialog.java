/*
 * A Dialog built through its Builder from an inflated layout and an optional style. It is centered
 * with a fixed pixel size derived from dp values. The Builder must inflate the view with view()
 * before addViewOnclick, because that method looks up children in the inflated view. build()
 * passes the builder's fields to the dialog, and onCreate applies them to the window.
 */
package com.dornebex.window;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dornebex.util.Utils;

/**
 * 退出及离开游戏时弹出对话框的自定义
 */
public class ExitGameDialog extends Dialog {

    private Context mContext;
    private int mWidth;
    private int mHeight;
    private View mView;
    private boolean mIsLanscape;

    /**
     * Copies the builder's context, size and view. This constructor uses the default dialog theme.
     */
    private ExitGameDialog(Builder builder) {
        super(builder.context);
        mContext = builder.context;
        mWidth = builder.width;
        mHeight = builder.height;
        mView = builder.view;
    }

    private ExitGameDialog(Builder builder, int resStyle) {
        super(builder.context, resStyle);
        mContext = builder.context;
        mWidth = builder.width;
        mHeight = builder.height;
        mView = builder.view;
    }

    /**
     * Width and height are in pixels from the builder. If widthdp or heightdp was never called,
     * the value stays 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.height = mHeight;
        params.width = mWidth;
        window.setAttributes(params);
    }

    public static final class Builder {

        private Context context;
        private int width;
        private int height;
        private View view;
        /**
         * -1 means no style was chosen, so build() uses the default-theme constructor.
         */
        private int resStyle = -1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder view(int resViewId) {
            view = LayoutInflater.from(context).inflate(resViewId, null);
            return this;
        }

        /**
         * Converts dp to pixels with the builder's context. For example, on a 2x density screen
         * 300 dp becomes about 600 px.
         */
        public Builder heightdp(int heightDp) {
            height = Utils.dip2px(context, heightDp);
            return this;
        }

        public Builder widthdp(int widthDp) {
            width = Utils.dip2px(context, widthDp);
            return this;
        }

        public Builder style(int resStyle) {
            this.resStyle = resStyle;
            return this;
        }

        /**
         * Throws a NullPointerException if view() was not called first or if viewId is not in that
         * layout.
         */
        public Builder addViewOnclick(int viewId, View.OnClickListener listener) {
            view.findViewById(viewId).setOnClickListener(listener);
            return this;
        }

        /**
         * Any style other than -1 goes to the two-argument Dialog constructor.
         */
        public ExitGameDialog build() {
            if (resStyle != -1) {
                return new ExitGameDialog(this, resStyle);
            } else {
                return new ExitGameDialog(this);
            }
        }
    }
}
