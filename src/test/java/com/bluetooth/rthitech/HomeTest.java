package com.bluetooth.rthitech;

import static org.junit.Assert.assertEquals;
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
import com.bluetooth.rthitech.fragment.SettingFragment;
import com.bluetooth.rthitech.ui.boot.BootActivity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void guideButtonOpensHomeAndSecondLaunchSkipsGuide() {
        BootActivity guide = Robolectric.setupActivity(BootActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.boot_pager);
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        guide.findViewById(R.id.fragment_two_next_button).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        BootActivity again = Robolectric.setupActivity(BootActivity.class);
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void eachMenuRowOpensItsPage() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ListView menu = (ListView) home.findViewById(R.id.home_menu);
        Class<?>[] pages = {IdCardFragment.class, PbocFragment.class, QpbocFragment.class, MifareFragment.class, SettingFragment.class};
        for (int row = pages.length - 1; row >= 0; row--) {
            shadowOf(menu).performItemClick(row);
            ShadowLooper.idleMainLooper();
            assertEquals(pages[row], shownPage(home).getClass());
        }
    }

    static Fragment shownPage(HomeActivity home) {
        Fragment shown = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded() && !f.isHidden()) {
                assertTrue("one page shown", shown == null);
                shown = f;
            }
        }
        return shown;
    }
}
