/*
 * Wraps a title text and left and right buttons found under a given view, letting screens set the
 * title and show and wire the buttons. Each button becomes visible only when its init method is
 * called. With no listener, the left button finishes the activity.
 */
package com.mall.wine.ui.component;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mall.wine.R;
import com.mall.wine.ui.util.CommonUtil;

/**
 * Activity统一标题栏
 * 
 */
public class TitleBar {

    private Activity mActivity = null;

    private Button leftBtn = null;
    private Button rightBtn = null;

    private TextView titleTxt = null;

    /**
     * The parent must contain back_btn, right_btn and title_txt; a missing view leaves its field
     * null, and the matching method then throws.
     */
    public TitleBar(Activity activity, View parent) {
        mActivity = activity;
        initWidget(parent);
    }

    private void initWidget(View parent) {
        leftBtn = (Button) (parent.findViewById(R.id.back_btn));
        rightBtn = (Button) (parent.findViewById(R.id.right_btn));
        titleTxt = (TextView) (parent.findViewById(R.id.title_txt));

    }

    public void setTitle(String title){
        titleTxt.setText(title);
    }

    public void setTitle(int titleRes){
        titleTxt.setText(titleRes);
    }

    /**
     * define button left
     * @param btnStr
     */
    public void initLeftBtn(String btnStr, int icon, View.OnClickListener clickListener){

        leftBtn.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(btnStr)){
            leftBtn.setText(btnStr);
        }
        // The icon is a drawable resource id; 0 or a negative value keeps the current drawable,
        // and the left icon goes on the button's left side.
        if(icon  > 0) {
            leftBtn.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }
        if(clickListener != null){
            leftBtn.setOnClickListener(clickListener);
        } else {
            leftBtn.setOnClickListener(new View.OnClickListener() {

                /*
                 * (non-Javadoc)
                 *
                 * @see android.view.View.OnClickListener#onClick(android.view.View)
                 */
                @Override
                public void onClick(View v) {
                    // Guarded by CommonUtil.isFastDoubleClick, so a click it flags does not finish
                    // the activity.
                    if (!CommonUtil.isFastDoubleClick()) {
                        mActivity.finish();
                    }
                }
            });
        }

    }

    /**
     * define button right
     * @param btnStr str show
     * @param clickListener onclick listener
     */
    public void initRightBtn(String btnStr,  int icon, View.OnClickListener clickListener){

        rightBtn.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(btnStr)){
            rightBtn.setText(btnStr);
        }
        if(icon  > 0) {
            // The right button puts its icon on the right side, the mirror of the left button.
            rightBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
        }
        // Unlike the left button, there is no default action; without a listener, the right button
        // keeps whatever listener it already had.
        if(clickListener != null){
            rightBtn.setOnClickListener(clickListener);
        }
    }

}
