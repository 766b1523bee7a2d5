/*
 * Dialog with a title, one text field and confirm and cancel buttons, filled from the
 * constructor's values when it is first created. Clicks go to the caller's listeners as positive
 * or negative, and the caller reads the typed text back with getEditContent. The dialog never
 * dismisses itself, so the listeners decide when to close it.
 */
package com.mall.wine.ui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mall.wine.R;

/**
 * 公共自定义修改对话框组件
 */
public class CommonEditDialog extends AlertDialog implements View.OnClickListener {

    private String mTitle;
    private String mContent;
    private String mHint;
    /**
     * This default is always replaced, because the only constructor assigns inputType.
     */
    private int mInputType = InputType.TYPE_CLASS_PHONE;
    private TextView titleTextView;
    private EditText contentEditText;
    private Button comfirmBtn;
    private Button cancelBtn;
    private DialogInterface.OnClickListener mConfirmListener;
    private DialogInterface.OnClickListener mCancelListener;

    /**
     * Title, content, hint and listeners may each be null: null texts keep the layout's own text,
     * and a null listener makes its button do nothing.
     */
    public CommonEditDialog(Context context, String title, String content, String hint, int inputType, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        super(context);
        mTitle = title;
        mContent = content;
        mHint = hint;
        mInputType = inputType;
        mConfirmListener = confirmListener;
        mCancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_edit_dialog_layout);
        titleTextView = (TextView) findViewById(R.id.common_edit_dialog_title);
        if(mTitle != null) {
            titleTextView.setText(mTitle);
        }

        contentEditText = (EditText) findViewById(R.id.common_edit_dialog_edittext);
        if(mContent != null) {
            contentEditText.setText(mContent);
        }
        if(mHint != null) {
            contentEditText.setHint(mHint);
        }
        contentEditText.setInputType(mInputType);
        comfirmBtn = (Button) findViewById(R.id.btn_confirm);
        cancelBtn = (Button) findViewById(R.id.btn_cancel);
        comfirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        // AlertDialog blocks the soft keyboard when it has no editable view of its own; clearing
        // this flag lets the keyboard open for the text field.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_confirm: {
                if (mConfirmListener != null) {
                    // Passes this dialog and BUTTON_POSITIVE, so a listener shared by both buttons
                    // can tell them apart.
                    mConfirmListener.onClick(CommonEditDialog.this, BUTTON_POSITIVE);
                }
                break;
            }
            case R.id.btn_cancel: {
                if (mCancelListener != null) {
                    mCancelListener.onClick(CommonEditDialog.this, BUTTON_NEGATIVE);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Valid only after onCreate has run, that is after show(); before that the field is null and
     * this throws.
     */
    public String getEditContent() {
        return contentEditText.getText().toString();
    }
}
