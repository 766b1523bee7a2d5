/*
 * Base for activities that load data off the main thread. onCreate asks the subclass to build its
 * widgets and then, if it wants a background task, starts an AsyncTask. That task calls
 * prepareForBackgroundTask, shows a spinner when the network is up, fetches a BaseResponse in
 * excuteTaskInBackground on a worker thread, and hands it to finishInUIThread on the UI thread.
 * The activity also forwards resume and pause to the push library and builds a TitleBar on demand.
 * The task and dialog are shared fields: refreshData replaces the task reference, and onDestroy
 * cancels whichever task is current.
 */
package com.mall.wine.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import cn.jpush.android.api.JPushInterface;

import com.mall.wine.http.response.BaseResponse;
import com.mall.wine.ui.component.TitleBar;
import com.mall.wine.ui.util.NetWorkUtil;
import com.mall.wine.ui.util.ToastUtil;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Holds the task most recently started by refreshData; only this one is cancelled in
     * onDestroy.
     */
    private Task task;
    // proggress dialog
    private ProgressDialog progressDialog;
    private TitleBar titleBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化widget
        prepareForUIWidget(savedInstanceState);
        // 判断是否需要在后台需要线程
        if (isNeedBackgroundTask()) {
            // Runs after prepareForUIWidget, so the task callbacks can use the widgets built
            // there.
            refreshData();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(BaseActivity.this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(BaseActivity.this);
    }
    
    @Override
    protected void onDestroy() {
        // Cancelling keeps onPostExecute, and so finishInUIThread, from running after the activity
        // is destroyed, so the wait dialog is closed here.
        if(task!=null){
            task.cancel(true);
            task = null;
        }
        hideWaitDialog();
        super.onDestroy();
    }
    
    public TitleBar getTitleBar() {
        if (titleBar == null) {
            // Looks up the title views under the first child of the content frame, which is the
            // root of the layout given to setContentView; call this only after setContentView.
            titleBar = new TitleBar(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        }
        return titleBar;
    }

    /**
     * 准备数据,打开线程
     */
    protected void refreshData() {
        // Creates a new task on every call, because an AsyncTask instance can be executed only
        // once.
        task = new Task();
        task.execute(new String[0]);
    }

    /**
     * 是否在取不到数据时显示errorDialog<br>
     * 实现该方法时，直接return true；
     */
    protected boolean isShowErrorDialog() {
        return true;
    }

    /**
     * 当取不到数据时，关闭Activity<br>
     * 实现该方法时，直接return true；
     */
    protected boolean finishWhenTaskCancel() {
        return true;
    }

    /**
     * 是否显示waitDialog <br>
     * 实现该方法时，直接return true；
     */
    protected boolean isShowWaitDialog() {
        return true;
    }

    /**
     * 显示取数据的session dialog
     */
    private void showWaitDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    /**
     * 隐藏取数据的session dialog
     */
    private void hideWaitDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Cleared so the null check in onPostExecute skips a second hide.
            progressDialog=null;
        }
    }

    /**
     * 初始化widget
     */
    protected abstract void prepareForUIWidget(Bundle savedInstanceState);

    /**
     * 在Background Task要执行前，需要做什么
     */
    protected abstract void prepareForBackgroundTask();

    /**
     * 在UI线程执行完成后，需要做什么
     */
    protected abstract void finishInUIThread(BaseResponse response);

    /**
     * 是否需要在后台线程，通过<code> isNeedBackgroundTask()</code>
     * <code>excuteTaskInBackground()</code>获取数据
     */
    protected abstract boolean isNeedBackgroundTask();

    /**
     * 对于<code>isNeedBackgroundTask()</code> 为true的界面请实现该方法 在后台线程获取数据
     */
    protected abstract BaseResponse excuteTaskInBackground();

    /**
     * AsyncTask，用于后台线程获取数据
     * 
     */
    class Task extends AsyncTask<String, Integer, BaseResponse> {

        /*
         * (non-Javadoc)
         * 
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prepareForBackgroundTask();
            
            Context context;
            // When this activity is embedded in a parent activity, the parent's context is used
            // for the network check.
            if(BaseActivity.this.getParent() == null) {
            	context = BaseActivity.this;
            } else {
            	context = getParent();
            }
            
            // Without a network, only a toast is shown and no spinner; the task still goes on to
            // doInBackground.
            if (!NetWorkUtil.isNetworkConnected(context)) {
                ToastUtil.showToast("当前没有可用的网络，请检查网络设置！");
            } else {
                if (isShowWaitDialog()) {
                    showWaitDialog();
                }
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected BaseResponse doInBackground(String... params) {
            // Runs on a worker thread, so the subclass implementation must not touch views.
            return excuteTaskInBackground();
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(BaseResponse result) {
            super.onPostExecute(result);
            // The dialog is null when the network check or isShowWaitDialog skipped the spinner.
            if (progressDialog != null) {
                hideWaitDialog();
            }

            // Receives whatever excuteTaskInBackground returned, including null, so the subclass
            // must handle a failed fetch.
            finishInUIThread(result);
        }

    }

}
