/*
 * Delivery-time picker dialog. Four preset buttons each store the text of a string resource in
 * result. The caller reads that text through getResult when its own confirm listener, attached
 * with setConfirmBtn, fires. The dialog sets no confirm listener itself, so until setConfirmBtn is
 * called that button does nothing.
 */
package com.mall.wine.ui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mall.wine.R;

/**
 * 供货期提示信息编辑界面
 */
public class OrderDeliverDialog extends AlertDialog implements View.OnClickListener {

    private Button fourHourBtn;
    private Button oneDayBtn;
    private Button threeDayBtn;
    private Button oneWeekBtn;
    private Button confrimBtn;
    private Button cancelBtn;

    /**
     * Empty until a preset is tapped; each later tap overwrites it, so the last choice wins.
     */
    private String result = "";

    public OrderDeliverDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail_deliver_panel_layout);
        fourHourBtn = (Button) findViewById(R.id.btn_four_hours);
        oneDayBtn = (Button) findViewById(R.id.btn_one_day);
        threeDayBtn = (Button) findViewById(R.id.btn_three_days);
        oneWeekBtn = (Button) findViewById(R.id.btn_one_week);

        confrimBtn = (Button) findViewById(R.id.btn_confirm_deviler);
        cancelBtn = (Button) findViewById(R.id.btn_cancel);
        fourHourBtn.setOnClickListener(this);
        oneDayBtn.setOnClickListener(this);
        threeDayBtn.setOnClickListener(this);
        oneWeekBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    /**
     * Call this only after onCreate, that is after show(), because confrimBtn is assigned there; a
     * null listener leaves the button unchanged.
     */
    public void setConfirmBtn(View.OnClickListener listener) {
        if(listener != null) {
            confrimBtn.setOnClickListener(listener);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_four_hours: {
                // The value comes from resources, so getResult returns the localized label shown
                // to the user rather than a code.
                result = getContext().getString(R.string.order_detail_deliver_four_hours);
                break;
            }
            case R.id.btn_one_day: {
                result = getContext().getString(R.string.order_detail_deliver_one_day);
                break;
            }
            case R.id.btn_three_days: {
                result = getContext().getString(R.string.order_detail_deliver_three_days);
                break;
            }
            case R.id.btn_one_week: {
                result = getContext().getString(R.string.order_detail_deliver_one_week);
                break;
            }
            case R.id.btn_cancel: {
                dismiss();
            }
            default:{
                result = "";
            }
        }
    }

    /**
     * Returns the stored label, or an empty string when no preset was tapped.
     */
    public String getResult() {
        return result;
    }
}
