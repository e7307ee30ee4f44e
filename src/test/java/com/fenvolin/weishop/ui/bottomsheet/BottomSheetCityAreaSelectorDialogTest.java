/*
 * Tests the province, city and area bottom sheet against a loopback ThorGateway. The gateway
 * answers address/baseGetSubAddress from files named after the request's parent_id, which
 * writeTree creates. Helpers read the dialog's visible rows, with a trailing "*" on a checked row,
 * and its tab titles. They drive the dialog as a user would: taps go in as touch events, and Back
 * as key events, on the window's decor view. Each test opens the dialog, waits with
 * UpdateRun.await for the asynchronous answers, then checks tabs, rows, the picked CityArea chain
 * and the requests the gateway received. The gateway property is set before the activity is built
 * and cleared in tearDown.
 */
package com.fenvolin.weishop.ui.bottomsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.fenvolin.lib.design.utils.page.PageOverlayLayout;
import com.fenvolin.lib.design.widget.tab.TabSlidingLayout;
import com.fenvolin.weishop.base.init.UpdateRun;
import com.fenvolin.weishop.library.base.R;
import com.fenvolin.weishop.ui.bottomsheet.BottomSheetCityAreaSelectorDialog.CityArea;
import com.jalnelix.android.lib.protocol.thor.ThorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import loopback.ThorGateway;

/** The province / city / area selector against the loopback gateway, which answers each parent_id from an address tree. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class BottomSheetCityAreaSelectorDialogTest {
    /**
     * A fresh folder for each test holds the gateway's answer files, so trees from earlier tests
     * never leak in.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ThorGateway gateway;
    private Activity page;
    /**
     * Collects each CityArea the selection listener reports; the pick test reads the first one.
     */
    private final List<CityArea> picked = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        gateway = new ThorGateway(folder.getRoot());
        // start returns the address that the client reads from GATEWAY_PROPERTY, so it is set
        // before any request is made.
        System.setProperty(ThorManager.GATEWAY_PROPERTY, gateway.start());
        // a phone is touched, not driven by keys: nothing in the sheet takes the key focus
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // The activity is built after touch mode is set, so it and the dialog's window start in
        // touch mode.
        page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        gateway.stop();
        System.clearProperty(ThorManager.GATEWAY_PROPERTY);
    }

    /** The address tree: each node's children, answered for the parent_id that the request sends; a leaf gets []. */
    private void writeTree() throws Exception {
        // The root request sends parent_id 1 and gets the two provinces at layer 2. Trace: picking
        // 330000 loads 330000.json with its cities at layer 3, and picking 330100 loads its areas
        // at layer 4.
        children(1, 2, "330000:浙江省", "320000:江苏省");
        children(330000, 3, "330100:杭州市", "330200:宁波市");
        children(320000, 3, "320100:南京市");
        children(330200, 4, "330203:海曙区");
        children(330100, 4, "330106:西湖区", "330110:余杭区");
        // Any parent_id without its own file, such as an area id, gets the empty list from
        // default.json, which marks a leaf.
        write("default.json", "[]");
    }

    private void children(int parent, int layer, String... nodes) throws Exception {
        StringBuilder json = new StringBuilder("[");
        for (String node : nodes) {
            String[] idName = node.split(":");
            // A comma is written only before the second and later nodes; a length of 1 means only
            // "[" has been written so far.
            json.append(json.length() > 1 ? "," : "").append("{\"address_id\":").append(idName[0])
                    .append(",\"address_name\":\"").append(idName[1]).append("\",\"parent_id\":").append(parent)
                    .append(",\"layer\":").append(layer).append("}");
        }
        // For example, children(320000, 3, "320100:南京市") writes 320000.json as
        // [{"address_id":320100,"address_name":"南京市","parent_id":320000,"layer":3}].
        write(parent + ".json", json.append("]").toString());
    }

    private void write(String name, String json) throws Exception {
        // The directory combines the API path, its version and the request field the answers are
        // keyed by.
        File dir = new File(folder.getRoot(), "address/baseGetSubAddress/2.0.parent_id");
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private BottomSheetCityAreaSelectorDialog open(CityArea province, CityArea city) {
        BottomSheetCityAreaSelectorDialog dialog = new BottomSheetCityAreaSelectorDialog.Builder(page)
                .setOnCityAreaSelectedListener(picked::add).setSelectData(province, city, null).create();
        dialog.show();
        return dialog;
    }

    private static List<String> rows(BottomSheetCityAreaSelectorDialog dialog) {
        RecyclerView recycler = dialog.findViewById(R.id.recycler);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            TextView title = row.findViewById(R.id.text_title);
            // A row counts as selected when its check mark is visible.
            boolean checked = row.findViewById(R.id.ic_checked).getVisibility() == View.VISIBLE;
            rows.add(title.getText() + (checked ? "*" : ""));
        }
        return rows;
    }

    private static List<String> tabs(BottomSheetCityAreaSelectorDialog dialog) {
        ViewGroup row = (ViewGroup) ((TabSlidingLayout) dialog.findViewById(R.id.tab_layout)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            titles.add(((TextView) row.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    private static View tab(BottomSheetCityAreaSelectorDialog dialog, int position) {
        // Child 0 of the TabSlidingLayout holds one view per tab, left to right.
        return ((ViewGroup) ((TabSlidingLayout) dialog.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(position);
    }

    /** A finger on the row's right part (x = 400 of the 540 px screen), as the window gets it. */
    private static void tap(BottomSheetCityAreaSelectorDialog dialog, String name) {
        RecyclerView recycler = dialog.findViewById(R.id.recycler);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            if (((TextView) row.findViewById(R.id.text_title)).getText().toString().equals(name)) {
                int[] at = new int[2];
                row.getLocationInWindow(at);
                // Takes the row's vertical centre in window coordinates, the frame the decor view
                // reads touch events in.
                float y = at[1] + row.getHeight() / 2f;
                View decor = dialog.getWindow().getDecorView();
                long now = SystemClock.uptimeMillis();
                // A down and an up at the same time and place make a click rather than a scroll or
                // a long press.
                decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, y, 0));
                decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 400, y, 0));
                return;
            }
        }
        // A missing name fails with the rows then visible, which shows which level was loaded.
        throw new AssertionError(name + " not in " + rows(dialog));
    }

    /** The Back key as the window gets it. */
    private static void back(BottomSheetCityAreaSelectorDialog dialog) {
        View decor = dialog.getWindow().getDecorView();
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Lets the main-thread work queued by the key handling run before the caller checks the
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Only the id and name are set, which is what a preset needs for the dialog to request its
     * children.
     */
    private static CityArea area(int id, String name) {
        CityArea area = new CityArea();
        area.setAddress_id(id);
        area.setAddress_name(name);
        return area;
    }

    @Test
    public void picksProvinceCityAndLeafAreaLevelByLevel() throws Exception {
        writeTree();
        BottomSheetCityAreaSelectorDialog dialog = open(null, null);
        // The first answer arrives asynchronously, and await polls until the provinces are shown;
        // before any pick, only the placeholder tab exists.
        UpdateRun.await(() -> rows(dialog).contains("浙江省"));
        assertEquals(List.of("请选择"), tabs(dialog));

        tap(dialog, "浙江省");
        UpdateRun.await(() -> rows(dialog).contains("杭州市"));
        assertEquals(List.of("浙江省", "请选择"), tabs(dialog));
        tap(dialog, "杭州市");
        UpdateRun.await(() -> rows(dialog).contains("西湖区"));
        assertEquals(List.of("浙江省", "杭州市", "请选择"), tabs(dialog));
        tap(dialog, "西湖区");
        // Tapping a leaf makes the area's child request answer [], so the dialog reports the pick
        // instead of opening a new level.
        UpdateRun.await(() -> !picked.isEmpty());

        CityArea area = picked.get(0);
        assertEquals("西湖区", area.getAddress_name());
        // The pick carries its chain: the area, then city 330100, then the province.
        assertEquals(330100, area.getParent().getAddress_id());
        assertEquals("浙江省", area.getParent().getParent().getAddress_name());
        // the pick goes into a Parcel (an intent's extra) with its parent chain, whose child lists are loaded
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(area, 0);
        parcel.setDataPosition(0);
        // CityArea's own class loader lets readParcelable find its creator.
        CityArea unparcelled = parcel.readParcelable(CityArea.class.getClassLoader());
        parcel.recycle();
        assertEquals("杭州市", unparcelled.getParent().getAddress_name());
        assertEquals("浙江省", unparcelled.getParent().getParent().getAddress_name());
        assertFalse(dialog.isShowing());
        List<String> asked = new ArrayList<>();
        for (ThorGateway.Received request : gateway.requests()) {
            asked.add(request.body.getString("parent_id"));
        }
        // There is one request per level, plus one for the picked area, whose empty answer ends
        // the selection: the root 1, the province, the city and the area.
        assertEquals(List.of("1", "330000", "330100", "330106"), asked);
    }

    @Test
    public void presetProvinceAndCityOpensOnTheCitysAreasWithTheCityChecked() throws Exception {
        writeTree();
        // With the province and city preset, the dialog goes straight to the city's areas and
        // shows both as tabs.
        BottomSheetCityAreaSelectorDialog dialog = open(area(330000, "浙江省"), area(330100, "杭州市"));
        UpdateRun.await(() -> rows(dialog).contains("西湖区"));
        assertEquals(List.of("浙江省", "杭州市", "请选择"), tabs(dialog));

        tab(dialog, 1).performClick();
        // Tab 1 reopens the city level, where the preset city is the checked row.
        UpdateRun.await(() -> rows(dialog).contains("杭州市*"));
        assertEquals(List.of("杭州市*", "宁波市"), rows(dialog));

        // another city: the preset one is no longer checked
        tap(dialog, "宁波市");
        UpdateRun.await(() -> rows(dialog).contains("海曙区"));
        tab(dialog, 1).performClick();
        // Back on the city tab, the tabs shrink to two, and neither city row shows the check mark.
        UpdateRun.await(() -> tabs(dialog).size() == 2);
        assertEquals(List.of("杭州市", "宁波市"), rows(dialog));
    }

    @Test
    public void failedFirstRequestShowsTheErrorOverlayWhoseTapReloads() throws Exception {
        // writeTree is not called, so the gateway has no file for the root parent_id and the first
        // load fails.
        BottomSheetCityAreaSelectorDialog dialog = open(null, null);
        PageOverlayLayout overlay = dialog.findViewById(R.id.page_overlay);
        List<View> errors = new ArrayList<>();
        // Records each view the error overlay shows; the first one is clicked later to reload.
        overlay.getErrorOverlay().addOnViewVisibilityListener(new PageOverlayLayout.OnOverlayVisibilityListener() {
            @Override
            public void onOverlayShow(PageOverlayLayout.Overlay shown, View view) {
                errors.add(view);
            }

            @Override
            public void onOverlayHide(PageOverlayLayout.Overlay hidden, View view) {
            }
        });
        UpdateRun.await(() -> !errors.isEmpty());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // No rows are shown while the error is up.
        assertEquals(List.of(), rows(dialog));

        writeTree();
        // The files now exist, so the reload started by this click succeeds and the overlay goes
        // to GONE.
        errors.get(0).performClick();
        UpdateRun.await(() -> rows(dialog).contains("浙江省"));
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void backGoesUpALevelThenCloses() throws Exception {
        writeTree();
        BottomSheetCityAreaSelectorDialog dialog = open(null, null);
        UpdateRun.await(() -> rows(dialog).contains("浙江省"));
        tap(dialog, "浙江省");
        UpdateRun.await(() -> rows(dialog).contains("杭州市"));
        tap(dialog, "杭州市");
        UpdateRun.await(() -> rows(dialog).contains("西湖区"));

        // The first Back, from the area level, returns to the picked province's cities, and the
        // city tab gives way to the placeholder.
        back(dialog);
        UpdateRun.await(() -> rows(dialog).contains("宁波市"));
        assertEquals(List.of("浙江省", "请选择"), tabs(dialog));
        back(dialog);
        UpdateRun.await(() -> rows(dialog).contains("江苏省"));
        // The second Back reaches the root level, which shows only the placeholder tab, and the
        // dialog stays open.
        assertEquals(List.of("请选择"), tabs(dialog));
        assertTrue(dialog.isShowing());
        back(dialog);
        // Back at the root level closes the dialog.
        assertFalse(dialog.isShowing());
    }
}
