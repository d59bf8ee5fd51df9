/*
 * Decodes, downsizes, rotates and encodes photos. getBitmap decodes a file at a reduced sample
 * size, scaleImage then shrinks it to fit the requested area and turns it upright from its EXIF
 * orientation, and scaleImageToBase64 or scaleImageToFile compress that result to JPEG text or a
 * file. The remaining helpers save bitmaps, turn bitmaps or drawable resources into JPEG bytes,
 * and read the EXIF rotation. I/O and decode failures end up as null or false.
 */
package com.solnovio.financing.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    private static final String TAG = "ImageUtils";

    /**
     * Compresses the scaled bitmap to JPEG at quality 50 and encodes it with Base64.DEFAULT, which
     * wraps lines; null when the file cannot be decoded.
     */
    public static String scaleImageToBase64(String path, int maxWidth, int maxHeigth) {
        String photo = null;
        Bitmap bitmap = scaleImage(path, maxWidth, maxHeigth);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] imgByte = baos.toByteArray();
        photo = Base64.encodeToString(imgByte, Base64.DEFAULT);
        return photo;
    }

    public static boolean scaleImageToFile(String path, String osPath, int maxWidth, int maxHeigth) {
        Bitmap b = ImageUtils.scaleImage(path, maxWidth, maxHeigth);
        boolean rtn = false;
        if (b == null) {
            Log.e(TAG, "\u4e0d\u80fd\u538b\u7f29\u56fe\u7247\u5230\u6587\u4ef6\uff0c\u751f\u6210\u538b\u7f29\u56fe\u7247\u51fa\u9519\u3002");
        } else {
            // Any existing file is deleted first so the JPEG written below, at quality 90,
            // replaces it entirely; true only once the stream is flushed and closed.
            try {
                File oFile = new File(osPath);
                if (oFile.exists()) {
                    oFile.delete();
                }
                FileUtils.createFile(osPath);
                FileOutputStream out = new FileOutputStream(oFile);
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
                rtn = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return rtn;
    }

    public static Bitmap scaleImage(String path, int maxWidth, int maxHeigth) {
        Bitmap bitmapOrg = getBitmap(path, maxWidth, maxHeigth);
        if (bitmapOrg == null) {
            Log.e(TAG, "\u4e0d\u80fd\u751f\u6210\u538b\u7f29\u56fe\u7247\uff0c\u8bfb\u53d6\u539f\u59cb\u56fe\u7247\u51fa\u9519\u3002");
            return null;
        }
        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();
        float scale = 1.0f;
        // Compares areas, not sides: for 2000x1000 against 800x600, 2,000,000 > 480,000, so scale
        // = min(0.4, 0.6) = 0.4 and the result is 800x400; a 1000x100 image (100,000 pixels) is
        // left at full size even though it is wider than 800.
        if (width * height > maxWidth * maxHeigth) {
            float scaleWidth;
            float scaleHeight;
            scaleWidth = ((float) maxWidth) / width;
            scaleHeight = ((float) maxHeigth) / height;
            scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Rotation by the EXIF angle follows the scaling so the bitmap comes out upright; width
        // and height swap for 90 and 270.
        matrix.postRotate(readPictureDegree(path));
        // 得到新的图片
        bitmapOrg = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
        return bitmapOrg;
    }

    /**
     * Same fit-to-area scaling for an in-memory bitmap, without rotation since there is no file to
     * read EXIF from.
     */
    public static Bitmap scaleImage(Bitmap bitmapOrg, int maxWidth, int maxHeigth) {
        if (bitmapOrg == null) {
            Log.e(TAG, "\u4e0d\u80fd\u751f\u6210\u538b\u7f29\u56fe\u7247\uff0c\u8bfb\u53d6\u539f\u59cb\u56fe\u7247\u51fa\u9519\u3002");
            return null;
        }
        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();
        float scale = 1.0f;
        if (width * height > maxWidth * maxHeigth) {
            float scaleWidth;
            float scaleHeight;
            scaleWidth = ((float) maxWidth) / width;
            scaleHeight = ((float) maxHeigth) / height;
            scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // 得到新的图片
        bitmapOrg = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
        return bitmapOrg;
    }

    public static Bitmap getBitmap(String path, int maxWidth, int maxHeigth) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // First pass only reads the dimensions into outWidth and outHeight; decodeFile returns
        // null here and allocates no pixels.
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        int hh = maxHeigth;
        int ww = maxWidth;
        float be = 1.0f;
        // Integer division picks the sample size from the longer side: a 4000x3000 file with
        // maxWidth 800 gives 4000 / 800 = 5, which BitmapFactory rounds down to 4; square images
        // take neither branch and decode at full size.
        if (w > h && w > ww) {
            be = newOpts.outWidth / ww;
        } else if (w < h && h > hh) {
            be = newOpts.outHeight / hh;
        }
        if (be <= 0) {
            be = 1.0f;
        }
        newOpts.inSampleSize = (int) be;
        bitmap = BitmapFactory.decodeFile(path, newOpts);
        return bitmap;
    }

    //保存图片为文件
    public static boolean saveBitmap(Bitmap b, String strFileName, Bitmap.CompressFormat format) {
        try {
            // Writes b in the given format at quality 90 over any existing file; true on success,
            // false if the file cannot be opened or written.
            File oFile = new File(strFileName);
            if (oFile.exists()) {
                oFile.delete();
            } else {
                oFile.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(oFile);
            b.compress(format, 90, out);
            out.flush();
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 压缩图片
     */
    private Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 90, baos);

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());

        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);

        return bitmap;

    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        if (bmp == null) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, output);
        // Recycling must follow compress, because a recycled bitmap can no longer be drawn or
        // compressed.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations map to an angle; normal, unknown and mirrored
            // orientations, and unreadable files, give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    public static byte[] getResImageToBytes(Context ctx, int thumbRes) {
        byte[] result = null;
        try {
            // decodeResource may return null, which bmpToByteArray turns into a null result;
            // OutOfMemoryError is caught too, so a large resource yields null instead of ending
            // the app.
            Bitmap bmp = BitmapFactory.decodeResource(ctx.getResources(), thumbRes);
            result = bmpToByteArray(bmp, true);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return result;
    }
}
