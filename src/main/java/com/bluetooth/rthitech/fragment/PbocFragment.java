/*
 * Runs an APDU exchange page. Connect resets through a PacketSender, send passes the typed command
 * text, and disconnect calls powerOff. The presenter receives this fragment as its PbocView and
 * can report back two ways. onMessage forwards text straight to the host CardListener. postMessage
 * queues a code and text on the Handler, which then updates the ATR line, the result area or the
 * host on the handler's thread. Showing or hiding the page blanks the host message, and hiding
 * also clears the result and powers off.
 */
package com.bluetooth.rthitech.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bluetooth.rtgkw.R;
import com.bluetooth.rthitech.presenter.PacketSender;
import com.bluetooth.rthitech.view.CardListener;
import com.bluetooth.rthitech.view.PbocView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

public class PbocFragment extends BaseFragment implements View.OnClickListener,
		PbocView {
	private EditText apduInput;
	private TextView atrView, resultView;
	private Button sendButton, connectButton, disconnectButton;
	private View rootView;
	private PacketSender presenter;
	private CardListener callback;
	private SimpleDraweeView imageOne, imageTwo;

	@Override
	public void onStatus(int status) {

	}

	public PbocFragment() {

	}

	@SuppressLint("ValidFragment")
	public PbocFragment(CardListener callback) {
		this.callback = callback;
	}

	@Override
	public void onMessage(String msg) {
		callback.onMessage(msg);

	}

	@Override
	public void postMessage(String msg, int what) {
		// The text becomes obj and the code becomes what. The handler drops any code it does not
		// list.
		Message message = new Message();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes 35 and 31 write the ATR line with a power-on or power-off prefix. Code 32
			// replaces the result, 3 clears it, and 33 forwards the text to the host. For example,
			// postMessage("x", 31) shows "power off :x".
			switch (msg.what) {

			case 35:
				atrView.setText("power on :" + msg.obj.toString());
				break;
			case 33:
				callback.onMessage(msg.obj.toString());
				break;
			case 31:
				atrView.setText("power off :" + msg.obj.toString());
				break;
			case 32:
				resultView.setText(msg.obj.toString());
				break;
			case 3:
				resultView.setText("");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The result is cleared before reset, so an old response never stays beside a new reset.
		case R.id.pboc_connect:
			resultView.setText("");
			presenter.reset();
			break;
		case R.id.pboc_disconnect:
			presenter.powerOff();
			break;
		case R.id.pboc_send:
			// The raw text of the input goes to sendCommand with no trimming or checks here.
			presenter.sendCommand(apduInput.getText().toString());
			break;
		case R.id.fragment_pboc_simpledraw:
		case R.id.fragment_pboc_simpledraw1:
			// The clear is queued before reset runs, so it is handled ahead of any message that
			// reset later posts to this handler.
			handler.sendEmptyMessage(3);
			presenter.reset();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// A page the system restores is built without the host, which is the callback.
		if (callback == null) {
			callback = (CardListener) getActivity();
		}
		// The presenter exists before the views do, so any code it posts that touches atrView or
		// resultView needs onCreateView to have run.
		presenter = new PacketSender(this);
		Log.v("test", "pboc oncreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent. Every lookup below runs on rootView, and both
		// pictures join the buttons as click sources.
		rootView = inflater.inflate(R.layout.fragment_pboc, null);
		Log.v("test", "pboc oncreateView");
		apduInput = (EditText) rootView.findViewById(R.id.pboc_apdu);
		atrView = (TextView) rootView.findViewById(R.id.pboc_atr);
		resultView = (TextView) rootView.findViewById(R.id.test);
		resultView.setMovementMethod(ScrollingMovementMethod.getInstance());
		sendButton = (Button) rootView.findViewById(R.id.pboc_send);
		connectButton = (Button) rootView.findViewById(R.id.pboc_connect);
		disconnectButton = (Button) rootView.findViewById(R.id.pboc_disconnect);

		imageOne = (SimpleDraweeView) rootView
				.findViewById(R.id.fragment_pboc_simpledraw);
		imageTwo = (SimpleDraweeView) rootView
				.findViewById(R.id.fragment_pboc_simpledraw1);
		// 设置图片裁剪显示方式
		imageTwo.getHierarchy().setActualImageScaleType(
				ScalingUtils.ScaleType.FIT_CENTER);
		imageTwo.setImageURI(Uri.parse("res://" + getActivity().getPackageName()
				+ "/" + R.drawable.card_two));
		imageTwo.setOnClickListener(this);
		imageOne.setOnClickListener(this);
		// 设置图片裁剪显示方式
		imageOne.getHierarchy().setActualImageScaleType(
				ScalingUtils.ScaleType.FIT_CENTER);
		imageOne.setImageURI(Uri.parse("res://" + getActivity().getPackageName()
				+ "/" + R.drawable.card_one));
		sendButton.setOnClickListener(this);
		connectButton.setOnClickListener(this);
		disconnectButton.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing the page marks the host not ready. Hiding it also clears the result and calls
		// powerOff.
		if (!hidden) {
			callback.onMessage( " ");
			callback.setReady(false);
		}
		if (hidden) {
			callback.onMessage(" ");
			resultView.setText("");
			presenter.powerOff();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// These analytics calls pair with the page-start and resume calls in onResume.
		MobclickAgent.onPageEnd("pboc fragment");
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("pboc fragment");
		MobclickAgent.onResume(getActivity());
		Log.v("test", "onresume");
	}

}
