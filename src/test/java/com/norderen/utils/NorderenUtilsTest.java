/*
 * Calls the static helpers in AppUtils, DataEnCoderUtil, QrCodeUtil and BroadcastUtils directly
 * against the Robolectric application, writing files only under its cache folder. The file test
 * chains write, copy, manifest rewrite, read and delete, so each step works on the previous step's
 * output.
 */
package com.norderen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NorderenUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void filesAreWrittenCopiedAndDeleted() throws Exception {
        String dir = app.getCacheDir() + "/u/";
        // The parent folder x does not exist yet, so writerFile has to create it.
        AppUtils.writerFile("{\"initial\":[\"a.js\"],\"game\":[\"b.js\",\"c.js\"]}", dir + "x/m.json");
        AppUtils.copyFile(dir + "x/m.json", dir + "y/m.json");
        // The rewritten manifest prefixes each entry with "./", as the asserts on a.js and c.js
        // show.
        AppUtils.copyManifestFile(dir + "y/m.json", dir + "y/out.json");
        JSONObject out = AppUtils.getJsonByStr(AppUtils.readFile(new File(dir + "y/out.json")));
        assertEquals("./a.js", out.getJSONArray("initial").get(0));
        assertEquals("./c.js", out.getJSONArray("game").get(1));
        assertTrue(AppUtils.isFileExistCfg(app, "resource/filelist.json", 1));
        // deleteDir removes the whole tree, including files in subfolders.
        AppUtils.deleteDir(dir);
        assertFalse(AppUtils.fileIsExists(dir + "x/m.json"));
    }

    @Test
    public void jsonHelpersAndVersionDigits() {
        // A key that is missing yields 0 rather than an exception.
        assertEquals(0, AppUtils.getJsonIntData("m", AppUtils.getJsonByStr("{\"n\":3}")));
        assertEquals(null, AppUtils.getJsonByStr("not json"));
        // The digits of the version are joined in order, so "v1.2.3" gives 123, and null gives 0.
        assertEquals(123, AppUtils.getVerNumCfg("v1.2.3"));
        assertEquals(0, AppUtils.getVerNumCfg(null));
    }

    @Test
    public void fileMd5KeepsLeadingZeros() throws Exception {
        String path = app.getCacheDir() + "/md5/a.txt";
        AppUtils.writerFile("a", path);
        // This digest of "a" begins with a zero, so hex formatting that drops leading zeros would
        // give a shorter string and fail.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", AppUtils.getFileMD5(new File(path)));
    }

    @Test
    public void encodeAddsKeyBytesToUtf8Bytes() {
        // Each UTF-8 byte becomes "%" followed by a decimal number. "Ad" has two bytes and gives
        // two numbers, and "中" has three bytes and gives three.
        assertEquals("%184%219", DataEnCoderUtil.encode("Ad"));
        assertEquals("%347%303%292", DataEnCoderUtil.encode("中"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodeWithLogoInTheMiddle() {
        Bitmap plain = QrCodeUtil.createQRCode("https://kpsg.example/", 200);
        assertEquals(200, plain.getWidth());
        assertEquals(Color.WHITE, plain.getPixel(0, 0));
        assertEquals(Color.BLACK, plain.getPixel(15, 15));
        Bitmap logo = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        Bitmap qr = QrCodeUtil.createQRCodeWithLogo("https://kpsg.example/", 500, logo);
        // A red logo drawn at the center covers pixel (250, 250) of the 500-pixel code, while a
        // dark module away from the center stays black.
        assertEquals(Color.RED, qr.getPixel(250, 250));
        assertEquals(Color.BLACK, qr.getPixel(20, 20));
    }

    @Test
    public void finishBroadcastIsSent() {
        BroadcastUtils.sendFinishActivityBroadcast(app);
        assertEquals(BroadcastUtils.RECEIVER_ACTION_FINISH_A,
                shadowOf(app).getBroadcastIntents().get(0).getAction());
    }
}
