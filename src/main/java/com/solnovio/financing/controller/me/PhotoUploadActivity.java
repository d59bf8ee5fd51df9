/*
 * Gets a profile photo from the gallery or the camera, crops it square with the system crop
 * intent, uploads it and returns the server's fetch URL. takePhoto and pickPhoto start the source
 * activity, and onActivityResult passes either result to startPhotoZoom. The crop result goes to
 * prepareForUpload, which re-encodes the crop as JPEG and calls uploadImage. uploadImage writes a
 * scaled copy and uploads it behind a progress dialog. takePhotoPath is kept in the saved-instance
 * bundle so the camera result can still find its file after the activity is recreated. onDestroy
 * deletes the temporary files.
 */
package com.solnovio.financing.controller.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.service.FileStoreService;
import com.solnovio.financing.utils.ImagePickerUtils;
import com.solnovio.financing.utils.ImageUtils;
import com.solnovio.financing.utils.ToastUtil;
import com.solnovio.financing.view.base.TitleDefault;
import com.solnovio.financing.view.dialog.DialogProcessProgress;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.UUID;

public class PhotoUploadActivity extends BaseActivity {

	private static final String TAG = "PhotoUploadActivity";
	/** 请求拍照 */
	private static final int REQUEST_CODE_TAKE_PHOTO = 1;
	/** 请求相册 */
	private static final int REQUEST_CODE_PICK_PHOTO = 2;
	/** 请求裁剪图片 */
	private static final int REQUEST_CODE_CUT_PHOTO = 3;
	/**
	 * Camera output file, restored in onCreate from the saved bundle.
	 */
	private String takePhotoPath;
	/**
	 * Crop output file; prepareForUpload also overwrites it in place with the JPEG re-encode.
	 */
	private String cutPhotoPath;
	/**
	 * Scaled copy that is actually uploaded, given a random name under the activity's own cache
	 * directory.
	 */
	private String uploadFilePath;
	/** 返回参数 */
	public static final String RESULT_FETCH_URL = "fetchUrl";

	private TitleDefault mDefaultTitle;
	private View panelTakePhoto;
	private View panelPickPhoto;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_upload_activity);
		if (savedInstanceState != null) {
			takePhotoPath = savedInstanceState.getString("takePhotoPath");
		}

		bindViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("takePhotoPath", takePhotoPath);
	}

	@Override
	protected void onDestroy() {
		// Each path is deleted only if it was set and the file exists, so a flow abandoned partway
		// removes whatever it created.
		if (cutPhotoPath!=null){
			File f = new File(cutPhotoPath);
			if (f.exists()) f.delete();
		}
		if (takePhotoPath!=null){
			File f = new File(takePhotoPath);
			if (f.exists()) f.delete();
		}
		if (uploadFilePath!=null){
			File f = new File(uploadFilePath);
			if (f.exists()) f.delete();
		}
		super.onDestroy();
	}

	private void bindViews() {
		mDefaultTitle = (TitleDefault) findViewById(R.id.titleDefault);
		mDefaultTitle.setTitle("头像");

		panelPickPhoto = findViewById(R.id.panelPickPhoto);
		panelTakePhoto = findViewById(R.id.panelTakePhoto);

		panelPickPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickPhoto();
			}
		});

		panelTakePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});

	}
	
    /**    
     * 裁剪图片方法实现  
     * @param uri
     */    
    private void startPhotoZoom(Uri uri) {   
        Intent intent = new Intent("com.android.camera.action.CROP");   
        intent.setDataAndType(uri, "image/*");   
        // 设置裁剪   
        intent.putExtra("crop", "true");   
        // aspectX aspectY 是宽高的比例   
        intent.putExtra("aspectX", 1);// 输出是X方向的比例   
        intent.putExtra("aspectY", 1);// 输出是Y方向的比例   
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // outputX,outputY 是剪裁图片的宽高   
        intent.putExtra("outputX", 400);// 输出宽度
        intent.putExtra("outputY", 400);// 输出高度
        // Requests a 1:1 crop at 400 by 400 and has the result written to the EXTRA_OUTPUT file
        // instead of returned as data.
        intent.putExtra("return-data", false);   
        intent.putExtra("noFaceDetection", true);
        
		//将剪切后的图片存放在cutPhotoPath中
		cutPhotoPath = FileStoreService.getCacheDir() + "/cutphoto";
        // The crop always writes to the same cache path, so a new crop overwrites the previous
        // one.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cutPhotoPath)));
        
        startActivityForResult(intent, REQUEST_CODE_CUT_PHOTO);   
    }    

    /**
     * 将拍照后的图片或者相册中选取的图片通过网络上传到服务器
     * @param picdata
     */
    private void prepareForUpload(Intent picdata){
		// picdata is not read; success is judged only by whether the crop file exists.
		File cutPhoto = new File(cutPhotoPath);
		if (!cutPhoto.exists()) {
			Log.w(TAG, "不能上传头像，裁剪后的头像文件为空");
			ToastUtil.showToast(this, "裁剪文件失败");
		}else{
			Bitmap photo = BitmapFactory.decodeFile(cutPhotoPath);
			// If saving returns false, no upload starts and no message is shown.
			boolean saveSucceed = ImageUtils.saveBitmap(photo, cutPhotoPath, Bitmap.CompressFormat.JPEG);
			if (saveSucceed) {
				uploadImage(cutPhotoPath);
			}
		}
    }
	
    /**
     * 拍照获取图片 
     */
    private void takePhoto(){
    	// The capture always goes to one fixed cache path, replacing any earlier photo.
    	takePhotoPath = FileStoreService.getCacheDir() + "/takephoto";
    	Uri mImageUri = Uri.fromFile(new File(takePhotoPath));
		String action = MediaStore.ACTION_IMAGE_CAPTURE;
		Intent openCameraIntent = new Intent(action);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
		startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_PHOTO);
    }
    
    /**
     * 相册选取图片
     */
    private void pickPhoto(){
    	ImagePickerUtils.startPickImage(this, REQUEST_CODE_PICK_PHOTO);
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results, including a cancelled crop, return here without calling
		// super.
		if (resultCode!=Activity.RESULT_OK) {
			com.solnovio.financing.utils.Log.i(TAG, "onActivityResult. requestCode:" + requestCode
					+ " resultCode:" + resultCode);
			return;
		}
		
		switch (requestCode) {
		case REQUEST_CODE_PICK_PHOTO:{//请求选取相册照片的结果
			// The gallery content Uri is turned into a file path and wrapped as a file Uri before
			// being handed to the crop intent.
			if(data!=null && data.getData()!=null){
				Uri contentUri = data.getData();
				String filePath = ImagePickerUtils
						.getFilePathFromUri(this, contentUri);
				startPhotoZoom(Uri.fromFile(new File(filePath)));
			}else{
				com.solnovio.financing.utils.Log.e(TAG, "onActivityResult. 无法获取从相册选取的图片。" );
				return;
			}
			break;
		}
		case REQUEST_CODE_CUT_PHOTO:{//请求裁剪图片的结果
			// A non-null intent counts as a finished crop; prepareForUpload then checks that the
			// file really exists.
			if (data != null) {//剪裁图片成功
				prepareForUpload(data);
			}
			break;
		}
		case REQUEST_CODE_TAKE_PHOTO:{//请求拍照照片的结果
			// The camera writes to takePhotoPath rather than returning data, so success is tested
			// by whether that file exists.
			File photo = new File(takePhotoPath);
			if (photo.exists()) {
				//拍照获取图片，图片本身由系统应用程序填充，图片所存储目录由intent中的EXTRA_OUTPUT指定
				startPhotoZoom(Uri.fromFile(photo));
			} else {
				return;
			}
			break;
		}
		default:
			break;
		}
		// Reached only after a break, not after the early returns above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	private void uploadImage(final String filePath) {
        uploadFilePath = getCacheDir().getAbsolutePath() + "/" + UUID.randomUUID() + ".png";
        ImageUtils.scaleImageToFile(filePath, uploadFilePath, 480, 480);
		final DialogProcessProgress progressView = new DialogProcessProgress(this,
				R.style.dialogWaitting);
		progressView.show();
		NetworkManager.uploadFile("Photo", null, null, uploadFilePath,
				new UiSafeHttpJsonResponseHandler(this) {

					@Override
					public boolean onSuccessJson(JsonElement res) {
						JsonObject response = res.getAsJsonObject();
						com.solnovio.financing.utils.Log.d("//", ">>>>>>>>> image load succeed. filePath:" + filePath);

						// The response must contain a string "fetchUrl"; it is returned to the
						// caller under RESULT_FETCH_URL on this activity's own intent.
						String fetchUrl = response.get("fetchUrl").getAsString();
						Intent intent = PhotoUploadActivity.this.getIntent();
						intent.putExtra(RESULT_FETCH_URL, fetchUrl);
						PhotoUploadActivity.this.setResult(Activity.RESULT_OK, intent);
						progressView.dismiss();

						// The activity finishes 300 ms after the dialog is dismissed.
						postDelayed(new Runnable() {
							@Override
							public void run() {
								PhotoUploadActivity.this.finish();// close self
							}
						}, 300);

						return false;
					}

					@Override
					public boolean onProgress(long current, long total) {
						com.solnovio.financing.utils.Log.d("//", ">>>>>>>> uploadFile progress. total:"
								+ total + " current:" + current);
						progressView.updateProgress(current, total);
						return true;
					}
					
					@Override
					public boolean onFailure(int statusCode, String errorInfo) {
						// Dismisses the progress dialog on failure as well, so it does not stay on
						// screen, then falls back to the default failure handling.
						progressView.dismiss();
						return super.onFailure(statusCode, errorInfo);
					}
				});
	}
	
}
