/*
 * Shows the fixed about-app screen: a title bar with a back arrow and a text view. It makes no
 * server request, since the background task is switched off.
 */
package com.mall.wine.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.mall.wine.R;
import com.mall.wine.http.response.BaseResponse;
import com.mall.wine.ui.base.BaseActivity;
import com.mall.wine.ui.component.TitleBar;

/**
 * 描述： 设置，关于应用，文字描述
 * 
 */
public class AboutAppActivity extends BaseActivity {

    // 关于应用文字描述
    private TextView appContentTextView;

    /**
     * Builds the layout here, not in prepareForUIWidget, which is left empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_about_app_layout);
        initTitleBar();
        initWidgets();
    }

    public void initTitleBar() {
        TitleBar bar = getTitleBar();
        bar.setTitle(getResources().getString(R.string.about_app));
        // Passes only the back-arrow icon; the other two arguments are null.
        bar.initLeftBtn(null, R.drawable.back_arrow, null);
    }

    protected void initWidgets() {
        appContentTextView = (TextView) findViewById(R.id.tv_about_app_content);
    }

    @Override
    protected boolean isNeedBackgroundTask() {
        return false;
    }

    @Override
    protected BaseResponse excuteTaskInBackground() {
        return null;
    }

    @Override
    protected void finishInUIThread(BaseResponse response) {
    }

    @Override
    protected void prepareForBackgroundTask() {
    }

    @Override
    protected void prepareForUIWidget(Bundle savedInstanceState) {
    }

}
