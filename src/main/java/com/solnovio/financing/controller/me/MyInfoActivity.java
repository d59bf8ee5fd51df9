/*
 * Shows the signed-in user's profile (photo, name, company, title, intro, description) and bound
 * accounts, and lets each field be edited. Each text panel launches TextEditActivity with its own
 * request code, and onActivityResult trims the returned "text" extra, sends a ReqPutMe carrying
 * only that field, and writes the same value into the cached AccountService.me before redrawing
 * with showMyInfor. Changing the photo chains three activities: camera or gallery, then the system
 * crop action, then scaling and upload, with the steps linked by file paths held in fields that
 * onDestroy deletes. WeChat binding registers a broadcast receiver on first use and completes the
 * bind when the auth result arrives.
 */
package com.solnovio.financing.controller.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.model.Account;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.Role;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.model.User;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.ProgressBarResponseHandler;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.net.request.ReqPutMe;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.FileStoreService;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.ImageLoaderUtils;
import com.solnovio.financing.utils.ImagePickerUtils;
import com.solnovio.financing.utils.ImageUtils;
import com.solnovio.financing.utils.Log;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.utils.ToastUtil;
import com.solnovio.financing.view.base.TitleDefault;
import com.solnovio.financing.view.dialog.DialogListBottom;
import com.solnovio.financing.view.dialog.DialogProcessProgress;
import com.solnovio.financing.wxapi.WXEntryActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class MyInfoActivity extends BaseActivity {

    private static final String TAG = "MyInfoActivity";

    /**
     * Request codes for the TextEditActivity editors, plus one for photo upload that
     * onActivityResult accepts without doing anything; onActivityResult switches on all of them,
     * so each value must stay distinct.
     */
    public static final int REQUEST_UPLOAD_PHOTO = 1;
    public static final int REQUEST_EDIT_DESC = 2;
    public static final int REQUEST_EDIT_COMPANY = 3;
    public static final int REQUEST_EDIT_COMPANY_TITLE = 4;
    public static final int REQUEST_EDIT_INTRO = 5;
    public static final int REQUEST_EDIT_NAME = 6;

    /**
     * Key under which the upload response JSON carries the uploaded file's address; read in
     * uploadImage's success callback.
     */
    public static final String RESULT_FETCH_URL = "fetchUrl";

    /**
     * Private codes for the camera, gallery and crop steps of the photo flow; at 101 and up they
     * stay apart from the 1–6 edit codes, which share the same switch.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 101;
    private static final int REQUEST_CODE_PICK_PHOTO = 102;
    private static final int REQUEST_CODE_CUT_PHOTO = 103;
    private ImageView imgPhoto;
    private TextView lbName;
    private TextView lbCompany;
    private TextView lbCompanyTitle;
    private TextView lbDesc;
    private TextView lbIntro;
    private TextView lbPhone;
    private TextView lbWeChat;
	private TextView lbEmail;

    private View panelPhoto;
    private View panelName;
    private View panelDesc;
    private View panelIntro;
    private View panelCompany;
    private View panelCompanyTitle;
    private View panelWeChat;

    private TitleDefault mDefaultTitle;

	/**
	 * Fixed cache file that the crop activity writes to. It is set by startPhotoZoom and read by
	 * prepareForUpload.
	 */
	private String cutPhotoPath;
	/**
	 * Camera output file, set by takePhoto. It is kept in the saved instance state because
	 * ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT returns no image data. A recreated activity would
	 * otherwise have no path when the camera result arrives.
	 */
	private String takePhotoPath;

	/**
	 * Scaled copy that is actually uploaded, named with a random UUID; only the latest one is
	 * tracked and deleted in onDestroy.
	 */
	private String uploadFilePath;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the camera path is saved; the crop and upload paths are rebuilt by their own steps.
        outState.putString("takePhotoPath", takePhotoPath);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored here because onActivityResult is delivered after onCreate on a recreated
        // activity, so the REQUEST_CODE_TAKE_PHOTO branch can still find the file.
        if (savedInstanceState != null) {
            takePhotoPath = savedInstanceState.getString("takePhotoPath");
        }
        setContentView(R.layout.my_info_activity);

		// 绑定View
        bindViews();
    }

	@Override
	protected void onDestroy() {

        // The receiver exists only if the WeChat panel was tapped; this unregisters the single
        // registration made in onClickPanelWeChat.
        if (wxLoginReceiver != null) {
            unregisterReceiver(wxLoginReceiver);
            Log.d("//", ">>>>>>>>>>>>>>>>>>>>> wx unregist bind receiver:");
        }

		//删除裁剪资源
		if(cutPhotoPath != null){
			File cutPhotoFile = new File(cutPhotoPath);
			if(cutPhotoFile.exists()){
				cutPhotoFile.delete();
			}
		}

		//删除照相资源
		if(takePhotoPath != null){
			// This path may come from saved state, so the file can belong to a photo taken before
			// the activity was recreated.
			File takePhotoFile = new File(takePhotoPath);
			if(takePhotoFile.exists()){
				takePhotoFile.delete();
			}
		}

		//删除上传的资源
		if(uploadFilePath != null){
			File uploadFile = new File(uploadFilePath);
			if(uploadFile.exists()){
				uploadFile.delete();
			}
		}
		// Each cleanup block is skipped when its path was never set, that is, when that step of
		// the photo flow never ran in this instance.
		super.onDestroy();
	}

	/**
	 * Looks up every view, wires each panel to its listener, fills the profile from the cached
	 * user, and starts loading the bound accounts. The view fields must be assigned before
	 * showMyInfor and loadMyAcconts touch them.
	 */
	private void bindViews() {
        mDefaultTitle = (TitleDefault) this.findViewById(R.id.titleDefault);

        mDefaultTitle.setTitle("个人信息");

        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);

		lbPhone = (TextView) findViewById(R.id.lbPhone);
		lbWeChat = (TextView) findViewById(R.id.lbWeChat);
		lbEmail = (TextView) findViewById(R.id.lbEmail);
        lbName = (TextView) findViewById(R.id.lbName);
        lbCompany = (TextView) findViewById(R.id.lbCompany);
        lbCompanyTitle = (TextView) findViewById(R.id.lbCompanyTitle);
        lbIntro = (TextView) findViewById(R.id.lbIntro);
        lbDesc = (TextView) findViewById(R.id.lbDesc);

        panelName = findViewById(R.id.panelName);
        panelCompany = findViewById(R.id.panelCompany);
        panelCompanyTitle = findViewById(R.id.panelCompanyTitle);

        panelPhoto = findViewById(R.id.panelPhoto);
        panelIntro = findViewById(R.id.panelIntro);
        panelDesc = findViewById(R.id.panelDesc);
        panelWeChat = findViewById(R.id.panelWeChat);

        // 绑定 Listener
        panelPhoto.setOnClickListener(onClickPanelPhoto); // 修改头像
        panelWeChat.setOnClickListener(onClickPanelWeChat); // 绑定微信
        panelName.setOnClickListener(onClickPanelName); // 修改姓名
        panelCompany.setOnClickListener(onClickPanelCompany); // 修改公司
        panelCompanyTitle.setOnClickListener(onClickPanelCompanyTitle); // 修改职位
        panelIntro.setOnClickListener(onClickPanelIntro); // 修改简介
        panelDesc.setOnClickListener(onClickPanelDesc); // 个人说明

        showMyInfor();

		loadMyAcconts();
	}

	/**
	 * Loads the bound accounts through a CacheJsonResponseHandler keyed "/accounts". The success
	 * callback handles the data the same way whether fromCache is true or false.
	 */
	private void loadMyAcconts(){
		AccountService.getInstance().loadMyAccount(this, new CacheJsonResponseHandler(this, "/accounts") {
			@Override
			public boolean onSuccessJson(JsonElement response, boolean fromCache) {

				JsonObject res = response.getAsJsonObject();

				// Parses the "data" array into Account objects. Gson returns null for a missing
				// "data" element, and the size check below covers both null and an empty list.
				List<Account> accounts = GSONUtil.getGsonInstence().fromJson(res.get("data"), new TypeToken<List<Account>>(){}.getType());
				if(accounts != null && accounts.size() > 0) {
					// Each account type fills its own label, so if several accounts share a type,
					// the last one in the list wins; for WeChat only a bound marker is shown, not
					// the account value.
					for(Account account : accounts) {
						if(account.type == Const.AccountType.Email) {
                            lbEmail.setText(account.account);

                        } else if(account.type == Const.AccountType.Mobile) {
                            lbPhone.setText(account.account);

                        } else if(account.type == Const.AccountType.WxApp) {
                            lbWeChat.setText("已绑定");
                        }

					}
				}

				// Labels still empty after the loop get the not-bound text, so null data or an
				// empty list marks all three as not bound.
				if(lbPhone.getText().length() == 0) {
					lbPhone.setText("未绑定");
				}
				if(lbWeChat.getText().length() == 0) {
					lbWeChat.setText("未绑定");
				}
				if(lbEmail.getText().length() == 0) {
					lbEmail.setText("未绑定");
				}

				return false;
			}
		});
	}

    /**
     * Copies fields from the cached AccountService.me into the labels, turning null strings into
     * empty text. When no user is cached it does nothing and the labels keep their old content.
     * Every local edit calls it again to redraw.
     */
    private void showMyInfor() {
        final AccountService accountService = AccountService.getInstance();

        // 显示用户 照片 姓名 公司 职位
        final User me = accountService.me;
        if (me != null) {
            // The stored photo value is passed through MediaUtils.logos before being loaded into
            // imgPhoto with the circular-border display options.
            ImageLoader.getInstance().displayImage(MediaUtils.logos(me.photo), imgPhoto, ImageLoaderUtils.getUserPhotoCircleBorderOptions());

            lbName.setText((me.name == null) ? "" : me.name);

            // 公司 职位
            Role currentRole = me.getCurrentRole();
            // With no current role, both the company and the title labels are blanked.
            if (currentRole == null) {
                lbCompany.setText("");
                lbCompanyTitle.setText("");

            } else  {

                lbCompany.setText(currentRole.startup.name);
                lbCompanyTitle.setText((currentRole.title == null)? "" : currentRole.title);

            }

            lbIntro.setText((me.intro == null) ? "" : me.intro);
            lbDesc.setText((me.description == null)? "" : me.description);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK results are handled, so a cancelled editor, camera or cropper leaves the
        // profile unchanged.
        if (resultCode == RESULT_OK) {
			// Each TextEditActivity result carries the edited value under this key, the same key
			// used to pass the current value in.
			final String key = "text";
            switch (requestCode) {

                case REQUEST_UPLOAD_PHOTO:
                    break;
                // Each text case has the same shape: trim, drop if empty, send a one-field
                // ReqPutMe, mirror the value into the cached user, then redraw. A handled case
                // breaks out to super.onActivityResult, while a dropped one returns early.
                case REQUEST_EDIT_NAME:
                    if (data != null) {
                        String strName = data.getStringExtra(key);
                        // StringUtils.trim returns null for null, and TextUtils.isEmpty treats
                        // null and "" alike, so a missing extra or an all-blank entry such as "
                        // " sends no request.
                        strName = StringUtils.trim(strName);

                        if(!TextUtils.isEmpty(strName)) {

                            ReqPutMe reqPutName = new ReqPutMe();
                            reqPutName.name = strName;

                            // The cached user is updated at once, without waiting for the server.
                            // If the request fails, updateMyInfo's failure handler reloads the
                            // user from the server and redraws.
                            updateMyInfo(reqPutName, false);

                            // TODO: 这个 Entity 要维护好, 不能这样直接不考虑服务器端的一致性
                            AccountService.getInstance().me.name = strName;

                            showMyInfor();
                            break;
                        }
                    }
                    return;
                case REQUEST_EDIT_INTRO:
                    if (data != null) {
                        String strIntro = data.getStringExtra(key);
                        strIntro = StringUtils.trim(strIntro);

                        if(!TextUtils.isEmpty(strIntro)) {

                            ReqPutMe reqPutIntro = new ReqPutMe();
                            reqPutIntro.intro = strIntro;

                            updateMyInfo(reqPutIntro, false);

                            // TODO: 这个 Entity 要维护好, 不能这样直接不考虑服务器端的一致性
                            AccountService.getInstance().me.intro = strIntro;

                            showMyInfor();
                            break;
                        }
                    }
                    return;
                case REQUEST_EDIT_DESC:
                    if (data != null) {
                        String strDesc = data.getStringExtra(key);
                        strDesc = StringUtils.trim(strDesc);

                        if(!TextUtils.isEmpty(strDesc)) {

                            ReqPutMe reqPutDesc = new ReqPutMe();
                            reqPutDesc.description = strDesc;

                            updateMyInfo(reqPutDesc, false);

                            // TODO: 这个 Entity 要维护好, 不能这样直接不考虑服务器端的一致性
                            AccountService.getInstance().me.description = strDesc;

                            showMyInfor();
                            break;
                        }
                    }
                    return;
                case REQUEST_EDIT_COMPANY:

                    if (data != null) {
                        String strCompany = data.getStringExtra(key);
                        strCompany = StringUtils.trim(strCompany);

                        if(!TextUtils.isEmpty(strCompany)) {
                            ReqPutMe reqPutCompany = new ReqPutMe();
                            reqPutCompany.company = strCompany;

                            // Company is the only edit that passes true, so on success the whole
                            // user is reloaded from the server as well as being patched locally
                            // below.
                            updateMyInfo(reqPutCompany, true);

                            User me = AccountService.getInstance().me;
                            // When there is no role yet, a placeholder Role with a Startup of id 0
                            // is created so the new company name has an object to be stored on.
                            if(me.currentRole == null) {
                                me.currentRole = new Role();
                                me.currentRole.startup = new Startup();
                                me.currentRole.startup.id = 0L;
                            }

                            // TODO: 这个 Entity 要维护好, 不能这样直接不考虑服务器端的一致性
                            me.currentRole.startup.name = strCompany;
                            showMyInfor();
                            break;
                        }
                    }
                    return;
                case REQUEST_EDIT_COMPANY_TITLE:

                    if (data != null) {
                        String strCompanyTitle = data.getStringExtra(key);
                        strCompanyTitle = StringUtils.trim(strCompanyTitle);

                        if(!TextUtils.isEmpty(strCompanyTitle)) {
                            // A title is only sent when a role exists, and the request repeats the
                            // current company name alongside the new title. Without a role the
                            // result is dropped; the title panel already asks for a company first
                            // in that case.
                            Role currentRole = AccountService.getInstance().me.getCurrentRole();
                            if (currentRole != null) {
                                ReqPutMe reqPutCompanyTitle = new ReqPutMe();
                                reqPutCompanyTitle.company = currentRole.startup.name;
                                reqPutCompanyTitle.title = strCompanyTitle;

                                updateMyInfo(reqPutCompanyTitle, false);

                                // TODO: 这个 Entity 要维护好, 不能这样直接不考虑服务器端的一致性
                                currentRole.title = strCompanyTitle;

                                showMyInfor();
                                break;
                            }
                        }
                    }
                    return;
                case REQUEST_CODE_TAKE_PHOTO:
                    // The camera writes to takePhotoPath and returns no data, so success is judged
                    // by whether that file exists; a missing file ends the flow without a message.
                    File photo=new File(takePhotoPath);
                    if(photo.exists()){
                        Uri mImageUri= Uri.fromFile(photo);
                        startPhotoZoom(mImageUri);
                        break;
                    }
                    return;
                case REQUEST_CODE_PICK_PHOTO:
                    if(data != null && data.getData() != null){
                        Uri contentUri = data.getData();
                        // The gallery returns a content Uri, which is resolved to a file path so
                        // the cropper gets a file Uri, the same form the camera branch passes.
                        String filePath = ImagePickerUtils.getFilePathFromUri(this, contentUri);
                        Uri mImageUri = Uri.fromFile(new File(filePath));
                        startPhotoZoom(mImageUri);
                        break;
                    }
                    Log.e(TAG, "onActivityResult. 无法获取从相册选取的图片。");
                    return;
                case REQUEST_CODE_CUT_PHOTO:
                    // The cropped image is read from cutPhotoPath; the returned Intent is passed
                    // along but its contents are not read.
                    prepareForUpload(data);
                    break;

                default:
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Avatar overload: builds a ReqPutMe with photo set to url and intro set to desc (uploadImage
     * passes null for desc), then delegates.
     */
    private void updateMyInfo(final String url, final String desc, boolean needsRefreshMyInfo) {
        final ReqPutMe req = new ReqPutMe();
        req.photo = url;
        req.intro = desc;
        updateMyInfo(req, needsRefreshMyInfo);
    }

	/**
	 * Sends a partial profile update. On success, the user is reloaded from the server only when
	 * needsRefreshMyInfo is true. On failure, the user is reloaded and showMyInfor runs once that
	 * reload succeeds, and the server's error text is shown as a toast.
	 */
	private void updateMyInfo(ReqPutMe reqPutMe, final boolean needsRefreshMyInfo) {
		NetworkManager.startQuery(reqPutMe, new UiSafeHttpJsonResponseHandler(this){
			@Override
			public boolean onSuccessJson(JsonElement response) {
                if(needsRefreshMyInfo) {
					AccountService.getInstance().loadMyInfoFormServer(MyInfoActivity.this, null);
                }
				return false;
			}

			@Override
			public boolean onFailure(int statusCode, String errorInfo) {

				AccountService.getInstance().loadMyInfoFormServer(
						MyInfoActivity.this,
						new UiSafeHttpJsonResponseHandler(MyInfoActivity.this) {
							@Override
							public boolean onSuccessJson(JsonElement response) {
								showMyInfor();
								return false;
							}
						});

				ToastUtil.showToast(MyInfoActivity.this, errorInfo);
				return super.onFailure(statusCode, errorInfo);
			}
		});
	}

    /**
     * Launches the system crop action for a square 1:1 result scaled to 400×400. With return-data
     * false, the image is written to the output file instead of being returned in the result
     * Intent, which is why prepareForUpload reads cutPhotoPath.
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true"); // can not move
        intent.putExtra("aspectX", 1); // output ratio
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);

        intent.putExtra("outputX", 400); // output image size
        intent.putExtra("outputY", 400);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true); // no face detection

		// A single fixed name means each crop overwrites the previous one, and onDestroy deletes
		// whatever remains.
		cutPhotoPath = FileStoreService.getCacheDir() + "/cutphoto";
        intent.putExtra("output", Uri.fromFile(new File(cutPhotoPath)));

        startActivityForResult(intent, REQUEST_CODE_CUT_PHOTO);

    }

	/**
	 * Asks the camera app to save its photo at a fixed cache path. The path must stay in a field
	 * because the result Intent carries no image.
	 */
	private void takePhoto(){

        takePhotoPath = FileStoreService.getCacheDir() + "/takephoto";
        Uri mImageUri= Uri.fromFile(new File(takePhotoPath));

        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_PHOTO);

	}

	/**
	 * The gallery result comes back through onActivityResult as a content Uri under
	 * REQUEST_CODE_PICK_PHOTO.
	 */
	private void pickPhoto() {
		ImagePickerUtils.startPickImage(this, REQUEST_CODE_PICK_PHOTO);
	}

	/**
	 * Decodes the cropped file and re-saves it in place as JPEG before uploading. A missing file
	 * or an undecodable image shows a toast, and if saveBitmap returns false nothing is uploaded
	 * and no message is shown.
	 */
	private void prepareForUpload(Intent picdata) {

		File cutPhoto = new File(cutPhotoPath);
		if(cutPhoto.exists()) {
			Bitmap photo = BitmapFactory.decodeFile(cutPhotoPath);
			if (photo == null) {
				ToastUtil.showToast(this, "读取头像出错，请重试");
			} else {

				boolean saveSucceed = ImageUtils.saveBitmap(photo, cutPhotoPath, Bitmap.CompressFormat.JPEG);
				if (saveSucceed) {
					uploadImage(cutPhotoPath);
				}
			}
		} else {
			android.util.Log.w(TAG, "不能上传头像，裁剪后的头像文件为空");
			ToastUtil.showToast(this, "裁剪文件失败");
		}
	}

	/**
	 * Scales the image to fit 480×480 into a new UUID-named cache file, shows a progress dialog,
	 * and uploads that copy. On success, the returned fetchUrl becomes the profile photo, both
	 * through updateMyInfo and in the cached user. On failure only the dialog is dismissed before
	 * the base handling.
	 */
	private void uploadImage(final String filePath) {

		uploadFilePath = getCacheDir().getAbsolutePath() + "/" + UUID.randomUUID() + ".png";
		ImageUtils.scaleImageToFile(filePath,uploadFilePath,480,480);

		final DialogProcessProgress progressView = new DialogProcessProgress(this, R.style.dialogWaitting);
		progressView.show();

		NetworkManager.uploadFile(
				"Photo",
				null,
				null,
				uploadFilePath,
				new UiSafeHttpJsonResponseHandler(this) {
					@Override
					public boolean onSuccessJson(JsonElement res) {
						progressView.dismiss();

						JsonObject response = res.getAsJsonObject();

                        Log.d("//", ">>>>>>>>> image load succeed. filePath:" + filePath);

						// fetchUrl must be present in the response; get returns null for a missing
						// key, and getAsString would then fail.
						String fetchUrl = response.get(RESULT_FETCH_URL).getAsString();

						updateMyInfo(fetchUrl, null, false);

						// TODO: 这个 Entity 要维护好, 不能这样直接不考虑服务器端的一致性
						AccountService.getInstance().me.photo = fetchUrl;

						showMyInfor();



						return false;
					}

					@Override
					public boolean onProgress(long current, long total) {

                        Log.d("//", ">>>>>>>> uploadFile progress. total:" + total + " current:" + current);

						// Upload progress goes straight to the dialog as bytes sent out of the
						// total.
						progressView.updateProgress(current, total);
						return true;
					}

					@Override
					public boolean onFailure(int statusCode, String errorInfo) {

						progressView.dismiss();

						return super.onFailure(statusCode, errorInfo);
					}
				});
	}


	/**
	 * 上传头像
	 */
	View.OnClickListener onClickPanelPhoto = new View.OnClickListener() {

		@Override
		public void onClick(View v) {


            // Offers camera or gallery in a bottom sheet. The callback chooses by position, so
            // list order matters: 0 takes a photo and 1 picks one.
            List<DialogListBottom.DialogListItem> listItems = new ArrayList<>();
            listItems.add(new DialogListBottom.DialogListItem(R.drawable.icon_camara_050124, "拍照"));
            listItems.add(new DialogListBottom.DialogListItem(R.drawable.icon_pic_050324, "从相册选取"));

            DialogListBottom.showDialogList(MyInfoActivity.this, "上传头像", null, listItems, new DialogListBottom.ItemOnClickListener() {
                @Override
                public boolean onClick(int position, DialogListBottom.DialogListItemView itemView) {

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

    /**
     * 修改简介
     */
    View.OnClickListener onClickPanelIntro = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(MyInfoActivity.this, TextEditActivity.class);
            // required is true for the intro and description editors and false for name, company
            // and title; what it changes is decided inside TextEditActivity.
            intent.putExtra("required", true);
            intent.putExtra("title", "一句话简介");
            intent.putExtra("text", AccountService.getInstance().me.intro);

            startActivityForResult(intent, REQUEST_EDIT_INTRO);

        }
    };

    /**
     * 修改姓名
     */
    View.OnClickListener onClickPanelName = new View.OnClickListener() {

        @Override
        public void onClick(View v) {


            Intent intent = new Intent(MyInfoActivity.this, TextEditActivity.class);
            intent.putExtra("required", false);
            intent.putExtra("title", "真实姓名");
            intent.putExtra("text", AccountService.getInstance().me.name);

            startActivityForResult(intent, REQUEST_EDIT_NAME);

        }
    };

	/**
	 * 修改公司
	 */
	View.OnClickListener onClickPanelCompany = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(MyInfoActivity.this,
					TextEditActivity.class);
            intent.putExtra("required", false);
			intent.putExtra("title", "所在公司");

			User me = AccountService.getInstance().me;
			Role currentRole = me.getCurrentRole();
			// Without a role the editor opens with no text extra.
			if (currentRole != null) {
				intent.putExtra("text", currentRole.startup.name);
			}

			startActivityForResult(intent, REQUEST_EDIT_COMPANY);

		}
	};

	/**
	 * 修改公司职位
	 */
	View.OnClickListener onClickPanelCompanyTitle = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

            User me = AccountService.getInstance().me;
            Role currentRole = me.getCurrentRole();

            // A title needs a company to attach to, so without a role or startup the user is asked
            // to fill in the company first.
            if(currentRole == null || currentRole.startup == null) {

                ToastUtil.showToast(MyInfoActivity.this, "请先填写所在公司");

            } else {

                Intent intent = new Intent(MyInfoActivity.this, TextEditActivity.class);
                intent.putExtra("required", false);
                intent.putExtra("title", "担任职务");
                intent.putExtra("text", currentRole.title);

                startActivityForResult(intent, REQUEST_EDIT_COMPANY_TITLE);
            }
		}
	};

	/**
	 * 修改个人说明
	 */
	View.OnClickListener onClickPanelDesc = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

            Intent intent = new Intent(MyInfoActivity.this, TextEditActivity.class);
            intent.putExtra("required", true);
            intent.putExtra("title", "个人简介");
            intent.putExtra("text", AccountService.getInstance().me.description);

            startActivityForResult(intent, REQUEST_EDIT_DESC);

		}
	};

    /**
     * Starts WeChat authorization only when no WeChat account is bound yet. The receiver is
     * registered on the first tap and kept until onDestroy, so later taps reuse it. The action
     * passed to startWechatLogin matches the filter's action.
     */
    View.OnClickListener onClickPanelWeChat = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            if (!AccountService.getInstance().hasBindWx()) {

                if (wxLoginReceiver == null) {

                    wxLoginReceiver = new WxLoginReceiver();
                    IntentFilter wxBindFilter = new IntentFilter("com.solnovio.financing.WechatBind");
                    // From Android 13 a receiver registered at runtime can take an export flag;
                    // RECEIVER_NOT_EXPORTED means only broadcasts from this app reach it. Before that,
                    // the signature permission keeps other apps' broadcasts out.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        MyInfoActivity.this.registerReceiver(wxLoginReceiver, wxBindFilter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        MyInfoActivity.this.registerReceiver(wxLoginReceiver, wxBindFilter, WXEntryActivity.PERMISSION_WECHAT_AUTH, null);
                    }

                }

                // 微信授权
                AccountService.getInstance().startWechatLogin(MyInfoActivity.this, "com.solnovio.financing.WechatBind");

                Log.d("//", ">>>>>>>>>>>>>>>>>>>>> wx regist bind receiver:");
            }
        }
    };

    /**
     * Null until the first bind attempt; onDestroy checks it before unregistering.
     */
    WxLoginReceiver wxLoginReceiver;
    /**
     * Handles the WeChat auth broadcast. An errCode of 0 with a non-empty code is exchanged for a
     * binding. Any other errCode, including the -1 default when the extra is absent, is ignored.
     */
    public class WxLoginReceiver  extends BroadcastReceiver {

        /**
         * The bind request and its progress UI use the activity as context, not the context passed
         * to onReceive.
         */
        private Context mContext = MyInfoActivity.this;

        @Override
        public void onReceive(Context context, Intent intent) {

            int errCode = intent.getIntExtra("errCode", -1);
            if (errCode == 0) {

                String code = intent.getStringExtra("code");

                if (code == null || code.length() == 0) {

                    ToastUtil.showToast(context, "未获取到微信授权数据，请重试");
                    return;
                }

                // 绑定
                AccountService.getInstance().bindAccountWithWxCode(mContext, code, new ProgressBarResponseHandler(mContext, "绑定微信中...", "绑定成功", null) {
                    @Override
                    public boolean onSuccessJson(JsonElement response) {
                        // The WeChat label is set directly on success, and the account list is
                        // then reloaded with a null handler, so this reload does not update the
                        // on-screen labels itself.
                        lbWeChat.setText("已绑定");
                        AccountService.getInstance().loadMyAccount(this.context, null);
                        return false;
                    }

                    @Override
                    public boolean onFailure(int statusCode, String errorInfo) {
                        return super.onFailure(statusCode, errorInfo);
                    }
                });

            }

        }
    }


}
