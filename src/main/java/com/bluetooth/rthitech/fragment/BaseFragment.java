/*
 * Base fragment that makes every subclass handle integer status codes.
 */
package com.bluetooth.rthitech.fragment;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

	public abstract void onStatus(int status);
}
