/*
 * Second registration step: collects a user name and password, lets the user pick an avatar from
 * the gallery or the camera and crop it, then submits the request with the transaction id and SMS
 * code handed over by the previous step. Camera, gallery and crop each run as a separate activity.
 * onActivityResult chains them by request code, and the camera and crop outputs pass through two
 * files in the cache directory. After a successful register call the account is stored. The flow
 * then either binds a pending WeChat login and restarts the app, or opens the profile-completion
 * screen.
 */
package com.solnovio.financing.controller.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solnovio.financing.R;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.ProgressBarResponseHandler;
import com.solnovio.financing.net.request.RegisterRequest;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.FileStoreService;
import com.solnovio.financing.utils.ActivityUtils;
import com.solnovio.financing.utils.DeviceUtil;
import com.solnovio.financing.utils.FileUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;

public class RegisterUserInfoFragment extends Fragment {
    public static final String TAG = "RegisterUserInfoActivity";

    /**
     * Bundle keys read in onCreate. RegisterValidateFragment.gotoRegisterNext fills both with the
     * verified transaction id and SMS code, and register() sends them unchanged.
     */
    public static final String ARGUMENT_SMS_CODE = "smsCode";
    public static final String ARGUMENT_TR_ID = "trId";

    private Button btnRegister;
    private Button btnPickUserPhoto;
    private EditText txtUserName;
    private EditText txtEmail;
    private EditText txtPassword;
    private View btnShowPwd;
    private ViewGroup contentView;

    private String userName;
    private String email;
    private String password;
    private String photoFetchUrl;
    private String photoUploadUrl;

    /**
     * Request codes for startActivityForResult. onActivityResult uses them to tell which of the
     * three chained activities has returned.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果

    /**
     * Camera output target. It is set each time the camera item is chosen and checked again when
     * the capture returns.
     */
    private File photoTempFile;
    /**
     * Crop output target. startPhotoZoom recreates it empty, so only bytes written by the crop
     * activity give it a non-zero length.
     */
    private File photoOutFile;
    private boolean hasPickedPhoto = false;

    /**
     * Both values are required: onCreate pops the fragment if either is null or empty.
     */
    private String mSmsCode;
    private String mTrId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments there is no verified transaction to finish, so the fragment leaves the
        // back stack instead of showing the form.
        Bundle b = getArguments();
        if (b == null) {
            close();
        } else {
            mTrId = b.getString(ARGUMENT_TR_ID);
            mSmsCode = b.getString(ARGUMENT_SMS_CODE);
            if (TextUtils.isEmpty(mTrId) || TextUtils.isEmpty(mSmsCode)) {
                Toast.makeText(getActivity(), "出错啦，请重试", Toast.LENGTH_SHORT).show();
                close();
            }
        }
    }

    /**
     * Returns to the previous back-stack entry, which is the SMS validation step when this
     * fragment was opened by RegisterValidateFragment.
     */
    private void close() {
        this.getFragmentManager().popBackStack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // bindView looks up every view inside contentView, so it must run after this assignment.
        contentView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
                R.layout.register_user_info_activity, null);
        bindView();
        return contentView;
    }

    private void bindView() {
        txtUserName = (EditText) contentView.findViewById(R.id.txtUserName);
        txtEmail = (EditText) contentView.findViewById(R.id.txtEmail);
        txtPassword = (EditText) contentView.findViewById(R.id.txtPassword);
        btnShowPwd = contentView.findViewById(R.id.btnShowPwd);

        btnPickUserPhoto = (Button) contentView.findViewById(R.id.pickUserPhoto);
        btnPickUserPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item index 0 opens the gallery and index 1 the camera, so the order of the two
                // strings must match the switch cases below.
                new AlertDialog.Builder(getActivity()).setTitle("添加照片")
                        .setItems(new String[] {"重相册选取", "拍照"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0: {
                                        Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
                                                null);
                                        intentFromGallery.setDataAndType(
                                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                "image/*");
                                        startActivityForResult(intentFromGallery,
                                                PHOTO_REQUEST_GALLERY);
                                        dialog.dismiss();
                                        break;
                                    }
                                    case 1: {
                                        Intent intentFromCapture = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        // The camera writes the full photo into this cache file
                                        // instead of returning it in the intent. The same file
                                        // name is reused on every capture.
                                        photoTempFile = new File(
                                                FileStoreService.getCacheDir(),
                                                "take_photo_temp"); // 用来保存系统照相的photo
                                        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                                                Uri.fromFile(photoTempFile));
                                        startActivityForResult(intentFromCapture,
                                                PHOTO_REQUEST_TAKEPHOTO);
                                        break;
                                    }
                                }
                            }
                        }).setNegativeButton("取消", null).show();
            }
        });

        btnRegister = (Button) contentView.findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        contentView.findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        btnShowPwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state records whether the password is shown in plain text. Each
                // click flips it, swaps the transformation and puts the cursor after the last
                // character.
                if (btnShowPwd.isSelected()) {
                    btnShowPwd.setSelected(false);
                    txtPassword.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    txtPassword.setSelection(txtPassword.getText().length());
                } else {
                    btnShowPwd.setSelected(true);
                    txtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    txtPassword.setSelection(txtPassword.getText().length());
                }
            }
        });
    }

    /**
     * Reads and trims the three fields into the matching members. It returns true in every case,
     * so register() never stops here, and validation is left to RegisterRequest.validate().
     */
    private boolean collectUserInfo() {
        userName = txtUserName.getText().toString().trim();
        email = txtEmail.getText().toString().trim();
        password = txtPassword.getText().toString().trim();
        return true;
    }

    private void deleteTempFile() {
        if (photoTempFile != null) {
            FileUtils.deleteFile(photoTempFile.getAbsolutePath());
        }
        if (photoOutFile != null) {
            FileUtils.deleteFile(photoOutFile.getAbsolutePath());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip the switch and only reach super. Camera and gallery
        // results both feed startPhotoZoom, and its crop result comes back here as
        // PHOTO_REQUEST_CUT.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PHOTO_REQUEST_TAKEPHOTO:// 当选择拍照时调用
                    // The existence check covers a capture that reported OK but wrote no file.
                    if (photoTempFile != null && photoTempFile.exists()) {
                        startPhotoZoom(Uri.fromFile(photoTempFile));
                    }
                    break;

                case PHOTO_REQUEST_GALLERY:// 当选择从本地获取图片时
                    if (data != null) {
                        startPhotoZoom(data.getData());
                    }
                    break;

                case PHOTO_REQUEST_CUT:// 返回的结果
                    // A length above zero shows that the crop wrote data, since startPhotoZoom
                    // left the file empty. On failure the early return also skips
                    // super.onActivityResult.
                    if (photoOutFile != null && photoOutFile.exists() && photoOutFile.length() > 0) {
                        hasPickedPhoto = true;
                        setPickedPhotoToView();
                    } else {
                        Toast.makeText(getActivity(), "无法加载选取的图片，请重新试。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decodes the cropped file and sets it as the picker button's background. Any exception is
     * printed and ignored.
     */
    private void setPickedPhotoToView() {
        try {
            BitmapDrawable bg = (BitmapDrawable) BitmapDrawable.createFromPath(photoOutFile
                    .getAbsolutePath());
            btnPickUserPhoto.setBackgroundDrawable(bg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches the system crop activity for a square 200 by 200 result. The intent sets both a
     * file target and return-data, but onActivityResult reads only the file, so the returned
     * intent data is not used.
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);

        // Deleting and recreating the file empties it, so a photo left from an earlier crop cannot
        // pass the length check in onActivityResult.
        photoOutFile = new File(FileStoreService.getCacheDir(), "/upload_user_photo");
        if (photoOutFile.exists()) {
            FileUtils.deleteFile(photoOutFile.getAbsolutePath());
        }
        FileUtils.createFile(photoOutFile.getAbsolutePath());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoOutFile));

        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Builds the request from the onCreate arguments, the typed fields and device details. For
     * example, deviceOs becomes "Android(REL)" on a release build. validate() returns either a
     * message to show or null when the request may be sent.
     */
    private void register() {
        if (!collectUserInfo()) {
            return;
        }

        RegisterRequest request = new RegisterRequest();
        request.trId = mTrId;
        request.smsCode = mSmsCode;
        request.name = userName;
        request.password = password;

        DeviceUtil mDeviceUtil = DeviceUtil.getInstance(getActivity());
        request.deviceId = mDeviceUtil.getIMEI();
        request.deviceName = mDeviceUtil.getModel();
        request.deviceOs = "Android(" + Build.VERSION.CODENAME + ")";

        String validInfo = request.validate();
        if (validInfo != null) {
            Toast.makeText(getActivity(), validInfo, Toast.LENGTH_SHORT).show();
            return;
        }

        String tipStart = "注册中...";
        String tipSuccess = "注册成功";

        NetworkManager.startQuery(request, new ProgressBarResponseHandler(getActivity(), tipStart,
                tipSuccess, null, true) {
            @Override
            public boolean onSuccessJson(JsonElement response) {
                // getAsJsonObject throws if the response body is not a JSON object.
                JsonObject res = response.getAsJsonObject();
                // The account is stored before the WeChat check. The profile step (which restarts
                // the app) opens right away, or the app restarts only after a successful WeChat
                // bind. If the bind fails, no restart happens.
                AccountService.getInstance().registerLoginSuccessedInfo(getActivity(), res);

                //检查是否需要绑定微信微信号
                if (AccountService.getInstance().hasWxLoginButNotBind(context)) {
                    // context here is a field inherited from ProgressBarResponseHandler, because
                    // this fragment declares none.
                    bindWxToAccount(context);
                } else {
                    RegisterCompleteInfoActivity.showActivity(context, AccountService.getInstance().userId);
                }
                return false;
            }

            @Override
            public boolean onFailure(int statusCode, String errorInfo) {
                // Lets the base handler report the error, then returns true. The form stays open
                // so the user can correct the input.
                super.onFailure(statusCode, errorInfo);
                return true;
            }
        });
    }

    /**
     * Binds the pending WeChat login to the newly registered account. On success the pending
     * WeChat data is cleared and the app restarts. On failure only the base handler runs.
     */
    private void bindWxToAccount(final Context ctx) {
        AccountService.getInstance().bindAccountWithWx(
                ctx,
                new ProgressBarResponseHandler(ctx, "关联微信中...", "关联成功", 0L) {
                    @Override
                    public boolean onSuccessJson(JsonElement response) {
                        AccountService.getInstance().clearWXLoginInfoWhenNoBind(context);
                        restartApp(context);
                        return false;
                    }

                    @Override
                    public boolean onFailure(int statusCode, String errorInfo) {
                        return super.onFailure(statusCode, errorInfo);
                    }
                }
        );
    }

    /**
     * Hides the soft keyboard from whatever view has focus in the activity found from ctx, then
     * restarts through AccountService. Keyboard errors are printed and ignored, so the restart
     * call is always reached.
     */
    private void restartApp(Context ctx) {
        try {
            Activity a = ActivityUtils.scanForActivity(ctx);
            View v = a.getCurrentFocus();
            if (v != null) {
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AccountService.getInstance().restartApp(getActivity());
    }
}
