/*
 * Runs WDImageUtils through one test. A 400 x 300 blue bitmap goes to bytes, to a Drawable and
 * back, and is then scaled and centre-cropped. A JPEG tagged as turned by 90 degrees is read for
 * its rotation and reformatted for upload. Finally, size parameters are read from and written into
 * image URLs.
 */
package com.fenvolin.weishop.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import com.fenvolin.weishop.image.api.IImageService;
import com.qualator.framework.Framework;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Bitmap conversions, scaling, centre crop, EXIF degrees, the formatted upload bitmap and the URL size parameters. */
@RunWith(RobolectricTestRunner.class)
public class WDImageUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void convertsScalesCropsRotatesAndSizesUrls() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        byte[] bytes = WDImageUtils.bitmapToByte(bitmap);
        Drawable drawable = WDImageUtils.byteToDrawable(bytes);
        Bitmap back = WDImageUtils.drawableToBitmap(drawable);
        assertEquals(400, back.getWidth());
        assertEquals(300, back.getHeight());
        // An empty array gives null instead of throwing.
        assertNull(WDImageUtils.byteToBitmap(new byte[0]));

        Bitmap scaled = WDImageUtils.scaleImageTo(bitmap, 100, 50);
        assertEquals(100, scaled.getWidth());
        assertEquals(50, scaled.getHeight());
        // Scaling by width keeps the aspect ratio: 400 x 300 scaled to width 200 gives 200 x 150.
        assertEquals(200, WDImageUtils.scaleBitmapByWidth(bitmap, 200).getWidth());
        assertEquals(150, WDImageUtils.scaleBitmapByWidth(bitmap, 200).getHeight());
        // centre crop to height:width 1:1 cuts the width to 300
        Bitmap square = WDImageUtils.scaleBitmap(bitmap, 1.0);
        assertEquals(300, square.getWidth());
        assertEquals(300, square.getHeight());

        // a photo stored 400 x 200 and shown turned by 90 degrees
        File photo = folder.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Both readers map ORIENTATION_ROTATE_90 to 90.
        assertEquals(90, WDImageUtils.getImgRotatedDegree(photo.getPath()));
        assertEquals(90, WDImageUtils.readPictureDegree(photo.getPath()));

        ((IImageService) Framework.service("image_service")).setUploadImageQuality(70);
        // Quality 70 is set through the image service just before this call. Worked size: the
        // stored 400 x 200 turned by 90 degrees is 200 x 400, and fitting a width of 100 halves
        // both sides to 100 x 200, written to a new path.
        String formatted = WDImageUtils.createFormatBmp(photo.getPath(), 100, 100);
        assertNotEquals(photo.getPath(), formatted);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(formatted, bounds);
        assertEquals(100, bounds.outWidth);
        assertEquals(200, bounds.outHeight);

        String url = "https://img.example.com/a.jpg?w=640&h=480&cp=1";
        // w and h are read from the query; with no w present, the given default is returned.
        assertEquals(640, WDImageUtils.getUrlBitmapWidth(url, 0));
        assertEquals(480, WDImageUtils.getUrlBitmapHeight(url, 0));
        assertEquals(7, WDImageUtils.getUrlBitmapWidth("https://img.example.com/a.jpg", 7));
        // The old w and h are dropped, and w=200&h=0 is appended after the remaining parameters; a
        // URL without a query gets one started.
        assertEquals("https://img.example.com/a.jpg?cp=1&w=200&h=0", WDImageUtils.changeImageUrlWidth(url, 200));
        assertEquals("https://img.example.com/a.jpg?w=200&h=0", WDImageUtils.changeImageUrlWidth("https://img.example.com/a.jpg", 200));
    }
}
