/*
 * Resolves an image Uri to a filesystem path. A file Uri yields its path directly, and a content
 * Uri is queried for the MediaStore DATA column. Any other scheme, an empty cursor or a query
 * exception returns null.
 */
package com.mall.wine.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 从相册返回的Uri取得文件路径
 */
public class DocumentsHelper {
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    // The finally block closes the cursor on every path, including after the
                    // return inside the try.
                    cursor.close();
                }
            }
        }
        return null;
    }
}
