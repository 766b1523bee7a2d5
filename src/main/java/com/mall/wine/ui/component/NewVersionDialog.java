/*
 * Update prompt dialog. It shows the new version and file size in a coloured line, offers update
 * and later buttons, and forwards each click to the caller's listener as positive or negative. A
 * forced update disables the later button. The dialog never dismisses itself, so the listeners
 * close it.
 */
package com.mall.wine.ui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mall.wine.R;

/**
 * 新版本提示信息界面
 */
public class NewVersionDialog extends AlertDialog implements View.OnClickListener {

    private Button updateBtn;
    private Button updateLaterBtn;
    private DialogInterface.OnClickListener updateListener;
    private DialogInterface.OnClickListener cancelListener;

    private TextView versionInfoTv;
    private String mVersionCode;
    private String mFileSize;
    private Boolean mForceUpdate;

    /**
     * With this constructor the version, size and listeners are null: the layout text stays, both
     * buttons do nothing, and the later button stays enabled.
     */
    public NewVersionDialog(Context context) {
        super(context);
    }

    public NewVersionDialog(Context context, String versionCode, String
            fileSize,Boolean forceUpdate,
                            DialogInterface.OnClickListener updateListener,
                            DialogInterface.OnClickListener cancelListener) {
        super(context);
        mVersionCode = versionCode;
        mFileSize = fileSize;
        this.cancelListener = cancelListener;
        this.updateListener = updateListener;
        mForceUpdate = forceUpdate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_version_dialog_layout);
        updateBtn = (Button) findViewById(R.id.btn_update);
        updateLaterBtn = (Button) findViewById(R.id.btn_update_later);
        updateBtn.setOnClickListener(this);
        updateLaterBtn.setOnClickListener(this);
        versionInfoTv = (TextView) findViewById(R.id.tv_has_new_version);
        // Both values are required; if either is null, the layout's default text is kept. For
        // example, version 2.1 and size 5MB give the prompt followed by 2.1(5MB) in the highlight
        // colour.
        if(mVersionCode != null && mFileSize != null) {
            String versionInfo = "发现新版本 <font color=\"#36a9ea\">" + mVersionCode + "(" + mFileSize + ")</font>";
            versionInfoTv.setText(Html.fromHtml(versionInfo));
        }

        // A forced update disables the later button; without a value the update is not forced.
        updateLaterBtn.setEnabled(!Boolean.TRUE.equals(mForceUpdate));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_update: {
                // A null listener makes the button inert, which leaves a forced-update dialog with
                // no working button.
                if(updateListener != null) {
                    updateListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                }
                break;
            }
            case R.id.btn_update_later: {
                if(cancelListener != null) {
                    cancelListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                }
                break;
            }
        }
    }
}
