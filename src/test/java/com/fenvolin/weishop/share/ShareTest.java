/*
 * Exercises three share screens under Robolectric. The screenshot test runs end to end:
 * ShareViewManager adds a thumbnail to the page's content view, and a click on it starts
 * ShareActivity. There, the preview holds the same bitmap, and a channel click records a ShareInfo
 * in the share service, starts a chooser around an ACTION_SEND intent and writes a log line. The
 * dialog test checks that ShareDialog builds one item per added ShareType and reports a clicked
 * type only once. The list test checks the four options that ShareListAdapter shows by default and
 * its click callback.
 */
package com.fenvolin.weishop.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.weishop.library.base.R;
import com.fenvolin.weishop.share.model.ShareInfo;
import com.fenvolin.weishop.share.screenshot.ShareListAdapter;
import com.fenvolin.weishop.share.screenshot.ShareOption;
import com.fenvolin.weishop.share.screenshot.core.ShareActivity;
import com.fenvolin.weishop.share.screenshot.core.ShareViewManager;
import com.fenvolin.weishop.share.ui.view.ShareDialog;
import com.fenvolin.weishop.share.ui.view.ShareItemView;
import com.fenvolin.weishop.share.ui.view.SharePanel;
import com.fenvolin.weishop.share.widget.ShareLayout;
import com.qualator.framework.Framework;
import com.qualator.framework.share.ShareService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The share screens: the screenshot share, the legacy share dialog and the screenshot share list. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void screenshotThumbnailOpensShareActivityAndSharesToWechat() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        Bitmap shot = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        new Canvas(shot).drawColor(Color.MAGENTA);

        ShareViewManager.getInstance().showSmallScreenshotView(page, null);
        // A null bitmap adds nothing to the content view.
        assertEquals(0, content.getChildCount());

        ShareViewManager.getInstance().showSmallScreenshotView(page, shot);
        // Idling for one second lets the queued add and its showing finish, so the alpha is read
        // at its final value of 1.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, content.getChildCount());
        View thumbnail = content.getChildAt(0);
        assertEquals(1f, thumbnail.getAlpha(), 0f);

        thumbnail.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The thumbnail click starts ShareActivity through the page; the recorded intent is then
        // replayed into a real ShareActivity below.
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), open.getComponent().getClassName());

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        ImageView preview = share.findViewById(R.id.iv_screenshot);
        // The preview shows the very Bitmap instance passed to showSmallScreenshotView.
        assertSame(shot, ((BitmapDrawable) preview.getDrawable()).getBitmap());
        int screenWidth = share.getResources().getDisplayMetrics().widthPixels;
        // The preview is given a positive width below the screen width.
        assertTrue(preview.getLayoutParams().width > 0 && preview.getLayoutParams().width < screenWidth);
        ShareLayout channels = share.findViewById(R.id.layout_share);
        assertEquals(4, channels.getChildCount());

        // Clicks child 1 of the four channels; the assertions below tie it to WECHAT.
        channels.getChildAt(1).performClick();
        ShareInfo info = ((ShareService) Framework.service("share_service")).getLastShareInfo();
        assertEquals(com.fenvolin.weishop.share.model.ShareType.WECHAT, info.getShareType());
        assertEquals("screen_shot", info.getSource());
        // The shared image keeps the 300 by 400 size drawn above.
        assertEquals(300, info.getImage().getWidth());
        assertEquals(400, info.getImage().getHeight());
        // The share goes out as a chooser whose EXTRA_INTENT is the actual ACTION_SEND, carrying
        // an EXTRA_STREAM uri.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The message must match exactly, including the page's class name.
        assertTrue(logged("990011 [null, " + Activity.class.getName() + "]"));
    }

    /**
     * Scans every captured log item and returns true at the first one whose msg equals the message
     * exactly.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (message.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void shareDialogReportsTheChosenTypeOnce() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ShareDialog dialog = new ShareDialog(page);
        List<ShareType> chosen = new ArrayList<>();
        dialog.setOnShareListener(chosen::add);
        dialog.addShareTypes(ShareType.TYPE_WX, ShareType.TYPE_WXGROUP, ShareType.TYPE_QQ, ShareType.TYPE_WEIBO);
        dialog.show();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // The panel's first child is the row holding one ShareItemView per added type, in the
        // order given to addShareTypes, so index 2 is QQ.
        ViewGroup row = (ViewGroup) ((SharePanel) dialog.findViewById(R.id.share_panel)).getChildAt(0);
        assertEquals(4, row.getChildCount());
        ShareItemView qq = (ShareItemView) row.getChildAt(2);
        assertEquals(page.getString(R.string.share_item_qq), ((TextView) qq.findViewById(R.id.text)).getText().toString());
        assertNotNull(((ImageView) qq.findViewById(R.id.icon)).getDrawable());

        qq.performClick();
        // The second click must not report again, so chosen holds TYPE_QQ once.
        qq.performClick();
        assertEquals(List.of(ShareType.TYPE_QQ), chosen);

        // bottom_btn1 closes the dialog.
        dialog.findViewById(R.id.bottom_btn1).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareListReportsTheClickedOption() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(page);
        list.setLayoutManager(new LinearLayoutManager(page));
        ShareListAdapter adapter = new ShareListAdapter();
        List<ShareOption> clicked = new ArrayList<>();
        adapter.setOnItemClickListener(clicked::add);
        list.setAdapter(adapter);
        page.setContentView(list);
        // One idle lays out the RecyclerView, so its rows exist as children.
        ShadowLooper.idleMainLooper();

        // The adapter, built with no arguments, shows four options; the third one (index 2) is QQ.
        assertEquals(4, list.getChildCount());
        list.getChildAt(2).performClick();
        assertEquals(1, clicked.size());
        assertEquals("QQ好友", clicked.get(0).name);
        assertEquals(ShareType.TYPE_QQ, clicked.get(0).shareType);
    }
}
