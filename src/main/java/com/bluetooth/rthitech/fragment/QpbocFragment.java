/*
 * Runs a query page with two pictures and a result area, driven by a ProtocolHandler that receives
 * this fragment as its MessageSink. Taps go to the presenter. Results come back either straight to
 * the host CardListener through onMessage, or through postMessage, which queues a code on the
 * Handler. That way the result area changes on the handler's thread. Showing the page marks the
 * host not ready, and hiding it clears text and calls powerOff.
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
import android.widget.TextView;

import com.bluetooth.rtgkw.R;
import com.bluetooth.rthitech.presenter.ProtocolHandler;
import com.bluetooth.rthitech.view.CardListener;
import com.bluetooth.rthitech.view.MessageSink;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

public class QpbocFragment extends BaseFragment implements View.OnClickListener,
		MessageSink {

	private View rootView;
	private ProtocolHandler presenter;
	private CardListener callback;
	private SimpleDraweeView imageOne, imageTwo;
	private TextView resultView;

	@Override
	public void onStatus(int status) {
	}

	public QpbocFragment() {

	}

	@SuppressLint("ValidFragment")
	public QpbocFragment(CardListener callback) {
		this.callback = callback;
	}

	@Override
	public void onMessage(String msg) {
		callback.onMessage(msg);

	}
	
	@Override
	public void postMessage(String msg, int what) {
		// The text becomes obj and the code becomes what. Codes the handler does not list are
		// dropped.
		Message message = new Message();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 3 clears the result, 13 forwards the text to the host, and 17 shows the text
			// and redraws the view.
			switch (msg.what) {
			case 3:
				resultView.setText("");
				break;
			case 13:
				callback.onMessage(msg.obj.toString());
				break;
			case 17:
				if (resultView == null) {
					Log.v("test", "null");
				}
				if (msg.obj == null) {
					Log.v("test", "null22");
				}
				resultView.setText(msg.obj.toString());
				resultView.invalidate();
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Reuses the PBOC page's button ids: connect calls sendStatusQuery and disconnect calls powerOff.
		case R.id.pboc_connect:
			presenter.sendStatusQuery();
			break;
		case R.id.pboc_disconnect:
			presenter.powerOff();
			break;
		// Both pictures clear the result through the handler, then restart.
		case R.id.fragment_qpboc_simpledraw:
		case R.id.fragment_qpboc_simpledraw1:
			handler.sendEmptyMessage(3);
			presenter.restart();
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
		// The presenter is built before onCreateView, so codes 3 and 17 need resultView to exist
		// before they arrive.
		presenter = new ProtocolHandler(this);
		Log.v("test", "pboc oncreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the result area and the two pictures are looked up here. The pictures are the click
		// sources set in this method.
		rootView = inflater.inflate(R.layout.fragment_qpboc, null);
		Log.v("test", "pboc oncreateView");
		resultView = (TextView) rootView.findViewById(R.id.test);
		resultView.setMovementMethod(ScrollingMovementMethod.getInstance());
		imageOne = (SimpleDraweeView) rootView
				.findViewById(R.id.fragment_qpboc_simpledraw);
		imageTwo = (SimpleDraweeView) rootView
				.findViewById(R.id.fragment_qpboc_simpledraw1);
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
		return rootView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the page is shown, it blanks the host message and marks the host not ready.
		if (!hidden) {
			callback.onMessage(" ");
			callback.setReady(false);
		}
		if (hidden) {
			callback.onMessage(" ");
			// When the page is hidden, the result is cleared through the handler, as picture taps
			// do, before powerOff.
			handler.sendEmptyMessage(3);
			presenter.powerOff();
		}
		Log.v("test", "hidden" + hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
		// These analytics calls pair with the page-start and resume calls in onResume.
		MobclickAgent.onPageEnd("qpboc fragment");
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("qpboc fragment");
		MobclickAgent.onResume(getActivity());
		Log.v("test", "onresume");
	}

}
