/*
 * Wraps Android MediaStore access for the app's media. It inserts image and video rows into the
 * shared media database, can fill them through a caller-supplied write callback, deletes rows by
 * display name, and reads image bounds and video duration. On Android Q and later, rows are placed
 * by relative path. On earlier versions they get an absolute path under a wd_media folder on
 * external storage, which is created on demand, and a scan broadcast is sent after writing. The
 * Images and Videos nested classes both call the shared delete, path and notify helpers at the top
 * level.
 */
package com.fenvolin.weishop.base.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaStoreUtils {
    private static String TAG = "MediaStoreUtils";
    /**
     * Folder under the external storage root that holds files before Q; getWDMediaAbsolutePath
     * appends the relative path and display name below it.
     */
    private static String MEDIA_STORE_FOLDER = "wd_media";

    private MediaStoreUtils() {}

    /**
     * 通知设备更新媒体文件
     */
    public static boolean notifyMediaStore(Context context, String filePath) {
        // Delegates to the File overload, which sends the scan broadcast.
        return notifyMediaStore(context,new File(filePath));

    }
    /**
     * Asks the media scanner to index the file by broadcasting ACTION_MEDIA_SCANNER_SCAN_FILE with
     * a file Uri. It returns true once the broadcast is sent and false for a null file or when
     * sending throws; the result says nothing about whether scanning succeeded.
     */
    public static boolean notifyMediaStore(Context context, File file) {

        boolean res = false;
        if (file != null){
            try{
                context.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(file)));
                res = true;
            }catch (Exception e){
                Log.e(TAG,"notifyMediaStore error");
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Same as the File overload, but the given Uri is put into the intent unchanged.
     */
    public static boolean notifyMediaStore(Context context, Uri uri) {

        boolean res = false;
        if (uri != null){
            try{
                context.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri));
                res = true;
            }catch (Exception e){
                Log.e(TAG,"notifyMediaStore error");
                e.printStackTrace();
            }
        }
        return res;
    }


    /**
     * 删除Media数据库的文件记录
     * @param context
     * @param uri
     * @param where
     * @param selectionArgs
     */
    public static int delete(Context context, Uri uri,
                              String where, String[] selectionArgs) {
        // Returns the number of rows the resolver removed; any exception is logged and yields 0,
        // the same value as no match.
        int count = 0;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            count = contentResolver.delete(uri, where, selectionArgs);

        } catch (Exception e) {
            Log.e(TAG,"delete error");
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 检查媒体文件夹是否存在，不存在则新建
     */
    private static void checkFilePathExistsOrCreate(String filePath) {
        // From Q on, inserts use RELATIVE_PATH instead of a direct file path, so no folder is made
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }
        // Null or empty paths are skipped; mkdirs creates every missing parent folder, and its
        // result is not checked.
        if (filePath != null && !"".equals(filePath)) {
            try {
                File file = new File(filePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 获取视频的时长
     *
     * @param file
     */
    public static Long getVideoTotalTime(File file){
        // A missing file yields 0 instead of an exception.
        if(!file.exists()){
            Log.e(TAG,"视频文件不存在");
            return 0L;
        }
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
        // The duration is returned as a string of milliseconds and parsed into a Long.
        String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        return Long.valueOf(durationStr);
    }

    /**
     * 获取绝对路径 通过insert管理的相对路径
     */
    public static String getWDMediaAbsolutePath(String display,String relativePath) {
        // Returns null on Q and later; both insert paths call this only below Q.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return null;
        }
        String relativeDir = "";
        // Only a non-empty relative path adds a subfolder. For example, display "a.png" with
        // relativePath "Pictures" gives <external storage>/wd_media/Pictures/a.png, while an empty
        // relativePath gives <external storage>/wd_media/a.png.
        if (!(relativePath == null || relativePath.equals(""))) {
            relativeDir = File.separator + relativePath;
        }
        String dstDir = Environment.getExternalStorageDirectory().getPath() + File.separator +  MEDIA_STORE_FOLDER + relativeDir;
        // The folder is created before the path is returned so the file can be written there.
        checkFilePathExistsOrCreate(dstDir);
        return dstDir + File.separator + display;
    }

    /**
     * Receives the stream opened on a newly inserted entry; the insert methods close that stream
     * after write returns or throws.
     */
    public interface IWriteCallback{
        void write(OutputStream os);//由调用方向流中写入数据
    }
    public static class Images{

        /**
         * Supported image MIME types; toValue gives the string stored in the MIME_TYPE column.
         */
        public enum ImagesMimeType{
            PNG("image/png"),JPEG("image/jpeg"),GIF("image/gif"),WEBP("image/webp");
            private String value = "";
            ImagesMimeType(String value) {
                this.value = value;
            }
            public String toValue() {
                return value;
            }
        }
        public static ImagesMimeType getTypeByDisplay(String display){
            // Derives the enum from the file extension, or returns null when none matches.
            if(display == null || display.isEmpty()){
                return null;
            }
            String[] arr = display.split("\\.");
            // Names with no dot or more than one dot are rejected; for example, "a.b.png" splits
            // into three parts.
            if(arr.length != 2){//判断分2段
                return null;
            }
            String fix = arr[1];
            if(fix == null || fix.isEmpty()){
                return null;
            }
            // Matching is exact: "photo.png" gives image/png and so PNG, while "photo.jpg" gives
            // image/jpg, which matches no constant, so the result is null.
            String mime = "image/" + fix;
            for(ImagesMimeType m : ImagesMimeType.values()){
                if(m.value.equals(mime)){
                    return m;
                }
            }
            return null;
        }

        /**
         * 插入图片 Media数据库 无IO流写入
         */
        public static Uri insert(Context context, ImagesMimeType mimeType, String relativePath, String displayName, String description, String title) {
            //创建values
            ContentValues values = new ContentValues();
            // Inserts the row only, and the returned Uri points at an entry with no content yet.
            // mimeType must be non-null because toValue is called on it.
            values.put(MediaStore.Images.Media.DESCRIPTION, description);//描述详细的
            values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);//文件名
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType.toValue());//文件的mime类型
            values.put(MediaStore.Images.Media.TITLE, title);//标题
            // Q and later take a path relative to shared storage. Earlier versions need an
            // absolute DATA path, which getWDMediaAbsolutePath builds under wd_media after
            // creating its folders.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);//相对路径
            } else {
                values.put(MediaStore.Images.Media.DATA, getWDMediaAbsolutePath(displayName, relativePath));//绝对路径
            }
            // Null when the provider refuses the insert.
            Uri insertUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Log.d(TAG,"insertUri: " + insertUri);
            return insertUri;
        }

        /**
         * 插入图片 Media数据库 有IO流写入
         */
        public static Uri insert(Context context, ImagesMimeType mimeType, String relativePath, String displayName, String description, String title,IWriteCallback writeCallback) throws IOException{
            // Without a callback nothing is inserted, so no empty row is created.
            if(writeCallback == null){
                return null;
            }
            Uri insertUri = Images.insert(context,mimeType,relativePath,displayName,description,title);
            if(insertUri == null){
                return null;//插入失败，返回null
            }
            // Exceptions thrown by the callback are logged and swallowed, so a partly written
            // entry is still returned. IOException from opening or closing the stream propagates
            // to the caller.
            OutputStream outputStream = context.getContentResolver().openOutputStream(insertUri);
            try {
                writeCallback.write(outputStream);//调用写入
            }catch (Exception e){
                Log.e(TAG,"insert writeCallback error");
                e.printStackTrace();
            }finally {
                outputStream.close();//关闭流
            }
            // Before Q the data lands at an absolute path, so a scan is requested for that path,
            // rebuilt from the same arguments that were used for the insert.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                String absolutePath = getWDMediaAbsolutePath(displayName, relativePath);
                notifyMediaStore(context,absolutePath);//手动通知媒体库更新
            }
            return insertUri;
        }

        public static int delete(Context context, String displayName) {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Removes every image row whose DISPLAY_NAME equals displayName, returning the count.
            return MediaStoreUtils.delete(context, uri, MediaStore.Images.Media.DISPLAY_NAME + " = ?",new String[]{displayName});
        }

        /**
         * 获得图片的宽度高度
         */
        public static int[] getImageWidthHeight(Context context,Uri uri){
            InputStream is;
            int outWidth = 0,outHeight = 0;
            try {
                is = context.getContentResolver().openInputStream(uri);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds makes decodeStream read only the header and fill outWidth and
                // outHeight without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, options);
                outWidth = options.outWidth;
                outHeight = options.outHeight;
            }catch (Exception ex) {
                Log.e(TAG,"getImageWidthHeight error");
                ex.printStackTrace();
            }
            // Returns {width, height}, or {0, 0} when opening or decoding throws.
            return new int[]{outWidth,outHeight};
        }


    }
    /**
     * Video counterpart of Images, which also records duration, capture time and the pending flag.
     */
    public static class Videos {

        public static int delete(Context context, String displayName) {
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // Removes every video row whose DISPLAY_NAME equals displayName.
            return MediaStoreUtils.delete(context, uri, MediaStore.Video.Media.DISPLAY_NAME + " = ?",new String[]{displayName});
        }

        /**
         * Only MP4 is defined.
         */
        public enum VideosMimeType{
            Mp4("video/mp4");
            private String value = "";
            VideosMimeType(String value) {
                this.value = value;
            }
            public String toValue() {
                return value;
            }
        }
        /**
         * 插入视频 Media数据库 无IO流写入
         */
        public static Uri insert(Context context, VideosMimeType mimeType, String relativePath, String displayName, int isPending,int duration, String description, String title) {
            //创建values
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DESCRIPTION, description);//描述详细的
            values.put(MediaStore.Video.Media.DISPLAY_NAME, displayName);//文件名
            values.put(MediaStore.Video.Media.MIME_TYPE, mimeType.toValue());//文件的mime类型
            values.put(MediaStore.Video.Media.TITLE, title);//标题
            // duration is in milliseconds, matching getVideoTotalTime, and DATE_TAKEN is set to
            // the current time.
            values.put(MediaStore.Video.Media.DURATION,duration);//总时长（毫秒）
            values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());//拍摄录影的时间
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Video.Media.RELATIVE_PATH, relativePath);//相对路径
                // IS_PENDING is written only on Q and later; with 1, the entry stays hidden from
                // other apps until it is updated to 0, which is left to the caller.
                values.put(MediaStore.Video.Media.IS_PENDING, isPending);//正在操作 0操作完毕  1正在操作
            } else {
                values.put(MediaStore.Video.Media.DATA, getWDMediaAbsolutePath(displayName,relativePath));//绝对路径
            }
            Uri insertUri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            Log.d(TAG,"insertUri: " + insertUri);
            return insertUri;
        }
        /**
         * 插入视频 Media数据库 有IO流写入
         */
        public static Uri insert(Context context, VideosMimeType mimeType, String relativePath, String displayName, int isPending,int duration, String description, String title,IWriteCallback writeCallback) throws IOException {
            // As in the image version, a null callback means no row is inserted.
            if(writeCallback == null){
                return null;
            }
            Uri insertUri = Videos.insert(context, mimeType, relativePath, displayName, isPending, duration,description, title);
            if(insertUri == null){
                return null;//插入失败，返回null
            }
            // Same write sequence as the image insert: callback errors are swallowed, while
            // IOException from opening or closing the stream propagates.
            OutputStream outputStream = context.getContentResolver().openOutputStream(insertUri);
            try {
                writeCallback.write(outputStream);//调用写入
            }catch (Exception e){
                Log.e(TAG,"insert writeCallback error");
                e.printStackTrace();
            }finally {
                outputStream.close();//关闭流
            }

            // Before Q, a scan is requested for the absolute path the data was written to.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                String absolutePath = getWDMediaAbsolutePath(displayName, relativePath);
                notifyMediaStore(context,absolutePath);//手动通知媒体库更新
            }
            return insertUri;
        }

    }


}
