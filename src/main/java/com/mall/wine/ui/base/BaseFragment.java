/*
 * Fragment counterpart of the activity base. Once the host activity is created, it has the
 * subclass build widgets, then initialise members, then optionally run an AsyncTask. The task runs
 * prepareForBackgroundTask and a spinner on the UI thread, excuteTaskInBackground on a worker
 * thread, and finishInUIThread with the result. The fragment keeps its host from onAttach, tracks
 * whether it is hidden, reports pauses to the push library and builds a TitleBar over its own view
 * on demand. onDestroy cancels the current task and closes the spinner.
 */
package com.mall.wine.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jpush.android.api.JPushInterface;

import com.mall.wine.http.response.BaseResponse;
import com.mall.wine.ui.component.TitleBar;
import com.mall.wine.ui.util.NetWorkUtil;
import com.mall.wine.ui.util.ToastUtil;

public abstract class BaseFragment extends Fragment {

    /**
     * Host activity, cast in onAttach, so hosts must be FragmentActivity instances or the cast
     * throws.
     */
    protected FragmentActivity mActivity;
    private Task task;
    // proggress dialog
    private ProgressDialog progressDialog;
    public TitleBar titleBar = null;
    /**
     * Updated only through onHiddenChanged, which fires on a show or hide change, so it stays
     * false until the first such change.
     */
    protected boolean isHiddenFragment = false;
    
    public TitleBar getTitleBar() {
        if (titleBar == null) {
            // Built over the fragment's root view, so it works only while that view exists; before
            // onCreateView, getView is null.
            titleBar = new TitleBar(getActivity(), getView());
        }
        return titleBar;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (FragmentActivity) activity;
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHiddenFragment = hidden;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Widgets are built before initMembers and before any task, so both can rely on them; the
        // view already exists by onActivityCreated.
        prepareForUIWidget(savedInstanceState);
        initMembers();
        if (isNeedBackgroundTask()) {
            // The task starts once per activity creation; later reloads go through refreshData.
            refreshData();
        }
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        JPushInterface.onPause(getActivity());
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    @Override
    public void onDestroy() {
        // Cancelling keeps onPostExecute and finishInUIThread from running after destroy, so the
        // wait dialog is closed here.
        if(task!=null){
            task.cancel(true);
            task = null;
        }
        hideWaitDialog();
        
        super.onDestroy();
    }
    
    /**
     * 准备数据,打开线程
     */
    protected void refreshData() {
        // Each call creates a new task because an AsyncTask runs only once; an earlier task is not
        // cancelled here.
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
        // Uses the host activity as the dialog context, so the fragment must be attached when this
        // runs.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    /**
     * 隐藏取数据的session dialog
     */
    private void hideWaitDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog=null;
        }
    }
    
    /**
     * 初始化widget
     */
    protected abstract void prepareForUIWidget(Bundle savedInstanceState);

    /**
     * 初始化变量
     */
    protected abstract void initMembers();
    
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
            prepareForBackgroundTask();
            
            Context context;
            // onPreExecute runs synchronously inside execute, so getActivity here is the host that
            // called refreshData; an embedded child activity defers to its parent for the network
            // check.
            if(getActivity().getParent() == null) {
            	context = getActivity();
            } else {
            	context = getActivity().getParent();
            }
            
            // Without a network, only a toast appears and no spinner; doInBackground still runs.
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
            // Executes on a worker thread, so the subclass must not touch views here.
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
            // The dialog is null when the spinner was skipped by the network check or by
            // isShowWaitDialog.
            if (progressDialog != null) {
                hideWaitDialog();
            }

            // Receives the raw result, including null, so the subclass decides how to handle a
            // failed fetch.
            finishInUIThread(result);
        }

    }

}
