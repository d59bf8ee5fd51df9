/*
 * Manages a startup's product screenshots: it shows the photo media in a draggable grid, uploads
 * newly picked images, deletes images and saves the order to the server. Each picked file becomes
 * a placeholder Media with id 0 that is appended to medias and scaled, then uploaded by an
 * UploadHandler kept in uploadTasks. On upload success the returned fetch URL replaces the local
 * path, and saveUploadedMedia registers the media, which supplies its server id and then saves the
 * order. The adapter builds a fresh ItemView per item and records it in itemViews so upload
 * callbacks can reach the visible cell. Deletions, order saves and registrations end by reloading
 * the account's startups, and leaving while uploadTasks is non-empty asks for confirmation.
 */
package com.solnovio.financing.controller.startup;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.controller.common.ImageViewPagerActivity;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.Media;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.net.UiSafeHttpResponseHandler;
import com.solnovio.financing.net.request.ReqDeleteMedia;
import com.solnovio.financing.net.request.ReqPostMedia;
import com.solnovio.financing.net.request.ReqPutMediaOrder;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.ImagePickerUtils;
import com.solnovio.financing.utils.ImageUtils;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.utils.ToastUtil;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.vender.draggridview.DragGridBaseAdapter;
import com.solnovio.financing.vender.draggridview.DragGridView;
import com.solnovio.financing.view.base.TitleDefault;
import com.solnovio.financing.view.dialog.DialogConfirm;
import com.google.gson.JsonElement;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class MyStartupEditProductMedia extends BaseActivity {
    public static final int REQUEST_PICK_IMG = 1;

    private TitleDefault title;
    private View panelContent;
    private View panelEmpty;
    private DragGridView dragGridView;
    private MAdapter mAdapter;
    private View btnAdd;

    /**
     * Grid contents in display order; it holds both server media and local placeholders whose id
     * is 0 until registration succeeds.
     */
    private List<Media> medias = new ArrayList<Media>();
    private AccountService accountService;
    Startup myStartup;
    /**
     * Latest ItemView built for each media, overwritten on every getView, so upload callbacks
     * update whichever cell is currently shown.
     */
    private HashMap<Media, ItemView> itemViews = new HashMap<Media, ItemView>();
    /**
     * Uploads still in flight, keyed by their placeholder media; an entry is removed when the
     * upload succeeds, fails or is cancelled, and any entry left makes onFinish ask before
     * closing.
     */
    private HashMap<Media, UploadHandler> uploadTasks = new HashMap<Media, UploadHandler>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_startup_edit_product_media_activity);

        this.title = (TitleDefault) findViewById(R.id.title);
        this.panelContent = findViewById(R.id.panelContent);
        this.panelEmpty = findViewById(R.id.panelEmpty);
        this.dragGridView = (DragGridView) findViewById(R.id.dragGridView);
        this.btnAdd = findViewById(R.id.btnAdd);

        this.title.setOnBackListener(this.onClickBtnBack);
        this.title.setTitle("项目截图");
        ViewUtils.onTouchStyleHelper(btnAdd);
        this.btnAdd.setOnClickListener(this.onClickBtnAdd);
        this.mAdapter = new MAdapter();
        this.dragGridView.setAdapter(mAdapter);
        this.dragGridView.setOnDragListener(this.onDragListener);

        this.accountService = AccountService.getInstance();
        // A missing extra yields id 0; if no startup is found, myStartup stays null, the empty
        // panel is shown and the add button does nothing.
        this.myStartup = this.accountService.getStartupById(getIntent().getLongExtra("startupId", 0));
        if (this.myStartup == null || this.myStartup.productMedia == null || this.myStartup.productMedia.size() <= 0) {
            panelContent.setVisibility(View.GONE);
            panelEmpty.setVisibility(View.VISIBLE);
        } else {
            this.panelContent.setVisibility(View.VISIBLE);
            this.panelEmpty.setVisibility(View.GONE);
            // Only Photo-type media are copied into the grid; other product media types are left
            // out of this screen.
            for (Media media : this.myStartup.productMedia) {
                if (media.type == Const.MediaType.Photo) {
                    this.medias.add(media);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    DragGridView.OnDragListener onDragListener = new DragGridView.OnDragListener() {
        @Override
        public void startDragItem(View view) {

        }

        @Override
        public void endDragItem(View view) {
            // Each drop sends the whole current order to the server, even when the item landed
            // where it started.
            saveMediaOrder();
        }
    };

    View.OnClickListener onClickBtnBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onFinish();
        }
    };

    View.OnClickListener onClickBtnAdd = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every later request needs myStartup.id, so picking is blocked when no startup was
            // loaded.
            if (myStartup == null) {
                return;
            }
            ImagePickerUtils.startPickImage(MyStartupEditProductMedia.this, REQUEST_PICK_IMG, "项目截图", true);
        }
    };

    @Override
    public void onBackPressed() {
        // onFinish returns true only when it showed the discard dialog, which then finishes the
        // activity itself; otherwise it has already called finish and the default back handling
        // also runs.
        if (!onFinish()) {
            super.onBackPressed();
        }
    }

    private boolean onFinish() {
        boolean result = true;
        if (uploadTasks != null && uploadTasks.size() > 0) {
            // Returning true here keeps the back press from closing the screen until the user
            // chooses to discard.
            new DialogConfirm(this).show("提示", "还有图片正在上传，是否放弃？", "继续上传", null, "放弃", new DialogConfirm.OnClickListener() {
                @Override
                public boolean onClick(AlertDialog dialog) {
                    dialog.dismiss();
                    finish();
                    return false;
                }
            }, true);
        } else {
            finish();
            result = false;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PICK_IMG) {
                List<String> filePaths = new ArrayList<String>();
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    String strFilePath = ImagePickerUtils.getFilePathFromUri(this, uri);
                    filePaths.add(strFilePath);
                }
                // A multi-selection in ClipData replaces the single data URI collected above, so a
                // pick that reports both is not added twice.
                if (data != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && null != data.getClipData()) {
                    ClipData clipData = data.getClipData();
                    filePaths.clear();
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        if (item.getUri() != null) {
                            String strFilePath = ImagePickerUtils.getFilePathFromUri(this, item.getUri());
                            filePaths.add(strFilePath);
                        }
                    }
                }
                if (filePaths.size() == 0) {
                    return;
                }
                // Each path gets its own placeholder and upload; id 0 marks it as not yet
                // registered, and its link holds the local path until the upload returns a URL.
                for (int i = 0; i < filePaths.size(); i++) {
                    String strFilePath = filePaths.get(i);
                    final Media uploadingMedia = new Media();
                    uploadingMedia.id = 0L;
                    uploadingMedia.scope = Const.MediaScope.ProductMedia;
                    uploadingMedia.type = Const.MediaType.Photo;
                    uploadingMedia.link = strFilePath;
                    medias.add(uploadingMedia);
                    this.startupUpload(uploadingMedia);
                }
                // One refresh after the loop shows all new placeholders at once in their uploading
                // state.
                this.mAdapter.notifyDataSetChanged();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Feeds medias to the drag grid; DragGridView moves items through reorderItems and hides the
     * dragged cell through setHideItem.
     */
    public class MAdapter extends BaseAdapter implements DragGridBaseAdapter {

        /**
         * Position drawn invisible while its item is being dragged; -1 hides nothing.
         */
        private int mHidePosition = -1;

        /**
         * Keeps the empty and content panels in step with the list whenever the grid is refreshed,
         * including after removals and drag updates.
         */
        @Override
        public void notifyDataSetChanged() {
            if (medias.size() > 0) {
                panelEmpty.setVisibility(View.GONE);
                panelContent.setVisibility(View.VISIBLE);
            } else {
                panelEmpty.setVisibility(View.VISIBLE);
                panelContent.setVisibility(View.GONE);
            }
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return medias.size();
        }

        @Override
        public Media getItem(int i) {
            return medias.get(i);
        }

        @Override
        public long getItemId(int i) {
            return medias.get(i).id;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // convertView is not reused, so every call builds a new cell and replaces the
            // itemViews entry for that media.
            ItemView itemView = new ItemView(MyStartupEditProductMedia.this);
            Media media = getItem(i);
            itemView.setMedia(media);
            UploadHandler uploadHandler = uploadTasks.get(media);
            if (uploadHandler != null) {
                // Restores the last reported progress so a cell rebuilt in the middle of an upload
                // does not restart at zero.
                itemView.setProgress(uploadHandler.current, uploadHandler.total);
            }
            if (i == mHidePosition) {
                itemView.setVisibility(View.INVISIBLE);
            }
            itemViews.put(media, itemView);
            return itemView;
        }

        @Override
        public void reorderItems(int oldPosition, int newPosition) {
            // Moves the item by swapping it one step at a time toward newPosition, shifting the
            // items in between by one. For example, [A,B,C] from 0 to 2 goes through B,A,C and
            // then B,C,A, and the final set puts A at index 2 again.
            Media temp = medias.get(oldPosition);
            if (oldPosition < newPosition) {
                for (int i = oldPosition; i < newPosition; i++) {
                    Collections.swap(medias, i, i + 1);
                }
            } else if (oldPosition > newPosition) {
                for (int i = oldPosition; i > newPosition; i--) {
                    Collections.swap(medias, i, i - 1);
                }
            }
            medias.set(newPosition, temp);
        }

        @Override
        public void setHideItem(int hidePosition) {
            mHidePosition = hidePosition;
            notifyDataSetChanged();
        }

    }

    /**
     * Square grid cell showing one media image with a delete button, or a progress bar while that
     * media is uploading.
     */
    public class ItemView extends FrameLayout {
        public View panelContent;
        public ImageView imgView;
        public View btnDelete;
        protected ProgressBar pgsUploading;
        private Media media;
        DisplayImageOptions commonImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_nopic)
                .showImageForEmptyUri(R.drawable.img_nopic)
                .showImageOnFail(R.drawable.img_nopic)
                .cacheInMemory(true).cacheOnDisk(true)
                .build();

        public ItemView(Context context) {
            super(context);
            this.init();
        }

        public ItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.init();
        }

        public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            this.init();
        }

        private void init() {
            LayoutInflater.from(this.getContext()).inflate(R.layout.my_startup_edit_product_media_item_view, this);
            this.panelContent = findViewById(R.id.panelContent);
            this.imgView = (ImageView) findViewById(R.id.imgView);
            this.btnDelete = findViewById(R.id.btnDelete);
            this.pgsUploading = (ProgressBar) findViewById(R.id.pgsUploading);

            // Three cells per row after subtracting 50dp of spacing; on a 1080px-wide screen where
            // 50dp is 150px, each cell is (1080 - 150) / 3 = 310px square.
            int width = (ViewUtils.getScreenWidth() - ViewUtils.dp2px(50)) / 3;
            this.panelContent.getLayoutParams().width = width;
            this.panelContent.getLayoutParams().height = width;

            ViewUtils.onTouchStyleHelper(this.btnDelete);
            this.btnDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ItemView.this.media != null) {
                        deleteMedia(ItemView.this.media);
                    }
                }
            });
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only media with an http link, meaning uploaded ones, open the full-screen
                    // viewer at their index in medias; placeholders holding local paths ignore
                    // taps.
                    if (ItemView.this.media.link != null && ItemView.this.media.link.startsWith("http")) {
                        ImageViewPagerActivity.showMedias(MyStartupEditProductMedia.this, MyStartupEditProductMedia.this.medias,
                                MyStartupEditProductMedia.this.medias.indexOf(ItemView.this.media));
                    }
                }
            });

            // Cells start in the uploaded state; setMedia switches placeholders to the uploading
            // state.
            this.showUploaded();
        }

        public void setMedia(Media media) {
            this.media = media;
            if (media.link != null && media.link.startsWith("http")) {
                ImageLoader.getInstance().displayImage(MediaUtils.picm(media.link), this.imgView, commonImageOptions);
            } else {
                // A local path is not displayed, so a placeholder shows no image until its cell is
                // rebuilt with the uploaded URL.
                this.imgView.setImageBitmap(null);
            }
            if (media.id == 0) {
                this.showUploading();
            }
        }

        /**
         * Converts bytes sent to a percentage, for example 512 of 2048 gives 25.
         */
        public void setProgress(long current, long total) {
            this.imgView.setVisibility(GONE);
            this.btnDelete.setVisibility(GONE);
            this.pgsUploading.setVisibility(VISIBLE);
            this.pgsUploading.setProgress((int) (((double) current / total) * 100));
        }

        public void showUploading() {
            this.imgView.setVisibility(GONE);
            this.btnDelete.setVisibility(GONE);
            this.pgsUploading.setVisibility(VISIBLE);
        }

        public void showUploaded() {
            this.imgView.setVisibility(VISIBLE);
            this.btnDelete.setVisibility(VISIBLE);
            this.pgsUploading.setVisibility(GONE);
        }
    }

    private void deleteMedia(final Media media) {
        // A placeholder exists only on this device, so removing it locally is enough;
        // removeMediaFromLocal also cancels its upload.
        if (media.id == 0) {
            this.removeMediaFromLocal(media);
        } else {
            ReqDeleteMedia request = new ReqDeleteMedia();
            request.startupId = myStartup.id;
            request.mediaId = media.id;
            NetworkManager.startQuery(request, new UiSafeHttpJsonResponseHandler(this){
                @Override
                public boolean onSuccessJson(JsonElement response) {
                    // The local list changes only after the server confirms; on failure the item
                    // stays and a toast asks the user to retry.
                    removeMediaFromLocal(media);
                    updateLocalData();
                    return false;
                }
                @Override
                public boolean onFailure(int statusCode, String errorInfo) {
                    ToastUtil.showToast(MyStartupEditProductMedia.this, "删除图片失败，请重试");
                    return super.onFailure(statusCode, errorInfo);
                }
            });
        }
    }

    private void saveMediaOrder() {
        ReqPutMediaOrder request = new ReqPutMediaOrder();
        request.startupId = this.myStartup.id;
        // The list is passed as it stands, so any placeholders still uploading are included in the
        // request.
        request.medias = this.medias;
        NetworkManager.startQueryByJson(request, new UiSafeHttpJsonResponseHandler(this){
            @Override
            public boolean onSuccessJson(JsonElement response) {
                updateLocalData();
                return false;
            }
            @Override
            public boolean onFailure(int statusCode, String errorInfo) {
                return super.onFailure(statusCode, errorInfo);
            }
        });
    }

    private void updateLocalData() {
        // Reloads the account's startups so other screens see the new media set and order.
        this.accountService.loadMyOpStartupsFromServer(MyStartupEditProductMedia.this, null);
    }

    private void startupUpload(Media uploadingMedia) {
        // A random name in the cache directory keeps simultaneous uploads from writing to the same
        // file.
        final String uploadFilePath = this.getCacheDir().getAbsolutePath()
                + "/" + UUID.randomUUID() + ".jpg";
        // The source image is scaled into the cache file with 1280 by 1280 as its size limits, and
        // that copy is what gets uploaded.
        ImageUtils.scaleImageToFile(uploadingMedia.link, uploadFilePath, 1280, 1280);

        UploadHandler uploadHandler = new UploadHandler(this, uploadingMedia);
        // The handler is registered before the upload starts, so progress callbacks and onFinish
        // already see the task.
        this.uploadTasks.put(uploadingMedia, uploadHandler);
        NetworkManager.uploadFile("Photo", null, null, uploadFilePath, uploadHandler);
    }

    /**
     * Tracks one placeholder's upload: it stores progress for rebuilt cells, pushes it to the
     * current cell, and on success hands the media on for registration.
     */
    public class UploadHandler extends UiSafeHttpJsonResponseHandler {
        private Media media;
        public long current;
        public long total;

        public UploadHandler(Context context, UiSafeHttpResponseHandler childHandler) {
            super(context, childHandler);
        }

        public UploadHandler(Context context, Media media) {
            super(context);
            this.media = media;
        }

        @Override
        public boolean onProgress(long current, long total) {
            this.current = current;
            this.total = total;
            ItemView itemView = itemViews.get(this.media);
            if (itemView != null) {
                itemView.setProgress(current, total);
            }
            return super.onProgress(current, total);
        }

        @Override
        public boolean onSuccessJson(JsonElement response) {
            ItemView itemView = itemViews.get(this.media);
            if (itemView != null) {
                itemView.showUploaded();
            }
            // Removal here ends the pending state that onFinish checks, though the media still has
            // id 0 until saveUploadedMedia succeeds.
            uploadTasks.remove(this.media);

            // The response must be a JSON object with a string fetchUrl; that URL becomes the
            // media link shown and sent on registration.
            String fetchUrl = response.getAsJsonObject().get("fetchUrl").getAsString();
            this.media.link = fetchUrl;
            //注册上传完成的照片
            saveUploadedMedia(this.media);
            return false;
        }

        @Override
        public boolean onFailure(int statusCode, String errorInfo) {
            // A failed upload drops the placeholder from the grid, so the user must pick the image
            // again.
            removeMediaFromLocal(this.media);
            ToastUtil.showToast(MyStartupEditProductMedia.this, "有文件上传失败了,请重试");
            return super.onFailure(statusCode, errorInfo);
        }
    }

    /**
     * Removes the media from the list, from pending uploads (cancelling the request first) and
     * from the cell map, then refreshes the grid; any of these may already be absent.
     */
    private void removeMediaFromLocal(Media removeMedia) {
        if(medias.contains(removeMedia)){
            medias.remove(removeMedia);
        }
        if (uploadTasks.containsKey(removeMedia)) {
            UploadHandler handler = uploadTasks.get(removeMedia);
            handler.cancelTask();
            uploadTasks.remove(removeMedia);
        }
        if (itemViews.containsKey(removeMedia)) {
            itemViews.remove(removeMedia);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void saveUploadedMedia(final Media uploadedMedia) {
        ReqPostMedia request = new ReqPostMedia();
        request.startupId = this.myStartup.id;
        request.media = uploadedMedia;
        NetworkManager.startQuery(request, new UiSafeHttpJsonResponseHandler(this) {
            @Override
            public boolean onSuccessJson(JsonElement response) {
                // The server's copy supplies the real id and seq, which are written into the same
                // object held in medias so later deletes and order saves use them.
                Media savedMedia = GSONUtil.getGsonInstence().fromJson(response, Media.class);
                uploadedMedia.id = savedMedia.id;
                uploadedMedia.seq = savedMedia.seq;
                // If the user deleted the placeholder during registration, it is already gone
                // locally, so the new server record is deleted by its fresh id.
                if (!medias.contains(uploadedMedia)) {
                    deleteMedia(uploadedMedia);
                    return false;
                }
                // The order is saved again so the newly registered image keeps its position in the
                // grid rather than whatever position the server gave it.
                saveMediaOrder();
                updateLocalData();
                mAdapter.notifyDataSetChanged();
                return false;
            }

            @Override
            public boolean onFailure(int statusCode, String errorInfo) {
                ToastUtil.showToast(MyStartupEditProductMedia.this, "保存图片失败，请重试");
                // A failed registration leaves the uploaded file unregistered, and the item is
                // dropped from the grid.
                removeMediaFromLocal(uploadedMedia);
                return super.onFailure(statusCode, errorInfo);
            }
        });
    }
}
