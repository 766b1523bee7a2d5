/*
 * Uploads a new avatar image: HttpUtil.uploadImage sends the file with the session key to the
 * photo endpoint on the current base. The reply text is parsed into UploadPhotoResponse, stored in
 * the field and returned.
 */
package com.mall.wine.http.request;

import android.util.Log;

import com.mall.wine.common.Commons;
import com.mall.wine.http.response.UploadPhotoResponse;
import com.mall.wine.ui.util.HttpUtil;
import com.mall.wine.ui.util.JsonUtils;

import java.io.File;

public class UploadPhotoRequest {
	public UploadPhotoResponse uploadPhotoResponse = new UploadPhotoResponse();

	public UploadPhotoResponse updatePhotoReq(String key, File file) {
		String url = Commons.getWineServerUrl() + Commons.UPLOAD_PHOTO_URL;
		
		HttpUtil httpUtil = new HttpUtil();
		String response = httpUtil.showResponseResult(httpUtil.uploadImage(url, key, file));
		Log.d("Wine", "UploadPhotoResponse:" + response);
		uploadPhotoResponse = JsonUtils.fromJson(response, UploadPhotoResponse.class);
		return uploadPhotoResponse;
	}

} // end UploadPhotoRequest
