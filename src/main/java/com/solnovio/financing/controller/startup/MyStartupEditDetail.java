/*
 * Shows one startup the user operates and lets them edit its logo, details, members, raising
 * settings and view permission. onCreate picks the startup from the "startupId" extra, from
 * AccountService's cached list or from a server load, and refreshStartupInfo paints every panel
 * from mStartup. onResume re-reads the cached list and repaints, so changes made in the
 * sub-screens it launches appear on return. Raising amount, accepted investors and view permission
 * are held per startup in UserConfigUtil and reach the server only while raising is active or when
 * it is started. A new logo passes from camera or gallery through a crop activity, a rescale and
 * an upload to a startup update.
 */
package com.solnovio.financing.controller.startup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.controller.common.ImageViewPagerActivity;
import com.solnovio.financing.controller.me.MyStartupIntroEditActivity;
import com.solnovio.financing.controller.me.MyStarupAddMemberActivity;
import com.solnovio.financing.controller.me.MyStarupBasicInfoEditActivity;
import com.solnovio.financing.controller.me.MyStarupEditMemberActivity;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.Media;
import com.solnovio.financing.model.Raising;
import com.solnovio.financing.model.Role;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.model.Tag;
import com.solnovio.financing.model.User;
import com.solnovio.financing.net.BaseRequest;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.ProgressBarResponseHandler;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.net.request.GetRequest;
import com.solnovio.financing.net.request.ReqDeleteStartupRaising;
import com.solnovio.financing.net.request.ReqPostStartupRaising;
import com.solnovio.financing.net.request.ReqPutMyStartup;
import com.solnovio.financing.net.request.ReqPutStartupRaising;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.FileStoreService;
import com.solnovio.financing.utils.CircleBitmapDisplayer;
import com.solnovio.financing.utils.EnumsUtils;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.ImagePickerUtils;
import com.solnovio.financing.utils.ImageUtils;
import com.solnovio.financing.utils.Log;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.utils.TagsUtils;
import com.solnovio.financing.utils.TextUtils;
import com.solnovio.financing.utils.ToastUtil;
import com.solnovio.financing.utils.UserConfigUtil;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.base.TitleDefault;
import com.solnovio.financing.view.dialog.DialogEditText;
import com.solnovio.financing.view.dialog.DialogInvest;
import com.solnovio.financing.view.dialog.DialogListBottom;
import com.solnovio.financing.view.dialog.DialogProcessProgress;
import com.solnovio.financing.view.extra.AutoLineView;
import com.solnovio.financing.view.incubator.IncubatorSucceedPopWin;
import com.google.gson.JsonElement;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Besides its views, the activity's state is the resolved mStartup plus the camera, crop and
 * upload file paths. The view fields are looked up once in onCreate and reused by every refresh.
 */
public class MyStartupEditDetail extends BaseActivity {
    View panelStartup;
    View panelDescEmpty, panelDesc;
    View panelProductMediaEmpty, panelProductMedia;
    ImageView imgLogo;
    View vDescMore, vProductMediaMore;
    View btnDescEdit, btnProductMediaEdit;
    View vBaseInfoMore;
    TextView lbName;
    TextView lbCategories;
    TextView lbIntro;
    TextView lbTags;
    View btnRaisingAmountMore, btnRaisingLevelMore, btnPfundMore, btnAddMember;
    TextView lbRaisingAmount, lbRaisingLevel, lbPfund;
    Button btnEnableRaising, btnUnableRaising;
    TextView lbDesc;
    TextView lbPrompt;
    AutoLineView panelProductMediaContainer;
    LinearLayout panelMembersContainer;
    View vEditLogo;
    TitleDefault title;
    View btnPbpMore;
    TextView lbPbp;
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell camera,
     * gallery and crop results apart.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 101;
    private static final int REQUEST_CODE_PICK_PHOTO = 102;
    private static final int REQUEST_CODE_CUT_PHOTO = 103;
    /**
     * File the camera app writes the full photo to. It is set by takePhoto and saved in
     * onSaveInstanceState, because the activity can be recreated while the camera app is in front,
     * and onActivityResult then needs the path again.
     */
    private String takePhotoPath;
    /**
     * Output file of the crop activity, set in startPhotoZoom and read back in prepareForUpload.
     */
    private String cutPhotoPath;
    /**
     * Randomly named file in the app cache that uploadImage scales the cropped photo into and then
     * uploads.
     */
    private String uploadFilePath;
    /**
     * Id from the launching intent. It is 0 when the intent had none, and loadMyOpStartup then
     * uses AccountService's current op startup instead of searching the list.
     */
    long startupId;

    private AccountService accountService;

    /**
     * Opens this screen for the given startup. With a null startup no extra is put, so startupId
     * stays 0 and the account's current op startup is shown.
     */
    public static void startMyStartupEditDetailActivity(Context ctx, Startup startup) {
        Intent intent = new Intent(ctx, MyStartupEditDetail.class);
        if (startup != null) {
            intent.putExtra("startupId", startup.id);
        }
        ctx.startActivity(intent);
    }

    /**
     * Keeps the camera output path across recreation; onCreate reads it back under the same key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("takePhotoPath", takePhotoPath);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The path is restored before the layout is set up, so a camera result that arrives after
        // recreation still finds its file.
        if (savedInstanceState != null) {
            takePhotoPath = savedInstanceState.getString("takePhotoPath");
        }
        setContentView(R.layout.my_startup_edit_detail_info);

        title = (TitleDefault) this.findViewById(R.id.title);
        imgLogo = (ImageView) this.findViewById(R.id.imgLogo);
        vEditLogo = this.findViewById(R.id.vEditLogo);
        lbName = (TextView) this.findViewById(R.id.lbName);
        lbIntro = (TextView) this.findViewById(R.id.lbIntro);
        lbCategories = (TextView) this.findViewById(R.id.lbCategories);
        lbTags = (TextView) this.findViewById(R.id.lbTags);
        vBaseInfoMore = this.findViewById(R.id.vBaseInfoMore);

        panelStartup = this.findViewById(R.id.panelStartup);
        panelDescEmpty = this.findViewById(R.id.panelDescEmpty);
        panelDesc = this.findViewById(R.id.panelDesc);
        panelProductMediaEmpty = this.findViewById(R.id.panelProductMediaEmpty);
        panelProductMedia = this.findViewById(R.id.panelProductMedia);
        vDescMore = this.findViewById(R.id.vDescMore);
        vProductMediaMore = this.findViewById(R.id.vProductMediaMore);
        btnDescEdit = this.findViewById(R.id.btnDescEdit);
        btnProductMediaEdit = this.findViewById(R.id.btnProductMediaEdit);
        lbDesc = (TextView) this.findViewById(R.id.lbDesc);
        panelProductMediaContainer = (AutoLineView) this.findViewById(R.id.panelProductMediaContainer);

        // Both content panels start hidden. refreshStartupInfo later shows either each panel or
        // its empty counterpart, depending on the data.
        panelDesc.setVisibility(View.GONE);
        panelProductMedia.setVisibility(View.GONE);
        panelMembersContainer = (LinearLayout) this.findViewById(R.id.panelMembersContainer);
        btnAddMember = this.findViewById(R.id.btnAddMember);

        // 限定融资
        btnRaisingAmountMore = this.findViewById(R.id.btnRaisingAmountMore);
        btnRaisingLevelMore = this.findViewById(R.id.btnRaisingLevelMore);
        btnPfundMore = this.findViewById(R.id.btnPfundMore);
        lbRaisingAmount = (TextView) this.findViewById(R.id.lbRaisingAmount);
        lbRaisingLevel = (TextView) this.findViewById(R.id.lbRaisingLevel);
        lbPfund = (TextView) this.findViewById(R.id.lbPfund);
        lbPrompt = (TextView) this.findViewById(R.id.lbPrompt);
        // 项目权限
        btnPbpMore = this.findViewById(R.id.btnPbpMore);
        lbPbp = (TextView) this.findViewById(R.id.lbPbp);
        btnEnableRaising = (Button) this.findViewById(R.id.btnEnableRaising);
        btnUnableRaising = (Button) this.findViewById(R.id.btnUnableRaising);

        ViewUtils.onTouchStyleHelper(vBaseInfoMore);
        ViewUtils.onTouchStyleHelper(vDescMore);
        ViewUtils.onTouchStyleHelper(vProductMediaMore);
        ViewUtils.onTouchStyleHelper(btnDescEdit);
        ViewUtils.onTouchStyleHelper(btnProductMediaEdit);
        ViewUtils.onTouchStyleHelper(btnAddMember);
        ViewUtils.onTouchStyleHelper(btnRaisingAmountMore);
        ViewUtils.onTouchStyleHelper(btnRaisingLevelMore);
        ViewUtils.onTouchStyleHelper(btnPfundMore);
        ViewUtils.onTouchStyleHelper(btnPbpMore);
        ViewUtils.onTouchStyleHelper(btnEnableRaising);
        ViewUtils.onTouchStyleHelper(btnUnableRaising);
        // The edit button and the arrow on the section row open the same product media editor.
        btnProductMediaEdit.setOnClickListener(onClickBtnProductMediaEdit);
        vProductMediaMore.setOnClickListener(onClickBtnProductMediaEdit);

        title.setTitle("编辑项目信息");
        title.setRightButton("预览", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview button does nothing until mStartup has been resolved.
                if (mStartup != null) {
                    StartupDetailActivity.showStartup(MyStartupEditDetail.this, mStartup);
                }
            }
        });

        accountService = AccountService.getInstance();
        // Resolves mStartup and paints the screen. onResume, which follows onCreate, repaints
        // again from the cached list.
        loadMyOpStartup();
        setClickListener();
    }

    /**
     * The startup being edited. It is replaced by loadMyOpStartup, by each onResume lookup and by
     * the detail reload. Most listeners read its id and raising state at click time, not when they
     * are attached.
     */
    private Startup mStartup;

    /**
     * Wires the remaining click handlers. The arrow beside the description reuses the description
     * edit handler.
     */
    private void setClickListener() {

        imgLogo.setOnClickListener(imgLogoListener);
        panelStartup.setOnClickListener(panelStartupListener);
        btnDescEdit.setOnClickListener(btnDescEditListener);

        btnRaisingAmountMore.setOnClickListener(btnRaisingAmountMoreListener);
        btnRaisingLevelMore.setOnClickListener(btnRaisingLevelMoreListener);
        btnPfundMore.setOnClickListener(btnPfundMoreListener);
        btnPbpMore.setOnClickListener(btnPbpMoreListener);
        btnAddMember.setOnClickListener(btnAddMemberListener);

        btnEnableRaising.setOnClickListener(btnEnableRaisingListener);
        btnUnableRaising.setOnClickListener(btnUnableRaisingListener);

        vDescMore.setOnClickListener(btnDescEditListener);

    }

    /**
     * Offers a bottom list with a camera entry and a gallery entry for choosing a new logo.
     */
    View.OnClickListener imgLogoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            List<DialogListBottom.DialogListItem> items = new ArrayList<DialogListBottom.DialogListItem>();
            items.add(new DialogListBottom.DialogListItem(R.drawable.icon_camara_050124, "拍照"));
            items.add(new DialogListBottom.DialogListItem(R.drawable.icon_pic_050324, "从相册选取"));
            DialogListBottom.showDialogList(MyStartupEditDetail.this, "上传项目logo", null, items, new DialogListBottom.ItemOnClickListener() {
                @Override
                public boolean onClick(int position, DialogListBottom.DialogListItemView itemView) {
                    // Positions follow the order in which the items were added: 0 starts the
                    // camera and 1 the gallery picker.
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
     * Opens the basic info editor; no startup id is put in this intent.
     */
    View.OnClickListener panelStartupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MyStartupEditDetail.this, MyStarupBasicInfoEditActivity.class);
            MyStartupEditDetail.this.startActivity(intent);
        }
    };

    View.OnClickListener btnDescEditListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MyStartupEditDetail.this, MyStartupIntroEditActivity.class);
            // Does nothing until mStartup is loaded. A null product is passed as an empty string;
            // any other product is trimmed.
            if (mStartup == null) {
                return;
            }
            intent.putExtra("myStartupIntro", mStartup.product == null ? "" : mStartup.product.trim());
            intent.putExtra("startupId", mStartup.id);
            MyStartupEditDetail.this.startActivity(intent);
        }
    };

    /**
     * Held in a field so that the confirm callback built inside the listener can read its edit box
     * and dismiss it.
     */
    DialogEditText dialogEditText;
    View.OnClickListener btnRaisingAmountMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The edit box is prefilled with the amount saved for this startup, in units of ten
            // thousand. The key is the id followed by "raisingAmount", so startup 42 uses
            // "42raisingAmount".
            dialogEditText = new DialogEditText(MyStartupEditDetail.this, UserConfigUtil.getStringConfig(mStartup.id + "raisingAmount", ""));
            dialogEditText.showDialog(MyStartupEditDetail.this, "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty box only shows a toast and leaves the dialog open, so nothing is
                    // saved.
                    if (dialogEditText.editSum.getText().toString() == null || dialogEditText.editSum.getText().toString().equals("")) {
                        ToastUtil.showToast(MyStartupEditDetail.this, "请填写融资金额");
                    } else {
                        // Worked example: typing 50 shows "50万元" and stores "50" under the amount
                        // key, and a PUT, if one is sent, carries 500000.
                        lbRaisingAmount.setText(dialogEditText.editSum.getText() + "万元");

                        UserConfigUtil.setConfig(mStartup.id + "raisingAmount", dialogEditText.editSum.getText().toString(), true);
                        dialogEditText.dismiss();
                        // While raising is off, the amount is kept only locally, and
                        // btnEnableRaisingListener reads it later when raising starts. While
                        // raising is on, the new amount is sent at once.
                        if (mStartup.raising != null) {
                            ReqPutStartupRaising req = new ReqPutStartupRaising();
                            req.startupId = mStartup.id;
                            // The request amount is read back from the config value just written
                            // and multiplied by 10000, with 0 as the fallback.
                            req.amount = 10000 * UserConfigUtil.getLongConfig(mStartup.id + "raisingAmount", 0);
                            NetworkManager.startQuery(req, new ProgressBarResponseHandler(MyStartupEditDetail.this, "保存中...", null, null, true) {
                                @Override
                                public boolean onSuccessJson(JsonElement response) {
                                    return false;
                                }
                            });
                        }
                    }
                }
            }, "取消", null, true);
            // show is called after showDialog, and the window changes below are made only after
            // show.
            dialogEditText.show();
            // Clearing both flags lets the dialog's edit box take the soft keyboard, and the soft
            // input mode asks for the keyboard to open at once.
            dialogEditText.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialogEditText.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    };

    /**
     * Option list shared by the raising level, view permission and project permission pickers.
     * Each picker clears and refills it before showing. Each item callback indexes into it at
     * click time, so the list must still hold the entries that picker added.
     */
    List<DialogInvest.DialogListItem> items = new ArrayList<DialogInvest.DialogListItem>();
    View.OnClickListener btnRaisingLevelMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            items.clear();
            // Flag "2" is stored for "仅限机构" and "1" for "机构或个人". refreshStartupInfo maps the
            // stored numbers back to the same labels.
            items.add(new DialogInvest.DialogListItem(null, "仅限机构", "2"));
            items.add(new DialogInvest.DialogListItem(null, "机构或个人", "1"));

            DialogInvest dialogInvest;
            // The current label decides which flag the dialog is built with. An empty label uses
            // the constructor without a flag, "仅限机构" uses "2", and any other text uses "1".
            if (lbRaisingLevel.getText().toString() == null || lbRaisingLevel.getText().toString().equals("")) {

                dialogInvest = new DialogInvest(MyStartupEditDetail.this);

            } else {
                if (lbRaisingLevel.getText().toString().equals("仅限机构")) {

                    dialogInvest = new DialogInvest(MyStartupEditDetail.this, "2");

                } else {

                    dialogInvest = new DialogInvest(MyStartupEditDetail.this, "1");
                }
            }

            // The dialog is pinned to the bottom of the screen, given the bottom popup animation
            // and stretched to the full width.
            dialogInvest.showDialog(MyStartupEditDetail.this, "接受的投资方", items, null, "取消", null, true);
            dialogInvest.setPanelDifferent(false);
            Window window = dialogInvest.getWindow();
            window.setGravity(Gravity.BOTTOM);//此处可以设置dialog显示的位置
            window.setWindowAnimations(R.style.PopupBottomAnimation);  //添加动画
            dialogInvest.show();//显示对话框
            window.getDecorView().setPadding(0, 0, 0, 0);  //消除边距
            WindowManager.LayoutParams lp = window.getAttributes();  //获取对话框当前的参数值
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;  //宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  //高度
            window.setAttributes(lp);
            // After the dialog is shown, setItems hands it the shared list again, and then the
            // click listener is attached.
            dialogInvest.setItems(items);
            dialogInvest.setItemOnClickListener(new DialogInvest.ItemOnClickListener() {
                @Override
                public boolean onClick(final int position, DialogInvest.DialogListItemView itemView) {

                    // The label and the stored level change at once, before any server call and
                    // whether or not one is made. The flag is stored as its string, "2" or "1".
                    lbRaisingLevel.setText(items.get(position).title);

                    UserConfigUtil.setConfig(mStartup.id + "raisingLevel", items.get(position).flag, true);

                    // A server update is sent only while raising is active. Otherwise the level
                    // waits in the config until raising is started.
                    if (mStartup.raising != null) {

                        ReqPutStartupRaising req = new ReqPutStartupRaising();
                        // The PUT carries the new level and the stored amount again; for example,
                        // a stored 50 goes out as 500000.
                        req.level = Integer.parseInt(items.get(position).flag);
                        req.startupId = mStartup.id;
                        req.amount = UserConfigUtil.getLongConfig(mStartup.id + "raisingAmount", 0) * 10000;
                        NetworkManager.startQuery(req, new ProgressBarResponseHandler(MyStartupEditDetail.this, "保存中...", null, null, true) {
                            @Override
                            public boolean onSuccessJson(JsonElement response) {
                                // On success the local raising object is updated and handed back
                                // to AccountService, so its copy of the startup carries the new
                                // level.
                                mStartup.raising.level = Integer.parseInt(items.get(position).flag);
                                AccountService.getInstance().setMyOpStartup(mStartup);
                                return false;
                            }
                        });
                    }

                    return false;
                }
            });


        }
    };
    /**
     * Picks who may view the raising. The three labels carry flags "0", "1" and "2", and the
     * current label chooses the dialog's flag in the same way as the level picker.
     */
    View.OnClickListener btnPfundMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            items.clear();
            items.add(new DialogInvest.DialogListItem(null, "公开", "0"));
            items.add(new DialogInvest.DialogListItem(null, "所有投资人", "1"));
            items.add(new DialogInvest.DialogListItem(null, "仅投资机构", "2"));


            DialogInvest dialogInvest;
            // An empty label uses the constructor without a flag. "仅投资机构" maps to "2", "所有投资人" to
            // "1", and any other text to "0".
            if (lbPfund.getText().toString() == null || lbPfund.getText().toString().equals("")) {

                dialogInvest = new DialogInvest(MyStartupEditDetail.this);

            } else {
                if (lbPfund.getText().toString().equals("仅投资机构")) {

                    dialogInvest = new DialogInvest(MyStartupEditDetail.this, "2");

                } else if (lbPfund.getText().toString().equals("所有投资人")) {

                    dialogInvest = new DialogInvest(MyStartupEditDetail.this, "1");
                } else {
                    dialogInvest = new DialogInvest(MyStartupEditDetail.this, "0");
                }
            }

            dialogInvest.showDialog(MyStartupEditDetail.this, "设置查看权限", items, null, "取消", null, true);

            dialogInvest.setPanelDifferent(false);
            Window window = dialogInvest.getWindow();
            window.setGravity(Gravity.BOTTOM);//此处可以设置dialog显示的位置
            window.setWindowAnimations(R.style.PopupBottomAnimation);  //添加动画
            dialogInvest.show();//显示对话框
            window.getDecorView().setPadding(0, 0, 0, 0);  //消除边距
            WindowManager.LayoutParams lp = window.getAttributes();  //获取对话框当前的参数值
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;  //宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  //高度

            window.setAttributes(lp);
            dialogInvest.setItems(items);
            // Unlike the level picker, this dialog is also set to close on a touch outside it.
            dialogInvest.setCanceledOnTouchOutside(true);
            dialogInvest.setItemOnClickListener(new DialogInvest.ItemOnClickListener() {

                @Override
                public boolean onClick(final int position, DialogInvest.DialogListItemView itemView) {

                    // The label and config are updated before the request, as in the level picker.
                    lbPfund.setText(items.get(position).title);

                    UserConfigUtil.setConfig(mStartup.id + "Pfund", items.get(position).flag, true);

                    if (mStartup.raising != null) {

                        ReqPutStartupRaising req = new ReqPutStartupRaising();
                        // The PUT carries pfund and the stored amount times 10000. On success,
                        // pfund is set on the startup itself and not on its raising object.
                        req.pfund = Integer.parseInt(items.get(position).flag);
                        req.startupId = mStartup.id;
                        req.amount = UserConfigUtil.getLongConfig(mStartup.id + "raisingAmount", 0) * 10000;
                        NetworkManager.startQuery(req, new ProgressBarResponseHandler(MyStartupEditDetail.this, "保存中...", null, null, true) {
                            @Override
                            public boolean onSuccessJson(JsonElement response) {
                                mStartup.pfund = Integer.parseInt(items.get(position).flag);
                                AccountService.getInstance().setMyOpStartup(mStartup);
                                return false;
                            }
                        });
                    }

                    return false;
                }
            });


        }
    };
    /**
     * Picks the startup's project permission. Flags "0", "1" and "9" belong to the three labels,
     * and refreshStartupInfo maps 9 back to "仅授权查看".
     */
    View.OnClickListener btnPbpMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            items.clear();
            items.add(new DialogInvest.DialogListItem(null, "公开", "0"));
            items.add(new DialogInvest.DialogListItem(null, "仅投资人可见", "1"));
            items.add(new DialogInvest.DialogListItem(null, "仅授权查看", "9"));


            DialogInvest dialogInvest;
            if (lbPbp.getText().toString() == null || lbPbp.getText().toString().equals("")) {

                dialogInvest = new DialogInvest(MyStartupEditDetail.this);

            } else {
                if (lbPbp.getText().toString().equals("仅授权查看")) {

                    dialogInvest = new DialogInvest(MyStartupEditDetail.this, "9");

                } else if (lbPbp.getText().toString().equals("仅投资人可见")) {

                    dialogInvest = new DialogInvest(MyStartupEditDetail.this, "1");
                } else {
                    dialogInvest = new DialogInvest(MyStartupEditDetail.this, "0");
                }
            }

            dialogInvest.showDialog(MyStartupEditDetail.this, "设置查看权限", items, null, "取消", null, true);
            dialogInvest.setPanelDifferent(false);
            Window window = dialogInvest.getWindow();
            window.setGravity(Gravity.BOTTOM);//此处可以设置dialog显示的位置
            window.setWindowAnimations(R.style.PopupBottomAnimation);  //添加动画
            dialogInvest.show();//显示对话框
            window.getDecorView().setPadding(0, 0, 0, 0);  //消除边距
            WindowManager.LayoutParams lp = window.getAttributes();  //获取对话框当前的参数值
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;  //宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  //高度
            window.setAttributes(lp);
            dialogInvest.setItems(items);
            dialogInvest.setCanceledOnTouchOutside(true);
            dialogInvest.setItemOnClickListener(new DialogInvest.ItemOnClickListener() {
                @Override
                public boolean onClick(final int position, DialogInvest.DialogListItemView itemView) {
                    // The config is written before the request, but the label changes only in the
                    // success callback.
                    UserConfigUtil.setConfig(mStartup.id + "Pbp", items.get(position).flag, true);

                    // Unlike the two raising pickers, this request is sent whether or not raising
                    // is active, and it goes out as a startup update rather than a raising update.
                    ReqPutMyStartup req = new ReqPutMyStartup();
                    req.pbp = Integer.parseInt(items.get(position).flag);
                    req.startupId = mStartup.id;
                    NetworkManager.startQuery(req, new ProgressBarResponseHandler(MyStartupEditDetail.this, "保存中...", null, null, true) {
                        @Override
                        public boolean onSuccessJson(JsonElement response) {
                            mStartup.pbp = Integer.parseInt(items.get(position).flag);
                            AccountService.getInstance().setMyOpStartup(mStartup);
                            lbPbp.setText(items.get(position).title);

                            return false;
                        }
                    });
                    return false;
                }
            });

        }
    };
    /**
     * Opens the member add screen for the current startup's id.
     */
    View.OnClickListener btnAddMemberListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MyStartupEditDetail.this, MyStarupAddMemberActivity.class);
            intent.putExtra("startupId", mStartup.id);
            startActivity(intent);
        }
    };

    /**
     * Starts raising once the amount, the accepted investors and the view permission have all been
     * set in the pickers.
     */
    View.OnClickListener btnEnableRaisingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // -1 and 0 are the fallbacks used when nothing was stored, and they are treated as not
            // set.
            final int pfund = UserConfigUtil.getIntConfig(mStartup.id + "Pfund", -1);
            final int raisingLevel = UserConfigUtil.getIntConfig(mStartup.id + "raisingLevel", -1);
            long amount = UserConfigUtil.getLongConfig(mStartup.id + "raisingAmount", 0);
            // The checks run in the order amount, level, permission, and only the first missing
            // value is reported.
            if (amount == 0) {
                ToastUtil.showToast(MyStartupEditDetail.this, "请填写融资金额");
            } else if (raisingLevel == -1) {
                ToastUtil.showToast(MyStartupEditDetail.this, "请设置接受的投资方");
            } else if (pfund == -1) {
                ToastUtil.showToast(MyStartupEditDetail.this, "请设置查看权限");
            } else {
                ReqPostStartupRaising request = new ReqPostStartupRaising();
                request.startId = mStartup.id;
                // the stored amount is in units of 10,000
                request.amount = amount * 10000;
                // The startup's fund stage is sent along with the raising settings.
                request.fundStage = mStartup.fundStage;
                request.level = raisingLevel;
                request.pfund = pfund;
                NetworkManager.startQuery(request, new ProgressBarResponseHandler(MyStartupEditDetail.this, "启动中...", null, null, true) {
                    @Override
                    public boolean onSuccessJson(JsonElement response) {
                        // The response is parsed as the new raising and attached to mStartup
                        // together with the chosen pfund.
                        mStartup.raising = GSONUtil.getGsonInstence().fromJson(response, Raising.class);
                        mStartup.pfund = pfund;
                        // Only when the response has a level is the screen repainted and the
                        // config rewritten from server values. For example, an amount of 500000 is
                        // stored back as 50.
                        if (mStartup.raising.level != null) {
                            refreshStartupInfo();
                            UserConfigUtil.setConfig(mStartup.id + "raisingAmount", mStartup.raising.amount / 10000, true);
                            UserConfigUtil.setConfig(mStartup.id + "raisingLevel", mStartup.raising.level, true);
                            UserConfigUtil.setConfig(mStartup.id + "Pfund", mStartup.pfund, true);
                        }
                        // A success popup is anchored to the start button. It closes on its finish
                        // button or after 3000 ms, whichever comes first, and both paths check
                        // isShowing first.
                        final IncubatorSucceedPopWin popWin = new IncubatorSucceedPopWin(MyStartupEditDetail.this);
                        popWin.show(btnEnableRaising);
                        popWin.setSuccessText("你已成功开启融资");
                        popWin.setReferInfoText("投资人将会在\"天天投投资版\"客户端\n中浏览到你的项目并与你沟通");

                        popWin.btnFinish.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popWin.isShowing()) {
                                    popWin.dismiss();
                                }
                            }
                        });
                        // The inherited postDelayed schedules the automatic close for 3000 ms
                        // later.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (popWin.isShowing()) {
                                    popWin.dismiss();
                                }
                            }
                        }, 3000);
                        // The start button is swapped for the stop button and the prompt changes,
                        // whether or not the screen was repainted above.
                        btnEnableRaising.setVisibility(View.GONE);
                        btnUnableRaising.setVisibility(View.VISIBLE);
                        lbPrompt.setText("关闭融资后投资人将无法浏览你的项目");
                        return false;
                    }

                    // On failure the start button stays visible, and the error then goes to the
                    // base handler.
                    @Override
                    public boolean onFailure(int statusCode, String errorInfo) {
                        btnEnableRaising.setVisibility(View.VISIBLE);
                        btnUnableRaising.setVisibility(View.GONE);
                        lbPrompt.setText("启动融资后投资人才可访问你的项目");
                        return super.onFailure(statusCode, errorInfo);
                    }
                });
            }
        }
    };

    /**
     * Stops raising by sending a delete request for the current startup.
     */
    View.OnClickListener btnUnableRaisingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ReqDeleteStartupRaising request = new ReqDeleteStartupRaising();
            request.startId = mStartup.id;
            NetworkManager.startQuery(request, new ProgressBarResponseHandler(MyStartupEditDetail.this, "关闭中...", null, null, true) {
                @Override
                public boolean onSuccessJson(JsonElement response) {
                    // Clearing raising makes the next refresh show the locally stored settings and
                    // the start button again.
                    mStartup.raising = null;
                    btnEnableRaising.setVisibility(View.VISIBLE);
                    btnUnableRaising.setVisibility(View.GONE);
                    lbPrompt.setText("启动融资后投资人才可访问你的项目");
                    return false;
                }

                // If the delete fails, the screen returns to the raising-active state.
                @Override
                public boolean onFailure(int statusCode, String errorInfo) {
                    btnEnableRaising.setVisibility(View.GONE);
                    btnUnableRaising.setVisibility(View.VISIBLE);
                    lbPrompt.setText("关闭融资后投资人将无法浏览你的项目");
                    return super.onFailure(statusCode, errorInfo);
                }
            });
        }
    };

    /**
     * Opens the product media editor with the startup id. It is shared by the edit button and the
     * section arrow.
     */
    View.OnClickListener onClickBtnProductMediaEdit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MyStartupEditDetail.this, MyStartupEditProductMedia.class);
            intent.putExtra("startupId", mStartup.id);
            MyStartupEditDetail.this.startActivity(intent);
        }
    };

    /**
     * Asks a camera app to write the photo to a fixed file in FileStoreService's cache directory,
     * replacing the previous one. The result comes back under REQUEST_CODE_TAKE_PHOTO.
     */
    private void takePhoto() {
        takePhotoPath = FileStoreService.getCacheDir() + "/takephoto";
        Uri mImageUri = Uri.fromFile(new File(takePhotoPath));
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_PHOTO);
    }

    /**
     * Gallery selection is handed to ImagePickerUtils, and the result arrives under
     * REQUEST_CODE_PICK_PHOTO.
     */
    private void pickPhoto() {
        ImagePickerUtils.startPickImage(this, REQUEST_CODE_PICK_PHOTO);
    }

    /**
     * Checks the crop result and passes it on for upload.
     */
    private void prepareForUpload(Intent picdata) {
        // do/while(false) lets each failed check break out after its toast and skip the remaining
        // steps.
        do {
            File cutPhoto = new File(cutPhotoPath);
            if (!cutPhoto.exists()) {
                ToastUtil.showToast(this, "裁剪文件失败");
                break;
            }
            // Decoding confirms that the cropped file is a readable image before anything is
            // uploaded.
            Bitmap photo = BitmapFactory.decodeFile(cutPhotoPath);
            if (photo == null) {
                ToastUtil.showToast(this, "读取头像出错，请重试");
                break;
            }
            // The bitmap is written back as JPEG over the same file. If that save fails, nothing
            // is uploaded and no toast is shown.
            boolean saveSucceed = ImageUtils.saveBitmap(photo, cutPhotoPath, Bitmap.CompressFormat.JPEG);
            if (saveSucceed) {
                uploadImage(cutPhotoPath);
            }
        } while (false);
    }

    /**
     * Uploads a scaled copy of the image and, on success, makes it the startup's logo.
     */
    private void uploadImage(String filePath) {
        // A new UUID name for each upload keeps successive uploads from sharing a file.
        uploadFilePath = getCacheDir().getAbsolutePath() + "/" + UUID.randomUUID() + ".png";
        // ImageUtils writes a scaled copy, with limits of 480 and 480, to the upload path.
        ImageUtils.scaleImageToFile(filePath, uploadFilePath, 480, 480);

        // The progress dialog tracks the upload and can be closed by touching outside it.
        final DialogProcessProgress progressView = new DialogProcessProgress(MyStartupEditDetail.this, R.style.dialogWaitting);
        progressView.show();
        progressView.setCanceledOnTouchOutside(true);
        // The file is uploaded under the "Photo" type, and the handler's callbacks drive the
        // progress dialog.
        NetworkManager.uploadFile("Photo", null, null, uploadFilePath, new UiSafeHttpJsonResponseHandler(this) {
            @Override
            public boolean onSuccessJson(JsonElement res) {
                progressView.dismiss();
                // The response's "fetchUrl" becomes the logo. It is sent to the server by
                // updateMyInfo, written into AccountService's current op startup, and shown
                // through MediaUtils.logos with the circle options.
                String fetchUrl = res.getAsJsonObject().get("fetchUrl").getAsString();
                updateMyInfo(fetchUrl, null, false);
                AccountService.getInstance().getMyOpStartup().logo = fetchUrl;

                ImageLoader.getInstance().displayImage(MediaUtils.logos(AccountService.getInstance().getMyOpStartup().logo), imgLogo, getUpLogoCircleBorderOptions());

                return false;
            }

            @Override
            public boolean onProgress(long current, long total) {
                // Each progress report is logged and passed to the dialog as current and total.
                Log.d("//", ">>>>>>>> uploadFile progress. total:" + total + " current:" + current);
                progressView.updateProgress(current, total);
                return true;
            }

            // The dialog is closed before the base handler deals with the error.
            @Override
            public boolean onFailure(int statusCode, String errorInfo) {
                progressView.dismiss();
                return super.onFailure(statusCode, errorInfo);
            }
        });
    }

    /**
     * Builds a startup update carrying only the logo, addressed to the id of AccountService's
     * current op startup.
     */
    private void updateMyInfo(String url, String desc, final boolean needsRefreshMyInfo) {
        ReqPutMyStartup req = new ReqPutMyStartup();
        req.logo = url;
        req.startupId = AccountService.getInstance().getMyOpStartup().id;
        updateMyInfo(req, needsRefreshMyInfo);
    }

    /**
     * Sends a startup update and brings the screen in line with the outcome.
     */
    private void updateMyInfo(ReqPutMyStartup reqPutMe, final boolean needsRefreshMyInfo) {
        NetworkManager.startQuery(reqPutMe, new UiSafeHttpJsonResponseHandler(this) {

            @Override
            public boolean onSuccessJson(JsonElement response) {
                // The startups are reloaded in full only when asked; the logo upload passes false.
                if (needsRefreshMyInfo) {
                    AccountService.getInstance().loadMyOpStartupsFromServer(MyStartupEditDetail.this, null);
                }
                // Now that a logo is set, the edit marker over the logo is shown.
                vEditLogo.setVisibility(View.VISIBLE);
                return false;
            }

            // On failure the startups are reloaded from the server. Once they arrive, the logo
            // from the reloaded data replaces the one shown after the upload, and the error text
            // is shown in a toast.
            @Override
            public boolean onFailure(int statusCode, String errorInfo) {
                AccountService.getInstance().loadMyOpStartupsFromServer(MyStartupEditDetail.this, new UiSafeHttpJsonResponseHandler(MyStartupEditDetail.this) {
                    @Override
                    public boolean onSuccessJson(JsonElement response) {
                        ImageLoader.getInstance().displayImage(MediaUtils.logos(AccountService.getInstance().getMyOpStartup().logo), imgLogo, getUpLogoCircleBorderOptions());
                        return false;
                    }
                });
                ToastUtil.showToast(MyStartupEditDetail.this, errorInfo);
                return super.onFailure(statusCode, errorInfo);
            }

        });
    }

    /**
     * Starts the system crop action on the given image and asks for the result to be written to
     * cutPhotoPath rather than returned in the intent.
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");

        // A 1:1 aspect, scaled (up if needed) to an output of 400 by 400, gives a square logo.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("return-data", false);

        intent.putExtra("noFaceDetection", true);

        // Fixed name in the same cache directory as the camera photo, so each crop overwrites the
        // previous one.
        cutPhotoPath = FileStoreService.getCacheDir() + "/cutphoto";
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cutPhotoPath)));
        this.startActivityForResult(intent, REQUEST_CODE_CUT_PHOTO);
    }

    /**
     * Repaints from AccountService's list on every return, so edits made in the sub-screens show
     * up. If the lookup finds nothing, mStartup keeps its value, and refreshStartupInfo does
     * nothing while it is null.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getCurrentStartupFromAccountList();
        refreshStartupInfo();
    }

    /**
     * Sets mStartup to the entry in AccountService's op startup list whose id equals startupId.
     * The whole list is scanned, so with duplicate ids the last match wins; with no match,
     * mStartup keeps its previous value.
     */
    private void getCurrentStartupFromAccountList() {
        for (Startup startup : accountService.getMyOpStartupList()) {
            if (startup != null && startup.id == startupId) {
                mStartup = startup;
            }
        }
    }

    /**
     * Resolves which startup to show, paints it and then fetches its full detail.
     */
    private void loadMyOpStartup() {
        if (getIntent().hasExtra("startupId")) {
            startupId = getIntent().getLongExtra("startupId", 0);
        }
        // Without an id the account's current op startup is used; with an id, the cached list is
        // searched.
        if (startupId == 0) {
            mStartup = accountService.getMyOpStartup();
        } else {
            getCurrentStartupFromAccountList();
        }
        // If nothing is found locally, the startup list is loaded, cached under "/op_startups",
        // and mStartup becomes the account's current op startup once the load succeeds.
        if (mStartup == null) {
            accountService.loadMyOpStartupsFromServer(this, new CacheJsonResponseHandler(this, "/op_startups") {
                @Override
                public boolean onSuccessJson(JsonElement response, boolean fromCache) {
                    mStartup = accountService.getMyOpStartup();
                    refreshStartupInfo();
                    loadMyOpStartupDetail();
                    return false;
                }
            });
        } else {
            refreshStartupInfo();
            loadMyOpStartupDetail();
        }
    }

    /**
     * Fetches "/startups/<id>" for the full record, cached by its URL; for id 42 the path is
     * "/startups/42". Does nothing while mStartup is null.
     */
    private void loadMyOpStartupDetail() {
        if (mStartup != null) {
            BaseRequest request = new GetRequest("/startups/" + mStartup.id, null);
            NetworkManager.startQuery(request, new CacheJsonResponseHandler(this, request.getUrl()) {
                @Override
                public boolean onSuccessJson(JsonElement response, boolean fromCache) {
                    Startup st = GSONUtil.getGsonInstence().fromJson(response, Startup.class);
                    // Gson yields null for a null or JSON null response, and the current startup
                    // is then kept. Otherwise the parsed record replaces both AccountService's
                    // current op startup and mStartup, and the screen is repainted.
                    if (st != null) {
                        accountService.setMyOpStartup(st);
                        mStartup = st;
                        refreshStartupInfo();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Moves the logo flow forward: a camera or gallery result goes to cropping, and a crop result
     * goes to upload. Results other than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Only a photo file that exists is sent to cropping.
                case REQUEST_CODE_TAKE_PHOTO: {
                    File photo = new File(takePhotoPath);
                    if (photo.exists()) {
                        startPhotoZoom(Uri.fromFile(photo));
                    }
                    break;
                }
                // The picked content Uri is resolved to a file path so that the crop action
                // receives a file Uri.
                case REQUEST_CODE_PICK_PHOTO: {
                    if (data != null && data.getData() != null) {
                        Uri contentUri = data.getData();
                        String filePath = ImagePickerUtils.getFilePathFromUri(this, contentUri);
                        startPhotoZoom(Uri.fromFile(new File(filePath)));
                    }
                    break;
                }
                // The crop writes to cutPhotoPath, so the returned intent is not needed to find
                // the image.
                case REQUEST_CODE_CUT_PHOTO: {
                    prepareForUpload(data);
                    break;
                }
            }
        }
    }

    /**
     * Display options for the logo. The upload placeholder is shown while loading, for an empty
     * Uri and on failure, and the image is drawn through CircleBitmapDisplayer with a border of
     * dp2px(1), cached in memory and on disk. A new instance is built on each call.
     */
    public static DisplayImageOptions getUpLogoCircleBorderOptions() {
        return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.uploadlogo).showImageForEmptyUri(R.drawable.uploadlogo).showImageOnFail(R.drawable.uploadlogo).cacheInMemory(true).cacheOnDisk(true).displayer(new CircleBitmapDisplayer(ViewUtils.dp2px(1))).build();
    }

    /**
     * Repaints every section from mStartup and does nothing while it is null. It is called after
     * each load, on resume and after raising starts.
     */
    private void refreshStartupInfo() {
        if (mStartup != null) {
            // The logo URL is passed to the loader as stored, and the edit marker is shown only
            // for a non-empty logo.
            ImageLoader.getInstance().displayImage(mStartup.logo, imgLogo, getUpLogoCircleBorderOptions());
            if (mStartup.logo != null && !mStartup.logo.equals("")) {
                vEditLogo.setVisibility(View.VISIBLE);
            } else {
                vEditLogo.setVisibility(View.GONE);
            }

            lbName.setText(mStartup.name != null ? mStartup.name : "");
            // A missing or empty one-line concept shows the placeholder text in italics; real text
            // is set in the normal style.
            if (mStartup.concept == null || mStartup.concept.length() == 0) {
                lbIntro.setText("一句话介绍待完善");
                lbIntro.setTypeface(null, Typeface.ITALIC);
            } else {
                lbIntro.setText(mStartup.concept);
                lbIntro.setTypeface(null, Typeface.NORMAL);
            }

            // Category tags, then market tags, are joined with " / " separators, so the string
            // starts with a separator that cleanPrefix is given to strip. For example, tags A and
            // B build " / A / B".
            String strCategories = "";
            List<Tag> cateTags = TagsUtils.filterTagBytType(mStartup.tags, Const.TagType.Category);
            if (cateTags != null) {
                for (Tag tag : cateTags) {
                    strCategories += " / " + tag.name;
                }
            }
            cateTags = TagsUtils.filterTagBytType(mStartup.tags, Const.TagType.Market);
            if (cateTags != null) {
                for (Tag tag : cateTags) {
                    strCategories += " / " + tag.name;
                }
            }
            strCategories = TextUtils.cleanPrefix(strCategories, " / ");
            // With no tags of either type, the italic placeholder is shown instead.
            if (strCategories.length() > 0) {
                lbCategories.setText(strCategories);
                lbCategories.setTypeface(null, Typeface.NORMAL);
            } else {
                lbCategories.setText("细分领域待完善");
                lbCategories.setTypeface(null, Typeface.ITALIC);
            }

            // Residence, fund stage text and stage description are joined in the same way. A fund
            // stage that EnumsUtils cannot map is left out.
            String strTags = "";
            if (mStartup.residence != null) {
                strTags += " / " + mStartup.residence.name;
            }
            if (mStartup.fundStage != null && EnumsUtils.getValueFromFundStage(mStartup.fundStage) != null) {
                strTags += " / " + EnumsUtils.getValueFromFundStage(mStartup.fundStage);
            }
            if (mStartup.stage != null) {
                strTags += " / " + mStartup.stage.desc;
            }

            lbTags.setText(TextUtils.cleanPrefix(strTags, " / "));

            // A description that is empty after trimming shows the empty panel instead.
            String product = mStartup.product == null ? "" : mStartup.product.trim();
            if (product.length() == 0) {
                panelDesc.setVisibility(View.GONE);
                panelDescEmpty.setVisibility(View.VISIBLE);
            } else {
                panelDesc.setVisibility(View.VISIBLE);
                panelDescEmpty.setVisibility(View.GONE);
                lbDesc.setText(product);
            }

            // Product images are laid out four to a row, and marginLeft spreads the spare width
            // over the three gaps in a row.
            List<Media> productMedia = mStartup.getProductImage();
            if (productMedia == null || productMedia.size() == 0) {
                panelProductMedia.setVisibility(View.GONE);
                panelProductMediaEmpty.setVisibility(View.VISIBLE);
            } else {
                panelProductMedia.setVisibility(View.VISIBLE);
                panelProductMediaEmpty.setVisibility(View.GONE);

                // Old tiles are removed first, so each refresh rebuilds the grid instead of adding
                // to it.
                panelProductMediaContainer.removeAllViews();

                // Example: on a 1080 px wide screen where dp2px(290) is 870 px, the gap is (1080 -
                // 870) / 3 = 70 px.
                int marginLeft = (ViewUtils.getScreenWidth() - ViewUtils.dp2px(290)) / 3;
                for (int i = 0; i < productMedia.size(); ++i) {
                    Media media = productMedia.get(i);

                    ProductMediaItemView itemView = new ProductMediaItemView(MyStartupEditDetail.this);
                    itemView.setMedia(media);
                    panelProductMediaContainer.addView(itemView);
                    // four items per row; every item but the first in a row gets a left margin
                    if (i % 4 > 0) {
                        FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) itemView.container.getLayoutParams();
                        lps.leftMargin = marginLeft;
                    }

                }
            }

            // Member rows are rebuilt on each refresh, with one full-width MemberItemView per
            // role.
            panelMembersContainer.removeAllViews();

            if (mStartup.members != null) {
                for (int i = 0; i < mStartup.members.size(); ++i) {
                    Role member = mStartup.members.get(i);

                    MemberItemView itemView = new MemberItemView(MyStartupEditDetail.this);
                    panelMembersContainer.addView(itemView);
                    // The width is set after addView, once the row has layout parameters from its
                    // LinearLayout parent.
                    itemView.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    itemView.setMember(member);
                }
            }

            //限额融资
            Raising raising = mStartup.raising;
            // With no active raising, the labels come from the locally stored settings and the
            // start button is offered.
            if (raising == null) {
                int pfund = UserConfigUtil.getIntConfig(mStartup.id + "Pfund", -1);
                int raisingLevel = UserConfigUtil.getIntConfig(mStartup.id + "raisingLevel", -1);
                long amount = UserConfigUtil.getLongConfig(mStartup.id + "raisingAmount", 0);
                if (amount == 0) {
                    lbRaisingAmount.setText("");
                } else {
                    lbRaisingAmount.setText(String.valueOf(amount) + "万元");
                }

                if (raisingLevel == -1) {
                    lbRaisingLevel.setText("");
                } else {
                    // Stored levels 2 and 1 get their labels; any other stored value leaves the
                    // label blank.
                    if (raisingLevel == 2) {
                        lbRaisingLevel.setText("仅限机构");
                    } else if (raisingLevel == 1) {
                        lbRaisingLevel.setText("机构或个人");
                    } else {
                        lbRaisingLevel.setText("");
                    }
                }
                if (pfund == -1) {
                    lbPfund.setText("");
                } else {
                    // For the permission, -1 leaves the label blank, but any other stored value
                    // besides 1 and 2, 0 included, shows the public label.
                    if (pfund == 2) {
                        lbPfund.setText("仅投资机构");
                    } else if (pfund == 1) {
                        lbPfund.setText("所有投资人");
                    } else {
                        lbPfund.setText("公开");
                    }
                }
                btnEnableRaising.setVisibility(View.VISIBLE);
                btnUnableRaising.setVisibility(View.GONE);
                lbPrompt.setText("启动融资后投资人才可访问你的项目");
            } else {
                // With raising active, server values take precedence and are copied into the
                // config so that the pickers and the start button see them. An amount of 1500000
                // is shown as "150万元" and stored as "150".
                if (raising.amount > 0) {
                    lbRaisingAmount.setText(String.valueOf(raising.amount / 10000) + "万元");
                    UserConfigUtil.setConfig(mStartup.id + "raisingAmount", String.valueOf(raising.amount / 10000), true);
                } else {
                    lbRaisingAmount.setText("");
                }
                // A null level shows a blank label and is stored as 0 below.
                if (raising.level != null && raising.level == 2) {
                    lbRaisingLevel.setText("仅限机构");
                } else if (raising.level != null && raising.level == 1) {
                    lbRaisingLevel.setText("机构或个人");
                } else {
                    lbRaisingLevel.setText("");
                }

                // The view permission is read from the startup itself, and any value other than 1
                // or 2 shows the public label.
                if (mStartup.pfund == 2) {
                    lbPfund.setText("仅投资机构");
                } else if (mStartup.pfund == 1) {
                    lbPfund.setText("所有投资人");
                } else {
                    lbPfund.setText("公开");
                }
                UserConfigUtil.setConfig(mStartup.id + "raisingLevel", raising.level == null ? 0 : raising.level, true);
                UserConfigUtil.setConfig(mStartup.id + "Pfund", mStartup.pfund, true);

                btnEnableRaising.setVisibility(View.GONE);
                btnUnableRaising.setVisibility(View.VISIBLE);
                lbPrompt.setText("关闭融资后投资人将无法浏览你的项目");
            }

            //项目权限
            if (mStartup.pbp == 9) {
                // Project permission: 9 and 1 have their own labels, and any other value shows the
                // public one.
                lbPbp.setText("仅授权查看");
            } else if (mStartup.pbp == 1) {
                lbPbp.setText("仅投资人可见");
            } else {
                lbPbp.setText("公开");
            }

        }
    }

    /**
     * Tile for one product image: a 65 dp square framed container with a 10 dp top margin holding
     * the picture. Tapping the tile opens the full-screen image pager.
     */
    public class ProductMediaItemView extends FrameLayout {

        public ProductMediaItemView(Context context) {
            super(context);
            init();
        }

        public ProductMediaItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public ProductMediaItemView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        /**
         * Keeps the media so that the click handler can find its position, and loads its link
         * through MediaUtils.picm into the image view.
         */
        public void setMedia(Media media) {
            this.media = media;
            ImageLoader.getInstance().displayImage(MediaUtils.picm(media.link), imgView, imageOptions);
        }

        public FrameLayout container;
        public ImageView imgView;

        private Media media;
        /**
         * The no-picture image stands in while loading, for an empty Uri and on failure; loaded
         * images are cached in memory and on disk.
         */
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_nopic).showImageForEmptyUri(R.drawable.img_nopic).showImageOnFail(R.drawable.img_nopic).cacheInMemory(true).cacheOnDisk(true).build();

        /**
         * Builds the views in code. The container's layout parameters exist only after addView, so
         * they are changed after it is added, and the same holds for imgView inside the container.
         */
        private void init() {
            container = new FrameLayout(getContext());
            addView(container);
            container.setBackgroundResource(R.drawable.my_startup_edit_detail_product_media_item);
            ((FrameLayout.LayoutParams) container.getLayoutParams()).topMargin = ViewUtils.dp2px(10);
            container.getLayoutParams().width = ViewUtils.dp2px(65);
            container.getLayoutParams().height = ViewUtils.dp2px(65);

            imgView = new ImageView(getContext());
            container.addView(imgView);
            imgView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            imgView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
            // CENTER_INSIDE keeps the whole picture visible inside the tile and never enlarges it.
            imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            container.setClickable(true);
            container.setFocusable(true);
            ViewUtils.onTouchStyleHelper(container);
            container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pager receives the startup's productMedia list and the position of this
                    // media within it, as found by indexOf.
                    ImageViewPagerActivity.showMedias(MyStartupEditDetail.this, mStartup.productMedia, mStartup.productMedia.indexOf(media));
                }
            });
        }

    }

    /**
     * Row for one team member, showing photo, name, title and description, with an edit button
     * that opens the member editor.
     */
    public class MemberItemView extends FrameLayout {
        private ImageView imgPhoto;
        private TextView lbName;
        private TextView lbMemberTitle;
        private TextView lbDesc;
        private View vBottomSeperator;
        private View btnEdit;
        private long memberId;
        private String email;
        private Role member;
        /**
         * Photos use the loading head while loading and the default head for an empty Uri or on
         * failure, and are drawn through CircleBitmapDisplayer with 1 and the colour #ffdddddd.
         */
        private DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_default_head_loading).showImageForEmptyUri(R.drawable.icon_default_head).showImageOnFail(R.drawable.icon_default_head).cacheInMemory(true).cacheOnDisk(true).displayer(new CircleBitmapDisplayer(1, Color.parseColor("#ffdddddd"))).build();

        public MemberItemView(Context context) {
            super(context);
            init();
        }

        public MemberItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public MemberItemView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        /**
         * Inflates the row layout into this view and looks up its parts. This must happen before
         * setMember, and each constructor calls it.
         */
        private void init() {
            LayoutInflater.from(getContext()).inflate(R.layout.my_startup_edit_detial_member_item_view, this);
            imgPhoto = (ImageView) this.findViewById(R.id.imgPhoto);
            lbName = (TextView) this.findViewById(R.id.lbName);
            lbMemberTitle = (TextView) this.findViewById(R.id.lbMemberTitle);
            lbDesc = (TextView) this.findViewById(R.id.lbDesc);
            vBottomSeperator = this.findViewById(R.id.vBottomSeperator);
            btnEdit = this.findViewById(R.id.btnEdit);
            ViewUtils.onTouchStyleHelper(btnEdit);
            // The editor receives the role as a JSON string under "member". It is serialized at
            // click time, so the role last passed to setMember is the one sent.
            btnEdit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyStartupEditDetail.this, MyStarupEditMemberActivity.class);
                    intent.putExtra("member", GSONUtil.getGsonInstence().toJson(member));
                    MyStartupEditDetail.this.startActivity(intent);
                }
            });
        }

        /**
         * Stores the role and fills the row. Only a role whose member is a User fills the views;
         * for any other role they stay as inflated.
         */
        public void setMember(Role member) {
            this.member = member;
            if (member.member instanceof User) {
                User user = (User) member.member;
                this.memberId = member.id;
                ImageLoader.getInstance().displayImage(user.photo, imgPhoto, displayImageOptions);
                lbName.setText(user.name);

                // A null title shows a blank label.
                if (member.title == null) {
                    lbMemberTitle.setText("");
                } else {
                    lbMemberTitle.setText(member.title == null ? "" : member.title);
                }

                // The role's own description is preferred. A null or empty one falls back to the
                // user's description, and if that is also empty the label is blank.
                String desc = member.desc;
                if (desc == null || desc.length() == 0) {
                    desc = user.description;
                }
                if (desc == null || desc.length() == 0) {
                    lbDesc.setText("");
                } else {
                    lbDesc.setText(desc);
                }
            }
        }

        /**
         * Hides the separator line under the row.
         */
        public void hideBottomSeperator() {
            vBottomSeperator.setVisibility(View.GONE);
        }
    }
}
