/*
 * originalShareImage compares the text with the last one saved in preferences to decide whether to
 * rebuild the cached PNG. The PNG is a 720x1280 background with a 240x240 QR code, which it then
 * shares through a file URI before Android N or a MediaStore content URI from N on.
 * getImageContentUri reuses the MediaStore row already recorded for the file's path, or inserts a
 * new one. From Android 10 on it copies the file's bytes into the new row instead of registering
 * the path.
 */
package com.norderen.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.androidkpsg.R;
import com.norderen.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Builds a share image of a background plus a QR code and opens the system chooser. One cached
 * file serves all calls, and the static fields carry the bitmap and target file to saveImg, which
 * writes the file before the share intent is built.
 */
public class ShareUtil {
    /**
     * Holds the last composed image; only saveImg reads it, and only right after
     * originalShareImage sets it.
     */
    private static Bitmap mergeBitmap;
    /**
     * Reset to the same path on every call before saveImg or the URI code use it.
     */
    private static File file;

    public static void originalShareImage(Context context, final String shareInfo) {
        Intent share_intent = new Intent();
        ArrayList<Uri> imageUris = new ArrayList<>();
        file = new File(Constant.BackUpPath, "shareQrInfo.png");
        //判断数据是否更新
        boolean isUpdate = updateData(context, shareInfo);
        // The image is rebuilt when the file is missing or the text changed; otherwise the cached
        // file is shared unchanged.
        if (!file.exists() || isUpdate) {
            //logo
            Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
            mergeBitmap = mergeBitmap(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.kjlb_img_fenxt), QrCodeUtil.createQRCodeWithLogo(shareInfo, 240, logo));
            //写入文件中
            saveImg();
        }
        // From Android N on, a content URI from MediaStore is shared instead of a raw file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = getImageContentUri(context, file);
            imageUris.add(contentUri);
        } else {
            imageUris.add(Uri.fromFile(file));
        }
        share_intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        share_intent.setType("image/*");
        // Lets the chosen app read (and write) the shared URIs without its own storage permission.
        share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        share_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        context.startActivity(Intent.createChooser(share_intent, "Share"));

    }

    private static boolean updateData(Context context, String shareInfo) {
        SharedPreferences preferences = context.getSharedPreferences("shareFile", Context.MODE_PRIVATE);
        String preInfo = preferences.getString("shareInfo", "");
        // A different text is saved and reported as an update, so the next call with the same text
        // reuses the file.
        if (!preInfo.equals(shareInfo)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("shareInfo", shareInfo);
            // commit writes synchronously, so the new text is stored before the image is rebuilt.
            editor.commit();
            return true;
        }
        return false;
    }

    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // A file with no MediaStore row is inserted only if it exists on disk; otherwise the
            // result is null.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Android 10 and later refuse a path in _data, so the image's bytes are copied in.
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
                    Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    // The stream is closed by try-with-resources; a read or write error returns
                    // null instead of the new row's URI.
                    try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                        out.write(Files.readAllBytes(imageFile.toPath()));
                        return uri;
                    } catch (IOException e) {
                        return null;
                    }
                }
                // Before Android 10 the row only records the file path in DATA, so no bytes are
                // copied.
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    //合并两个bitmap
    private static Bitmap mergeBitmap(Bitmap bitmap1, Bitmap bitmap2) {
        // The QR code is drawn at x=240, y=896: 240+240+240=720 centres it horizontally, and its
        // bottom edge at 1136 leaves 144 px below.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        //放大缩小
        bitmap1 = scaleBitmap(bitmap1, 720, 1280);
        bitmap2 = scaleBitmap(bitmap2, 240, 240);
        canvas.drawBitmap(bitmap1, 0, 0, null);//把bitmap放在原点
        canvas.drawBitmap(bitmap2, 240, 896, null);
        return bitmap;
    }

    /**
     * Each axis is scaled on its own, so the aspect ratio is not kept; e.g. a 1080x1920 image gets
     * 720/1080 and 1280/1920, both about 0.667, and a side that already matches keeps factor 1.
     */
    private static Bitmap scaleBitmap(Bitmap bm, int newWidth, int newHeight) {
        float scaleWidth = 1.f;
        float scaleHeight = 1.f;
        //要缩放的小（大）于原图片,缩放
        if (bm.getWidth() != newWidth) {
            scaleWidth = ((float) newWidth) / bm.getWidth();
        }
        if (bm.getHeight() != newHeight) {
            scaleHeight = ((float) newHeight) / bm.getHeight();
        }
        // CreateaMatrix for the manipulation
        Matrix matrix = new Matrix();
        // Resize the bitmap
        matrix.postScale(scaleWidth, scaleHeight);
        // "RECREATE" the new bitmap
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);
    }

    private static void saveImg() {
        try {
            FileOutputStream fos = new FileOutputStream(file, false);
            // PNG is lossless, so Android ignores the quality value 80 here.
            mergeBitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
            fos.close();
        } catch (IOException e) {
            // A write error is only printed; originalShareImage still goes on to share whatever
            // the file holds.
            System.err.println(e);
        }
    }
}
