/*
 * Builds a real activity, queues three dialogs at different levels in a WDMulDialogManager, and
 * listens through a local broadcast receiver for the list-empty action. After each dismissal the
 * main looper is idled so the manager can react before the assertions, and lock and unlock are
 * checked between the second and third dialogs.
 */
package com.fenvolin.weishop.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.fenvolin.android.lib.wdutils.WDLocalBroadcastUitl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Dialogs of a page queue by level and show one at a time; the list is announced empty only once the last one goes. */
@RunWith(RobolectricTestRunner.class)
public class WDMulDialogManagerTest {

    @Test
    public void showsOneDialogAtATimeHighestLevelFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WDMulDialogManager manager = new WDMulDialogManager(activity);
        Dialog ask = new Dialog(activity);
        Dialog login = new Dialog(activity);
        Dialog update = new Dialog(activity);
        // The show order below comes from the levels, not the order of insertion: login first,
        // then update, then ask.
        manager.insertOneDialog(ask, WDMulDialogManager.ASK_COMMENT_DIALOG_LEVEL);
        manager.insertOneDialog(login, WDMulDialogManager.LOGIN_EXPIRE_DIALOG_LEVEL);
        manager.insertOneDialog(update, WDMulDialogManager.UPDATE_DIALOG_LEVEL);
        List<Intent> emptied = new ArrayList<>();
        WDLocalBroadcastUitl.registerReceiver(activity, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                emptied.add(intent);
            }
        }, new IntentFilter(WDMulDialogManager.ACTION_DIALOG_LIST_EMPTY));

        // Only the highest-level dialog is shown.
        manager.pickOneDialogToshow();
        assertTrue(login.isShowing());
        assertFalse(update.isShowing() || ask.isShowing());

        login.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(update.isShowing());
        assertFalse(ask.isShowing());
        // ask is still queued, so nothing is announced yet.
        assertTrue(emptied.isEmpty());

        // While locked, dismissing the shown dialog does not bring up the next one; unlocking
        // shows it at once, with no looper idle needed.
        manager.lockDialogListShow();
        update.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        manager.unLockDialogListShow();
        assertTrue(ask.isShowing());
        assertTrue(emptied.isEmpty());

        // the list is empty once the last dialog goes
        ask.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one announcement, because every earlier dismissal still left a dialog queued.
        assertEquals(1, emptied.size());
    }
}
