package com.fenvolin.weishop.base.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Dialogs of a page queue by level and show one at a time. */
@RunWith(RobolectricTestRunner.class)
public class WDMulDialogManagerTest {

    @Test
    public void showsOneDialogAtATimeHighestLevelFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WDMulDialogManager manager = new WDMulDialogManager(activity);
        Dialog ask = new Dialog(activity);
        Dialog login = new Dialog(activity);
        Dialog update = new Dialog(activity);
        manager.insertOneDialog(ask, WDMulDialogManager.ASK_COMMENT_DIALOG_LEVEL);
        manager.insertOneDialog(login, WDMulDialogManager.LOGIN_EXPIRE_DIALOG_LEVEL);
        manager.insertOneDialog(update, WDMulDialogManager.UPDATE_DIALOG_LEVEL);

        manager.pickOneDialogToshow();
        assertTrue(login.isShowing());
        assertFalse(update.isShowing() || ask.isShowing());

        login.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(update.isShowing());
        assertFalse(ask.isShowing());

        manager.lockDialogListShow();
        update.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        manager.unLockDialogListShow();
        assertTrue(ask.isShowing());
    }
}
