/*
 * Builds the default setup for the image compressor: a debug flag plus a CompressManager.Config
 * whose per-format size limits, memory budgets, factories and output folder are derived from the
 * screen size, the VM heap limit and the external storage state. createDefaultConfig wraps
 * createDefaultMgrConfig, which can also be called on its own to get only the manager config. The
 * setters return this so calls can be chained.
 */
package com.jalnelix.android.lib.imagecompress;

import android.content.Context;
import android.os.Environment;

import com.jalnelix.android.lib.imagecompress.base.LogUtils;
import com.jalnelix.android.lib.imagecompress.base.format.DefaultImageFormatChecker;
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.base.manager.CompressManager;
import com.jalnelix.android.lib.imagecompress.base.memory.MemoryAllocManager;
import com.jalnelix.android.lib.imagecompress.base.result.CompressResult;
import com.jalnelix.android.lib.imagecompress.factory.NativeConfigCompressFactory;
import com.jalnelix.android.lib.imagecompress.factory.NativeConfigDecodeFactory;
import com.jalnelix.android.lib.imagecompress.jpeg.JpegCompressOptions;
import com.jalnelix.android.lib.imagecompress.png.PngCompressOptions;
import com.jalnelix.android.lib.imagecompress.webp.WebpCompressOptions;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class InitConfig {

    /**
     * Number of full-screen ARGB bitmaps each memory pool is sized for, before the heap-based cap
     * is applied.
     */
    private static final int DEFAULT_CACHE_SCREEN_SIZE = 2;
    /**
     * Each screen side is clamped to this many pixels before any limit is derived, so a 1440x3200
     * display is treated as 1200x1200.
     */
    private static final int MAX_SCREEN_SIZE = 1200;

    private boolean debug;
    private CompressManager.Config mgrConfig;

    public static InitConfig createDefaultConfig(Context context) {

        InitConfig config = new InitConfig();
        config.debug = false;
        config.mgrConfig = createDefaultMgrConfig(context);
        return config;
    }

    public static CompressManager.Config createDefaultMgrConfig(Context context) {

        Map defaultOps = new HashMap<>();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Example: a 1080x2400 screen becomes 1080x1200, giving a maxArea of 1,296,000. The long
        // side of 1200 is used as both max width and max height, so either orientation fits.
        screenWidth = Math.min(screenWidth, MAX_SCREEN_SIZE);
        screenHeight = Math.min(screenHeight, MAX_SCREEN_SIZE);
        int longSide = Math.max(screenWidth, screenHeight);
        // default jpeg and png option
        defaultOps.put(ImageFormat.JPEG, new JpegCompressOptions.Builder()
                .maxArea(screenWidth * screenHeight)
                .maxWidth(longSide)
                .maxHeight(longSide)
                .build());
        defaultOps.put(ImageFormat.PNG, new PngCompressOptions.Builder()
                .maxArea(screenWidth * screenHeight)
                .maxWidth(longSide)
                .maxHeight(longSide)
                .build());
        defaultOps.put(ImageFormat.WEBP, new WebpCompressOptions.Builder()
                .maxArea(screenWidth * screenHeight)
                .maxHeight(longSide)
                .maxWidth(longSide)
                .build());
        LogUtils.i("Default jpeg options: %s", defaultOps.get(ImageFormat.JPEG));
        LogUtils.i("Default PNG options: %s", defaultOps.get(ImageFormat.PNG));
        // ARGB takes 4 bytes per pixel, and the product is computed as a long so it cannot
        // overflow int; for 1080x1200 it is 5,184,000 bytes.
        long oneArgbSize = 4L * screenWidth * screenHeight;
        // maxMemory() is a long and can be Long.MAX_VALUE when the heap has no limit, so it is
        // capped at Integer.MAX_VALUE before the cast.
        int maxMemory = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
        float totalCacheSize;
        // Heaps above 16 MiB give 2/5 of the heap to the caches and smaller ones give 3/10; a 256
        // MiB heap gives about 107,374,182 bytes.
        if (maxMemory > 16 * 1024 * 1024) {
            totalCacheSize = maxMemory / 5f * 2;
        } else {
            totalCacheSize = maxMemory / 10f * 3;
        }
        // android native support argb
        MemoryAllocManager mDefaultDecodeMemMgr = new MemoryAllocManager(
                Math.min(oneArgbSize * DEFAULT_CACHE_SCREEN_SIZE + 1, (long) (totalCacheSize / 3 * 2)));
        // The decode pool takes the smaller of two screens plus one byte and 2/3 of the budget.
        // The compress pool uses the same screen cap but only what is left of the budget after the
        // decode pool's size. With 1080x1200 and a 256 MiB heap, both pools are 10,368,001 bytes.
        MemoryAllocManager mDefaultCompressMemMgr = new MemoryAllocManager(
                Math.min(oneArgbSize * DEFAULT_CACHE_SCREEN_SIZE + 1, (long) (totalCacheSize - mDefaultDecodeMemMgr.getMaxSize())));
        LogUtils.i("Default decode mem size: %d", mDefaultDecodeMemMgr.getMaxSize());
        LogUtils.i("Default compress mem size: %d", mDefaultCompressMemMgr.getMaxSize());
        // The cache directory on external storage is used only when that storage is mounted;
        // otherwise the internal cache directory is used.
        File cacheFile = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ?
                context.getExternalCacheDir() : context.getCacheDir();
        cacheFile = new File(cacheFile, "compressOut");
        String outDirPath = cacheFile.getAbsolutePath();
        LogUtils.i("Default output path: %s", outDirPath);

        // Results default to a file path inside the compressOut folder, and the format checker
        // picks which of the three default option sets applies.
        return new CompressManager.Config()
                .setDecodeMemMgr(mDefaultDecodeMemMgr)
                .setCompressMemMgr(mDefaultCompressMemMgr)
                .setDecodeFactory(new NativeConfigDecodeFactory())
                .setEngineFactory(new NativeConfigCompressFactory())
                .setDefaultOps(defaultOps)
                .setDefaultOutputType(CompressResult.OutputType.FilePath)
                .setImageFormatChecker(new DefaultImageFormatChecker())
                .setDefaultOutDirPath(outDirPath);
    }

    public InitConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public boolean isDebug() {
        return this.debug;
    }

    public InitConfig setMgrConfig(CompressManager.Config config) {
        this.mgrConfig = config;
        return this;
    }

    public CompressManager.Config getMgrConfig() {
        return this.mgrConfig;
    }
}
