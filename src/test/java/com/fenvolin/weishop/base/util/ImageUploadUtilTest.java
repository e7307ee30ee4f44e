/*
 * Drives ImageUploadUtil end to end against an UploadServer that each test starts in its own
 * temporary folder. setUp points both upload URLs in UploadConfig at that server and fixes the
 * image service's width cap, quality and upload type; tearDown stops the server and blanks the
 * URLs again. Each test starts an upload with a Result as the callback, waits until the callback
 * has set done, and then inspects what the server stored. The BitmapFactory shadow is installed
 * for the whole class, so decodeFile fills outMimeType for every caller here, both the util and
 * the tests' own bounds decoding.
 */
package com.fenvolin.weishop.base.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Looper;

import com.fenvolin.net.upload.UploadConfig;
import com.fenvolin.weishop.base.init.UpdateRun;
import com.fenvolin.weishop.image.api.IImageService;
import com.qualator.framework.Framework;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import loopback.UploadServer;

/** Image upload through the host's upload service to the loopback upload server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImageUploadUtilTest.BitmapFactoryWithMimeType.class)
public class ImageUploadUtilTest {

    /**
     * Robolectric's legacy BitmapFactory leaves outMimeType unset on decodeFile; a device sets it, and the GIF
     * check reads it. This shadow adds it (from ImageIO) to the legacy decode.
     */
    @Implements(BitmapFactory.class)
    public static class BitmapFactoryWithMimeType extends ShadowBitmapFactory {
        @Implementation
        protected static Bitmap decodeFile(String pathName, BitmapFactory.Options options) {
            // Decoding is left to the stock shadow, so the returned bitmap and the sizes it
            // reports are unchanged. Only outMimeType is added on top, and only when an Options
            // object was passed.
            Bitmap bitmap = ShadowBitmapFactory.decodeFile(pathName, options);
            if (options != null) {
                try (ImageInputStream in = ImageIO.createImageInputStream(new File(pathName))) {
                    Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
                    // The type comes from the provider of the first ImageIO reader that accepts
                    // the file, taking that provider's first listed MIME type. When no reader
                    // accepts the file, the field is set to null instead of keeping an earlier
                    // value.
                    options.outMimeType = readers.hasNext() ? readers.next().getOriginatingProvider().getMIMETypes()[0] : null;
                } catch (Exception e) {
                    // A path ImageIO cannot open, such as a missing file, also gives a null type,
                    // so no exception escapes into the caller of decodeFile.
                    options.outMimeType = null;
                }
            }
            return bitmap;
        }
    }

    /** What the callback got, on which thread. */
    static class Result implements ImageUploadUtil.ImageUploadCallback {
        String path;
        String url;
        Throwable error;
        boolean onMain;
        /**
         * Both callbacks write done last, and done is volatile. A waiting thread that sees it true
         * therefore also sees the path, url, error and onMain written before it.
         */
        volatile boolean done;

        @Override
        public void onSuccess(String localFilePath, String url, String url_) {
            path = localFilePath;
            this.url = url;
            // Records whether the callback ran on the main thread, which the first and third tests
            // assert.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        @Override
        public void onFail(String localFilePath, Throwable t) {
            path = localFilePath;
            error = t;
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();
    private UploadServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test means server.stored() holds only this test's uploads, so get(0)
        // is its first upload.
        server = new UploadServer(folder.newFolder("server"));
        String url = server.start();
        // These UploadConfig fields are static and shared by every test in the run, so they are
        // set to this server here and cleared in tearDown. GIFs are sent to the same server under
        // the /gif path.
        UploadConfig.IMG_UPLOAD_URL = url;
        UploadConfig.IMG_GIF_UPLOAD_URL = url + "/gif";
        IImageService images = (IImageService) Framework.service("image_service");
        // The first test's expected output of 100 x 200 is derived from this width cap of 100.
        images.setUploadImageMaxWidth(100);
        images.setUploadImageQuality(80);
        images.setImageUploadType(0);
    }

    @After
    public void tearDown() {
        // The third test has already stopped the server itself, so in that case this is a second
        // stop.
        server.stop();
        UploadConfig.IMG_UPLOAD_URL = "";
        UploadConfig.IMG_GIF_UPLOAD_URL = "";
    }

    @Test
    public void uploadsTheSampledRotatedJpegAndGetsItsUrl() throws Exception {
        // 400 x 200, shown turned by 90 degrees: 200 wide, so sampled by 2 and turned to 100 x 200
        File photo = folder.newFile("photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The orientation tag is added to the saved file afterwards, so the pixels stay 400 x 200
        // while the file says they are shown turned by 90 degrees.
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Result result = new Result();
        ImageUploadUtil.uploadImage(context, photo.getPath(), result);
        // Blocks until either callback has set done.
        UpdateRun.await(() -> result.done);

        assertNull(result.error);
        assertTrue(result.onMain);
        assertEquals(photo.getPath(), result.path);
        UploadServer.Stored stored = server.stored().get(0);
        // The URL handed back to the caller ends with the key under which the server stored the
        // file.
        assertTrue(result.url.endsWith("/files/" + stored.key));
        byte[] bytes = Files.readAllBytes(stored.file.toPath());
        // The stored bytes start with 0xFF 0xD8, the JPEG start-of-image marker, so the server
        // received a JPEG.
        assertEquals(0xff, bytes[0] & 0xff);
        assertEquals(0xd8, bytes[1] & 0xff);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Worked size: the 400 x 200 pixels turned by 90 degrees are 200 x 400, and sampling by 2
        // to fit the width cap of 100 halves both sides to 100 x 200.
        BitmapFactory.decodeFile(stored.file.getPath(), bounds);
        assertEquals(100, bounds.outWidth);
        assertEquals(200, bounds.outHeight);
    }

    @Test
    public void sendsAGifAsItIsWhenAsked() throws Exception {
        File gif = folder.newFile("moving.gif");
        // An all-black 300 x 20 GIF is wider than the width cap of 100, so the byte-for-byte match
        // below shows it was neither scaled nor re-encoded.
        ImageIO.write(new java.awt.image.BufferedImage(300, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "gif", gif);
        Map<String, String> params = new HashMap<>();
        // supportGif asks for the file to be sent unchanged; scene is an ordinary form field
        // passed through.
        params.put("supportGif", "true");
        params.put("scene", "goods");

        Result result = new Result();
        ImageUploadUtil.uploadImage(context, gif.getPath(), params, result);
        UpdateRun.await(() -> result.done);

        assertNull(result.error);
        UploadServer.Stored stored = server.stored().get(0);
        assertArrayEquals(Files.readAllBytes(gif.toPath()), Files.readAllBytes(stored.file.toPath()));
        assertEquals("goods", stored.fields.get("scene"));
        // The supportGif flag steers the upload but does not reach the server as a field, while
        // scene does.
        assertFalse(stored.fields.containsKey("supportGif"));
    }

    @Test
    public void aMissingFileOrAFailedUploadFailsThroughTheCallback() throws Exception {
        Result missing = new Result();
        // A path that does not exist fails before any upload starts: done is already true when the
        // call returns, without any waiting.
        ImageUploadUtil.uploadImage(context, folder.getRoot() + "/none.jpg", missing);
        assertTrue(missing.done);
        assertEquals(folder.getRoot() + "/none.jpg", missing.path);

        // the server refuses: a caller without a callback hears nothing, one with a callback hears the error
        server.stop();
        File photo = folder.newFile("small.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // With null params and a null callback, the call must return without throwing, even though
        // this upload will fail.
        ImageUploadUtil.uploadImagePrivately(context, photo.getPath(), null, null);
        Result failed = new Result();
        ImageUploadUtil.uploadImagePrivately(context, photo.getPath(), null, failed);
        UpdateRun.await(() -> failed.done);
        assertEquals(photo.getPath(), failed.path);
        // Failure is delivered on the main thread, like success, with the cause attached.
        assertTrue(failed.onMain && failed.error != null);
    }
}
