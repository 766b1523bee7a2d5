/*
 * Two-choice dialog for getting a photo. The take-photo button calls the first listener with
 * BUTTON_POSITIVE, and the select-picture button calls the second listener with BUTTON_NEGATIVE.
 * Callers tell the two sources apart by listener or by that value. The dialog does not dismiss
 * itself.
 */
package com.mall.wine.ui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mall.wine.R;

/**
 * 公共选择照片方式对话框组件
 */
public class SelectPhotoDialog extends AlertDialog implements View.OnClickListener {

    private Button takePhotoBtn;
    private Button selectPicBtn;
    private DialogInterface.OnClickListener mConfirmListener;
    private DialogInterface.OnClickListener mCancelListener;

    /**
     * Either listener may be null, which makes its button do nothing.
     */
    public SelectPhotoDialog(Context context, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        super(context);
        mConfirmListener = confirmListener;
        mCancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_select_photo_dialog_layout);
        takePhotoBtn = (Button) findViewById(R.id.btn_take_photo);
        selectPicBtn = (Button) findViewById(R.id.btn_select_picture);
        takePhotoBtn.setOnClickListener(this);
        selectPicBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_take_photo: {
                if (mConfirmListener != null) {
                    mConfirmListener.onClick(SelectPhotoDialog.this, BUTTON_POSITIVE);
                }
                break;
            }
            case R.id.btn_select_picture: {
                // This listener carries the select-picture choice rather than a dismissal, so it
                // should open the picker, not just close the dialog.
                if (mCancelListener != null) {
                    mCancelListener.onClick(SelectPhotoDialog.this, BUTTON_NEGATIVE);
                }
                break;
            }
            default:
                break;
        }
    }
}
