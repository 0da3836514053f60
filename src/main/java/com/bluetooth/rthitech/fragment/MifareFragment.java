/*
 * Runs a block read and write page. The form picks the key type and key, the key sector, the
 * sector and the block. Each button passes its action to a ChunkedWriter that is built with this
 * fragment as its DataSource. The getters below read the widgets at each call, so they return what
 * the form shows at that moment. Results and card-style changes come back through onMessage and
 * setCardStyle. Both post to one Handler, so the widgets change on that handler's thread. Hiding
 * the page clears its text and calls powerOff.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.bluetooth.rtgkw.R;
import com.bluetooth.rthitech.presenter.ChunkedWriter;
import com.bluetooth.rthitech.util.ToastUtil;
import com.bluetooth.rthitech.view.CardListener;
import com.bluetooth.rthitech.view.DataSource;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("ValidFragment")               
public class MifareFragment extends BaseFragment implements View.OnClickListener,DataSource {
	private Button powerOnButton, powerOffButton, readButton, writeButton,
			loadKeyButton;

	private Spinner loadKeySectorSpinner, blockSpinner, sectorSpinner;

	private TextView contentView;

	private EditText keyValueInput, contentInput;

	private RadioButton keyARadio;
	
	private SimpleDraweeView imageOne,imageTwo;

	private String[] options;

	private View rootView;

	ArrayAdapter loadKeyAdapter, sectorAdapter;

	private ChunkedWriter presenter;

	/**
	 * Starts at 1. Only setCardStyle changes it, and getCardStyle returns it as stored.
	 */
	private int cardStyle = 1;

	private CardListener callback;
	public static int keyLength = 12;
	public static int keyLengthError = 1;

	public MifareFragment() {

	}
	
	/**
	 * resetMessage and onHiddenChanged use callback. A page the system restores is built without
	 * it, and onCreate takes the host as callback.
	 */
	@SuppressLint("ValidFragment")
	public MifareFragment(CardListener callback) {
		this.callback=callback;
	}

	public void initViews() {
		keyValueInput = (EditText) rootView.findViewById(R.id.mifare_keyvalue);
		keyARadio = (RadioButton) rootView.findViewById(R.id.mifare_keyA);
		loadKeySectorSpinner = (Spinner) rootView
				.findViewById(R.id.mifare_loadkey_sector);
		loadKeyButton = (Button) rootView.findViewById(R.id.mifare_loadkey);
		imageOne=(SimpleDraweeView) rootView.findViewById(R.id.fragment_mifare_one_simpledraw);
		imageOne.setImageURI(Uri.parse("res://"+getActivity().getPackageName()+"/" + R.drawable.mifare_one));
		
		loadKeyButton.setOnClickListener(this);
		// Both sector lists begin with the s50 array until setCardStyle swaps them. The sector
		// listener and the handler reassign options, so it holds whichever array was loaded last.
		options = getResources().getStringArray(R.array.s50);
		loadKeyAdapter = new ArrayAdapter(getActivity(),
				R.layout.simple_spinner_item, options);
		loadKeySectorSpinner.setAdapter(loadKeyAdapter);
		blockSpinner = (Spinner) rootView.findViewById(R.id.mifare_block);
		sectorSpinner = (Spinner) rootView.findViewById(R.id.mifare_sector);
		contentView = (TextView) rootView.findViewById(R.id.mifare_content);
		contentInput = (EditText) rootView.findViewById(R.id.mifare_edittext);
		powerOffButton = (Button) rootView.findViewById(R.id.mifare_poweroff);
		powerOnButton = (Button) rootView.findViewById(R.id.mifare_poweron);
		readButton = (Button) rootView.findViewById(R.id.mifare_read);
		writeButton = (Button) rootView.findViewById(R.id.mifare_write);
		contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Both sector spinners show the same array, but each has its own adapter, so each keeps
		// its own selection.
		sectorAdapter = new ArrayAdapter(getActivity(),
				R.layout.simple_spinner_item2, options);
		sectorSpinner.setAdapter(sectorAdapter);
		blockSpinner.setAdapter(ArrayAdapter.createFromResource(getActivity(),
				R.array.block50, R.layout.simple_spinner_item2));
		sectorSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// Choosing a sector swaps the block list. Position 31 keeps block50, and
						// position 32 or above loads block70. A new adapter resets the block
						// selection, so getBlock then indexes the list just loaded.
						if (position > 31) {
							options = getResources().getStringArray(
									R.array.block70);
							blockSpinner.setAdapter(new ArrayAdapter(
									getActivity(), R.layout.simple_spinner_item2,
									options));
						} else {
							options = getResources().getStringArray(
									R.array.block50);
							blockSpinner.setAdapter(new ArrayAdapter(
									getActivity(), R.layout.simple_spinner_item2,
									options));
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						// do nothing
					}
				});
		imageTwo=(SimpleDraweeView) rootView.findViewById(R.id.fragment_mifare_two_simpledraw);
		imageTwo.setImageURI(Uri.parse("res://"+getActivity().getPackageName()+"/" + R.drawable.mifare_two));
		powerOffButton.setOnClickListener(this);
		powerOnButton.setOnClickListener(this);
		readButton.setOnClickListener(this);
		writeButton.setOnClickListener(this);
	}

	@Override
	public void onStatus(int status) {
	}

	/**
	 * A Handler made without a Looper binds to the thread that creates the fragment. Code 1 sets
	 * the result text, codes 11 and 12 reload both sector lists, and any other code is dropped.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				contentView.setText(msg.obj.toString());
				break;
			// Code 11 comes from card style 1 and loads s70. Code 12 comes from style 2 and loads
			// s50.
			case 11:
				options = getResources().getStringArray(R.array.s70);
				loadKeyAdapter = new ArrayAdapter(getActivity(),
						R.layout.simple_spinner_item, options);
				loadKeySectorSpinner.setAdapter(loadKeyAdapter);
				sectorAdapter = new ArrayAdapter(getActivity(),
						R.layout.simple_spinner_item2, options);
				sectorSpinner.setAdapter(sectorAdapter);
				break;
			case 12:
				options = getResources().getStringArray(R.array.s50);
				loadKeyAdapter = new ArrayAdapter(getActivity(),
						R.layout.simple_spinner_item, options);
				loadKeySectorSpinner.setAdapter(loadKeyAdapter);
				sectorAdapter = new ArrayAdapter(getActivity(),
						R.layout.simple_spinner_item2, options);
				sectorSpinner.setAdapter(sectorAdapter);
				break;
			default:
				break;
			}

		}

	};

	@Override
	public void onMessage(String msg) {
		// The text goes through the handler, so callers on any thread can use this method. An
		// empty string clears the result area.
		Message message = new Message();
		message.what = 1;
		message.obj = msg;
		handler.sendMessage(message);
	}

	@Override
	public int getKeyType() {
		// Returns 1 when the key A radio is checked, otherwise 2.
		return keyARadio.isChecked() ? 1 : 2;
	}

	@Override
	public void showError(int code) {
		// Codes 1 to 4 each show one toast. Any other code shows nothing.
		switch (code) {
		case 1:
			ToastUtil.showToast(
					getResources().getString(R.string.erro_keylength),
					getActivity());
			break;
		case 2:
			ToastUtil.showToast(
					getResources().getString(R.string.erro_nullcardstyle),
					getActivity());
			break;
		case 3:
			ToastUtil.showToast(
					getResources().getString(R.string.erro_nullcontent),
					getActivity());
			break;
		case 4:
			ToastUtil.showToast("上电失败，请检查卡片", getActivity());
			break;
		default:
			break;
		}
	}

	@Override
	public void resetMessage(String msg) {
		// Always sends an empty string to the host's onMessage, whatever msg holds.
		callback.onMessage("");
	}

	@Override
	public String getKeyValue() {
		return keyValueInput.getText().toString();
	}

	@Override
	public void setCardStyle(int style) {
		Log.v("test", style+"style");
		cardStyle = style;
		// Style 1 posts 11 and style 2 posts 12. Any other style is stored in cardStyle but leaves
		// the lists as they are.
		switch (style) {
		case 1:
			handler.sendEmptyMessage(11);
			break;
		case 2:
			handler.sendEmptyMessage(12);
			break;
		default:
			break;
		}
	}

	@Override
	public int getKeyValueSector() {
		// This getter and the two below return zero-based spinner positions, not item text. They
		// read widgets that exist only after onCreateView.
		return loadKeySectorSpinner.getSelectedItemPosition();
	}

	@Override
	public int getSector() {
		return sectorSpinner.getSelectedItemPosition();
	}

	@Override
	public int getBlock() {
		return blockSpinner.getSelectedItemPosition();
	}

	@Override
	public int getCardStyle() {
		return cardStyle;
	}

	@Override
	public String getContent() {
		return contentInput.getText().toString();
	}
	@Override
	public void onClick(View v) {
		// Power on, read and write first clear the result text through onMessage(""). Write starts
		// sendChunk at index 0. Load key and power off leave the text as it is.
		switch (v.getId()) {
		case R.id.mifare_loadkey:
			presenter.loadKey();
			break;
		case R.id.mifare_poweron:
			onMessage("");
			presenter.powerOn();
			break;
		case R.id.mifare_poweroff:
			presenter.powerOff();
			break;
		case R.id.mifare_read:
			onMessage("");
			presenter.readBlock();
			break;
		case R.id.mifare_write:
			onMessage("");
			presenter.sendChunk(0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (callback == null) {
			callback = (CardListener) getActivity();
		}
		// The presenter is created before onCreateView builds the widgets, so the DataSource
		// getters only work once the view exists.
		presenter = new ChunkedWriter(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent. initViews must run next, because it finds every
		// widget on rootView.
		rootView = inflater.inflate(R.layout.fragment_mifare1, null);
		initViews();
		return rootView;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		Log.v("test","detach");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the page is shown, it blanks the host message and tells the host it is not ready.
		if(!hidden){
			resetMessage(" ");
			callback.setReady(false);
		}
		// When the page is hidden, it clears the result, the host message and the content input,
		// then calls powerOff.
		if (hidden) {
			onMessage("");
			resetMessage(" ");
			contentInput.setText("");
			presenter.powerOff();
		}
		Log.v("test","mifare"+hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
		// These analytics calls pair with the page-start and resume calls in onResume.
		MobclickAgent.onPageEnd("mifare fragment");
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("mifare fragment");
		MobclickAgent.onResume(getActivity());
	}

}
