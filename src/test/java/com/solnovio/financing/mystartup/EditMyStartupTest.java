/*
 * Runs three flows on startup 201, owned by user 13800000002. Each flow opens MyStartupEditDetail
 * through openMyStartup's controller and returns to it with back(screen) to read the refreshed
 * labels. The basic-info and intro editors reject empty fields by toast before they save. The
 * failed-save flow points serverUrl at an /offline path so the first save fails, restores it, and
 * then saves through the back-press confirm dialog. The media flow feeds gallery and crop results
 * through ShadowActivity and checks the logo and the order and count of productMedia in the
 * backend's /startups/201 JSON. drag and touch build a long-press drag on the grid from
 * MotionEvents.
 */
package com.solnovio.financing.mystartup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solnovio.financing.R;
import com.solnovio.financing.controller.me.MyStartupIntroEditActivity;
import com.solnovio.financing.controller.me.MyStarupBasicInfoEditActivity;
import com.solnovio.financing.controller.startup.MyStartupEditDetail;
import com.solnovio.financing.controller.startup.MyStartupEditProductMedia;
import com.solnovio.financing.model.Media;
import com.solnovio.financing.utils.ConfigUtil;
import com.solnovio.financing.view.dialog.DialogConfirm;
import com.solnovio.financing.view.me.FieldMultiCheckView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The founder edits the startup's basic info, intro and pictures from the Me tab. */
public class EditMyStartupTest extends MyStartupTestBase {

    @Test
    public void editsBasicInfoAndIntro() throws Exception {
        // The controller is kept so that back(screen) can bring the same detail screen back after
        // each editor finishes.
        ActivityController<MyStartupEditDetail> screen = openMyStartup("13800000002", "云帆科技");
        screen.get().findViewById(R.id.panelStartup).performClick();
        MyStarupBasicInfoEditActivity basic = follow(MyStarupBasicInfoEditActivity.class);
        EditText city = (EditText) basic.findViewById(R.id.editCity);
        assertEquals("北京", city.getText().toString());
        // An empty city must block the save, with the city toast.
        city.setText("");
        tapTitleButton(basic);
        waitToast("请填写项目所在城市！");

        city.setText("上海");
        ((EditText) basic.findViewById(R.id.editIntro)).setText("企业协同云平台");
        // The first child of panelFields is the markets FieldMultiCheckView, and its items arrive
        // asynchronously. The wait requires more than one item so there is a choice to make.
        final ViewGroup markets = ((FieldMultiCheckView) ((ViewGroup) basic.findViewById(R.id.panelFields)).getChildAt(0)).panelItems;
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() {
                return markets.getChildCount() > 1;
            }
        });
        // Scans from index 0 for the first unselected market, so the click adds a market rather
        // than removing one. For example, if items 0 and 1 are selected, the loop stops at 2.
        Button market = null;
        for (int i = 0; market == null; i++) {
            Button b = ((FieldMultiCheckView.ItemView) markets.getChildAt(i)).button;
            market = b.isSelected() ? null : b;
        }
        market.performClick();
        tapTitleButton(basic);
        waitFinished(basic);

        // back(screen) returns the re-shown detail. lbTags must begin with the new city, and
        // lbCategories must now include the added market.
        MyStartupEditDetail detail = back(screen);
        assertEquals("企业协同云平台", text(detail, R.id.lbIntro));
        assertTrue(text(detail, R.id.lbCategories).contains(market.getText()));
        assertTrue(text(detail, R.id.lbTags).startsWith("上海"));

        detail.findViewById(R.id.btnDescEdit).performClick();
        MyStartupIntroEditActivity intro = follow(MyStartupIntroEditActivity.class);
        EditText product = (EditText) intro.findViewById(R.id.txtText);
        // The intro editor is prefilled with the stored product text. An empty text is refused
        // before the edited one is saved and shown in lbDesc.
        assertEquals("在线审批、考勤与报表", product.getText().toString());
        product.setText("");
        tapTitleButton(intro);
        waitToast("请输入项目介绍");
        product.setText("审批、考勤、报表与项目协作");
        tapTitleButton(intro);
        waitToast("项目介绍保存成功");
        waitFinished(intro);
        detail = back(screen);
        assertEquals("审批、考勤、报表与项目协作", text(detail, R.id.lbDesc));
    }

    @Test
    public void savesFromTheBackPromptAfterAFailedSave() throws Exception {
        ActivityController<MyStartupEditDetail> screen = openMyStartup("13800000002", "云帆科技");
        screen.get().findViewById(R.id.panelStartup).performClick();
        MyStarupBasicInfoEditActivity basic = follow(MyStarupBasicInfoEditActivity.class);
        final FieldMultiCheckView markets = (FieldMultiCheckView) ((ViewGroup) basic.findViewById(R.id.panelFields)).getChildAt(0);
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the startup's stored markets are selected, so the final count
                // compares against what was loaded.
                return markets.selItems.size() > 0;   // the startup's markets
            }
        });
        basic.findViewById(R.id.panelFundState).performClick();
        pick(1);   // 天使轮: the list leaves out 暂不融资
        // Redirects serverUrl to /offline under the test server, so this save attempt fails.
        ConfigUtil.setConfig("serverUrl", server.url() + "/offline", true);
        tapTitleButton(basic);
        // Takes the progress dialog the save shows. Its closing marks the end of the failed
        // request.
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        // The real URL is restored before the retry. Back-pressing brings up a confirm dialog
        // whose OK saves again.
        ConfigUtil.setConfig("serverUrl", server.url(), true);
        basic.onBackPressed();
        ((DialogConfirm) ShadowDialog.getLatestDialog()).btnOk.performClick();
        waitFinished(basic);
        assertTrue(text(back(screen), R.id.lbTags).contains("天使轮"));
        // Counts the backend's Market tags. That count must equal the view's selection, so the
        // retry neither drops nor duplicates markets.
        int saved = 0;
        for (JsonElement tag : serverGet("/startups/201").getAsJsonArray("tags")) {
            saved += "Market".equals(tag.getAsJsonObject().get("type").getAsString()) ? 1 : 0;
        }
        assertEquals(markets.selItems.size(), saved);
    }

    @Test
    public void uploadsLogoAndReordersAndDeletesScreenshots() throws Exception {
        ActivityController<MyStartupEditDetail> screen = openMyStartup("13800000002", "云帆科技");
        MyStartupEditDetail detail = screen.get();

        // logo: from the gallery, through the cropper, uploaded
        detail.findViewById(R.id.imgLogo).performClick();
        // Chooses the gallery source. The gallery result hands back a file Uri, and the activity
        // answers it by starting a crop intent.
        pick(1);
        ShadowActivity.IntentForResult gallery = shadowOf(detail).getNextStartedActivityForResult();
        shadowOf(detail).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("logo.png"))));
        ShadowActivity.IntentForResult crop = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The cropper is not run: the test moves the picture to the crop's EXTRA_OUTPUT path
        // itself and then reports RESULT_OK, so the activity uploads that file.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(picture("logo.png").renameTo(new File(output.getPath())));
        shadowOf(detail).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The upload is done once the backend's logo URL lies under the test server's
        // /storage/files/.
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return serverGet("/startups/201").get("logo").getAsString().startsWith(server.url() + "/storage/files/");
            }
        });

        // screenshots: one more from the gallery, dragged to the front, the old one deleted
        detail.findViewById(R.id.btnProductMediaEdit).performClick();
        MyStartupEditProductMedia media = follow(MyStartupEditProductMedia.class);
        final GridView grid = (GridView) media.findViewById(R.id.dragGridView);
        // The startup starts with one screenshot, id 701, which is checked again after the drag.
        assertEquals(1, grid.getCount());
        media.findViewById(R.id.btnAdd).performClick();
        gallery = shadowOf(media).getNextStartedActivityForResult();
        // A multiple-choice gallery hands the one picked image both as data and as clip data.
        Uri shot = Uri.fromFile(picture("shot.png"));
        Intent picked = new Intent().setData(shot);
        // The picked image is supplied as data and as clip data, as a multiple-choice gallery
        // returns it.
        picked.setClipData(ClipData.newRawUri("", shot));
        shadowOf(media).receiveResult(gallery.intent, Activity.RESULT_OK, picked);
        // Waits for the backend to hold two media and for the grid's new cell to carry a non-zero
        // id, so the upload's answer has reached the grid.
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return serverGet("/startups/201").getAsJsonArray("productMedia").size() == 2 && ((Media) grid.getItemAtPosition(1)).id != 0;
            }
        });
        assertEquals(2, grid.getCount());
        final long added = ((Media) grid.getItemAtPosition(1)).id;

        // Dragging cell 1 onto cell 0 reorders the media. The backend's first item must become the
        // added one.
        drag(grid, 1, 0);
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return firstMedia().get("id").getAsLong() == added;
            }
        });

        // After the reorder, 701 sits at position 1, so deleting cell 1 removes the old
        // screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // the grid lays out its new order
        assertEquals(701L, (long) ((Media) grid.getItemAtPosition(1)).id);
        grid.getChildAt(1).findViewById(R.id.btnDelete).performClick();
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return grid.getCount() == 1;
            }
        });
        // Only the added screenshot remains on the backend, and it stays first.
        assertEquals(1, serverGet("/startups/201").getAsJsonArray("productMedia").size());
        assertEquals(added, firstMedia().get("id").getAsLong());
    }

    /**
     * Reads the first productMedia entry of startup 201 from the backend.
     */
    static JsonObject firstMedia() throws Exception {
        return serverGet("/startups/201").getAsJsonArray("productMedia").get(0).getAsJsonObject();
    }

    /** Long-presses a cell of the grid and drops it on another. */
    static void drag(GridView grid, int from, int to) {
        // Idling first gives the grid laid-out children, so their bounds are valid touch targets.
        shadowOf(Looper.getMainLooper()).idle();
        View a = grid.getChildAt(from), b = grid.getChildAt(to);
        touch(grid, MotionEvent.ACTION_DOWN, a);
        // Holding past the long-press timeout, plus 100 ms, makes the grid treat the press as a
        // long press. The move and release then happen over the target cell.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(grid, MotionEvent.ACTION_MOVE, b);
        touch(grid, MotionEvent.ACTION_UP, b);
    }

    static void touch(GridView grid, int action, View at) {
        // Aims at the centre of the cell in the grid's coordinates, since getLeft and getTop are
        // relative to the parent. recycle hands the event back to its pool after dispatch.
        MotionEvent e = MotionEvent.obtain(0, 0, action, at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f, 0);
        grid.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Reads a TextView's text as a String.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
