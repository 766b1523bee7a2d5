/*
 * Downloads a file over HTTP into a directory on external storage. It can also hand a package file
 * to the system installer through an ACTION_VIEW intent.
 */
package com.mall.wine.ui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.mall.wine.common.Commons;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 安装包下载，保存到SD卡的Commons.SAVE_DIR_NAME目录
 */
public class HttpDownloader {
    private Context mContext;

    public HttpDownloader(Context context) {
        mContext = context;
    }

    // 下载失败时返回的文件不存在
    public File downLoadFile(String url) {
        File dir = new File(Environment.getExternalStorageDirectory(), Commons.SAVE_DIR_NAME);
        // The file name is the part after the last '/'; for example, a URL ending in /wine.apk
        // saves as wine.apk. An existing file with that name is overwritten.
        File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
        try {
            dir.mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Both the connect and read timeouts are 30 seconds.
            conn.setConnectTimeout(1000 * 30);
            conn.setReadTimeout(1000 * 30);
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.close();
            is.close();
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            // Deletes any partial file, so callers test exists() on the returned File to detect
            // failure.
            file.delete();
        }
        return file;
    }

    // 调用系统安装程序
    public void openFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Required when mContext is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This MIME type routes the intent to the package installer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }
}
