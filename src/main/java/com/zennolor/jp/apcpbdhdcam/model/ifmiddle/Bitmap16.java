/*
 * Saves an Android Bitmap as 16-bit RGB565 pixel data, either as a full BMP file or as a raw
 * big-endian dump. Width, height and file size live in fields that loadBufferedImage sets from a
 * bitmap. Both save methods walk the pixels with getPixel using those fields rather than the size
 * of the bitmap passed to them, so loadBufferedImage must run first with the same image. Header
 * values are written byte by byte in little-endian order, while the pixel data is built in a
 * ByteBuffer and written in one call.
 */
package com.zennolor.jp.apcpbdhdcam.model.ifmiddle;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class Bitmap16 {

	private char hb = (char)0x42,// ０２	 (B)
			 hm = (char)0x4D;// ０３	 (M)
	/**
	 * header_size, 66, is the offset of the pixel data: 14 bytes of file header, the 40-byte info
	 * header given by jouhou_size, and 12 bytes of colour masks. It is also exactly the header
	 * block that both save methods write.
	 */
	private long yoyaku = 0,// - ０４
			 header_size = 66,// - ０５
			 jouhou_size = 40;// - ０７
	/**
	 * These defaults of 240 by 264 stay in force until loadBufferedImage replaces them; with them
	 * the file size is 66 + 240 × 264 × 2 = 126786 bytes.
	 */
	private int x_size = 240,//０８	 実際のビットマップ部の幅
			 y_size = 264,//０９ 実際のビットマップ部の高さ
			 men = 1;//- １０　常に1
	/**
	 * asyuku 3 selects BMP bit-field compression, so readers take the 5-6-5 channel layout from
	 * the red, green and blue masks rather than from a palette, and iro_suu stays 0.
	 */
	private long iro_bit = 16,// １１	　	１面の色bit数 1，4，8，16，24，32のいずれか
			 asyuku = 3,//- １２
			 asyuku_size = 0,// - １３	0でもいい
			 suihei_kaizou = 0,// - １４
			 suityoku_kaizou = 0,// - １５
			 iro_suu = 0,// - １６	パレット色数
			 juuyou_irosuu = 0;// １７	0
	// red,green,blueは上からiro_bitのbit数毎に右づめになっている
	private long red = 63488,// １８
		      green = 2016,// １９
		      blue = 31;// 20
	// 21はファイル先頭からビットマップデータ開始場所までのサイズ==header_size
	private long file_size = header_size + x_size * y_size * (iro_bit / 8);
	private int bmp_data_min;
	private int bmp_data_max;
	private int bmp_data[][]; // そのままx*yの矩形とすると
								// (RGBまとめて)1ワードで1ピクセル

	public void loadBufferedImage(Bitmap src) {
		// A null bitmap leaves the previous size and file_size unchanged.
		if(src == null) return;
		y_size = src.getHeight();
		x_size = src.getWidth();
		// file_size must be recomputed here because its field initializer used the default size.
		// If a later save gets a bitmap smaller than these fields, getPixel is asked for pixels
		// outside it and throws.
		file_size = header_size + x_size * y_size * (iro_bit / 8);
	}

	// ヘッダ込みのデータ出力
	public void save(String path, android.graphics.Bitmap buffer) throws IOException {
		saveForGallery(path, buffer);
		// false skips the header, so this call writes only the big-endian pixel data.
		saveForDectHandset(path, buffer, false);
	}

    /**
     * Writes a complete bottom-up BMP: the 66-byte header, then every pixel as little-endian
     * RGB565.
     */
    public void saveForGallery(String path, android.graphics.Bitmap buffer) throws IOException {
        if(buffer == null) return;
        FileOutputStream output = null;
        try {
            // 指定された説明ファイル名でファイルを開きます
            output = new FileOutputStream(path);
            output.write((byte) hb);// BITMAPFILEHEADER
            output.write((byte) hm);
            // Each multi-byte field is split by dividing by powers of 256, and the byte cast keeps
            // the low eight bits, so 126786 (0x1EF42) comes out as 0x42, 0xEF, 0x01, 0x00.
            output.write((byte) (file_size));
            output.write((byte) (file_size / 256));
            output.write((byte) (file_size / 65536));
            output.write((byte) (file_size / 16777216));
            output.write((byte) (yoyaku));
            output.write((byte) (yoyaku / 256));
            output.write((byte) (yoyaku / 65536));
            output.write((byte) (yoyaku / 16777216));
            output.write((byte) (header_size));
            output.write((byte) (header_size / 256));
            output.write((byte) (header_size / 65536));
            output.write((byte) (header_size / 16777216));/* #05 */
            output.write((byte) (jouhou_size));
            output.write((byte) (jouhou_size / 256));
            output.write((byte) (jouhou_size / 65536));
            output.write((byte) (jouhou_size / 16777216));/* #07 */
            output.write((byte) (x_size));
            output.write((byte) (x_size / 256));
            output.write((byte) (x_size / 65536));
            output.write((byte) (x_size / 16777216));/* #08 */
            output.write((byte) (y_size));
            output.write((byte) (y_size / 256));
            output.write((byte) (y_size / 65536));
            output.write((byte) (y_size / 16777216));/* #09 */
            // Planes and bit count are two-byte fields, so only two bytes are written for each.
            output.write((byte) (men));
            output.write((byte) (men / 256));/* #10 */
            output.write((byte) (iro_bit));
            output.write((byte) (iro_bit / 256));/* #11 */
            output.write((byte) (asyuku));
            output.write((byte) (asyuku / 256));
            output.write((byte) (asyuku / 65536));
            output.write((byte) (asyuku / 16777216));/* #12 */
            output.write((byte) (asyuku_size));
            output.write((byte) (asyuku_size / 256));
            output.write((byte) (asyuku_size / 65536));
            output.write((byte) (asyuku_size / 16777216));/* #13 */
            output.write((byte) (suihei_kaizou));
            output.write((byte) (suihei_kaizou / 256));
            output.write((byte) (suihei_kaizou / 65536));
            output.write((byte) (suihei_kaizou / 16777216));/* #14 */
            output.write((byte) (suityoku_kaizou));
            output.write((byte) (suityoku_kaizou / 256));
            output.write((byte) (suityoku_kaizou / 65536));
            output.write((byte) (suityoku_kaizou / 16777216));/* #15 */
            output.write((byte) (iro_suu));
            output.write((byte) (iro_suu / 256));
            output.write((byte) (iro_suu / 65536));
            output.write((byte) (iro_suu / 16777216));/* #16 */
            output.write((byte) (juuyou_irosuu));
            output.write((byte) (juuyou_irosuu / 256));
            output.write((byte) (juuyou_irosuu / 65536));
            output.write((byte) (juuyou_irosuu / 16777216));/* #17 */
            red = 63488;
            output.write((byte) (red));
            output.write((byte) (red / 256));
            output.write((byte) (red / 65536));
            output.write((byte) (red / 16777216));/* #18 */
            green = 2016;
            output.write((byte) (green));
            output.write((byte) (green / 256));
            output.write((byte) (green / 65536));
            output.write((byte) (green / 16777216));/* #19 */
            blue = 31;
            output.write((byte) (blue));
            output.write((byte) (blue / 256));
            output.write((byte) (blue / 65536));
            output.write((byte) (blue / 16777216));/* #20 */
            // Two bytes per pixel, e.g. 240 × 264 × 16 / 8 = 126720; the loops fill the buffer
            // exactly, so array() holds just the pixel data.
            int siz_16 = x_size * y_size * (int) iro_bit / 8;
            ByteBuffer buf_16 = java.nio.ByteBuffer.allocate(siz_16);
            byte ary[] = new byte[3];
            if (y_size - 1 > -1) {
                // Rows run from last to first because a BMP with positive height stores the bottom
                // row first.
                for (int iHeight = y_size - 1; iHeight > -1; iHeight--) {
                    for (int iWidth = 0; iWidth < x_size; iWidth++) {
                        int argb1 = buffer.getPixel(iWidth, iHeight);
                        // The masks pull blue, green and red out of the ARGB int, and alpha is
                        // dropped.
                        ary[0] = (byte) ((argb1 & 255) / 1);
                        ary[1] = (byte) ((argb1 & 65280) / 256);
                        ary[2] = (byte) ((argb1 & 16711680) / 65536);
                        int rrr, ggg, bbb;

                        // The byte cast makes channels of 128 and up negative, and the arithmetic
                        // shift keeps that sign; the masks below cut off the extra high bits, so
                        // red 200 (byte -56) still yields 25, the same as 200 >> 3.
                        rrr = (ary[2] >> 3);
                        ggg = (ary[1] >> 2);
                        bbb = (ary[0] >> 3);
                        rrr = rrr << 11 & 63488;
                        ggg = ggg << 5 & 2016;
                        bbb = bbb << 0 & 31;
                        // Packs 5-6-5: red 0x80, green 0xC0 and blue 0x40 give 0x8000 | 0x0600 |
                        // 0x08 = 0x8608.
                        rrr = (rrr | ggg | bbb);

                        // Low byte first matches the little-endian BMP layout, giving 0x08 and
                        // then 0x86 for the example.
                        buf_16.put((byte) ((rrr >> 0) & 255));
                        buf_16.put((byte) ((rrr >> 8) & 255));
                    }
                }
            }
            byte[] outputdata = buf_16.array();
            output.write(outputdata);/* #22 */
            output.flush();
        } finally {
            // ファイルを閉じます
            if (null != output) {
                // Closing in finally releases the file even when a write throws; a failure in
                // close itself is only printed, so the caller sees the write's exception, not the
                // close's.
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the same RGB565 conversion for the handset, top row first and high byte first, with
     * the header block only when isWithHeader is true.
     */
    public void saveForDectHandset(String path, android.graphics.Bitmap buffer, boolean isWithHeader) throws IOException {
		if(buffer == null) return;
		FileOutputStream output = null;
		try {
			// 指定された説明ファイル名でファイルを開きます
			output = new FileOutputStream(path);
			if(isWithHeader) {
				output.write((byte) hb);// BITMAPFILEHEADER
				output.write((byte) hm);
				output.write((byte) (file_size));
				output.write((byte) (file_size / 256));
				output.write((byte) (file_size / 65536));
				output.write((byte) (file_size / 16777216));
				output.write((byte) (yoyaku));
				output.write((byte) (yoyaku / 256));
				output.write((byte) (yoyaku / 65536));
				output.write((byte) (yoyaku / 16777216));
				output.write((byte) (header_size));
				output.write((byte) (header_size / 256));
				output.write((byte) (header_size / 65536));
				output.write((byte) (header_size / 16777216));/* #05 */
				output.write((byte) (jouhou_size));
				output.write((byte) (jouhou_size / 256));
				output.write((byte) (jouhou_size / 65536));
				output.write((byte) (jouhou_size / 16777216));/* #07 */
				output.write((byte) (x_size));
				output.write((byte) (x_size / 256));
				output.write((byte) (x_size / 65536));
				output.write((byte) (x_size / 16777216));/* #08 */
				output.write((byte) (y_size));
				output.write((byte) (y_size / 256));
				output.write((byte) (y_size / 65536));
				output.write((byte) (y_size / 16777216));/* #09 */
				output.write((byte) (men));
				output.write((byte) (men / 256));/* #10 */
				output.write((byte) (iro_bit));
				output.write((byte) (iro_bit / 256));/* #11 */
				output.write((byte) (asyuku));
				output.write((byte) (asyuku / 256));
				output.write((byte) (asyuku / 65536));
				output.write((byte) (asyuku / 16777216));/* #12 */
				output.write((byte) (asyuku_size));
				output.write((byte) (asyuku_size / 256));
				output.write((byte) (asyuku_size / 65536));
				output.write((byte) (asyuku_size / 16777216));/* #13 */
				output.write((byte) (suihei_kaizou));
				output.write((byte) (suihei_kaizou / 256));
				output.write((byte) (suihei_kaizou / 65536));
				output.write((byte) (suihei_kaizou / 16777216));/* #14 */
				output.write((byte) (suityoku_kaizou));
				output.write((byte) (suityoku_kaizou / 256));
				output.write((byte) (suityoku_kaizou / 65536));
				output.write((byte) (suityoku_kaizou / 16777216));/* #15 */
				output.write((byte) (iro_suu));
				output.write((byte) (iro_suu / 256));
				output.write((byte) (iro_suu / 65536));
				output.write((byte) (iro_suu / 16777216));/* #16 */
				output.write((byte) (juuyou_irosuu));
				output.write((byte) (juuyou_irosuu / 256));
				output.write((byte) (juuyou_irosuu / 65536));
				output.write((byte) (juuyou_irosuu / 16777216));/* #17 */
				red = 63488;
				output.write((byte) (red));
				output.write((byte) (red / 256));
				output.write((byte) (red / 65536));
				output.write((byte) (red / 16777216));/* #18 */
				green = 2016;
				output.write((byte) (green));
				output.write((byte) (green / 256));
				output.write((byte) (green / 65536));
				output.write((byte) (green / 16777216));/* #19 */
				blue = 31;
				output.write((byte) (blue));
				output.write((byte) (blue / 256));
				output.write((byte) (blue / 65536));
				output.write((byte) (blue / 16777216));/* #20 */
			}
			int siz_16 = x_size * y_size * (int) iro_bit / 8;
			ByteBuffer buf_16 = ByteBuffer.allocate(siz_16);
			byte ary[] = new byte[3];
			// Rows go top to bottom here, unlike saveForGallery.
			for (int iHeight = 0; iHeight < y_size; iHeight++) {
				for (int iWidth = 0; iWidth < x_size; iWidth++) {
					int argb1 = buffer.getPixel(iWidth, iHeight);
					ary[0] = (byte) ((argb1 & 255) / 1);
					ary[1] = (byte) ((argb1 & 65280) / 256);
					ary[2] = (byte) ((argb1 & 16711680) / 65536);
					int rrr, ggg, bbb;
					
					rrr = (ary[2] >> 3);
					ggg = (ary[1] >> 2);
					bbb = (ary[0] >> 3);
					rrr = rrr << 11 & 63488;
					ggg = ggg << 5 & 2016;
					bbb = bbb << 0 & 31;
					rrr = (rrr | ggg | bbb);

					// 上位バイトから書き出す
					buf_16.put((byte) ((rrr >> 8) & 255));
					// For 0x8608 this order writes 0x86 and then 0x08.
					buf_16.put((byte) ((rrr >> 0) & 255));
				}
			}
			byte[] outputdata = buf_16.array();
			output.write(outputdata);/* #22 */
			output.flush();
		} finally {
			// ファイルを閉じます
			if (null != output){
				try {
					// As in saveForGallery, a close failure is printed rather than thrown.
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
