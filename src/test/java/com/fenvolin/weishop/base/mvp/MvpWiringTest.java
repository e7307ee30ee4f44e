/*
 * Checks, under Robolectric, that a caller module's contract pages run inside the library's viewer
 * classes. The four cases are a ShopActivity hosting a ShopDetailFragment with its ShopPresenter,
 * a Viewer tag in a compiled layout, a ContractPagerAdapter feeding a ViewPager, and a presenter
 * result leaving the page as a local broadcast. Each test builds its own activity and drains the
 * main looper before reading fragments or broadcasts, because fragment commits and local
 * broadcasts are posted rather than run at once. detail looks up the viewer fragment by the
 * content_contract container id, and shows tests whether any on-screen view carries a text.
 */
package com.fenvolin.weishop.base.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.fenvolin.lib.mvp.ViewerContext;
import com.fenvolin.lib.mvp.adapter.ContractPagerAdapter;
import com.fenvolin.lib.mvp.widget.Viewer;
import com.fenvolin.weishop.library.base.R;
import com.fenvolin.weishop.mvpcaller.ShopActivity;
import com.fenvolin.weishop.mvpcaller.ShopBadgeView;
import com.fenvolin.weishop.mvpcaller.ShopDetailFragment;
import com.fenvolin.weishop.mvpcaller.ShopGoodsFragment;
import com.fenvolin.weishop.mvpcaller.ShopPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

/** A caller's contract (mvpcaller and its ContractManifest) runs in the library's viewer pages. */
@RunWith(RobolectricTestRunner.class)
public class MvpWiringTest {

    /**
     * Assumes the page is a ShopActivity and that the content_contract fragment is a
     * ShopDetailFragment; another fragment type there throws ClassCastException, and an empty
     * container gives null.
     */
    private static ShopDetailFragment detail(Activity page) {
        return (ShopDetailFragment) ((ShopActivity) page).getSupportFragmentManager().findFragmentById(R.id.content_contract);
    }

    /**
     * findViewsWithText matches text inside each view's text, ignoring case, and isShown then
     * requires the view and every ancestor to be visible and attached. A hidden state view that
     * still holds the text therefore does not count.
     */
    private static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.isShown()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void viewerActivityHostsTheFragmentViewerWithItsPresenter() {
        // The "shopId" extra must come out as the presenter's arguments, checked a few lines down.
        Intent intent = new Intent().putExtra("shopId", "42");
        ActivityController<ShopActivity> controller = Robolectric.buildActivity(ShopActivity.class, intent).setup();
        // Runs the posted fragment commit, so detail() finds the fragment instead of null.
        shadowOf(Looper.getMainLooper()).idle();
        ShopDetailFragment fragment = detail(controller.get());
        assertNotNull(fragment);
        ShopPresenter presenter = fragment.getPresenter();
        assertEquals("42", presenter.getArguments().getString("shopId"));
        assertSame(fragment, presenter.getViewer());
        // The presenter's context must be a ViewerContext whose host is the fragment itself, not
        // the activity.
        assertTrue(presenter.attachedContext instanceof ViewerContext);
        assertSame(fragment, ((ViewerContext) presenter.getContext()).getHost());

        presenter.showLoading();
        assertTrue(shows(fragment.getView(), "加载中..."));
        presenter.hideLoading();
        // The error is shown only after the loading state is hidden, so the check sees the error
        // view on its own.
        presenter.showError("Shop closed");
        assertTrue(shows(fragment.getView(), "Shop closed"));

        // recreate destroys the activity and rebuilds it from saved state. The new fragment's
        // presenter must report itself restored, with a visit count of 2, one for each creation.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ShopPresenter restored = detail(controller.get()).getPresenter();
        assertTrue(restored.restored);
        assertEquals(2, restored.visits);

        // Tearing the controller down must reach the restored presenter, not the one from before
        // recreate.
        controller.pause().stop().destroy();
        assertTrue(restored.destroyed);
    }

    /** The caller's layout as its build compiles it (aapt), opened as the inflater opens a layout. */
    private static XmlResourceParser compiledLayout(String xml) throws Exception {
        // Builds a throwaway resource project in a temp directory: the layout under res/layout and
        // a one-element manifest that gives aapt its package name.
        File dir = Files.createTempDirectory("caller").toFile();
        File res = new File(dir, "res");
        File layout = new File(res, "layout/caller_layout.xml");
        assertTrue(layout.getParentFile().mkdirs());
        Files.write(layout.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.write(manifest.toPath(), "<manifest package=\"com.example.caller\"/>".getBytes(StandardCharsets.UTF_8));
        File apk = new File(dir, "caller.ap_");
        // aapt must be on the PATH and the framework resources must sit at this fixed path.
        // inheritIO sends its output to the test log, and any exit code other than 0 fails the
        // test.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-S", res.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        byte[] compiled;
        // The .ap_ output is a zip; the compiled binary XML for the layout is read out of it
        // whole.
        try (ZipFile zip = new ZipFile(apk)) {
            InputStream in = zip.getInputStream(zip.getEntry("res/layout/caller_layout.xml"));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies in 4096-byte chunks until read returns no more bytes.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            compiled = out.toByteArray();
        }
        // XmlBlock is a hidden platform class, so it is reached by reflection. Its parser over the
        // compiled bytes is what inflate is given below.
        Object block = ReflectionHelpers.callConstructor(Class.forName("android.content.res.XmlBlock"),
                ReflectionHelpers.ClassParameter.from(byte[].class, compiled));
        return ReflectionHelpers.callInstanceMethod(block, "newParser");
    }

    @Test
    public void viewerTagInflatesTheViewViewerInPlace() throws Exception {
        ShopActivity page = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // The name attribute carries no namespace prefix and names the viewer "Shop$Badge"; the
        // TextView is there so the Viewer has a fixed index of 1.
        XmlResourceParser layout = compiledLayout("<LinearLayout xmlns:android=\"http://schemas.android.com/apk/res/android\"\n"
                + "    android:layout_width=\"match_parent\" android:layout_height=\"wrap_content\">\n"
                + "  <TextView android:layout_width=\"wrap_content\" android:layout_height=\"wrap_content\" android:text=\"Shop\"/>\n"
                + "  <com.fenvolin.lib.mvp.widget.Viewer android:layout_width=\"wrap_content\"\n"
                + "      android:layout_height=\"wrap_content\" name=\"Shop$Badge\"/>\n"
                + "</LinearLayout>\n");

        // With a null root, inflate returns the LinearLayout itself without attaching it.
        ViewGroup view = (ViewGroup) page.getLayoutInflater().inflate(layout, null);

        // Two children means the Viewer kept its own slot and was not replaced by the badge; the
        // badge must sit inside it as its only child.
        assertEquals(2, view.getChildCount());
        ViewGroup viewer = (ViewGroup) view.getChildAt(1);
        assertTrue(viewer instanceof Viewer);
        assertEquals(1, viewer.getChildCount());
        assertTrue(viewer.getChildAt(0) instanceof ShopBadgeView);
    }

    @Test
    public void contractPagerAdapterGivesThePagerItsPages() {
        ShopActivity page = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // The pager gets a generated id and a place in the attached view tree before the adapter's
        // page fragments are added under it.
        ViewPager pager = new ViewPager(page);
        pager.setId(View.generateViewId());
        ((ViewGroup) page.findViewById(R.id.content_contract)).addView(pager);
        // Position i maps to names[i], and getCount returns 2, so the pager asks for positions 0
        // and 1.
        final String[] names = {"Shop$Detail", "Shop$Goods"};
        pager.setAdapter(new ContractPagerAdapter(page, page.getSupportFragmentManager()) {
            @Override
            public String getViewerName(int i) {
                return names[i];
            }

            @Override
            public int getCount() {
                return names.length;
            }
        });
        // Lets the pager populate and commit its page fragments.
        shadowOf(Looper.getMainLooper()).idle();

        List<Class<?>> pages = new ArrayList<>();
        // Only fragments whose view sits directly under the pager count as pages, so the
        // activity's own detail fragment in content_contract is skipped.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().getParent() == pager) {
                pages.add(f.getClass());
                assertNotNull(((ViewerFragment<?>) f).getPresenter());
            }
        }
        // ViewPager keeps one page to each side by default, so with two pages both exist at once:
        // exactly Detail and Goods.
        assertEquals(2, pages.size());
        assertTrue(pages.contains(ShopDetailFragment.class) && pages.contains(ShopGoodsFragment.class));
    }

    @Test
    public void presenterResultReachesTheHostPageResult() {
        final List<Intent> got = new ArrayList<>();
        // The receiver is registered before the page is built, so nothing sent when it finishes is
        // missed.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter("com.fenvolin.weishop.router.activity.callback"));
        // The "#key_callback_id#" extra marks the page as opened by a route that waits for a
        // callback.
        Intent opened = new Intent().putExtra("#key_callback_id#", "route-9");
        ShopActivity page = Robolectric.buildActivity(ShopActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle data = new Bundle();
        data.putString("shopId", "42");

        // setResult on the presenter must land on the host activity's own result, which the shadow
        // records.
        detail(page).getPresenter().setResult(Activity.RESULT_OK, data);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("42", shadowOf(page).getResultIntent().getStringExtra("shopId"));
        page.finish();
        // LocalBroadcastManager delivers on the main looper, so the callback reaches the receiver
        // only after this idle.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one callback carries the result code and a Bundle of the data under the route
        // keys.
        assertEquals(1, got.size());
        assertEquals(Activity.RESULT_OK, got.get(0).getIntExtra("#key_callback_result_code#", 0));
        assertEquals("42", got.get(0).getBundleExtra("#key_callback_result_DATA#").getString("shopId"));
    }
}
