/* Stand-in for the RongCloud IM kit (io.rong.imkit.widget.provider.ImageInputProvider): "图片" picks a picture and
 * sends it as an ImageMessage (JPEG, at most 960 px). */
package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.ImageMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageInputProvider extends InputProvider.ExtendProvider {

    public ImageInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return new ColorDrawable(0xff5b9bd5);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return "图片";
    }

    @Override
    public void onPluginClick(View view) {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
    }

    /** A picked picture (data uri) or a camera thumbnail (extra "data") is sent to the current conversation. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = data.getParcelableExtra("data");
        if (data.getData() != null) {
            try (InputStream in = getContext().getContentResolver().openInputStream(data.getData())) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException | SecurityException e) {
                return;
            }
        }
        if (bitmap == null) {
            return;
        }
        float scale = Math.min(1f, 960f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        ImageMessage image = ImageMessage.obtain();
        // The whole picture travels inline as base64 in the message, downscaled to 960 px on its
        // longer side and JPEG-compressed, whereas the kit uploads the image and sends its remote
        // address with only a small base64 thumbnail.
        image.setBase64(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        Conversation conversation = getCurrentConversation();
        RongIM.getInstance().getRongIMClient().sendMessage(conversation.getConversationType(), conversation.getTargetId(),
                image, null, null, null);
    }
}
