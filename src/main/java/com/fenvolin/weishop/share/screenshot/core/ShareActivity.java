/*
 * Shows the screenshot held in ShareViewManager's mBitmap, logs the visit, and offers sharing to
 * four targets. A click builds a ShareInfo carrying that bitmap, logs a statistics event for the
 * chosen target, and passes it to the share service obtained from Framework. After the toolbar and
 * share panel are laid out, the screenshot view is shrunk to fit between them and a bottom margin.
 */
package com.fenvolin.weishop.share.screenshot.core;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;

import com.fenvolin.android.lib.wdutils.WDToastUtils;
import com.fenvolin.weishop.base.ui.activity.BaseCompatActivity;
import com.fenvolin.weishop.base.util.LogModule;
import com.fenvolin.weishop.base.util.SendStatisticsLog;
import com.fenvolin.weishop.library.base.R;
import com.fenvolin.weishop.share.api.IShareService;
import com.fenvolin.weishop.share.model.ShareInfo;
import com.fenvolin.weishop.share.model.ShareItem;
import com.fenvolin.weishop.share.model.ShareType;
import com.fenvolin.weishop.share.screenshot.core.utils.ScreenUtils;
import com.fenvolin.weishop.share.widget.ShareLayout;
import com.qualator.framework.Framework;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ShareActivity extends BaseCompatActivity {
    @BindView(R.id.layout_share)
    ShareLayout layout_share;
    private ImageView screenshotView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenshotView = (ImageView) findViewById(R.id.iv_screenshot);
        // A null bitmap means the capture failed, so the activity is closed.
        if(ShareViewManager.getInstance().mBitmap == null) {
            //截屏失败
            finish();
        }
        // The name of the captured screen arrives as an extra and is used as a statistics
        // parameter; null becomes an empty string.
        String activityName = getIntent().getStringExtra(ShareViewManager.EXTRA_ACTIVITY_NAME);
        if(activityName == null){
            activityName = "";
        }
        SendStatisticsLog.sendUserLog(LogModule.LIBRARY_BASE,R.string.flurry_990010_click,null,activityName);

        screenshotView.setImageBitmap(ShareViewManager.getInstance().mBitmap);

        layout_share.setShareItems(new ShareType[]{ShareType.MOMENT, ShareType.WECHAT, ShareType.QQ, ShareType.WEIBO});
        layout_share.setOnShareItemClickListener(new ShareLayout.OnShareItemClickListener() {
            @Override
            public void onItemClick(ShareLayout layout, int position, ShareItem item, IShareService shareService) {
                // The shared bitmap is read again at click time instead of being captured in
                // onCreate.
                if(ShareViewManager.getInstance().mBitmap == null) {
                    //截屏失败
                    WDToastUtils.show(ShareActivity.this,"截屏分享失败，请重新截屏",Toast.LENGTH_SHORT);
                    finish();
                    return;
                }
                ShareInfo.Builder shareInfoBuilder = ShareInfo.newBuilder("screen_shot");
                shareInfoBuilder.setImage(ShareViewManager.getInstance().mBitmap);
                String activityName = ShareActivity.this.getIntent().getStringExtra(ShareViewManager.EXTRA_ACTIVITY_NAME);
                if(activityName == null){
                    activityName = "";
                }
                ShareInfo shareInfo = null;
                // Each target logs its own event. Moment, WeChat and QQ use big-image mode and
                // Weibo does not; any other type leaves shareInfo null, so nothing is shared.
                switch (item.getShareType()) {
                    case MOMENT:
                        SendStatisticsLog.sendUserLog(LogModule.LIBRARY_BASE,R.string.flurry_990012,null,activityName);
                        shareInfo =  shareInfoBuilder.expand().moment().toBigImageMode().build();
                        break;
                    case WECHAT:
                        SendStatisticsLog.sendUserLog(LogModule.LIBRARY_BASE,R.string.flurry_990011,null,activityName);
                        shareInfo = shareInfoBuilder.expand().wechat().toBigImageMode().build();
                        break;
                    case QQ:
                        SendStatisticsLog.sendUserLog(LogModule.LIBRARY_BASE,R.string.flurry_990013,null,activityName);
                        shareInfo = shareInfoBuilder.expand().qq().toBigImageMode().build();
                        break;
                    case WEIBO:
                        SendStatisticsLog.sendUserLog(LogModule.LIBRARY_BASE,R.string.flurry_990014,null,activityName);
                        shareInfo = shareInfoBuilder.expand().weibo().build();
                        break;
                }
                // The share service is looked up by name from Framework on every click.
                if (shareInfo != null) {
                    ((IShareService) Framework.service("share_service")).share(ShareActivity.this, shareInfo);
                }
            }
        });


        // The latch links the two posted runnables: the toolbar runnable counts it down, and the
        // share-panel runnable waits for it before resizing.
        final CountDownLatch latch = new CountDownLatch(1);
        //等待topbar被布局需要时间
        findViewById(R.id.fl_toolbar).post(new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        });
        findViewById(R.id.fl_toolbar).setVisibility(View.GONE);
        //等待分享布局被布局需要时间
        findViewById(R.id.ll_share_wrapper).post(new Runnable() {
            @Override
            public void run() {
                try {
                    //等待1秒
                    if(latch.await(1, TimeUnit.SECONDS)){//await返回true，说明count被countDown了，走到0了
                        //界面渲染完成
                        resizeScreenshot();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 缩小图片到合适大小
     */
    private void resizeScreenshot(){
        // Height left for the screenshot is the screen height minus the top bar, the share panel,
        // a 60dp bottom margin and the reserved height.
        int height = ScreenUtils.getScreenHeight(this);
        //可用的高度
        int availableHeight = height - getTopbar().getHeight() - findViewById(R.id.ll_share_wrapper).getHeight()
                - ScreenUtils.dpToPx(this,60) //底部预留60dp
                - ScreenUtils.getReservedHeight(this); //预留的高度
        // Both dimensions are divided by the same factor, so the view keeps the screen's aspect
        // ratio. For example, a 1080x2000 screen with 1000 px available gives a scale of 2 and a
        // 540x1000 view.
        float scale = (float) height / availableHeight;

        RelativeLayout.LayoutParams vLayoutParams = (RelativeLayout.LayoutParams) screenshotView.getLayoutParams();
        vLayoutParams.width = (int) (ScreenUtils.getScreenWidth(this) / scale);
        vLayoutParams.height = (int) (ScreenUtils.getScreenHeight(this) / scale);
        screenshotView.setLayoutParams(vLayoutParams);

    }

}
