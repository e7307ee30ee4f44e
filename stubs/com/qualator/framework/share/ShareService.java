package com.qualator.framework.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.fenvolin.weishop.share.api.IShareService;
import com.fenvolin.weishop.share.model.ShareInfo;
import com.fenvolin.weishop.share.model.ShareType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the host's share service "share_service" (outside code; the social apps' SDKs cannot be had): the
 * image goes to a PNG file in the app's cache ("share/"), served by the manifest's FileProvider, and is handed to
 * Android as an ACTION_SEND aimed at the channel's app, or to the chooser when that app is not installed. It keeps
 * the last ShareInfo it was given.
 */
public class ShareService implements IShareService {
    public static final String AUTHORITY = "com.fenvolin.weishop.share.files";

    private volatile ShareInfo last;

    public ShareInfo getLastShareInfo() {
        return last;
    }

    @Override
    public void share(Activity activity, ShareInfo shareInfo) {
        last = shareInfo;
        Intent send = new Intent(Intent.ACTION_SEND);
        Bitmap image = shareInfo.getImage();
        if (image != null) {
            File file = new File(new File(activity.getCacheDir(), "share"), shareInfo.getSource() + ".png");
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                throw new IllegalStateException("cannot write " + file, e);
            }
            Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, file);
            send.setType("image/png");
            send.putExtra(Intent.EXTRA_STREAM, uri);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            send.setType("text/plain");
        }
        send.setPackage(packageOf(shareInfo.getShareType()));
        if (send.getPackage() == null || send.resolveActivity(activity.getPackageManager()) == null) {
            send.setPackage(null);
            activity.startActivity(Intent.createChooser(send, null));
        } else {
            activity.startActivity(send);
        }
    }

    private static String packageOf(ShareType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case MOMENT:
            case WECHAT:
                return "com.tencent.mm";
            case QQ:
                return "com.tencent.mobileqq";
            default:
                return "com.sina.weibo";
        }
    }
}
