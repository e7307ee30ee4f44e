/*
 * Shows a screenshot-sharing overlay on top of whatever activity was captured, then hands off to
 * ShareActivity. showSmallScreenshotView adds a full-screen copy of the bitmap and shrinks it onto
 * a thumbnail docked at the right edge; the thumbnail fades out three seconds after the shrink
 * ends unless it is tapped. A tap runs direct2ShareActivity, which overlays the share layout,
 * flies a copy of the thumbnail up to the large preview, starts ShareActivity without a
 * transition, and then strips the overlay from the original activity. All view references live in
 * this singleton and are valid only for the activity held in mActivity; clearAllInfo resets them
 * when another activity calls in.
 */
package com.fenvolin.weishop.share.screenshot.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolin.android.lib.wdutils.WDToastUtils;
import com.fenvolin.weishop.base.util.LogModule;
import com.fenvolin.weishop.base.util.SendStatisticsLog;
import com.fenvolin.weishop.library.base.R;
import com.fenvolin.weishop.share.api.IShareService;
import com.fenvolin.weishop.share.model.ShareInfo;
import com.fenvolin.weishop.share.model.ShareItem;
import com.fenvolin.weishop.share.model.ShareType;
import com.fenvolin.weishop.share.screenshot.core.utils.ScreenUtils;
import com.fenvolin.weishop.share.screenshot.core.utils.ThrottledClickListener;
import com.fenvolin.weishop.share.widget.ShareLayout;
import com.qualator.framework.Framework;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * covers share view on target activity, control animation and share logic
 * 截屏分享中view创建及分享事件处理
 */
public class ShareViewManager {
    /**
     * Length in milliseconds shared by the move/scale animation set and the fade-out in
     * removeView.
     */
    private static final int duration = 500;
    /**
     * Lazily created by getInstance; every caller shares this one manager and therefore one
     * overlay at a time.
     */
    private static ShareViewManager instance = null;
    private Activity mActivity;
    private FrameLayout mContentView;
    private ViewGroup mShareActivityLayout;
    private LinearLayout mSmallScreenshotView;
    private ImageView mBigScreenshotView;
    private ImageView mFullScreenImageView;
    private ImageView mSmallImageView;
    private ImageView mCopySmallImageView;
    private ShareLayout mShareLayout;
    /**
     * Public so the share item listener can read the current screenshot through getInstance at
     * click time; when it is null the click shows a retry toast instead of sharing.
     */
    public Bitmap mBitmap;

    /**
     * Intent extra key carrying the class name of the activity that was captured, set in
     * startShareActivity.
     */
    public static final String EXTRA_ACTIVITY_NAME = "extra_activity_name";

    private ShareViewManager() {
    }

    /**
     * Returns the single manager, creating it inside a lock on the class only if the first check
     * sees null.
     */
    public static ShareViewManager getInstance() {
        if (instance == null) {
            synchronized (ShareViewManager.class) {
                if (instance == null) {
                    instance = new ShareViewManager();
                }
            }
        }
        return instance;
    }


    /**
     * Does nothing for a null bitmap or when the same activity already shows a thumbnail, so
     * repeated calls on one screen do not stack overlays.
     */
    public void showSmallScreenshotView(Activity activity, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // A different activity invalidates every held view, so all references are dropped before
        // new ones are built.
        if (activity != mActivity) {
            clearAllInfo();
        } else if (mContentView != null && mSmallScreenshotView != null) {
            return;
        }
        // Because clearAllInfo nulls mActivity, the trigger log is sent only when the capture
        // repeats on the activity already held.
        if (this.mActivity != null) {
            //通知埋点，触发截屏动作
            SendStatisticsLog.sendUserLog(LogModule.LIBRARY_BASE, R.string.flurry_990010_trigger, null, this.mActivity.getClass().getName());
        }
        mActivity = activity;
        mBitmap = bitmap;
        // The overlay views are added to the activity's content frame; without it nothing can be
        // shown and the method stops after storing the activity and bitmap.
        mContentView = (FrameLayout) activity.findViewById(android.R.id.content);
        if (mContentView == null) {
            return;
        }
        // Released by a runnable posted from the thumbnail, so the shrink animation below only
        // starts once the thumbnail has been through layout and has a real size and screen
        // position.
        final CountDownLatch latch = new CountDownLatch(1);
        mSmallScreenshotView = this.getSmallScreenshotView(activity, bitmap);
        mSmallScreenshotView.setLayoutParams(getSmallScreenshotViewParams());
        // Throttled so a quick double tap does not build the share overlay twice.
        mSmallScreenshotView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                direct2ShareActivity(mActivity);
            }
        });
        mContentView.addView(mSmallScreenshotView);
        // Queued before the full-screen image's runnable on the main thread, so it normally counts
        // the latch down before the await below runs.
        mSmallScreenshotView.post(new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        });
        // Added after the thumbnail, so it draws on top and covers the whole content area at
        // first, looking like the frozen screen.
        mFullScreenImageView = getFullScreenImageView(activity, bitmap);
        mFullScreenImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mContentView.addView(mFullScreenImageView);
        mFullScreenImageView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the thumbnail is not ready within one second, no animation runs and the
                    // full-screen image stays in place.
                    if (latch.await(1, TimeUnit.SECONDS)) {
                        startAnimation(mFullScreenImageView, mSmallImageView, new AnimationEndCallback() {
                            @Override
                            public void onAnimationFinished() {
                                // Checks guard against clearAllInfo or a tap having nulled the
                                // fields while the 500 ms animation ran.
                                if (mContentView != null && mSmallScreenshotView != null && removeHandler != null) {
                                    mContentView.removeView(mFullScreenImageView);
                                    mSmallScreenshotView.setAlpha(1f);
                                    // The thumbnail is now visible; three seconds later
                                    // removeHandler fades it out unless the user has tapped it.
                                    removeHandler.sendEmptyMessageDelayed(1, 3000);
                                }

                            }
                        });

                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Builds the thumbnail: the screenshot image above a grey "分享截屏" label in a vertical, padded,
     * initially transparent container, storing the image view in mSmallImageView as the animation
     * target.
     */
    private LinearLayout getSmallScreenshotView(Context context, Bitmap bitmap) {
        LinearLayout root = new LinearLayout(context);
        mSmallImageView = new ImageView(context);
        mSmallImageView.setImageBitmap(bitmap);
        // Width and height are both divided by the same thumbnail factor, so the thumbnail keeps
        // the screen's aspect ratio.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (ScreenUtils.getScreenWidth(context) / ScreenUtils.getThumbnailScale(context)), (int) (ScreenUtils.getScreenHeight(context) / ScreenUtils.getThumbnailScale(context)));
        mSmallImageView.setLayoutParams(params);
        TextView textView = new TextView(context);
        textView.setText("分享截屏");
        textView.setTextSize(ScreenUtils.toTextSize(context, 20));
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(Color.parseColor("#404040"));
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutparams.gravity = Gravity.CENTER;
        textView.setLayoutParams(layoutparams);
        root.addView(mSmallImageView);
        root.addView(textView);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(ScreenUtils.dp2px(context, 5), ScreenUtils.dp2px(context, 5), ScreenUtils.dp2px(context, 5), ScreenUtils.dp2px(context, 2));
        root.setBackground(context.getResources().getDrawable(R.drawable.small_screenshot_shap));
        // Starts invisible; the alpha is set to 1 only after the full-screen image has shrunk onto
        // it.
        root.setAlpha(0);
        return root;
    }

    private FrameLayout.LayoutParams getSmallScreenshotViewParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Docks the thumbnail at the right edge, centred vertically in the content frame.
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        return params;
    }

    private ImageView getFullScreenImageView(Context context, Bitmap bitmap) {
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(bitmap);
        return imageView;
    }


    /**
     * Runs on a thumbnail tap: builds the share overlay, animates the thumbnail copy into the
     * large preview, then starts ShareActivity.
     */
    public void direct2ShareActivity(Activity activity) {
        // Any missing piece of state means the thumbnail flow was not completed for this activity,
        // so everything is reset instead of showing a half-built overlay.
        if (activity == null || mActivity == null || mBitmap == null || mSmallScreenshotView == null) {
            clearAllInfo();
            return;
        }
        if (mContentView == null) {
            mContentView = (FrameLayout) activity.findViewById(android.R.id.content);
        }
        if (mSmallScreenshotView != null) {
            mSmallScreenshotView.setAlpha(0);
        }
        // Released after the share layout's first layout pass, once the large preview has been
        // resized; the fly animation waits on it.
        final CountDownLatch latch = new CountDownLatch(1);
        mShareActivityLayout = getShareActivityLayout(activity);
        // The share layout is added fully transparent and is faded in by the fly animation.
        mContentView.addView(mShareActivityLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mShareActivityLayout.post(new Runnable() {
            @Override
            public void run() {
                setBigScreenshotViewSize(mActivity);
                latch.countDown();
            }
        });

        // The copy stands in for the thumbnail during the flight so the real thumbnail, hidden
        // above, keeps its own layout.
        mCopySmallImageView = getCopySmallImageView(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mSmallImageView.getWidth(), mSmallImageView.getHeight());
        // Placed exactly over the thumbnail: screen coordinates become content-frame offsets by
        // subtracting the status bar height from y.
        params.setMargins(getViewLocationOnScreen(mSmallImageView)[0], getViewLocationOnScreen(mSmallImageView)[1] - ScreenUtils.getStatusBarHeight(activity), 0, 0);
        mContentView.addView(mCopySmallImageView, params);
        mCopySmallImageView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The preview can be null if state was cleared meanwhile; a timeout also skips
                    // the animation, leaving the overlay transparent.
                    if (latch.await(1, TimeUnit.SECONDS) && mBigScreenshotView != null) {
                        // Waits for the layout that applies the size set in
                        // setBigScreenshotViewSize, so its width, height and position are final
                        // before they are read.
                        mBigScreenshotView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Removed at once so the animation and the activity start happen
                                // only once.
                                mBigScreenshotView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                startAnimation(mCopySmallImageView, mBigScreenshotView, mShareActivityLayout, new AnimationEndCallback() {
                                    @Override
                                    public void onAnimationFinished() {
                                        // The preview was kept invisible so only the flying copy
                                        // showed; once the copy has landed, the real preview takes
                                        // its place.
                                        mBigScreenshotView.setVisibility(View.VISIBLE);
                                        startShareActivity();
                                        // Gives ShareActivity 500 ms to appear before the overlay
                                        // is removed from the original activity underneath it.
                                        afterStartActivityHandler.sendEmptyMessageDelayed(1, 500);
                                    }
                                });
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Inflates the share screen layout, binding the preview image and the share item row, with the
     * preview hidden and the whole layout transparent until the fly animation.
     */
    private ViewGroup getShareActivityLayout(final Activity activity) {
        ViewGroup shareLayout = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.activity_share, null);
        mBigScreenshotView = (ImageView) shareLayout.findViewById(R.id.iv_screenshot);
        mShareLayout = (ShareLayout) shareLayout.findViewById(R.id.layout_share);
        initRecyclerView(activity);
        mBigScreenshotView.setImageBitmap(mBitmap);
        mBigScreenshotView.setVisibility(View.INVISIBLE);
        shareLayout.setAlpha(0);
        return shareLayout;
    }

    /**
     * Shrinks the preview so it fits the height left over after the toolbar, share row, a 60 dp
     * margin and the status bar, keeping the screen's aspect ratio.
     */
    private void setBigScreenshotViewSize(Context context) {
        int screenHeight = ScreenUtils.getScreenHeight(context);
        // Example: screen 1920 px tall, toolbar 150, share row 300, 60 dp = 180 px, status bar 72
        // gives 1920 / 1218 ≈ 1.576.
        float imageScale = screenHeight / (float) (screenHeight - mShareActivityLayout.findViewById(R.id.fl_toolbar).getHeight() - mShareActivityLayout.findViewById(R.id.ll_share_wrapper).getHeight() - ScreenUtils.dp2px(context, 60) - ScreenUtils.getStatusBarHeight(mActivity));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBigScreenshotView.getLayoutParams();
        // With that scale a 1080 px wide screen gives a preview about 685 px wide and about 1218
        // px high.
        layoutParams.width = (int) (ScreenUtils.getScreenWidth(context) / imageScale);
        layoutParams.height = (int) (ScreenUtils.getScreenHeight(context) / imageScale);
        mBigScreenshotView.setLayoutParams(layoutParams);
    }

    /**
     * Creates a fresh image view of the screenshot, also storing it in mCopySmallImageView.
     */
    private ImageView getCopySmallImageView(Context context) {
        mCopySmallImageView = new ImageView(context);
        mCopySmallImageView.setImageBitmap(mBitmap);
        return mCopySmallImageView;
    }

    /**
     * Opens ShareActivity with no window animation in either direction, so the switch is hidden
     * behind the identical overlay already on screen.
     */
    private void startShareActivity() {
        Intent intent = new Intent(mActivity, ShareActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(EXTRA_ACTIVITY_NAME, mActivity.getClass().getName());
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(0, 0);
    }

    private void startAnimation(View startView, View targetView, final AnimationEndCallback finishCallback) {
        startAnimation(startView, targetView, null, finishCallback);
    }

    /**
     * Moves and scales startView so it lands exactly on targetView, optionally fading alphaView in
     * to fully opaque at the same time.
     */
    private void startAnimation(View startView, View targetView, View alphaView, final AnimationEndCallback callback) {
        float firstWidth = startView.getWidth();
        // Any zero size makes the scale ratio meaningless; the method then returns without calling
        // the callback, so the follow-up steps never run.
        if (firstWidth <= 0) {
            return;
        }
        float secondWidth = targetView.getWidth();
        if (secondWidth <= 0) {
            return;
        }
        float firstHeight = startView.getHeight();
        if (firstHeight <= 0) {
            return;
        }
        float secondHeight = targetView.getHeight();
        if (secondHeight <= 0) {
            return;
        }
        float firstLocX = getViewLocationOnScreen(startView)[0];
        float firstLocY = getViewLocationOnScreen(startView)[1];
        float secondLocX = getViewLocationOnScreen(targetView)[0];
        float secondLocY = getViewLocationOnScreen(targetView)[1];

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(duration);
        // Scaling happens about the view's centre, so it also shifts the edges; the translations
        // below correct for this.
        float sx = secondWidth / firstWidth;
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(startView, "scaleX", sx);
        float sy = secondHeight / firstHeight;
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(startView, "scaleY", sy);
        // Example: start 1080 px wide at x 0, target 270 px at x 800 gives sx 0.25; shrinking
        // about the centre moves the left edge right by 405, so translating by 800 − 0 − 405 = 395
        // puts it at 800.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(startView, "translationX", secondLocX - firstLocX - firstWidth * (1 - sx) / 2);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(startView, "translationY", secondLocY - firstLocY - firstHeight * (1 - sy) / 2);
        if (alphaView != null) {
            // Only the share overlay path passes alphaView; the thumbnail shrink fades nothing.
            ObjectAnimator alpha = ObjectAnimator.ofFloat(alphaView, "alpha", 1);
            animatorSet.playTogether(animatorX, animatorY, translationX, translationY, alpha);
        } else {
            animatorSet.playTogether(animatorX, animatorY, translationX, translationY);
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The callback also runs if the set is cancelled, since the adapter reports
                // onAnimationEnd in that case too.
                callback.onAnimationFinished();
            }
        });
        animatorSet.start();

    }

    /**
     * Fades the view to transparent over the shared duration and only then detaches it from
     * parent.
     */
    private void removeView(final ViewGroup parent, final View view) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(duration);
        animatorSet.play(alpha);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                parent.removeView(view);
            }
        });
        animatorSet.start();

    }

    /**
     * Returns the view's top-left corner in screen coordinates as {x, y}.
     */
    private int[] getViewLocationOnScreen(View view) {
        int[] location = new int[]{0, 0};
        view.getLocationOnScreen(location);
        return location;
    }

    /**
     * Removes view from root when it is one of root's direct children.
     */
    private void removeIfcontains(ViewGroup root, View view) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) == view) {
                root.removeView(view);
            }
        }
    }

    /**
     * Drops references only; views already added stay in their parent, and mShareLayout is not
     * reset.
     */
    private void clearAllInfo() {
        mActivity = null;
        mBitmap = null;
        mContentView = null;
        mSmallScreenshotView = null;
        mSmallImageView = null;
        mFullScreenImageView = null;
        mShareActivityLayout = null;
        mBigScreenshotView = null;
        mCopySmallImageView = null;
    }


    /**
     * Configures the share row with four targets and shares the current screenshot on a tap.
     */
    private void initRecyclerView(final Activity activity) {
        // This order sets the order of the buttons shown in the share row.
        mShareLayout.setShareItems(new ShareType[]{ShareType.MOMENT, ShareType.WECHAT, ShareType.QQ, ShareType.WEIBO});
        mShareLayout.setOnShareItemClickListener(new ShareLayout.OnShareItemClickListener() {
            @Override
            public void onItemClick(ShareLayout parent, int position, ShareItem item, IShareService shareService) {
                // The bitmap is read through the singleton at click time, not captured, so a
                // cleared manager yields a toast rather than an empty share.
                if (ShareViewManager.getInstance().mBitmap == null) {
                    WDToastUtils.show(activity, "截屏分享失败，请重新截屏", Toast.LENGTH_SHORT);
                    return;
                }
                ShareInfo shareInfo = null;
                ShareInfo.Builder builder = ShareInfo.newBuilder("screen_shot");
                builder.setImage(ShareViewManager.getInstance().mBitmap);
                final String activityName = activity.getIntent().getStringExtra(EXTRA_ACTIVITY_NAME);
                // Falls back to an empty string when the extra is absent, so the statistics call
                // always gets a non-null trigger name.
                String triggerName = activityName != null ? activityName : "";
                switch (item.getShareType()) {
                    case MOMENT:
                        SendStatisticsLog.sendUserLog(LogModule.LIBRARY_BASE, R.string.flurry_990012, null, triggerName);
                        shareInfo = builder.expand().moment().toBigImageMode().build();
                        break;
                    case WECHAT:
                        SendStatisticsLog.sendUserLog(LogModule.LIBRARY_BASE, R.string.flurry_990011, null, triggerName);
                        shareInfo = builder.expand().wechat().toBigImageMode().build();
                        break;
                    case QQ:
                        SendStatisticsLog.sendUserLog(LogModule.LIBRARY_BASE, R.string.flurry_990013, null, triggerName);
                        shareInfo = builder.expand().qq().toBigImageMode().build();
                        break;
                    case WEIBO:
                        SendStatisticsLog.sendUserLog(LogModule.LIBRARY_BASE, R.string.flurry_990014, null, triggerName);
                        // Weibo is built without the big-image mode the other three targets use.
                        shareInfo = builder.expand().weibo().build();
                        break;
                    default:
                        break;
                }

                // Only the four listed types produce shareInfo; any other item leaves it null and
                // nothing is sent.
                if (shareInfo != null) {
                    ((IShareService) Framework.service("share_service")).share(activity, shareInfo);
                }
            }

        });
    }

    /**
     * Lets startAnimation report completion so each caller chains its own next step.
     */
    private interface AnimationEndCallback {
        void onAnimationFinished();
    }

    /**
     * Bound to the main looper; fires three seconds after the thumbnail appears to fade it out,
     * and does nothing if a tap or reset already nulled it.
     */
    private Handler removeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Nulling the field after starting the fade makes a later direct2ShareActivity call
            // see no thumbnail and reset instead.
            if (mContentView != null && mSmallScreenshotView != null) {
                removeView(mContentView, mSmallScreenshotView);
                mSmallScreenshotView = null;
            }

        }
    };

    /**
     * Runs 500 ms after ShareActivity is started and detaches the overlay views from the original
     * activity's content frame.
     */
    private Handler afterStartActivityHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The share layout, flying copy and thumbnail are removed without animation because
            // ShareActivity now covers them.
            mContentView.removeView(mShareActivityLayout);
            mContentView.removeView(mCopySmallImageView);
            mContentView.removeView(mSmallScreenshotView);
        }
    };
}
