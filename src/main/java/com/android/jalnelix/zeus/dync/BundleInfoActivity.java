/*
 * Shows two debug listings of plugin state and lets the user trigger a plugin update fetch, but
 * only when the launch carries a "zeus" value that matches a number derived from the app's own
 * signing certificate. On create, it checks that value, lists the installed dynamic bundles and
 * the bundle.apk files found under the private plugins directory, and wires the button to
 * requestBundles. A successful fetch hands the bundle list to BundleUpdateUtil.onCheckSuccess and
 * starts BundleCountPoller, which re-lists downloaded files every half second on the main thread
 * until their count reaches the list size. Lifecycle, theme and activity-start calls are also
 * forwarded to a PluginPresenter.
 */
package com.android.jalnelix.zeus.dync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.qualator.framework.bundle.BundleManager;
import com.qualator.framework.bundle.PluginPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each lifecycle hook forwards to pluginPresenter, which is built at field initialization so it
 * already exists when attachBaseContext runs, before onCreate.
 */
public class BundleInfoActivity extends Activity {
    private TextView bundleText;
    private TextView fileText;
    private Button requestButton;
    /**
     * Created in onCreate only after the launch check passes.
     */
    BundleCountPoller poller;
    PluginPresenter pluginPresenter = new PluginPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is told of creation before super.onCreate runs; if the launch check then
        // fails, the activity finishes without ever setting a layout.
        pluginPresenter.onCreate();
        super.onCreate(savedInstanceState);
        if (!isLaunchAuthorized()) {
            finish();
            return;
        }
        setContentView(R.layout.zeus_dync_activity_bundle_info);
        bundleText = (TextView) findViewById(R.id.txt_bundle);
        fileText = (TextView) findViewById(R.id.txt_file);
        requestButton = (Button) findViewById(R.id.btn_request);
        // Scrolling movement lets the long, indented JSON in each TextView scroll inside its
        // bounds.
        bundleText.setMovementMethod(new ScrollingMovementMethod());
        fileText.setMovementMethod(new ScrollingMovementMethod());
        poller = new BundleCountPoller();
        showDynamicBundles();
        showDownloadedPlugins();
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestBundles();
            }
        });
    }

    /**
     * Fetches the bundle list through the BundleService that ThorManager provides. A non-null
     * response's list goes to BundleUpdateUtil.onCheckSuccess, which starts the upgrade downloads,
     * and the poller then waits for as many downloaded files as there are entries in the list. A
     * null response or null list does nothing further, and a failure only shows a long toast.
     */
    private void requestBundles() {
        BundleService service = ThorManager.getInstance().getService(BundleService.class);
        service.fetchBundles(new ThorCallback<BundleResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object o) {
                handleResponse(thorStatus, (BundleResponse) o);
            }

            public void handleResponse(ThorStatus thorStatus, BundleResponse response) {
                if (response != null) {
                    BundleUpdateUtil.onCheckSuccess(response.bundles);
                    if (null != response.bundles) {
                        // Example: a response with 3 bundles keeps polling until
                        // showDownloadedPlugins counts at least 3 bundle.apk files.
                        poller.pollUntilCount(response.bundles.size());
                    }
                }
            }

            @Override
            public void onFailure(ThorException e) {
                Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Walks the app's private "plugins" directory recursively and keeps only files named exactly
     * "bundle.apk", showing each path and its size in whole kilobytes: 1536 bytes shows as "1KB",
     * and anything under 1024 bytes as "0KB". Returns the number shown, which the poller compares
     * against its target. Any exception while listing or building the JSON is printed, the text is
     * left as it was, and 0 is returned.
     */
    private int showDownloadedPlugins() {
        try {
            File pluginsDir = getApplication().getDir("plugins", MODE_PRIVATE);
            Collection<File> files = collectFiles(pluginsDir);
            JSONArray array = new JSONArray();
            for (File file : files) {
                if (!file.getName().equals("bundle.apk"))
                    continue;
                JSONObject obj = new JSONObject();
                obj.put("path", file.getAbsolutePath());
                obj.put("size", file.length() / 1024 + "KB");
                array.put(obj);
            }
            // toString(8) indents nested JSON by 8 spaces per level.
            fileText.setText("已下载插件：\n" + array.toString(8));
            return array.length();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Lists only the installed bundles whose plugin info marks them dynamic, each as its package
     * name (the map key) and version name; an exception leaves the previous text in place.
     */
    private void showDynamicBundles() {
        Map<String, com.qualator.framework.bundle.Bundle> bundleMap = BundleManager.getInstance(this).getInstalledBundle();
        try {
            JSONArray array = new JSONArray();
            for (String key : bundleMap.keySet()) {
                if (!bundleMap.get(key).mPluginInfo.isDynamic) {
                    continue;
                }
                JSONObject object = new JSONObject();
                object.put("pkg", key);
                object.put("version", bundleMap.get(key).mPluginInfo.verName);
                array.put(object);
            }
            bundleText.setText("动态插件列表：\n" + array.toString(8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Collection<File> collectFiles(File dir) {
        List<File> files = new ArrayList<File>();
        collectFilesInto(files, dir);
        return files;
    }

    /**
     * Depth-first: plain files are appended in listing order and each subdirectory is descended
     * into, so nested bundle.apk files are also found.
     */
    void collectFilesInto(List<File> files, File dir) {
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                files.add(file);
            } else if (file.isDirectory()) {
                collectFilesInto(files, file);
            }
        }
    }

    /**
     * Authorizes the launch only if the "zeus" query parameter of the intent's data URI, or the
     * "zeus" string extra, equals the decimal text of the absolute value of the hash code of the
     * app's first signing signature. Example: a hash code of -12345 must be passed as "12345". A
     * null intent, two empty values, or any exception while reading package info yields false.
     */
    private boolean isLaunchAuthorized() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        String param1 = null;
        Uri uri = intent.getData();
        if (uri != null) {
            param1 = uri.getQueryParameter("zeus");
        }
        String param2 = intent.getStringExtra("zeus");
        if (TextUtils.isEmpty(param1) && TextUtils.isEmpty(param2)) {
            return false;
        }
        try {
            PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature sign = pkgInfo.signatures[0];
            int localSignCode = sign.hashCode();
            if (localSignCode < 0) {
                localSignCode = Math.abs(localSignCode);
            }
            String strLocalSignCode = String.valueOf(localSignCode);
            if (TextUtils.isEmpty(strLocalSignCode)) {
                return false;
            }

            // Either source may match; an absent or empty one simply fails its own comparison.
            return TextUtils.equals(param1, strLocalSignCode) || TextUtils.equals(param2, strLocalSignCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops polling once the activity is no longer visible; a later fetch recreates the timer
        // through pollUntilCount.
        poller.cancelTimers();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The activity's base context becomes the one the presenter builds from newBase, so
        // context calls delegate to that wrapper.
        super.attachBaseContext(pluginPresenter.createContext(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pluginPresenter.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pluginPresenter.onPause();
    }

    @Override
    public void setTheme(int resid) {
        // A result of 0 falls back to the requested resid unchanged.
        int theme = this.pluginPresenter.getTheme(resid);
        if (theme == 0) {
            theme = resid;
        }
        super.setTheme(theme);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The presenter sees the intent before the start is delegated to the framework; the
        // three-argument overload below does the same.
        this.pluginPresenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        this.pluginPresenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Owns one Timer and at most one scheduled task; a new pollUntilCount call replaces any
     * pending task, so only the latest target count is polled.
     */
    private class BundleCountPoller {
        private Timer timer = null;
        private TimerTask timerTask = null;
        private Handler mainHandler = new Handler(Looper.getMainLooper());

        public BundleCountPoller() {
        }

        /**
         * Both references are cleared because a cancelled Timer cannot schedule again;
         * pollUntilCount creates a fresh one whenever timer is null.
         */
        public void cancelTimers() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        }

        public void pollUntilCount(final int count) {
            if (timer == null) {
                timer = new Timer();
            }
            if (timerTask != null) {
                timerTask.cancel();
            }
            // Timer threads must not touch views, so each tick posts the re-listing to the main
            // looper through mainHandler.
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int length = showDownloadedPlugins();
                            if (length >= count) {
                                // This cancels whichever task the poller's timerTask field holds
                                // when the tick runs, which ends further ticks.
                                timerTask.cancel();
                            }
                        }
                    });
                }
            };
            // The first tick comes after 500 ms, then one every 500 ms until cancelled.
            timer.schedule(timerTask, 500L, 500L);
        }
    }
}
