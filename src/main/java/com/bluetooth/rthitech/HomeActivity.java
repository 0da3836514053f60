package com.bluetooth.rthitech;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bluetooth.rtgkw.R;
import com.bluetooth.rthitech.adapter.MenuAdapter;
import com.bluetooth.rthitech.fragment.BaseFragment;
import com.bluetooth.rthitech.fragment.IdCardFragment;
import com.bluetooth.rthitech.fragment.MifareFragment;
import com.bluetooth.rthitech.fragment.PbocFragment;
import com.bluetooth.rthitech.fragment.QpbocFragment;
import com.bluetooth.rthitech.fragment.ScanFragment;
import com.bluetooth.rthitech.fragment.SettingFragment;
import com.bluetooth.rthitech.view.CardListener;

/**
 * 主页: the left menu switches the page area between the card pages and the settings; a message
 * line shows what the pages report.
 */
public class HomeActivity extends FragmentActivity implements CardListener {

    private TextView messageView;
    private View pageArea;
    /** The menu's pages, in the order of its rows. */
    private BaseFragment[] pages;
    private IdCardFragment idCardPage;
    /** Kept, so that showing it again after a scan rescans. */
    private ScanFragment scanPage;
    private Fragment currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        messageView = (TextView) findViewById(R.id.home_message);
        pageArea = findViewById(R.id.home_content);
        idCardPage = new IdCardFragment(this);
        pages = new BaseFragment[]{idCardPage, new PbocFragment(this), new QpbocFragment(this),
                new MifareFragment(this), new SettingFragment(this)};
        ListView menu = (ListView) findViewById(R.id.home_menu);
        menu.setAdapter(new MenuAdapter(this));
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showFragment(pages[position]);
            }
        });
        showFragment(pages[0]);
    }

    /**
     * Hides the page shown before and shows this one: the pages power their card on and off in
     * onHiddenChanged. A page not yet added is added.
     */
    @Override
    public void showFragment(Fragment fragment) {
        if (fragment == currentPage) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentPage != null) {
            transaction.hide(currentPage);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.home_content, fragment);
        }
        transaction.commit();
        currentPage = fragment;
    }

    @Override
    public void searchDevice() {
        if (scanPage == null) {
            scanPage = new ScanFragment(this);
        }
        showFragment(scanPage);
    }

    @Override
    public void setPageVisible(boolean visible) {
        pageArea.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onMessage(String message) {
        messageView.setText(message);
    }

    /**
     * The reader is connected: the pages that have their views get status 29. The ID card page
     * dismisses its progress dialog on 29, so the dialog is shown first.
     */
    @Override
    public void connect() {
        if (idCardPage.isAdded()) {
            idCardPage.showProgress();
        }
        for (BaseFragment page : pages) {
            if (page.isAdded()) {
                page.onStatus(29);
            }
        }
    }

    @Override
    public void setReady(boolean ready) {
        messageView.setEnabled(ready);
    }
}
