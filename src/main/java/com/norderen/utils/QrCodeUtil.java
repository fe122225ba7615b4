/*
 * Renders text as a square black-and-white QR bitmap with ZXing, with an optional logo laid over
 * its center. Both methods encode with UTF-8, the highest error correction and a one-module
 * margin, then map each BitMatrix cell to an opaque black or white ARGB pixel in row-major order.
 * The logo method overwrites the shared IMAGE_HALFWIDTH field on each call. Both return null when
 * encoding fails.
 */
package com.norderen.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

/**
 * 创建二维码
 */
public class QrCodeUtil {

    // 图标默认 大小
    private static int IMAGE_HALFWIDTH = 50;

    /**
     * 生成二维码图像
     *
     * @param url 二维码里面存储的内容
     * @param QR_WIDHT 二维码图片的宽度和高度
     */
    public static Bitmap createQRCode(final String url, final int QR_WIDHT) {
        try {
            Bitmap bitmap;
            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H keeps the code readable when part of it is covered, which the logo variant
            // depends on.
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hst.put(EncodeHintType.MARGIN, 1);// 设置二维码边的空度，非负数
            // 图像数据转换，使用了矩阵转换
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE,
                    QR_WIDHT, QR_WIDHT, hst);
            // Index y * QR_WIDHT + x matches the row stride passed to setPixels below.
            int[] pixels = new int[QR_WIDHT * QR_WIDHT];

            for (int y = 0; y < QR_WIDHT; y++) {
                for (int x = 0; x < QR_WIDHT; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * QR_WIDHT + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDHT + x] = 0xffffffff;
                    }
                }
            }

            bitmap = Bitmap.createBitmap(QR_WIDHT, QR_WIDHT, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_WIDHT, 0, 0, QR_WIDHT, QR_WIDHT);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 生成中间带logo的二维码图像
     *
     * @param url 二维码里面存储的内容
     * @param QR_WIDHT 二维码图片的宽度和高度
     * @param logoImage 二维码图片中间的logo图片
     */
    public static Bitmap createQRCodeWithLogo(final String url, final int QR_WIDHT,
                                              final Bitmap logoImage){
        try {
            // The logo's half size is a tenth of the width, e.g. 300 gives 30 and so a 60x60 logo.
            IMAGE_HALFWIDTH = QR_WIDHT / 10;
            Bitmap bitmap;
            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hst.put(EncodeHintType.MARGIN, 1);// 设置二维码边的空度，非负数
            // 图像数据转换，使用了矩阵转换
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE,
                    QR_WIDHT, QR_WIDHT, hst);
            int mWidth = bitMatrix.getWidth();
            int mHeight = bitMatrix.getHeight();
            int midX = mWidth/2;
            int midY = mHeight/2;
            Matrix mMatrix = new Matrix();
            // Scales the logo to exactly twice the half size on each side, e.g. a 120x120 logo at
            // width 300 is scaled by 0.5 to 60x60.
            mMatrix.setScale((IMAGE_HALFWIDTH * 2.0f) / logoImage.getWidth(), (IMAGE_HALFWIDTH * 2.0f) / logoImage.getHeight());
            Bitmap scaledLogo = Bitmap.createBitmap(logoImage,0,0,logoImage.getWidth(),logoImage.getHeight(),mMatrix,false);
            int[] pixels = new int[QR_WIDHT * QR_WIDHT];

            for (int y = 0; y < QR_WIDHT; y++) {
                for (int x = 0; x < QR_WIDHT; x++) {
                    // The bounds are strict, e.g. midX 150 and half size 30 admit x from 121 to
                    // 179, so the logo offset runs from 1 to 59 and its first row and column are
                    // never drawn.
                    if ((x > midX - IMAGE_HALFWIDTH && x < midX + IMAGE_HALFWIDTH) && (y > midY - IMAGE_HALFWIDTH && y < midY + IMAGE_HALFWIDTH))  {
                        pixels[y * mWidth + x] = scaledLogo.getPixel(x - midX + IMAGE_HALFWIDTH, y - midY + IMAGE_HALFWIDTH);
                    }else if (bitMatrix.get(x, y)) {
                        pixels[y * QR_WIDHT + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDHT + x] = 0xffffffff;
                    }
                }
            }

            bitmap = Bitmap.createBitmap(QR_WIDHT, QR_WIDHT, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_WIDHT, 0, 0, QR_WIDHT, QR_WIDHT);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }
}
