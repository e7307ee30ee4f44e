/*
 * Runs one scenario through MediaStoreUtils against a MediaStoreProvider registered under the
 * "media" authority. A PNG and a short video byte array are inserted, and their content is written
 * by the output-stream callback given to insert. Their stored bytes and columns are read back
 * through the content resolver, and both rows are then deleted by display name. The scenario ends
 * with notifyMediaStore, checked through the broadcasts that Robolectric recorded for the
 * application.
 */
package com.fenvolin.weishop.base.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import loopback.MediaStoreProvider;

/** Images and videos into the media store (the stand-in provider), their size and duration, delete, scan. */
@RunWith(RobolectricTestRunner.class)
public class MediaStoreUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void insertsReadsAndDeletesMedia() throws Exception {
        // This must happen before any insert, so that MediaStore URIs resolve to this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);

        Uri image = MediaStoreUtils.Images.insert(context, MediaStoreUtils.Images.getTypeByDisplay("shop.png"),
                "Pictures/weishop", "shop.png", "a shop", "shop", os -> {
                    // Any exception from write is rethrown unchecked, so a failed write fails the
                    // test instead of being lost inside the callback.
                    try {
                        os.write(png.toByteArray());
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
        // Width, then height, read from the inserted content: 30 x 20, as created.
        assertArrayEquals(new int[]{30, 20}, MediaStoreUtils.Images.getImageWidthHeight(context, image));
        try (Cursor row = context.getContentResolver().query(image, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            // Android 10 and later: placed by its relative path
            assertEquals("Pictures/weishop", row.getString(row.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)));
            // The DATA column gives the file the provider wrote, so its bytes can be compared with
            // what the callback wrote.
            File stored = new File(row.getString(row.getColumnIndex(MediaStore.MediaColumns.DATA)));
            assertArrayEquals(png.toByteArray(), Files.readAllBytes(stored.toPath()));
        }

        // Any short byte array serves as content here; it is only compared back, never played.
        byte[] movie = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        Uri video = MediaStoreUtils.Videos.insert(context, MediaStoreUtils.Videos.VideosMimeType.Mp4, "Movies/weishop",
                "shop.mp4", 0, 1500, "a shop", "shop", os -> {
                    try {
                        os.write(movie);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
        try (Cursor row = context.getContentResolver().query(video, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            File stored = new File(row.getString(row.getColumnIndex(MediaStore.MediaColumns.DATA)));
            assertArrayEquals(movie, Files.readAllBytes(stored.toPath()));
            // The retriever shadow has no decoder, so a 1500 ms duration is registered for the
            // stored path before getVideoTotalTime reads it.
            ShadowMediaMetadataRetriever.addMetadata(stored.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");
            assertEquals(Long.valueOf(1500), MediaStoreUtils.getVideoTotalTime(stored));
        }
        // A missing file gives 0 instead of null or an exception.
        assertEquals(Long.valueOf(0), MediaStoreUtils.getVideoTotalTime(new File(folder.getRoot(), "none.mp4")));

        assertEquals(1, MediaStoreUtils.Images.delete(context, "shop.png"));
        // Deleting by display name returns the row count: 1 the first time, then 0 once the row is
        // gone.
        assertEquals(0, MediaStoreUtils.Images.delete(context, "shop.png"));
        assertEquals(1, MediaStoreUtils.Videos.delete(context, "shop.mp4"));

        File saved = folder.newFile("saved.jpg");
        assertTrue(MediaStoreUtils.notifyMediaStore(context, saved.getPath()));
        // The cast picks the Uri overload; a null Uri is refused with false.
        assertFalse(MediaStoreUtils.notifyMediaStore(context, (Uri) null));
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
    }
}
