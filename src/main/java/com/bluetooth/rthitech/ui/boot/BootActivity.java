/*
 * Decides at launch between the two-page first-run guide and the home screen, using the int stored
 * under the key times in the preferences file times. Only the value 1 skips the guide; any other
 * value, including the default 0 when nothing is stored, shows it.
 */
package com.bluetooth.rthitech.ui.boot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.bluetooth.rtgkw.R;
import com.bluetooth.rthitech.HomeActivity;
import com.bluetooth.rthitech.adapter.FragmentTabAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动页: the first-run guide; once its button has stored times=1, the home screen opens at once.
 */
public class BootActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check comes before setContentView, and the return keeps the guide layout from being
        // inflated on an activity that finish has already closed.
        if (getSharedPreferences("times", Context.MODE_PRIVATE).getInt("times", 0) == 1) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_boot);
        List<Fragment> pages = new ArrayList<Fragment>();
        pages.add(new BootOneFragment());
        pages.add(new BootTwoFragment());
        ((ViewPager) findViewById(R.id.boot_pager)).setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), pages));
    }
}
