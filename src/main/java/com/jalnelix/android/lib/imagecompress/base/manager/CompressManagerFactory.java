package com.jalnelix.android.lib.imagecompress.base.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class CompressManagerFactory {

    private static final String FRAGMENT_TAG = "com.jalnelix.android.lib.imagecompress.base.manager";
    /**
     * Bound to the main looper so runInUI can hand fragment work to the UI thread.
     */
    private Handler handler;

    public CompressManagerFactory() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns a compressManager for the compressContext given that can be either an
     * {@link android.app.Activity} or the appContext.
     *
     * If the compressContext belongs to an activity, the compress will be tied to the lifecycle of the
     * activity given.
     *
     *
     * If the compressContext is an application compressContext we default to the global application
     * lifecycle.
     *
     *
     * Finally, if the compressContext is not an instance of any of the above, we then default to the
     * global application lifecycle.
     *
     * @param compressContext Any compressContext.
     * @return A compressManager tied to the lifecycle of the context.
     */
    public CompressManager get(Context compressContext, CompressManager.Config config) {
        if (compressContext == null) {
            throw new IllegalArgumentException("You cannot start a compress on a null context");
        }
        if (config == null) {
            throw new IllegalArgumentException("You cannot start a compress on a null config");
        }
        // Application is tested first so an application context never goes down an activity path;
        // any other Context falls back to the application lifecycle.
        if (!(compressContext instanceof Application)) {
            // FragmentActivity must be tested before Activity, since it is also an Activity; this
            // picks the support fragment manager over the platform one.
            if (compressContext instanceof FragmentActivity) {
                return get((FragmentActivity) compressContext, config);
            } else if (compressContext instanceof Activity) {
                return get((Activity) compressContext, config);
            }
        }
        return applicationManagerGet(config);
    }

    /**
     * Returns the compressManager to compress for that specific fragmentActivity. The compress will be
     * tied to the lifecycle of the fragmentActivity given.
     *
     * @param fragmentActivity The fragmentActivity.
     * @return compressManager
     */
    public CompressManager get(final FragmentActivity fragmentActivity, CompressManager.Config config) {
        if (fragmentActivity == null) {
            throw new IllegalArgumentException("You cannot start a compress on a null activity");
        }
        if (config == null) {
            throw new IllegalArgumentException("You cannot start a compress on a null config");
        }
        // Fragment lookups and transactions run on the main thread, so a background caller blocks
        // until the result comes back.
        return runInUI(new Callback<CompressManager>() {
            @Override
            public CompressManager call() {
                assertNotDestroyed(fragmentActivity);
                FragmentManager supportFragmentManager = fragmentActivity.getSupportFragmentManager();
                return supportFragmentGet(supportFragmentManager, config);
            }
        });
    }

    /**
     * Returns the compressManager to compress for that specific activity. The compress will be
     * tied to the lifecycle of the activity given.
     *
     * @param activity The activity.
     * @return compressManager
     */
    public CompressManager get(final Activity activity, CompressManager.Config config) {
        if (activity == null) {
            throw new IllegalArgumentException("You cannot start a compress on a null activity");
        }
        if (config == null) {
            throw new IllegalArgumentException("You cannot start a compress on a null config");
        }
        return runInUI(new Callback<CompressManager>() {
            @Override
            public CompressManager call() {
                assertNotDestroyed(activity);
                android.app.FragmentManager fragmentManager = activity.getFragmentManager();
                return fragmentGet(fragmentManager, config);
            }
        });
    }

    /**
     * Activity is destroyed
     * @param activity
     */
    private static void assertNotDestroyed(Activity activity) {
        // Before JELLY_BEAN_MR1 isDestroyed does not exist, so no check is made on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            throw new IllegalArgumentException("You cannot start a compress for a destroyed activity");
        }
    }

    /**
     * Is main ui thread
     * @return true if main thread
     */
    public static boolean isMainThread() {
        return (Looper.getMainLooper() == Looper.myLooper());
    }

    private <T> T runInUI(final Callback<T> callback) {
        // On the main thread the callback runs directly; posting and then waiting here would
        // deadlock.
        if (isMainThread()) {
            return callback.call();
        }
        final BlockingQueue<Object> queue = new LinkedBlockingQueue<>();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every path offers exactly one item, so take never waits forever once the
                    // post runs.
                    queue.offer(callback.call());
                } catch (Exception e) {
                    // Checked exceptions are wrapped so the waiting thread gets a
                    // RuntimeException; only the message is kept, not the cause.
                    if (!(e instanceof RuntimeException)) {
                        e.printStackTrace();
                        e = new RuntimeException(e.getMessage());
                    }
                    queue.offer(e);
                }
            }
        });
        try {
            // A callback result that is itself a RuntimeException cannot be told apart from a
            // failure and would be thrown.
            Object temp = queue.take();
            if (temp instanceof RuntimeException) {
                throw (RuntimeException) temp;
            } else {
                //noinspection unchecked
                return (T) temp;
            }
        } catch (InterruptedException e) {
            // The interrupt flag is not restored, and the posted callback may still run later.
            throw new IllegalStateException("run on UI Thread failure");
        }
    }

    private SupportCompressManagerFragment getSupportFragment(FragmentManager manager) {
        SupportCompressManagerFragment lastFragment = (SupportCompressManagerFragment) manager
            .findFragmentByTag(FRAGMENT_TAG);
        // Reusing the tagged fragment keeps one lifecycle holder per activity across calls.
        if (null == lastFragment) {
            lastFragment = new SupportCompressManagerFragment();
            // commitAllowingStateLoss lets this run after state has been saved; the commit is
            // async, so a second call before it runs finds no fragment and adds another.
            manager.beginTransaction().add(lastFragment, FRAGMENT_TAG).commitAllowingStateLoss();
        }
        return lastFragment;
    }

    private CompressManager supportFragmentGet(FragmentManager fragmentManager,
                                               CompressManager.Config config) {
        SupportCompressManagerFragment supportCompressManagerFragment = getSupportFragment(fragmentManager);
        // Each call returns a new CompressManager; only the lifecycle source is shared.
        return new CompressManager(config, supportCompressManagerFragment.getCompressLifeCycle());
    }

    private CompressManagerFragment getFragment(android.app.FragmentManager manager) {
        CompressManagerFragment lastFragment = (CompressManagerFragment) manager
            .findFragmentByTag(FRAGMENT_TAG);
        if (null == lastFragment) {
            lastFragment = new CompressManagerFragment();
            // Same tag and commit rules as the support path, on the platform fragment manager.
            manager.beginTransaction().add(lastFragment, FRAGMENT_TAG).commitAllowingStateLoss();
        }
        return lastFragment;
    }

    private CompressManager fragmentGet(android.app.FragmentManager fragmentManager,
                                        CompressManager.Config config) {
        CompressManagerFragment compressManagerFragment = getFragment(fragmentManager);
        return new CompressManager(config, compressManagerFragment.getCompressLifeCycle());
    }

    private CompressManager applicationManagerGet(CompressManager.Config config) {
        // No activity is involved, so compression here is never stopped by an activity being
        // destroyed.
        return new CompressManager(config, new ApplicationLifecycle());
    }

    private interface Callback<T> {
        T call();
    }


}
