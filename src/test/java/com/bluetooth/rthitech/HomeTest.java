/*
 * Robolectric tests of the screens around the pages: the first-run guide and how a second launch
 * skips it, the menu rows, and the pages the fragment manager restores after the home activity is
 * recreated. shownPage is shared with the other tests; it finds the single fragment that is added
 * and not hidden.
 */
package com.bluetooth.rthitech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.bluetooth.rtgkw.R;
import com.bluetooth.rthitech.fragment.AboutFragment;
import com.bluetooth.rthitech.fragment.IdCardFragment;
import com.bluetooth.rthitech.fragment.MifareFragment;
import com.bluetooth.rthitech.fragment.PbocFragment;
import com.bluetooth.rthitech.fragment.QpbocFragment;
import com.bluetooth.rthitech.fragment.ScanFragment;
import com.bluetooth.rthitech.fragment.SettingFragment;
import com.bluetooth.rthitech.ui.boot.BootActivity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void guideButtonOpensHomeAndSecondLaunchSkipsGuide() {
        BootActivity guide = Robolectric.setupActivity(BootActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.boot_pager);
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        // The guide's button sits on its second page, so the pager is moved there and the looper
        // is run before the tap.
        guide.findViewById(R.id.fragment_two_next_button).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // A second launch finds times already stored and goes straight to the home screen without
        // showing the guide.
        BootActivity again = Robolectric.setupActivity(BootActivity.class);
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void eachMenuRowOpensItsPage() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ListView menu = (ListView) home.findViewById(R.id.home_menu);
        Class<?>[] pages = {IdCardFragment.class, PbocFragment.class, QpbocFragment.class, MifareFragment.class, SettingFragment.class};
        // Rows run from last to first so that each tap changes the page; row 0, shown since
        // onCreate, is tapped only after another page.
        for (int row = pages.length - 1; row >= 0; row--) {
            shadowOf(menu).performItemClick(row);
            ShadowLooper.idleMainLooper();
            assertEquals(pages[row], shownPage(home).getClass());
        }
    }

    @Test
    public void pagesRestoredAfterARotationReachTheNewHome() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Opening settings, the scan page and rows 3 to 0 leaves every page in the manager before
        // the activity is recreated.
        ReaderLinkTest.open(controller.get(), 4);
        controller.get().findViewById(R.id.fragment_setting_surch).performClick();
        for (int row = 3; row >= 0; row--) {
            ReaderLinkTest.open(controller.get(), row);
        }
        HomeActivity home = controller.recreate().get();
        FragmentManager manager = home.getSupportFragmentManager();
        // The list is copied because the loop commits transactions on the same manager, and null
        // entries are skipped.
        for (Fragment page : new ArrayList<Fragment>(manager.getFragments())) {
            if (page == null) {
                continue;
            }
            // Hiding and then showing each restored page fires its hidden-state change. Every card
            // page must then write to the message line, which shows that it reports to the
            // recreated home; the settings and scan pages are left unchecked.
            manager.beginTransaction().hide(page).commit();
            manager.executePendingTransactions();
            home.onMessage("before");
            manager.beginTransaction().show(page).commit();
            manager.executePendingTransactions();
            if (!(page instanceof SettingFragment) && !(page instanceof ScanFragment)) {
                assertNotEquals(page.getClass().getSimpleName(), "before", ReaderLinkTest.message(home));
            }
        }
    }

    static Fragment shownPage(HomeActivity home) {
        Fragment shown = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded() && !f.isHidden()) {
                // Fails if two pages are shown at once, and returns null if none is.
                assertTrue("one page shown", shown == null);
                shown = f;
            }
        }
        return shown;
    }
}
