/*
 * Shows a short toast from any thread by posting to the main looper. It uses the application
 * instance as context, so no Activity is needed.
 */
package com.mall.wine.ui.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mall.wine.ui.application.WineApplication;

/**
 * 可在任意线程调用的Toast
 */
public class ToastUtil {
    public static void showToast(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Runs later on the main thread; msg is final so the Runnable can capture it.
                Toast.makeText(WineApplication.getApplicationInstance(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
