/*
 * Static Android helpers for bitmaps and image URLs. They convert among Bitmap, Drawable and PNG
 * bytes, scale, crop and rotate bitmaps, read EXIF orientation, and read or rewrite the w/h query
 * parameters of image URLs. The longest path is createFormatBmpWithQuality. It gets the EXIF
 * rotation from readPictureDegree, decodes bounds and then pixels, and rotates and down-scales
 * with one Matrix. It then writes a JPEG temp file and checks it with checkFormattedBitmap before
 * returning the new path. The methods share only the logger. When decoding, file access or parsing
 * fails, several of them return their input value or path.
 */
package com.fenvolin.weishop.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.fenvolin.android.lib.wdutils.WDToastUtils;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.weishop.image.api.IImageService;
import com.fenvolin.weishop.library.base.R;
import com.qualator.framework.Framework;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * All members are static; the class is never instantiated.
 */
public class WDImageUtils {

    /**
     * Used only for debug messages when EXIF reads, URL parsing or image formatting fail.
     */
    private static Logger logger = LoggerFactory.getLogger("WDImageUtils");

    /**
     * Throwing here also blocks instantiation through reflection, not just through ordinary calls.
     */
    private WDImageUtils(){
        throw new AssertionError();
    }

    /**
     * bitmap转byte[]
     */
    public static byte[] bitmapToByte(Bitmap bitmap){
        // Delegates with quality 100; a null bitmap gives null.
        return bitmapToByte(bitmap, 100);
    }

    /**
     * bitmap转byte[]
     */
    public static byte[] bitmapToByte(Bitmap bitmap, int quality){
        if(bitmap == null){
            return null;
        }else{
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Encodes as PNG whatever quality is passed, so the bytes keep every pixel and can be
            // decoded back by byteToBitmap.
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        }
    }

    /**
     * byte[]转bitmap
     */
    public static Bitmap byteToBitmap(byte[] bytes){
        // Empty or null input gives null instead of reaching the decoder; undecodable bytes also
        // come back as null from BitmapFactory.
        return (bytes == null || bytes.length == 0) ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * drawable转bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable){
        // Precondition: a non-null drawable must be a BitmapDrawable, otherwise the cast throws
        // ClassCastException.
        return (drawable == null) ? null : ((BitmapDrawable)drawable).getBitmap();
    }

    /**
     * bitmap转drawable
     */
    public static Drawable bitmapToDrawable(Bitmap bitmap){
        // Uses the constructor without Resources, so the drawable gets no density from the app
        // resources, unlike scaleDrawable.
        return (bitmap == null) ? null : new BitmapDrawable(bitmap);
    }

    /**
     * drawable转byte[]
     */
    public static byte[] drawableToByte(Drawable drawable){
        // Chains drawableToBitmap and bitmapToByte, so a null drawable gives null and the bytes
        // are PNG.
        return bitmapToByte(drawableToBitmap(drawable));
    }

    /**
     * byte[]转drawable
     */
    public static Drawable byteToDrawable(byte[] bytes){
        return bitmapToDrawable(byteToBitmap(bytes));
    }

    public static Bitmap scaleImageTo(Bitmap org, int newWidth, int newHeight) {
        // Turns target pixel sizes into factors, e.g. 200x100 to 100x100 gives 0.5 and 1.0. org
        // must be non-null here because its size is read before scaleImage's null check.
        return scaleImage(org, (float) newWidth / org.getWidth(), (float) newHeight / org.getHeight());
    }

    public static Bitmap scaleImage(Bitmap org, float scaleWidth, float scaleHight) {
        if (org == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHight);
        // Filtering is on, so down-scaled pixels are smoothed rather than picked by nearest
        // neighbour.
        return Bitmap.createBitmap(org, 0, 0, org.getWidth(), org.getHeight(), matrix, true);
    }

    /**
     * 压缩bitmap
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int quality){
        // Starts as the input, so a null input or an exception during compression returns the
        // original bitmap unchanged.
        Bitmap resultBitmap = bitmap;
        ByteArrayOutputStream baos = null;
        try {
            if(bitmap == null){
                return resultBitmap;
            }
            baos = new ByteArrayOutputStream();
            // Lossy JPEG round trip: the returned bitmap carries the quality loss of the given
            // level but is a new, fully decoded bitmap.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            byte[] bytes = baos.toByteArray();
            resultBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }catch (Exception e){
            WDBusinessUtils.dealWithException(e);
        }finally {
            try{
                if(baos != null){
                    baos.close();
                }
            }catch (Exception e){
                WDBusinessUtils.dealWithException(e);
            }
        }
        return resultBitmap;
    }

    /**
     * 高效加载需要的图片
     */
    public static Bitmap decodeSampledBitmapFromFile(String imgPath, int wishSize) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth/outHeight and allocates no
        // pixels.
        BitmapFactory.decodeFile(imgPath, options);

        // Calculate inSampleSize
        options.inSampleSize = Math.max(1, (int)(options.outWidth/(float)wishSize));

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // Sample size comes from width only, truncated, e.g. 4000 wide with wishSize 1000 gives 4,
        // and 900 wide gives 1. A wishSize of 0 makes the float ratio infinite.
        return BitmapFactory.decodeFile(imgPath, options);
    }


    /**
     * 创建缩放旋转的图
     * @param wishWidth  期望的图片宽度
     * @param freeDegree 图片自由旋转角度
     * @param reverseRotation  为true时按反方向旋转
     */
    public static Bitmap scaleBitmapByWidth(Bitmap srcBmp, int wishWidth, int freeDegree, boolean reverseRotation){
        Bitmap destBmp = srcBmp;
        if(srcBmp == null){
            return destBmp;
        }
        Matrix matrix = new Matrix();

        // Rotation goes into the matrix first; the later postScale applies after it, and both
        // factors are equal, so the scale is the same on either axis.
        matrix.postRotate( reverseRotation ? ( freeDegree * -1 ) : freeDegree );

        // Compares the unrotated source width; bitmaps already at or under wishWidth are rotated
        // only, never enlarged.
        if( srcBmp.getWidth() > wishWidth){
            float scaledWidth = wishWidth;
            // Height cancels out, so scaleY equals scaleX and the aspect ratio is kept, e.g.
            // 2000x1000 with wishWidth 500 gives 0.25 and 500x250.
            float scaleY = srcBmp.getHeight() * scaledWidth / srcBmp.getWidth() / srcBmp.getHeight();

            float scaleX = scaledWidth / srcBmp.getWidth();

            matrix.postScale(scaleX, scaleY);
        }
        // The output size follows the matrix, e.g. the 500x250 result becomes 250x500 when
        // freeDegree is 90.
        destBmp = Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(), srcBmp.getHeight(), matrix, true);

        return destBmp;
    }

    /**
     * 等比例缩放图
     * @param wishWidth 期望的图片宽度
     */
    public static Bitmap scaleBitmapByWidth(Bitmap srcBmp, int wishWidth){
        Bitmap destBmp = srcBmp;
        if(srcBmp == null){
            return destBmp;
        }
        Matrix matrix = new Matrix();

        if( srcBmp.getWidth() > wishWidth){
            float scaledWidth = wishWidth;
            // Reduces to wishWidth / width, the same as scaleX, so scaling stays proportional.
            float scaleY = srcBmp.getHeight() * scaledWidth / srcBmp.getWidth() / srcBmp.getHeight();

            float scaleX = scaledWidth / srcBmp.getWidth();

            matrix.postScale(scaleX, scaleY);
        }
        destBmp = Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(), srcBmp.getHeight(), matrix, true);

        return destBmp;
    }

    /**
     * 获取图片的旋转角度
     * @return 根据图片的EXIF方向值返回旋转度数
     */
    public static int getImgRotatedDegree(String filePath){
        // A read failure returns orientation 0, which maps to 0 degrees like a missing tag does.
        return getImgDegreeByOrientation(getImgOrientation(filePath));
    }


    /**
     * 获取图片的EXIF方向值
     * @return 方向值，读取失败时返回0
     */
    public static int getImgOrientation(String filePath){
            int orientation = 0;
            try{
            ExifInterface exif = new ExifInterface(filePath);
            // A missing tag gives ORIENTATION_NORMAL, while an IOException leaves 0;
            // getImgDegreeByOrientation turns both into 0 degrees.
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }catch(IOException e){
            logger.d("e=" + e + ":message=" + e.getMessage());
        }
        return orientation;
    }


    /**
     * 按比例 截取图片 居中
     */
    public static Drawable scaleDrawable(Drawable drawable, Double scaleSize){
        // Precondition: the drawable must be a BitmapDrawable; the cropped result is wrapped with
        // the app's Resources.
        BitmapDrawable bd = (BitmapDrawable)drawable;
        Bitmap bm = bd.getBitmap();
        bm = scaleBitmap(bm, scaleSize);
        return new BitmapDrawable(Framework.app().getResources(), bm);
    }


    /**
     * 按比例 截取图片 居中
     * @param scaleSize （高:宽）
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, Double scaleSize){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        double sc = width/(double)height;
        // sc is width/height and 1/scaleSize is the target width/height, so wider images lose
        // columns and taller ones lose rows.
        if(sc>1/scaleSize) {//宽长
            DecimalFormat df = new DecimalFormat("0");
            // Crop width matches the target ratio at full height, e.g. 1000x500 with scaleSize 1.0
            // gives 500. DecimalFormat("0") rounds to a whole number string, which parseInt then
            // reads.
            int cutWidth = Integer.parseInt(df.format(height*1/scaleSize));
            int cutHeight = Integer.parseInt(df.format(height));
            // The x offset centres the crop: (1000-500)/2 = 250, giving columns 250 to 749.
            bitmap = Bitmap.createBitmap(bitmap, Integer.parseInt(df.format((width-cutWidth)/2d)), 0, cutWidth, cutHeight);
        }else if(sc<1/scaleSize){//高长
            DecimalFormat df = new DecimalFormat("0");
            int cutWidth = Integer.parseInt(df.format(width));
            // Keeps full width, e.g. 500x1000 with scaleSize 0.5 gives height 250 and a y offset
            // of (1000-250)/2 = 375.
            int cutHeight = Integer.parseInt(df.format(scaleSize*width));
            bitmap = Bitmap.createBitmap(bitmap, 0, Integer.parseInt(df.format((height-cutHeight)/2d)), cutWidth, cutHeight);
        }else{
            // The ratio already matches, so the full image is copied unchanged.
            DecimalFormat df = new DecimalFormat("0");
            int cutWidth = Integer.parseInt(df.format(width));
            int cutHeight = Integer.parseInt(df.format(height));
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, cutWidth, cutHeight);
        }
        return bitmap;
    }


    public static String createFormatBmp(String tempPath, int wishMinWidth, int wishMinHeight){
        // Quality comes from the image service registered as "image_service"; WebP upload mode
        // overrides it with 100.
        int quality = ((IImageService)Framework.service("image_service")).getUploadImageQuality();
        if(((IImageService)Framework.service("image_service")).isWebpImageUploadType()){
            quality = 100;
        }
        return createFormatBmpWithQuality(tempPath, wishMinWidth, wishMinHeight, quality);
    }

    /**
     * 创建格式化的bmp图，获取真正需要的图片，并根据期望的大小进行压缩
     */
    public static String createFormatBmpWithQuality(String tempPath, int wishMinWidth, int wishMinHeight, int quality){
        String formatBmpPath = tempPath;

        logger.d("width=" + wishMinWidth + ":height=" + wishMinHeight);

        if(TextUtils.isEmpty(formatBmpPath)){
            return null;
        }

        // Clamps quality to 50..100 before any decoding, so e.g. 30 becomes 50 and 120 becomes
        // 100.
        if(quality < 50){
            quality = 50;
        }else if(quality > 100){
            quality = 100;
        }

        Bitmap originalBitmap = null;
        Bitmap rotatedBitmap = null;
        FileOutputStream fos = null;
        File formattedFile;
        try{
            // Uses 0, 90, 180 or 270 from EXIF; other orientations and read failures give 0.
            int rotatedDegree = WDImageUtils.readPictureDegree(tempPath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This pass only fills the bounds in options; the decode returns no bitmap.
            originalBitmap = BitmapFactory.decodeFile(tempPath, options);
            // A file the decoder cannot read reports -1 for both sizes and is passed back
            // unchanged.
            if(options.outWidth <= 0 || options.outHeight <= 0){
                // 无法解析的图片，返回原路径
                return tempPath;
            }

            Matrix matrix = new Matrix();
            matrix.postRotate(rotatedDegree);

            int wishWidth = options.outWidth;
            // At 90 or 270 degrees the stored height becomes the displayed width, so the limit is
            // checked against the rotated image.
            if(rotatedDegree == 90 || rotatedDegree == 270) {
                wishWidth = options.outHeight;
            }

            float scale = 1.0f;
            // Only shrinks: e.g. a 3000x4000 file rotated 90 has displayed width 4000, and
            // wishMinWidth 1000 gives scale 0.25 and output 1000x750.
            if(wishWidth > wishMinWidth){
                scale = (float)wishMinWidth / wishWidth;
            }

            // One uniform factor on both axes keeps the aspect ratio after rotation.
            matrix.postScale(scale, scale);

            options.inJustDecodeBounds = false;
            // Second decode with the same options, now loading the full-size pixels before the
            // matrix is applied.
            originalBitmap = BitmapFactory.decodeFile(tempPath, options);
            // Uses outWidth/outHeight from the decode so the whole image is transformed; filtering
            // is on.
            rotatedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);

            //生成正确的bitmap，并进行质量上的压缩
            //checkFormattedBitmap的做法是判断图片长宽都大于0，但是格式不对的话BitmapFactory.decodeFile出来的结果outWidth和outHeight均为-1.
            formattedFile = WDBusinessUtils.createTempFile();
            // formatBmpPath now points at the new temp file, so the later fallbacks must replace
            // it with tempPath explicitly.
            formatBmpPath = formattedFile.getAbsolutePath();
            fos = new FileOutputStream(formattedFile);
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            // Re-reads the bounds of the written file; a file that does not decode with positive
            // sizes triggers one retry.
            if(!checkFormattedBitmap(formatBmpPath, fos)){
                // The retry writes the same bitmap at the same quality to a file from
                // createTempInnerFile. If that also fails the check, the original path is
                // returned.
                formattedFile = WDBusinessUtils.createTempInnerFile();
                formatBmpPath = formattedFile.getAbsolutePath();
                fos = new FileOutputStream(formattedFile);
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                if(checkFormattedBitmap(formatBmpPath, fos)){
                    return formatBmpPath;
                }else{
                    return tempPath;
                }
            }else{
                return formatBmpPath;
            }

        }catch(Exception e){
            logger.d("e=" + e + ":message=" + e.getMessage());
            formatBmpPath = tempPath;
        }catch(OutOfMemoryError e){
            logger.d("error=" + e + ":message=" + e.getMessage());
            WDToastUtils.show(Framework.appContext(), R.string.WDSTR_WARN_ARRANGE_MEMORY);
        }catch(Error error){
            logger.d("error=" + error + ":message=" + error.getMessage());
        }finally{
            if(fos != null){
                try{
                    fos.close();
                }catch(IOException e){
                    logger.d("e=" + e + ":message=" + e.getMessage());
                }
            }
            // Runs on every path, including the early returns inside try, so both bitmaps are
            // freed once the JPEG is written.
            if(rotatedBitmap != null && !rotatedBitmap.isRecycled()){
                rotatedBitmap.recycle();
            }
            if(originalBitmap != null && !originalBitmap.isRecycled()){
                originalBitmap.recycle();
            }
        }
        // Reached only after a caught exception or error; an empty path falls back to tempPath.
        return !TextUtils.isEmpty(formatBmpPath) ? formatBmpPath : tempPath;
    }

    /**
     * 检查生成的bitmap文件是否正确
     */
    private static boolean checkFormattedBitmap(String formatBmpPath, FileOutputStream fos){
        BitmapFactory.Options formattedOptions = new BitmapFactory.Options();
        formattedOptions.inJustDecodeBounds = true;
        // Bounds-only decode of the written file; fos is not read here.
        BitmapFactory.decodeFile(formatBmpPath, formattedOptions);
        // Both sides must be positive; an unreadable file reports -1 and fails the check.
        if(formattedOptions.outWidth > 0 && formattedOptions.outHeight > 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 获取图片的旋转角度
     */
    public static int readPictureDegree(String filePath) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Gives the same degrees as getImgRotatedDegree: mirrored or transposed orientations
            // fall through and stay 0.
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
            }
        } catch(IOException e){
            logger.d("e=" + e + ":message=" + e.getMessage());
        }
        return degree;
    }

    /**
     * 计算bitmap的缩放比例
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int defaultBmpImageSideLength) {
        int maxLen;

        // 取较长的一边
        if (options.outWidth > options.outHeight) {
            // Ties go to the height, so a square image uses its height, which is the same length.
            maxLen = options.outWidth;
        }else{
            maxLen = options.outHeight;
        }

        int inSampleSize = 1;
        if (maxLen > defaultBmpImageSideLength) {
            // Rounds the ratio of the longer side to the target, e.g. 3000 against 1024 gives 2.93
            // and so 3.
            inSampleSize = Math.round((float)maxLen / defaultBmpImageSideLength);
        }

        // Keeps the result at least 1, e.g. when a negative side length makes the ratio negative.
        if (inSampleSize < 1) {
            inSampleSize = 1;
        }

        return inSampleSize;
    }


    /**
     * 获取图片服务链接上的宽度值,例如 ...?h=100&w=1000
     */
    public static int getUrlBitmapWidth(String url, int defaultWidth){
        int width = defaultWidth;
        try{
            if(!TextUtils.isEmpty(url)){
                int beginIndex = -1;
                // A '?' at index 0 or as the last character means no query is read, and the
                // default is returned.
                if((beginIndex = url.indexOf('?')) > 0 && beginIndex < url.length()-1){
                    String[] queryParts = url.substring(beginIndex+1).split("&");
                    for(int i = 0; i < queryParts.length; i++){
                        String[] items = queryParts[i].split("=");
                        // Parts without exactly one '=' are skipped, so "w" or "w=1=2" leave the
                        // width untouched.
                        if(items != null && items.length == 2){
                            String keyStr = items[0].trim();
                            String valueStr = items[1].trim();
                            if("w".equals(keyStr)){
                                // The key match is case-sensitive and the last "w" wins. A
                                // non-numeric value throws, and the catch returns whatever width
                                // was set before it.
                                width = Integer.parseInt(valueStr);
                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            logger.d("e=" + e + ":message=" + e.getMessage());
        }
        return width;
    }


    /**
     * 获取图片服务链接上的高度值,例如 ...?h=100&w=1000
     */
    public static int getUrlBitmapHeight(String url, int defaultHeight){
        int height = defaultHeight;
        try{
            if(!TextUtils.isEmpty(url)){
                int beginIndex = -1;
                // Same query rules as getUrlBitmapWidth, applied to the "h" key.
                if((beginIndex = url.indexOf('?')) > 0 && beginIndex < url.length()-1){
                    String[] queryParts = url.substring(beginIndex+1).split("&");
                    for(int i = 0; i < queryParts.length; i++){
                        String[] items = queryParts[i].split("=");
                        if(items != null && items.length == 2){
                            String keyStr = items[0].trim();
                            String valueStr = items[1].trim();
                            if("h".equals(keyStr)){
                                // E.g. "a.jpg?h=100&w=1000" gives 100; a malformed value keeps the
                                // height found before it.
                                height = Integer.parseInt(valueStr);
                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            logger.d("e=" + e + ":message=" + e.getMessage());
        }
        return height;
    }

    /**
     * 改变图片链接的宽度参数值
     */
    public static String changeImageUrlWidth(String bitmapUrl, int wishWidth){
        if(TextUtils.isEmpty(bitmapUrl)){
            return bitmapUrl;
        }else{
            try{
                String srcUrl = bitmapUrl;
                String destUrl = null;
                int beginIndex = -1;
                if((beginIndex = srcUrl.indexOf('?')) > 0 && beginIndex < srcUrl.length()-1){
                    String[] queryParts = srcUrl.substring(beginIndex+1).split("&");
                    if(queryParts.length > 0){
                        int wishWidthIndex = -1;
                        int wishHeightIndex = -1;
                        // Keys match case-insensitively here, and the index is overwritten, so
                        // only the last w and the last h are dropped; earlier duplicates stay.
                        for(int i = 0; i < queryParts.length; i++){
                            String[] items = queryParts[i].split("=");
                            if(items != null && items.length == 2){
                                String keyStr = items[0].trim();
                                if("w".equalsIgnoreCase(keyStr)){
                                    wishWidthIndex = i;
                                }else if("h".equalsIgnoreCase(keyStr)){
                                    wishHeightIndex = i;
                                }
                            }
                        }
                        // Keeps everything up to and including '?', so the rebuilt query is
                        // appended straight after it.
                        destUrl = srcUrl.substring(0, beginIndex+1);
                        StringBuilder urlBuilder = new StringBuilder();
                        boolean isFirst = true;
                        for(int i = 0; i < queryParts.length; i++){
                            // Skips the old w/h parts and empty parts from doubled '&', e.g.
                            // "x=1&&w=100&h=50" keeps only "x=1".
                            if(i == wishWidthIndex || i == wishHeightIndex || TextUtils.isEmpty(queryParts[i])){
                                continue;
                            }else{
                                if(isFirst){
                                    urlBuilder.append(queryParts[i]);
                                    isFirst = false;
                                }else{
                                    urlBuilder.append("&").append(queryParts[i]);
                                }
                            }
                        }
                        destUrl = destUrl + urlBuilder.toString();
                    }
                }
                // destUrl stays null when the URL has no usable query, so the URL itself becomes
                // the base.
                if(TextUtils.isEmpty(destUrl)){
                    destUrl = srcUrl;
                }
                // No '?' at all: "a.jpg" becomes "a.jpg?w=300&h=0" for wishWidth 300.
                if(beginIndex < 0){
                    destUrl = destUrl + "?w=" + wishWidth + "&h=0"; //默认生成的宽度限制
                }else if(!destUrl.endsWith("?") && !destUrl.endsWith("&")){
                    destUrl = destUrl + "&w=" + wishWidth + "&h=0";
                }else{
                    destUrl = destUrl + "w=" + wishWidth + "&h=0";
                }
                return !TextUtils.isEmpty(destUrl) ? destUrl : bitmapUrl;
            }catch(Exception e){
                logger.d("e=" + e + ":message=" + e.getMessage());
            }
            return bitmapUrl;
        }
    }

    /**
     * 根据图片的方向值获取图片旋转角度
     * @param orientation 图片的方向值
     * @return  图片需要旋转的角度
     */
    public static int getImgDegreeByOrientation(int orientation){
        // Only the three pure rotations map to degrees; normal, undefined and mirrored
        // orientations all return 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                break;
        }
        return 0;
    }


}
