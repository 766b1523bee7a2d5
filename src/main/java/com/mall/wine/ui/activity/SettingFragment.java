/*
 * Runs the user settings screen: it shows the cached name, contact number and avatar, lets the
 * user edit them, and offers password, version, about and logout entries. Edits and avatar uploads
 * go through the background-task hooks from BaseFragment, and the shared requestType field decides
 * which request excuteTaskInBackground sends and how finishInUIThread handles the reply. An avatar
 * change runs a chain of activity results: the camera or gallery first, then the system crop
 * writing to croppedIconFile, then the upload. Logout asks MyPushService to unbind and reads the
 * login key before clearCache blanks the cached session values, then opens the login screen.
 */
package com.mall.wine.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mall.wine.R;
import com.mall.wine.bitmapUtil.ImageFetcher;
import com.mall.wine.bitmapUtil.Utils;
import com.mall.wine.common.Commons;
import com.mall.wine.common.DocumentsHelper;
import com.mall.wine.http.request.CheckVersionRequest;
import com.mall.wine.http.request.PushRequest;
import com.mall.wine.http.request.UpdateUserRequest;
import com.mall.wine.http.request.UploadPhotoRequest;
import com.mall.wine.http.response.BaseResponse;
import com.mall.wine.http.response.CheckVersionResponse;
import com.mall.wine.http.response.PushResponse;
import com.mall.wine.http.response.UpdateUserResponse;
import com.mall.wine.http.response.UploadPhotoResponse;
import com.mall.wine.preference.SessionPreference;
import com.mall.wine.service.MyPushService;
import com.mall.wine.ui.base.BaseFragment;
import com.mall.wine.ui.component.CommonEditDialog;
import com.mall.wine.ui.component.RoundCornerImageView;
import com.mall.wine.ui.component.SelectPhotoDialog;
import com.mall.wine.ui.component.TitleBar;
import com.mall.wine.ui.util.CommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * One onClick handles every clickable view, dispatching on the view id.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {
    /** 拍照 */
    private static final int      REQUEST_TAKE_PHOTO               = 3;
    /** 相册 */
    private static final int      REQUEST_ALBUM_PHOTO              = 4;
    /** 保存的裁剪后头像文件 */
    public static final String    CROPPED_ICON_FILE                = "cropped_head_icon.jpg";
    /** 剪切后的图片的尺寸 */
    public static final int       PIC_CROP_SIZE                    = 480;
    /** 存放所有的头像 */
    public static final String    HEAD_ICON_DIC                    = Environment
                                                                           .getExternalStorageDirectory()
                                                                           + File.separator
                                                                           + Commons.SAVE_DIR_NAME
                                                                           + File.separator
                                                                           + Commons.HEAD_ICON_FOLDER;

    /** 启动系统的图片裁剪功能 */
    private static final int      PHOTO_PICKED_WITH_DATA           = 5;

    /**
     * Kinds of background request kept in requestType, separate from the activity request codes 3,
     * 4 and 5 used for the camera, gallery and crop.
     */
    private static final int      REQUEST_TYPE_UPDATE_HEAD_IMAGE   = 11;
    private static final int      REQUEST_TYPE_UPDATE_USERINFO     = 12;
    private static final int      REQUEST_TYPE_VERSION_UPDATE      = 13;

    /**
     * Avatar view; initWidgets gives it a corner radius of half the icon height.
     */
    private RoundCornerImageView  userHeadImageView;
    private ImageView             setUserHeadImageView;
    private TextView              accountNameTextView;
    private ImageView             setAccountNameImageView;
    private TextView              contactWayTextView;
    private ImageView             setContactWayImageView;
    private Button                confirmButton;
    private Button                cancelButton;

    private TextView              modifyPwdTextView;
    private TextView              versionUpdateTextView;
    private TextView              aboutAppTextView;
    private Button                logoutButton;

    /**
     * Output of the system crop and source of the upload; onActivityResult sets it before any crop
     * starts.
     */
    private File                  croppedIconFile                  = null;
    /**
     * Pending values that confirmModify takes from the text views; they are sent to the server and
     * written to the session only when the server reports success.
     */
    private String                username;
    private String                phoneNumber;
    /**
     * Root view inflated in onCreateView; initWidgets finds every widget inside it, so it must
     * exist before onActivityCreated runs.
     */
    private View                  contentView;

    /**
     * Request objects are built once in initData; each response field holds the latest reply for
     * finishInUIThread to read.
     */
    private UpdateUserRequest     updateUserRequest;
    private UpdateUserResponse    updateUserResponse;
    private CheckVersionRequest   cvRequest;
    private CheckVersionResponse  cvResponse;
    private UploadPhotoRequest    uploadPhotoRequest;
    private UploadPhotoResponse   uploadPhotoResponse;
    private PushRequest           pushRequest;
    private PushResponse          pushResponse;
    /**
     * Loads the avatar from its URL; built in initData, and its cache is closed in onDestroy.
     */
    private ImageFetcher          mImageFetcher;
    // 记录任务类型
    private int                   requestType;

    /**
     * Holds the cached login session: key, names, phone number and picture URLs.
     */
    private SessionPreference     sessionPreference;

    /** 拍照图片保存路径 */
    private File                  headIconFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        contentView = inflater.inflate(R.layout.setting_fragment_layout, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must come first because initViewDisplay uses sessionPreference and
        // mImageFetcher, and initWidgets must come before initViewDisplay, which writes into the
        // views.
        initData();
        initTitleBar();
        initWidgets();
        initViewDisplay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Depends on initData having run in onActivityCreated; otherwise mImageFetcher is null
        // here.
        mImageFetcher.closeCache();
        // 关闭service
        getActivity().stopService(new Intent(getActivity(), MyPushService.class));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // 此方法在onDestroy前就会调用
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void initMembers() {
    }

    /**
     * Creates the session store, the request objects and the image loader, and resets the response
     * fields to null.
     */
    private void initData() {
        sessionPreference = new SessionPreference(getActivity());
        updateUserRequest = new UpdateUserRequest();
        updateUserResponse = null;
        cvRequest = new CheckVersionRequest();
        cvResponse = null;
        uploadPhotoRequest = new UploadPhotoRequest();
        uploadPhotoResponse = null;
        mImageFetcher = Utils.getImageFetcher(getActivity());
    }

    public void initTitleBar() {
        TitleBar titleBar = getTitleBar();
        titleBar.setTitle(getActivity().getResources().getString(R.string.setting));
    }

    protected void initWidgets() {
        userHeadImageView = (RoundCornerImageView) contentView.findViewById(R.id.iv_user_head_icon);
        // The radius is half the icon height, so a square 64 px icon gets a 32 px radius and is
        // drawn as a circle.
        int round = (int) (getActivity().getResources().getDimension(R.dimen.setting_icon_height) * 0.5);
        userHeadImageView.setRound(round);

        setUserHeadImageView = (ImageView) contentView.findViewById(R.id.iv_set_user_head);
        setUserHeadImageView.setOnClickListener(this);

        accountNameTextView = (TextView) contentView.findViewById(R.id.tv_account_name);
        setAccountNameImageView = (ImageView) contentView.findViewById(R.id.iv_set_account_name);
        setAccountNameImageView.setOnClickListener(this);
        contactWayTextView = (TextView) contentView.findViewById(R.id.tv_contact_way_content);
        setContactWayImageView = (ImageView) contentView.findViewById(R.id.iv_set_contact_way);
        // The contact edit icon is hidden, so its dialog cannot be opened by a tap, but the
        // listener stays registered.
        setContactWayImageView.setVisibility(View.GONE);
        setContactWayImageView.setOnClickListener(this);

        confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
        cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        modifyPwdTextView = (TextView) contentView.findViewById(R.id.setting_modify_pwd);
        versionUpdateTextView = (TextView) contentView.findViewById(R.id.setting_version_update);
        aboutAppTextView = (TextView) contentView.findViewById(R.id.setting_about_app);
        modifyPwdTextView.setOnClickListener(this);
        versionUpdateTextView.setOnClickListener(this);
        aboutAppTextView.setOnClickListener(this);

        logoutButton = (Button) contentView.findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(this);
    }

    @Override
    protected void prepareForUIWidget(Bundle savedInstanceState) {
    }

    /**
     * Fills the views from the session cache; cancelModify also calls it to throw away unsubmitted
     * edits.
     */
    protected void initViewDisplay() {
        String pictureUrl = sessionPreference
                .getString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_PIC_URL);
        // These locals hide the fields of the same name, so refreshing the display leaves pending
        // edit values untouched.
        String username = sessionPreference
                .getString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_USER_NAME);
        String phoneNumber = sessionPreference
                .getString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_PHONE_NUMBER);
        // An empty URL leaves the image from the layout in place; otherwise the loader is given
        // the default head drawable as its fallback.
        if (!TextUtils.isEmpty(pictureUrl)) {
            mImageFetcher.loadImage(pictureUrl, userHeadImageView, R.drawable.user_default_head);
        }
        // A missing value is shown as an empty string, so the text views never receive null.
        if (TextUtils.isEmpty(username)) {
            username = "";
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = "";
        }
        accountNameTextView.setText(username);
        contactWayTextView.setText(phoneNumber);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_confirm:
            confirmModify();
            break;
        case R.id.btn_cancel:
            cancelModify();
            break;
        case R.id.iv_set_user_head:
            showSelectPhotoDialog();
            break;
        case R.id.iv_set_account_name:
            showEditAccountNameDialog();
            break;
        case R.id.iv_set_contact_way:
            showEditContactWayDialog();
            break;
        case R.id.setting_modify_pwd:
            // Password change, version check and about each open their own activity and keep no
            // state here.
            Intent intent = new Intent(getActivity(), ModifyPwdActivity.class);
            startActivity(intent);
            break;
        case R.id.setting_version_update:
            Intent intent1 = new Intent(getActivity(), VersionUpdateActivity.class);
            startActivity(intent1);
            break;
        case R.id.setting_about_app:
            Intent intent2 = new Intent(getActivity(), AboutAppActivity.class);
            startActivity(intent2);
            break;
        case R.id.btn_logout:
            // Order matters: startService reads the login key and server address for the unbind
            // request, and clearCache then blanks them.
            startService();
            // Clearing the cache must follow startService, and the login screen opens only after
            // the session is blank.
            clearCache();
            jump2LoginView();
            
            break;
        default:
            break;
        }
    }
    
    /**
     * Sends MyPushService an unbind command together with the current login key and server URL,
     * both read at call time.
     */
    private void startService() {
        Intent intent = new Intent(getActivity(), MyPushService.class);
        intent.putExtra("reqType", MyPushService.UN_BIND_PUSH_ID);
        intent.putExtra("key", sessionPreference
                .getString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_KEY));
        intent.putExtra("server_url", Commons.getWineServerUrl());
        getActivity().startService(intent);
    }
    
    /**
     * Blanks each session value with an empty string instead of removing it, including the server
     * URL, so any later read of these keys gets "".
     */
    protected void clearCache() {
        // 清除LOGIN_PREFERENCE的信息
        sessionPreference.setString(SessionPreference.SessionPreferenceType.WINE_SERVER_URL, "");
        // 清除登录名
        sessionPreference.setString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_LOGIN_NAME, "");
        sessionPreference.setString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_USER_NAME, "");
        sessionPreference.setString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_PASSWORD, "");
        sessionPreference.setString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_PHONE_NUMBER, "");
        sessionPreference
                .setString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_EXPIRED_TIME, "");
        sessionPreference.setString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_KEY, "");
        sessionPreference.setString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_PIC_THUMB_URL,
                "");
        sessionPreference.setString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_PIC_URL, "");
    }

    /**
     * Opens the login screen, then broadcasts Broadcast_Finish_Main so MainFragmentActivity can
     * close itself.
     */
    protected void jump2LoginView() {
        // 页面跳转到login
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
        // 采取广播的方式关闭MainFragmentActivity
        Intent boradcastIntent = new Intent(MainFragmentActivity.Broadcast_Finish_Main);
        getActivity().sendBroadcast(boradcastIntent);
    }
    
    
    @Override
    protected boolean isNeedBackgroundTask() {
        return false;
    }

    @Override
    protected boolean isShowWaitDialog() {
        return false;
    }


    @Override
    protected void prepareForBackgroundTask() {
    }

    @Override
    protected BaseResponse excuteTaskInBackground() {
        // If requestType matches none of the three kinds, for example its initial 0, nothing is
        // sent and null is returned.
        BaseResponse response = null;
        if (requestType == SettingFragment.REQUEST_TYPE_UPDATE_USERINFO) {
            String key = sessionPreference
                    .getString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_KEY);
            // Sends the values captured by confirmModify, not what the text views hold now.
            updateUserResponse = updateUserRequest.updateUserInfoReq(key, username, phoneNumber);
            response = updateUserResponse;
        } else if (requestType == SettingFragment.REQUEST_TYPE_VERSION_UPDATE) {
            cvResponse = cvRequest.checkVersionReq();
            response = cvResponse;
        } else if (requestType == SettingFragment.REQUEST_TYPE_UPDATE_HEAD_IMAGE) {
            String key = sessionPreference
                    .getString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_KEY);
            // Uploads the file written by the crop step; uploadHeadIcon logs this path before
            // setting the request type.
            uploadPhotoResponse = uploadPhotoRequest.updatePhotoReq(key, croppedIconFile);
            response = uploadPhotoResponse;
        }
        return response;
    }

    @Override
    protected void finishInUIThread(BaseResponse resp) {
        if (requestType == SettingFragment.REQUEST_TYPE_UPDATE_USERINFO) {
            // A null reply is dropped without a toast; the version-check branch below does nothing
            // with its reply.
            if (updateUserResponse != null) {
                saveUpdateUserRespData(updateUserResponse);
            }
        } else if (requestType == SettingFragment.REQUEST_TYPE_VERSION_UPDATE) {

        } else if (requestType == SettingFragment.REQUEST_TYPE_UPDATE_HEAD_IMAGE) {
            // The reply is passed on even when null, because saveUploadPhotoRespData handles null
            // itself.
            saveUploadPhotoRespData(uploadPhotoResponse);
        }
    }

    private void saveUpdateUserRespData(UpdateUserResponse updateUserResp) {
        // Only datas equal to "1" counts as success; null or any other value shows the failure
        // toast, and comparing from the literal avoids a null pointer.
        if ("1".equals(updateUserResp.datas)) {
            CommonUtil.showToast(R.string.toast_msg_submit_success, getActivity());
            // 调用修改请求成功后，用发送过来的数据更新界面,并做缓存
            sessionPreference.setString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_USER_NAME,
                    username);
            sessionPreference
                    .setString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_PHONE_NUMBER,
                            phoneNumber);
            // Cleared after saving; confirmModify reloads both values from the text views before
            // the next request.
            username = null;
            phoneNumber = null;
        } else {
            CommonUtil.showToast(R.string.toast_msg_submit_failure, getActivity());
        }
    }

    private void saveUploadPhotoRespData(UploadPhotoResponse uploadPhotoResp) {
        // A null reply or null datas counts as an upload failure, and the session keeps its old
        // picture URLs.
        if (null == uploadPhotoResp || null == uploadPhotoResp.datas) {
            Log.d("Wine", "图片上传失败");
            CommonUtil.showToast(R.string.toast_msg_submit_failure, getActivity());
            
            return;
        }
        Log.d("Wine", "图片上传成功");
        CommonUtil.showToast(R.string.toast_msg_submit_success, getActivity());
        // Both picture URLs come from the server reply, so the next initViewDisplay loads the
        // uploaded image.
        sessionPreference.setString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_PIC_THUMB_URL,
                uploadPhotoResp.datas.picture_thumb_url);
        sessionPreference.setString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_PIC_URL,
                uploadPhotoResp.datas.picture_url);
    }

    protected void showSelectPhotoDialog() {
        // SelectPhotoDialog's confirm button takes a photo with the camera, and its cancel button
        // picks an image from the gallery.
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int which) {
                getPicFromCapture();
                dialogInterface.dismiss();
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int which) {
                Log.d("Wine", "SettingFragment 调用系统相册");
                Intent intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT);
                intentFromGallery.setType("image/*");
                startActivityForResult(intentFromGallery, REQUEST_ALBUM_PHOTO);
                // The gallery result does not use headIconFile, but this call creates
                // HEAD_ICON_DIC, where croppedIconFile is placed later.
                initHeadIconFile();
                dialogInterface.dismiss();
            }
        };
        SelectPhotoDialog selectPhotoDialog = new SelectPhotoDialog(getActivity(), confirmListener,
                cancelListener);
        selectPhotoDialog.show();
    }

    private void getPicFromCapture() {
        String exStorageState = Environment.getExternalStorageState();
        // The camera writes into external storage, so nothing starts unless that storage is
        // mounted.
        if (exStorageState.equals(Environment.MEDIA_MOUNTED)) {
            initHeadIconFile();
            // 获取拍照的照片
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定拍照存储的位置
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(headIconFile));
            Log.d("Wine", "调用系统的拍照功能");
            startActivityForResult(cameraIntent, REQUEST_TAKE_PHOTO);
        } else {
            CommonUtil.showToast(R.string.check_sd_card, getActivity());
            Log.d("Wine", "没有发现sd卡，请检查sd卡安装是否正确");
        }
    }

    private void initHeadIconFile() {
        // This first File is the folder and is created if missing; it is then replaced by a file
        // named from the current milliseconds, for example wine_photo123456.jpg.
        headIconFile = new File(HEAD_ICON_DIC);
        if (!headIconFile.exists()) {
            headIconFile.mkdirs();
        }
        headIconFile = new File(HEAD_ICON_DIC, "wine_photo" + System.currentTimeMillis() + ".jpg");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so an aborted camera, gallery or crop step
        // changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                try {
                    // Deleting the old crop output means a failed crop leaves no file, so the crop
                    // result step fails to open it and shows a toast instead of uploading an old
                    // image.
                    croppedIconFile = new File(HEAD_ICON_DIC, CROPPED_ICON_FILE);
                    if (croppedIconFile.exists()) {
                        croppedIconFile.delete();
                    }
                    doCropPhoto(headIconFile);
                } catch (Exception e) {
                    CommonUtil.showToast("修改头像失败", getActivity());
                }
                break;
            case REQUEST_ALBUM_PHOTO:
                try {
                    croppedIconFile = new File(HEAD_ICON_DIC, CROPPED_ICON_FILE);
                    if (croppedIconFile.exists()) {
                        croppedIconFile.delete();
                    }
                    String photoCachePath = "";
                    // A null data intent throws here, and the outer catch turns that into the
                    // failure toast.
                    Uri imageUri = data.getData();
                    if(null != imageUri){
                        // Resolves the content URI to a file path through DocumentsHelper; an
                        // empty result falls through to the raw data string below.
                        photoCachePath = DocumentsHelper.getPath(getActivity(), imageUri);
                    }
                    // 无法从uri解析出路径时，尝试从file://形式的数据串中取路径
                    if (TextUtils.isEmpty(photoCachePath)) {
                        String uriString = data.getDataString();
                        if (!TextUtils.isEmpty(uriString) && uriString.startsWith("file:///")) {
                            uriString = uriString.replace("file://", "");
                            try {
                                uriString = URLDecoder.decode(uriString, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        photoCachePath = uriString;
                    }

                    // With no usable path the crop is never started, and the method returns early.
                    if (TextUtils.isEmpty(photoCachePath)) {
                        Toast.makeText(getActivity(), "剪裁图片失败", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        File photoCacheFile = new File(photoCachePath);
                        doCropPhoto(photoCacheFile);
                    }
                } catch (Exception e) {
                    CommonUtil.showToast("修改头像失败", getActivity());
                }
                break;
            case PHOTO_PICKED_WITH_DATA:
                try {
                    // Reads back the image the crop saved to croppedIconFile, shows it at once,
                    // and then starts the upload.
                    FileInputStream fis = new FileInputStream(croppedIconFile);
                    Bitmap bitmap = BitmapFactory.decodeStream(fis);
                    fis.close();
                    userHeadImageView.setImageBitmap(bitmap);
                    uploadHeadIcon();
                    CommonUtil.showToast("等待上传头像", getActivity());
                } catch (Exception e) {
                    CommonUtil.showToast("修改头像失败", getActivity());
                }
                break;
            default:
                break;
            }

        }
    }

    /**
     * Starts the system crop for the given source image; if the intent cannot be started, the
     * exception is caught and shown as a toast.
     */
    protected void doCropPhoto(File avatarFile) {
        try {
            // 启动gallery去剪辑这个照片
            Log.d("Wine", "启动gallery去剪辑这个照片");
            final Intent intent = getCropImageIntent(Uri.fromFile(avatarFile));
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (Exception e) {
            CommonUtil.showToast("剪辑图片失败", getActivity());
            Log.e("Wine", "Toast:剪辑图片失败", e);
        }
    }

    /**
     * Constructs an intent for image cropping. 调用图片剪辑程序
     */
    private Intent getCropImageIntent(Uri photoUri) {
        Log.d("Wine", "从系统拍照返回  进入图片裁剪");
        // Uses the system camera's crop action, with the source URI and an image MIME type as its
        // data.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        // 设置宽高比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 设置裁剪图片宽高
        intent.putExtra("outputX", SettingFragment.PIC_CROP_SIZE);
        intent.putExtra("outputY", SettingFragment.PIC_CROP_SIZE);
        // The result is written to croppedIconFile through EXTRA_OUTPUT instead of being returned
        // in the intent, so croppedIconFile must be set before this intent is built.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(croppedIconFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        return intent;
    }

    protected void uploadHeadIcon() {
        Log.d("Wine", "上传头像:" + croppedIconFile.getAbsolutePath());
        // Sets the request type before refreshData, so the background hooks send the upload
        // request.
        requestType = SettingFragment.REQUEST_TYPE_UPDATE_HEAD_IMAGE;
        refreshData();
    }

    protected void showEditAccountNameDialog() {
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                // The cast holds because this listener is only handed to a CommonEditDialog.
                CommonEditDialog mD = (CommonEditDialog) dialogInterface;
                String name = mD.getEditContent();
                if (TextUtils.isEmpty(name)) {
                    CommonUtil.showToast("输入内容为空", getActivity());
                } else {
                    accountNameTextView.setText(name);
                    // confirmModify reads both text views, so the new name is put into its view
                    // first; if submission fails, the view still shows the new text.
                    confirmModify();
                }
                dialogInterface.dismiss();
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        };
        String dTitle = "编辑代理商名称";
        String dName = accountNameTextView.getText().toString();
        String hName = "请输入代理商名称";
        // Plain text input for the name; the contact dialog uses number input.
        int inputType = InputType.TYPE_CLASS_TEXT;
        CommonEditDialog commonEditDialog = new CommonEditDialog(getActivity(), dTitle, dName, hName,
                inputType, confirmListener, cancelListener);
        commonEditDialog.show();
    }

    protected void showEditContactWayDialog() {
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                CommonEditDialog mD = (CommonEditDialog) dialogInterface;
                String name = mD.getEditContent();
                if (TextUtils.isEmpty(name)) {
                    CommonUtil.showToast("输入内容为空", getActivity());
                } else {
                    contactWayTextView.setText(name);
                    confirmModify();
                }
                dialogInterface.dismiss();
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        };
        String dTitle = "编辑联系方式";
        String dName = contactWayTextView.getText().toString();
        String hName = "请输入联系方式";
        // Number-only keyboard for the contact value.
        int inputType = InputType.TYPE_CLASS_NUMBER;
        CommonEditDialog commonEditDialog = new CommonEditDialog(getActivity(), dTitle, dName, hName,
                inputType, confirmListener, cancelListener);
        commonEditDialog.show();
    }

    /**
     * Checks that both fields are non-empty and that one of them differs from the session values,
     * then starts the update request.
     */
    protected void confirmModify() {
        username = accountNameTextView.getText().toString();
        phoneNumber = contactWayTextView.getText().toString();
        // Both values must be non-empty, because the request always sends the name and the phone
        // number together.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(phoneNumber)) {
            CommonUtil.showToast(R.string.toast_msg_input_username_and_phonenumber, getActivity());
            return;
        }
        // 判断用户名和手机号码是否变更
        String usernameSaved = sessionPreference
                .getString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_USER_NAME);
        String phoneNumberSaved = sessionPreference
                .getString(SessionPreference.SessionPreferenceType.LOGIN_PREFERENCE_PHONE_NUMBER);
        // Nothing is sent when both values match the cache; equals handles a null cached value by
        // returning false.
        if (username.equals(usernameSaved) && phoneNumber.equals(phoneNumberSaved)) {
            CommonUtil.showToast(R.string.toast_msg_userinfo_without_update, getActivity());
            return;
        }
        // Sets the request type before refreshData so that excuteTaskInBackground sends the
        // user-info update.
        requestType = SettingFragment.REQUEST_TYPE_UPDATE_USERINFO;
        refreshData();
    }

    /**
     * Reloads the views from the session cache, dropping any edits that were never submitted.
     */
    protected void cancelModify() {
        // 界面显示进行初始化
        initViewDisplay();
    }

    @Override
    protected boolean isShowErrorDialog() {
        // Answers the base class that error dialogs should be shown for this screen's requests.
        return true;
    }


}
