/*
 * Edits the logged-in user's profile from MyInfoActivity and checks each change both on screen and
 * on the backend. serverMe reads /me with the current access token for every check. png writes a
 * small image file that serves as both the gallery pick and the crop output.
 */
package com.solnovio.financing.account;

import static com.solnovio.financing.account.LoginTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solnovio.financing.AppTestBase;
import com.solnovio.financing.R;
import com.solnovio.financing.controller.main.MainActivity;
import com.solnovio.financing.controller.me.MyInfoActivity;
import com.solnovio.financing.controller.me.TextEditActivity;
import com.solnovio.financing.service.AccountService;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.concurrent.Callable;

/** View and edit my profile (name through the text editor, photo from the gallery). */
public class ProfileTest extends AppTestBase {

    /** What the backend now holds for me. */
    static JsonObject serverMe() throws Exception {
        URL me = new URL(server.url() + "/me?access_token=" + AccountService.getInstance().getAccessToken());
        // Each call is a new request, so the photo wait below, which calls it twice, makes two
        // requests per check.
        return JsonParser.parseReader(new InputStreamReader(me.openStream(), "UTF-8")).getAsJsonObject();
    }

    static File png(File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // A 40 by 40 bitmap encoded as PNG; the quality argument has no effect on lossless PNG.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Returns the same file so it can be used inline where a Uri or path is built.
        return file;
    }

    @Test
    public void editNameAndPhoto() throws Exception {
        login("13800000001", "123456");
        MainActivity main = startApp();
        click(main.findViewById(R.id.ll_tab_my));
        click(main.findViewById(R.id.panelMy));
        final MyInfoActivity info = follow(MyInfoActivity.class);
        ShadowActivity screen = shadowOf(info);
        assertEquals("张投资", ((TextView) info.findViewById(R.id.lbName)).getText().toString());

        click(info.findViewById(R.id.panelName));
        // Peeking keeps the request intent, which receiveResult needs to route the editor's answer
        // back to MyInfoActivity.
        Intent asked = screen.peekNextStartedActivityForResult().intent;
        TextEditActivity editor = follow(TextEditActivity.class);
        ((EditText) editor.findViewById(R.id.txtText)).setText("张投资人");
        click(editor.findViewById(R.id.panelRightButton));
        // Hands the editor's result code and data to MyInfoActivity's result handler, which
        // updates the label at once; the backend update is awaited separately.
        screen.receiveResult(asked, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("张投资人", ((TextView) info.findViewById(R.id.lbName)).getText().toString());
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "张投资人".equals(serverMe().get("name").getAsString());
            }
        });

        // 头像: 从相册选取, then the system cropper writes the square it was asked for
        click(info.findViewById(R.id.panelPhoto));
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.panelItems);
        // Child 1 of the choice dialog is the gallery item; the reply carries a file Uri to a PNG
        // in the cache dir.
        click(items.getChildAt(1).findViewById(R.id.panelContainer));
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png(new File(info.getCacheDir(), "gallery.png")))));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The app then asks the cropper to write to EXTRA_OUTPUT, so the file is created there
        // before the OK result, which carries no data.
        png(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        screen.receiveResult(crop, Activity.RESULT_OK, null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The upload is done once the backend's photo points into its file storage; the
                // local account and the URL itself are then checked against it.
                return serverMe().has("photo") && serverMe().get("photo").getAsString().contains("/storage/files/");
            }
        });
        String photo = serverMe().get("photo").getAsString();
        assertEquals(photo, AccountService.getInstance().me.photo);
        assertTrue(new URL(photo).openStream().read() >= 0);
    }
}
