package com.fenvolin.weishop.base.page.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenvolin.weishop.boostbus.BoostbusService;
import com.fenvolin.weishop.boostbus.api.IBoostbusService;
import com.qualator.framework.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** PageIntent opens a page by its alias from an activity or a fragment, through the boostbus. */
@RunWith(RobolectricTestRunner.class)
public class PageIntentTest {

    private static List<BoostbusService.OpenRequest> requests() {
        return ((BoostbusService) Framework.service("boostbus_service")).requests();
    }

    private static final IBoostbusService.OpenPageCallback NO_CALLBACK = new IBoostbusService.OpenPageCallback() {
        @Override
        public void onPageResult(int resultCode, Intent data) {
        }
    };

    @Test
    public void activityOpensThePageWithItsExtrasAndFlags() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PageIntent.page(activity, "ShopPage").putExtra("shopId", "42").putExtra("count", 3)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).open();
        PageIntent.page(activity, "ShopPage").openForResult(7);
        PageIntent.page(activity, "ShopPage").openForResult(NO_CALLBACK);

        List<BoostbusService.OpenRequest> requests = requests();
        assertEquals(3, requests.size());
        assertEquals("ShopPage", requests.get(0).alias);
        assertEquals("42", requests.get(0).params.getString("shopId"));
        assertEquals(3, requests.get(0).params.getInt("count"));
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, requests.get(0).flags);
        assertEquals("ShopPage", requests.get(2).alias);
    }

    @Test
    public void fragmentOpensForARequestCodeButNotForACallback() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();

        PageIntent.page(fragment, "ShopPage").putExtra("shopId", "7").openForResult(3);
        assertEquals("7", requests().get(0).params.getString("shopId"));
        try {
            PageIntent.page(fragment, "ShopPage").openForResult(NO_CALLBACK);
            fail();
        } catch (RuntimeException e) {
            assertEquals("BoostBus 没有提供此方法", e.getMessage());
        }
        assertEquals(1, requests().size());
    }

    @Test
    public void anApplicationContextStillOpensThePage() {
        PageIntent.page(Framework.app(), "ShopPage").open();
        assertEquals("ShopPage", requests().get(0).alias);
    }
}
