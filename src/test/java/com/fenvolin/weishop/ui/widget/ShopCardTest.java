/*
 * Robolectric tests for TextTagView and for CardView, which is built through CardView.Builder and
 * holds four such tags. The tag test sets name and number and toggles the badge and divider. The
 * card tests check what the builder's options show or hide and how the goods row is filled. One of
 * them writes a PNG to a temporary folder and polls the main looper until that image appears as
 * the card's head icon. The text helper reads a TextView's text by id under a parent.
 */
package com.fenvolin.weishop.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.weishop.ui.components.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** The tag view and the shop card that is built of four of them. */
@RunWith(RobolectricTestRunner.class)
public class ShopCardTest {
    /**
     * JUnit deletes this folder after each test; it holds the icon PNG.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * The id must name a TextView under the parent, or the cast or the null lookup throws.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void textTagViewShowsItsNameAndNumberAndTogglesBadgeAndDivider() {
        TextTagView tag = new TextTagView(context);
        // The 12 given here is what the badge check below expects as the number's right padding
        // while the badge shows.
        tag.setTagName("visits", 12);
        tag.setTagNum("7");
        assertEquals("visits", text(tag, R.id.tag_name));
        assertEquals("7", text(tag, R.id.tag_num));

        View num = tag.findViewById(R.id.tag_num);
        // Showing the badge should set the number's right padding to 12; hiding it should drop it
        // to 2.
        tag.showBadge(true);
        assertEquals(View.VISIBLE, tag.findViewById(R.id.tag_badge).getVisibility());
        assertEquals(12, num.getPaddingRight());
        tag.showBadge(false);
        assertEquals(View.GONE, tag.findViewById(R.id.tag_badge).getVisibility());
        assertEquals(2, num.getPaddingRight());

        tag.showDivider(true);
        assertEquals(View.VISIBLE, tag.findViewById(R.id.line).getVisibility());
        tag.showDivider(false);
        assertEquals(View.GONE, tag.findViewById(R.id.line).getVisibility());
    }

    @Test
    public void cardFromItsBuilderShowsTheShopAndLoadsItsIconFromTheUrl() throws Exception {
        // 48 dp in pixels, so the image is the expected icon size at this screen density.
        int size = Math.round(48 * context.getResources().getDisplayMetrics().density);
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        // Only the center pixel is colored; a new TYPE_INT_RGB image starts all black, so that
        // pixel alone marks the loaded icon.
        image.setRGB(size / 2, size / 2, 0x3366CC);
        File icon = folder.newFile("icon.png");
        ImageIO.write(image, "png", icon);

        // The icon URL points at the temporary PNG; hideTitle and hideTagsView decide the
        // visibility checked below.
        CardView card = new CardView.Builder(context).setShopName("shop").setShopIcon(icon.toURI().toString())
                .setGoodsArray(new ArrayList<>(Arrays.asList("file:///a.png", "file:///b.png")))
                .hideTitle(true).hideTagsView(false).build();
        card.setCrmNum("12");
        card.setRemarkNum("3");

        assertEquals("shop", text(card, R.id.ui_comp_head_name));
        // hideTitle is expected to hide both the title and the edit button.
        assertEquals(View.GONE, card.findViewById(R.id.ui_comp_title).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.ui_comp_edit).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.ui_comp_tags).getVisibility());
        // The four tags, in order, and the fixed label each should show.
        int[] tags = {R.id.crm_num, R.id.repurchase_num, R.id.collect_num, R.id.remark_num};
        String[] names = {"客户总数", "回头率", "收藏量", "回头客说"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], text(card.findViewById(tags[i]), R.id.tag_name));
        }
        assertEquals("12", text(card.findViewById(R.id.crm_num), R.id.tag_num));
        assertEquals("3", text(card.findViewById(R.id.remark_num), R.id.tag_num));
        // The last tag, remark_num, is expected to keep its divider showing.
        assertEquals(View.VISIBLE, card.findViewById(R.id.remark_num).findViewById(R.id.line).getVisibility());
        // Two goods URLs give two children in the goods row.
        assertEquals(2, ((LinearLayout) card.findViewById(R.id.ui_comp_goods)).getChildCount());

        ImageView head = card.findViewById(R.id.ui_comp_head_icon);
        int pixel = 0;
        // Polls up to 500 times at 10 ms apart (about 5 s), idling the main looper so the load's
        // callback can run; getPixel returns ARGB, so the loaded pixel reads 0xFF3366CC.
        for (int i = 0; i < 500 && pixel != 0xFF3366CC; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            Drawable drawable = head.getDrawable();
            pixel = ((BitmapDrawable) drawable).getBitmap().getPixel(size / 2, size / 2);
        }
        assertEquals(0xFF3366CC, pixel);
    }

    @Test
    public void cardWithoutGoodsShowsOnePlaceholderTile() {
        // A one-element array records whether the add-goods listener ran.
        boolean[] added = new boolean[1];
        // An empty goods list should leave one placeholder tile, whose click runs the listener.
        CardView card = new CardView.Builder(context).setGoodsArray(new ArrayList<>())
                .setAddGoodsListener(v -> added[0] = true).build();
        LinearLayout goods = card.findViewById(R.id.ui_comp_goods);
        assertEquals(1, goods.getChildCount());
        // performClick returns true only when a click listener ran.
        assertTrue(goods.getChildAt(0).performClick());
        assertTrue(added[0]);

        // With null goods and the default holder, there is still one tile, but no listener is set,
        // so the click reports false.
        card = new CardView.Builder(context).setGoodsArray(null).withDefaultGoodsHolder(true).build();
        goods = card.findViewById(R.id.ui_comp_goods);
        assertEquals(1, goods.getChildCount());
        assertFalse(goods.getChildAt(0).performClick());
    }
}
