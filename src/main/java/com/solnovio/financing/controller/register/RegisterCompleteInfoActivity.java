/*
 * Collects optional profile details after sign-up: company, job, intro and a square avatar.
 * Submitting either restarts the app through AccountService or sends the text fields with ReqPutMe
 * and then restarts. The avatar comes from a bottom dialog offering camera or gallery, and either
 * result goes through the system crop activity. The cropped file is re-saved as JPEG, scaled into
 * a uniquely named upload file and uploaded. The returned fetchUrl is then saved to the profile,
 * stored on AccountService.me and drawn into imgPhoto. The three temporary files are deleted in
 * onDestroy.
 */
package com.solnovio.financing.controller.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.model.User;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.ProgressBarResponseHandler;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.net.request.ReqPutMe;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.FileStoreService;
import com.solnovio.financing.utils.ActivityUtils;
import com.solnovio.financing.utils.ImageLoaderUtils;
import com.solnovio.financing.utils.ImagePickerUtils;
import com.solnovio.financing.utils.ImageUtils;
import com.solnovio.financing.utils.Log;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.utils.ToastUtil;
import com.solnovio.financing.view.base.TitleDefault;
import com.solnovio.financing.view.dialog.DialogListBottom;
import com.solnovio.financing.view.dialog.DialogProcessProgress;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RegisterCompleteInfoActivity extends BaseActivity {

    private Context mContext;
    private TitleDefault title;


    /**
     * These request codes tell onActivityResult which of the three steps returned: camera capture,
     * gallery pick or crop.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 101;
    private static final int REQUEST_CODE_PICK_PHOTO = 102;
    private static final int REQUEST_CODE_CUT_PHOTO = 103;

    private View panelImage;
    private EditText editCompany;
    private EditText editJob;
    private EditText editIntro;
    private Button btnSubmit;
    private ImageView imgPhoto;


    /**
     * Written to and restored from the instance-state bundle, so the camera result can still
     * locate its file if the activity is recreated while the camera app is in front.
     */
    private String takePhotoPath;
    /**
     * Fixed crop output path set by startPhotoZoom and read back by prepareForUpload.
     */
    private String cutPhotoPath;
    /**
     * Uniquely named scaled copy that is actually uploaded; remembered only so onDestroy can
     * delete it.
     */
    private String uploadFilePath;
    private long userId;
    /**
     * Set to true once the uploaded photo URL has been saved to the profile by updataMyInfo.
     */
    private boolean flag = false;


    /**
     * Starts the screen only for a non-null, non-zero id; the intent itself carries no extras.
     */
    public static void showActivity(Context ctx, Long uId) {
        if (uId == null || uId == 0) {
        } else {
            Intent intent = new Intent(ctx, RegisterCompleteInfoActivity.class);
            ctx.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_complete_info_activity);
        mContext = this;
        // Only takePhotoPath is restored; the crop and upload paths are not kept across
        // recreation.
        if (savedInstanceState != null) {
            takePhotoPath = savedInstanceState.getString("takePhotoPath");
        }
        initWidget();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("takePhotoPath", takePhotoPath);
    }


    private void initWidget() {
        panelImage = (LinearLayout) findViewById(R.id.panelImage);
        editCompany = (EditText) findViewById(R.id.editCompany);
        editJob = (EditText) findViewById(R.id.editJob);
        editIntro = (EditText) findViewById(R.id.editIntro);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        title = (TitleDefault) findViewById(R.id.title);

        // The back button is hidden, so this screen is left through the skip button or the submit
        // flow.
        title.setTitle("完善个人信息");
        title.setRightButton("跳过", onClickPass);
        title.setBackInvisible();


        panelImage.setOnClickListener(onClickImage);
        btnSubmit.setOnClickListener(onClickSubmit);
    }

    /**
     * Opens a bottom list with two entries whose positions map to the two photo sources below.
     */
    View.OnClickListener onClickImage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            List<DialogListBottom.DialogListItem> items = new ArrayList<DialogListBottom.DialogListItem>();
            items.add(new DialogListBottom.DialogListItem(R.drawable.icon_camara_050124, "拍照"));
            items.add(new DialogListBottom.DialogListItem(R.drawable.icon_pic_050324, "从相册选取"));
            DialogListBottom.showDialogList(mContext, "上传头像", null, items,
                    new DialogListBottom.ItemOnClickListener() {
                        @Override
                        public boolean onClick(int position, DialogListBottom.DialogListItemView itemView) {
                            // Position 0 is the camera entry and position 1 the gallery entry, in
                            // the order they were added above.
                            if (position == 0) {
                                takePhoto();
                            } else if (position == 1) {
                                pickPhoto();
                            }
                            return false;
                        }
                    }, "取消", null, true);
        }
    };

    View.OnClickListener onClickSubmit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String strCompany = editCompany.getText().toString();
            String strIntro = editIntro.getText().toString();
            String strJob = editJob.getText().toString();


            // All three fields empty leads to restartApp whether or not flag is set, because the
            // inner check repeats this case with flag true. So no request is sent for an empty
            // form.
            if (!flag && (strCompany == null || strCompany.length() == 0) && (strJob == null || strJob.length() == 0) && (strIntro == null || strIntro.length() == 0)) {
                restartApp(mContext);
            } else if (strJob != null && strJob.length() > 0 && (strCompany == null || strCompany.length() == 0)) {
                ToastUtil.showToast(mContext, "请填写所在公司");
            } else {
                if (flag && (strCompany == null || strCompany.length() == 0) && (strJob == null || strJob.length() == 0) && (strIntro == null || strIntro.length() == 0)) {
                    restartApp(mContext);
                } else {
                    ReqPutMe req = new ReqPutMe();
                    req.company = strCompany;
                    req.title = strJob;
                    req.description = strIntro;
                    // On success this screen finishes and the app restarts; failures are left to
                    // the handler's own behaviour.
                    NetworkManager.startQuery(req, new ProgressBarResponseHandler(mContext, "保存中...", "保存成功", null, true) {
                        @Override
                        public boolean onSuccessJson(JsonElement response) {
                            RegisterCompleteInfoActivity.this.finish();
                            restartApp(mContext);
                            return false;
                        }
                    });
                }


            }
        }
    };

    View.OnClickListener onClickPass = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            restartApp(mContext);
        }
    };

    /**
     * Hides the soft keyboard before restarting. Any exception while looking up the activity or
     * hiding the keyboard is printed and swallowed, so the AccountService restart below always
     * runs.
     */
    private void restartApp(Context context) {
        try {

            Activity scanForActivity = ActivityUtils.scanForActivity(context);
            View currentFocus = scanForActivity.getCurrentFocus();
            if (currentFocus != null) {
                try {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AccountService.getInstance().restartApp(mContext);
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // A fixed file name in the shared cache dir, so each capture overwrites the previous one.
        takePhotoPath = FileStoreService.getCacheDir() + "/takephoto";
        Uri mImageUri = Uri.fromFile(new File(takePhotoPath));
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定存储路径，这样就可以保存原图了
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_PHOTO);
    }

    /**
     * 从相册挑选图片并裁剪
     */
    private void pickPhoto() {
        ImagePickerUtils.startPickImage(mContext, REQUEST_CODE_PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored entirely, and super is called only on the OK
        // path.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PICK_PHOTO: {
                    // The gallery content URI is resolved to a file path and re-wrapped as a file
                    // URI before cropping.
                    if (data != null && data.getData() != null) {
                        Uri contentUri = data.getData();
                        String filePath = ImagePickerUtils.getFilePathFromUri(mContext, contentUri);
                        startPhotoZoom(Uri.fromFile(new File(filePath)));
                    } else {
                        Log.e("registercompleteinfo", "onActivityResult. 无法获取从相册选取的图片。");
                        return;
                    }
                    break;
                }
                case REQUEST_CODE_TAKE_PHOTO: {
                    // A missing capture file returns early, so super.onActivityResult is skipped
                    // in that case.
                    File photo = new File(takePhotoPath);
                    if (photo.exists()) {
                        startPhotoZoom(Uri.fromFile(photo));
                    } else {
                        return;
                    }
                    break;
                }
                case REQUEST_CODE_CUT_PHOTO: {
                    // The passed intent is not needed here, since the crop output is read from
                    // cutPhotoPath.
                    prepareForUpload(data);
                    break;
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends a profile update with only photo and intro set; uploadImage passes null for intro.
     */
    private void updataMyInfo(String fetchUrl, String intro) {
        ReqPutMe reqPutMe = new ReqPutMe();
        reqPutMe.photo = fetchUrl;
        reqPutMe.intro = intro;

        NetworkManager.startQuery(reqPutMe, new UiSafeHttpJsonResponseHandler(mContext) {
            @Override
            public boolean onSuccessJson(JsonElement response) {
                // Records that the photo URL is now on the server.
                flag = true;
                return false;
            }

            @Override
            public boolean onFailure(int errorCode, String errorInfo) {
                ToastUtil.showToast(mContext, errorInfo);
                return super.onFailure(errorCode, errorInfo);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Each temporary file is deleted only if its path was assigned and the file still exists.
        if (cutPhotoPath != null) {
            File f = new File(cutPhotoPath);
            if (f.exists()) {
                f.delete();
            }
        }
        if (takePhotoPath != null) {
            File f = new File(takePhotoPath);
            if (f.exists()) {
                f.delete();
            }
        }

        if (uploadFilePath != null) {
            File f = new File(uploadFilePath);
            if (f.exists()) {
                f.delete();
            }
        }

        super.onDestroy();
    }


    /**
     * 启动系统裁剪功能
     *
     * @param uri
     */
    private void startPhotoZoom(Uri uri) {
        // Requests a 1:1 crop scaled to 400 by 400 pixels. With return-data false the cropped
        // image is written to the EXTRA_OUTPUT file instead of coming back as a bitmap in the
        // intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);

        // Fixed name, so every crop overwrites the previous cut file.
        cutPhotoPath = FileStoreService.getCacheDir() + "/cutphoto";
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cutPhotoPath)));
        startActivityForResult(intent, REQUEST_CODE_CUT_PHOTO);
    }


    /**
     * 裁剪成功后，准备上传
     *
     * @param picdata
     */
    private void prepareForUpload(Intent picdata) {
        File cutPhoto = new File(cutPhotoPath);
        // No file means the crop app wrote nothing, and the upload is abandoned with a toast.
        if (!cutPhoto.exists()) {
            android.util.Log.w("RegisterCompleteInfoActivity", "不能上传头像，裁剪后的头像文件为空");
            ToastUtil.showToast(mContext, "裁剪文件失败");
            return;
        } else {
            boolean saveSucceed = true;
            // Decoding first confirms the file is a readable image; a null bitmap stops the flow
            // before anything is re-saved.
            Bitmap photo = BitmapFactory.decodeFile(cutPhotoPath);
            if (photo == null) {
                ToastUtil.showToast(mContext, "读取头像出错，请重试");
                return;
            }

            // saveSucceed starts true, so after this line it equals the saveBitmap result. The
            // bitmap is re-encoded as JPEG over the same cut file.
            saveSucceed &= ImageUtils.saveBitmap(photo, cutPhotoPath, Bitmap.CompressFormat.JPEG);

            if (saveSucceed) {
                uploadImage(cutPhotoPath);
            }
        }
    }

    private void uploadImage(final String filePath) {
        // A random UUID name in the activity's own cache dir, so each upload uses a fresh file
        // distinct from the crop file.
        uploadFilePath = getCacheDir().getAbsolutePath() + "/" + UUID.randomUUID() + ".png";
        // The 400 by 400 crop is scaled into the upload file with 480 by 480 as the target bounds.
        ImageUtils.scaleImageToFile(filePath, uploadFilePath, 480, 480);

        final DialogProcessProgress progressView = new DialogProcessProgress(mContext, R.style.dialogWaitting);
        progressView.show();

        // The dialog shown above is dismissed on both success and failure, and updated from
        // onProgress in between.
        NetworkManager.uploadFile("Photo", null, null, uploadFilePath, new UiSafeHttpJsonResponseHandler(mContext) {
            @Override
            public boolean onSuccessJson(JsonElement res) {
                progressView.dismiss();
                JsonObject response = res.getAsJsonObject();
                Log.d("//", ">>>>>>>>> image load succeed. filePath:" + filePath);
                // The response must contain a string fetchUrl; it becomes the new photo URL.
                String fetchUrl = response.get("fetchUrl").getAsString();

                // The server update is fired without waiting, and the local copy is set straight
                // away. showMyInfor reads AccountService.me.photo, so that assignment must come
                // before the call.
                updataMyInfo(fetchUrl, null);


                AccountService accountService = AccountService.getInstance();

                accountService.me.photo = fetchUrl;
                showMyInfor();
                return false;
            }

            @Override
            public boolean onProgress(long current, long total) {
                Log.d("//", ">>>>>>>> uploadFile progress. total:" + total + " current:" + current);
                progressView.updateProgress(current, total);
                // Returning true here, unlike the false returns elsewhere, is part of the handler
                // contract defined by UiSafeHttpJsonResponseHandler.
                return true;
            }

            @Override
            public boolean onFailure(int statusCode, String errorString) {
                progressView.dismiss();
                return super.onFailure(statusCode, errorString);
            }
        });
    }


    /**
     * Does nothing when no current user is loaded; otherwise it loads the photo URL through
     * MediaUtils.logos into the round avatar view.
     */
    private void showMyInfor() {
        AccountService accountService = AccountService.getInstance();
        User me = accountService.me;

        if (me != null) {
            ImageLoader.getInstance().displayImage(MediaUtils.logos(me.photo), imgPhoto, ImageLoaderUtils.getUserPhotoCircleBorderOptions());
        }

    }


}
