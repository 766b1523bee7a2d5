package com.mall.wine.ui.base;

import android.support.v4.app.FragmentActivity;

/**
 * 主页面的基础FragmentActivity
 */
public class BaseFragmentActivity extends FragmentActivity {
}
