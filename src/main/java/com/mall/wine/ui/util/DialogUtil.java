package com.mall.wine.ui.util;

/**
 * 显示对话框的工具类
 * 
 */
public class DialogUtil{
}
