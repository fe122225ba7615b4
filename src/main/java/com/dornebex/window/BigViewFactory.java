/*
 * A singleton RelativeLayout that builds a floating menu from FloatItems and reports taps as
 * action strings. Callers must call setItemList and setItemAction with non-empty data before
 * loadViews. loadViews inflates a layout chosen by the item count. It binds up to four buttons
 * found by the tags "btn_0" to "btn_3", giving each the item's icon and name. A tap looks up the
 * item name in itemActionMap and passes the result to the registered listener.
 */
package com.dornebex.window;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornebex.util.ResourceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BigViewFactory extends RelativeLayout implements View.OnClickListener {

    private List<FloatItem> mFloatItemList;
    private OnItemClickListener mOnItemClickListener;
    Map<String, String> itemActionMap;
    /**
     * Maps each item name to a drawable name. The five keys match the names handled in onClick.
     */
    Map<String, String> mIconNameMap = new HashMap<String, String>();
    private static BigViewFactory mInstance;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private BigViewFactory(Context context) {
        super(context);
        mContext = context;
        mIconNameMap.put("Account", "account");
        mIconNameMap.put("FB fans", "fb_fans");
        mIconNameMap.put("Help", "help");
        mIconNameMap.put("News", "news");
        mIconNameMap.put("Cha", "cha");
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Double-checked locking builds the instance once. The context from the first call is kept,
     * and contexts passed in later calls are ignored.
     */
    public static BigViewFactory getInstance(Context context){
        if (mInstance == null){
            synchronized (BigViewFactory.class){
                if (mInstance == null)
                    mInstance = new BigViewFactory (context);
            }
        }
        return mInstance;
    }

    private BigViewFactory(Context context,String[] names){
        super(context);
        mContext = context;
    }

    public void setItemList(List<FloatItem> itemList) {
        this.mFloatItemList = itemList;
    }

    public void setItemAction(Map<String, String> actionMap){
        this.itemActionMap = actionMap;
    }

    public View loadViews() {
        // Both inputs must be non-null and non-empty; otherwise loadViews throws
        // IllegalArgumentException instead of building a partial view.
        if (mFloatItemList == null||mFloatItemList.size()==0){
            throw new IllegalArgumentException("itemList should not be null!");
        }else if (itemActionMap == null||itemActionMap.size()==0){
            throw new IllegalArgumentException("itemActionMap should not be null!");
        }else {
            return creatView();
        }
    }

    private View creatView() {
        View view = null;
        // Counts 1 to 4 have a layout; more items show their first four in big_view4.
        switch (mFloatItemList.size()){
            case 1:
                view = mLayoutInflater.inflate(ResourceUtil.getLayoutId(mContext,"big_view1"),null);
                break;
            case 2:
                view = mLayoutInflater.inflate(ResourceUtil.getLayoutId(mContext,"big_view2"),null);
                break;
            case 3:
                view = mLayoutInflater.inflate(ResourceUtil.getLayoutId(mContext,"big_view3"),null);
                break;
            case 4:
            default:
                view = mLayoutInflater.inflate(ResourceUtil.getLayoutId(mContext,"big_view4"),null);
                break;
        }
        // For example, six items inflate big_view4 and bind only items 0 to 3.
        for (int i = 0; i < Math.min(mFloatItemList.size(), 4); i++) {
            Button tv = view.findViewWithTag("btn_" + i);
            // The item name replaces the "btn_i" lookup tag, and onClick later reads it back to
            // pick the action.
            tv.setTag(mFloatItemList.get(i).getName());
            tv.setBackgroundResource(ResourceUtil.getDrawableId(mContext,mIconNameMap.get(mFloatItemList.get(i).getName())));
            tv.setOnClickListener(this);
            TextView textView = view.findViewWithTag("tv_" + i);
            textView.setText(mFloatItemList.get(i).getName());
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // The tag is the item name set in creatView. A name other than the five checked below
        // leaves data null, and the listener receives null.
        String name = (String) v.getTag();
        String data = null;
        if (name.equals("Account")){
            data = itemActionMap.get("Account");
        }else if (name.equals("Help")){
            data = itemActionMap.get("Help");
        }else if (name.equals("FB fans")){
            data = itemActionMap.get("FB fans");
        }else if (name.equals("News")) {
            data = itemActionMap.get("News");
        }else if (name.equals("Cha")) {
            data = itemActionMap.get("Cha");
        }
        // The listener is optional; with none set, the tap is dropped.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.click(data);
        }

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }


    public  interface OnItemClickListener {
        void click(String string);
    }
}
