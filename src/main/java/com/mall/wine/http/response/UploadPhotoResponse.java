/*
 * Holds the photo-upload reply, with the picture details under datas.
 */
package com.mall.wine.http.response;

import com.google.gson.annotations.Expose;
import com.mall.wine.bean.PictureBean;

public class UploadPhotoResponse extends BaseResponse {
    @Expose
    public PictureBean  datas      = new PictureBean();
    
}
