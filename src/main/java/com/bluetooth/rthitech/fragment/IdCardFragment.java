/*
 * Shows the text fields and photo of an ID card read through an ApduSession that onCreate builds,
 * passing in this fragment. onDataReceived splits each hex reply into a text block for
 * IdCardParser and a photo block for WltImageDecoder. It then posts messages to handler, so
 * showInfo and showPhoto run on the handler's thread. Tapping either card image clears the view
 * and starts a read. Hiding the fragment powers the session off and showing it starts the session
 * again, and closed records which of these happened last.
 */
package com.bluetooth.rthitech.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluetooth.rtgkw.R;
import com.bluetooth.rthitech.view.CardCallback;
import com.bluetooth.rthitech.view.CardListener;
import com.bluetooth.rthitech.idcard.IdCardParser;
import com.bluetooth.rthitech.idcard.WltImageDecoder;
import com.bluetooth.rthitech.presenter.ApduSession;
import com.bluetooth.rthitech.util.HexCodec;
import com.bluetooth.rthitech.util.HexUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

public class IdCardFragment extends BaseFragment implements View.OnClickListener, CardCallback {

	private ImageView photoView;
	private TextView nameView;
	private TextView sexView;
	private TextView nationView;
	private TextView birthdayView;
	private TextView addressView;
	private TextView idNumberView;
	private TextView issuerView;
	private TextView validityView;

	private SimpleDraweeView frontView;
	private SimpleDraweeView backView;

	private View rootView;

	/**
	 * Starts false, becomes true on hide or destroy, and becomes false again when the fragment is
	 * shown.
	 */
	private boolean closed;
	/**
	 * Built in onCreate, so onClick, onHiddenChanged and onDestroy need onCreate to have run
	 * first.
	 */
	private ApduSession reader;
	private CardListener listener;
	private ProgressDialog progressDialog;
	
	public IdCardFragment() {
	}
	
	/**
	 * clearInfo and onHiddenChanged call listener without a null check. A page the system restores
	 * is built without it, and onCreate takes the host as listener.
	 */
	@SuppressLint("ValidFragment")
	public IdCardFragment(CardListener listener){
		this.listener = listener;
	}

	/**
	 * Reads IdCardParser's static fields, so it must run after a parse has filled them. Each line
	 * is a label, two spaces, then the value, and the black 1.1x spans cover only the value. For a
	 * two-character label the spans start at 4 and end at 4 plus the value's length.
	 */
	public void showInfo(){
		SpannableString spanString = new SpannableString("姓名  "+IdCardParser.name);
		ForegroundColorSpan span = new ForegroundColorSpan(Color.BLACK);
		RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.1f);
		int num =IdCardParser.name.length();
		spanString.setSpan(span, 4, num+4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(sizeSpan, 4, num+4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		nameView.setText(spanString);
		
		spanString = new SpannableString("性别  "+IdCardParser.sex);
		span = new ForegroundColorSpan(Color.BLACK);
		sizeSpan =new RelativeSizeSpan(1.1f);
		num =IdCardParser.sex.length();
		spanString.setSpan(span, 4, num+4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(sizeSpan, 4, num+4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sexView.setText(spanString);
		
		// nationIndex indexes the minzu array directly, so a value outside the array throws.
		spanString = new SpannableString("民族  "+ getResources().getStringArray(R.array.minzu)[IdCardParser.nationIndex]);
		span = new ForegroundColorSpan(Color.BLACK);
		sizeSpan =new RelativeSizeSpan(1.1f);
		num =getResources().getStringArray(R.array.minzu)[IdCardParser.nationIndex].length();
		spanString.setSpan(span, 4, num+4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(sizeSpan, 4, num+4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		nationView.setText(spanString);
		
		spanString = new SpannableString("出生  "+IdCardParser.birthday);
		span = new ForegroundColorSpan(Color.BLACK);
		sizeSpan =new RelativeSizeSpan(1.1f);
		num =IdCardParser.birthday.length();
		spanString.setSpan(span, 4, num+4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(sizeSpan, 4, num+4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		birthdayView.setText(spanString);
		
		spanString = new SpannableString("住址  "+IdCardParser.address);
		span = new ForegroundColorSpan(Color.BLACK);
		sizeSpan =new RelativeSizeSpan(1.1f);
		num =IdCardParser.address.length();
		spanString.setSpan(span, 4, num+4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(sizeSpan, 4, num+4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		addressView.setText(spanString);
		
		// This label is six characters plus two spaces, so the spans start at 8. Four-character
		// labels below start at 6.
		spanString = new SpannableString("公民身份号码  "+IdCardParser.idNumber);
		span = new ForegroundColorSpan(Color.BLACK);
		sizeSpan =new RelativeSizeSpan(1.1f);
		StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
		num =IdCardParser.idNumber.length();
		spanString.setSpan(span, 8, num+8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(sizeSpan, 8, num+8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(styleSpan, 8, num+8, Spanned.SPAN_COMPOSING);
		idNumberView.setText(spanString);
		
		spanString = new SpannableString("签发机关  "+IdCardParser.issuingAuthority);
		span = new ForegroundColorSpan(Color.BLACK);
		sizeSpan =new RelativeSizeSpan(1.1f);
		num =IdCardParser.issuingAuthority.length();
		spanString.setSpan(span, 6, num+6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(sizeSpan, 6, num+6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		issuerView.setText(spanString);
		
		spanString = new SpannableString("有效期限  "+IdCardParser.validity);
		span = new ForegroundColorSpan(Color.BLACK);
		sizeSpan =new RelativeSizeSpan(1.1f);
		num =IdCardParser.validity.length();
		spanString.setSpan(span, 6, num+6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(sizeSpan, 6, num+6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		validityView.setText(spanString);
	}
	
    /**
     * Only codes 29 and 19 do anything. Code 29 needs showProgress to have created progressDialog,
     * and code 19 clears on the calling thread rather than through handler.
     */
    @Override
    public void onStatus(int status) {
        // hide progress dialog
        if(status == 29){
            progressDialog.dismiss();
        }

        // clear view
        if(status == 19){
            clearInfo();
        }
    }
	
	// show ID card photo in UI thread
	public void showPhoto(Bitmap photo){
		photoView.setImageBitmap(photo);
	}

	/**
	 * Built with no Looper argument, so it handles messages on the thread that constructed the
	 * fragment. What 1 shows the text, 2 shows the Bitmap in obj, and 3 clears.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);			
			switch (msg.what) {
			case 1: // show ID Card Text Information
				showInfo();
				break;
			case 2:
				showPhoto((Bitmap) msg.obj);
				break;
			case 3:
				clearInfo();
				break;

			default:
				break;
			}			
		}
		
	};

	@Override
	public void onDataReceived(String cmd) {
		Log.v("test", cmd);
		
		// Hex digits 20–24 and 24–28 give the byte lengths of the text and photo blocks, and each
		// byte takes two digits. With lengths 0x0100 and 0x0400, the text spans 28–540 and the
		// photo spans 540–2588, the shortest reply accepted.
		if(cmd.length() >= 2588) {
			final int textLength;
			final int imageLength;
			try {
				textLength = Integer.parseInt(cmd.substring(20, 24), 16);
				imageLength = Integer.parseInt(cmd.substring(24, 28), 16);
			} catch (NumberFormatException e) {
				return;
			}
			// parseInt accepts a leading minus sign, so negative lengths are refused here, and so
			// is any end beyond the string.
			if(textLength < 0 || imageLength < 0) {
				return;
			}
			final int textEnd = 28 + textLength * 2;
			final int imageEnd = textEnd + imageLength * 2;
			if(imageEnd > cmd.length()) {
				return;
			}
			String text = cmd.substring(28, textEnd);
			// feed returns true both while its 256-byte buffer is still filling and after a full
			// parse. It returns false on data shorter than 256 bytes or on a failed parse.
			if(IdCardParser.feed(HexUtil.hexToBytes(text), 256)){
				handler.sendEmptyMessage(1);
			}
					
	        String image = cmd.substring(textEnd, imageEnd);
	        byte[] imageBytes = HexCodec.hexToBytes(image);
	        // Only the first 1024 bytes reach the decoder. A null or shorter array goes straight
	        // to the null branch.
	        Bitmap imagePhoto = (imageBytes != null && imageBytes.length >= 1024)
	        		? WltImageDecoder.decodeChunk(imageBytes, 1024) : null;
	        if(imagePhoto != null)
	        {
		        Message msg = new Message();
		        msg.obj = imagePhoto;
		        msg.what = 2;
		        handler.sendMessage(msg);   	
	        }else{
	        	System.out.println("Image null");
	        }
		}
		
	}

	/**
	 * Sets each label back to its bare text plus one space, removes the photo and sends the
	 * listener an empty message. It writes views directly, so other threads go through onReset.
	 */
	public void clearInfo(){
		this.nameView.setText("姓名 ");
		this.sexView.setText("性别 ");
		this.nationView.setText("民族 ");
		this.birthdayView.setText("出生 ");
		this.addressView.setText("住址 ");
		this.idNumberView.setText("公民身份号码 ");
		this.issuerView.setText("签发机关 ");
		this.validityView.setText("有效期限 ");

		this.photoView.setImageBitmap(null);

		listener.onMessage("");
	}

	@Override
	public void onMessage(String message) {
		if(listener!=null){
			listener.onMessage(message);
		}
	}
	
	/**
	 * Needs rootView from onCreateView. Clicks on the photo and on both card images all go to
	 * onClick.
	 */
	public void bindViews() {
		this.nameView = (TextView) this.rootView.findViewById(R.id.id_name);
		this.sexView = (TextView) this.rootView.findViewById(R.id.id_sex);
		this.nationView = (TextView) this.rootView.findViewById(R.id.id_nation);
		this.birthdayView = (TextView) this.rootView.findViewById(R.id.id_birthday);
		this.addressView = (TextView) this.rootView.findViewById(R.id.id_address);
		this.validityView = (TextView) this.rootView.findViewById(R.id.id_valid);
		this.idNumberView = (TextView) this.rootView.findViewById(R.id.id_num);
		this.issuerView = (TextView) this.rootView.findViewById(R.id.id_issuing_authority);

		this.photoView = (ImageView) this.rootView.findViewById(R.id.id_icon);
		
		this.backView = (SimpleDraweeView) rootView.findViewById(R.id.back);
		this.frontView = (SimpleDraweeView) rootView.findViewById(R.id.front);
		
		backView.setImageURI(Uri.parse("res://" + getActivity().getPackageName() +"/" + R.drawable.id_back));
		frontView.setImageURI(Uri.parse("res://" + getActivity().getPackageName() +"/" + R.drawable.id_front));

		this.photoView.setOnClickListener(this);
		this.backView.setOnClickListener(this);
		this.frontView.setOnClickListener(this);
	}

	/**
	 * Posts message 3 instead of clearing directly, so it can be called from any thread.
	 */
	@Override
	public void onReset() {
		handler.sendEmptyMessage(3);
	}

	@Override
	public boolean isClosed() {
		return closed;
	}
	
	/**
	 * Each call builds a new dialog that the back key can cancel but an outside touch cannot.
	 * onStatus(29) dismisses the most recent one.
	 */
	public void showProgress(){
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("努力连接中....");
		progressDialog.show();
	}

	@Override
	public void onClick(View v) {
		// Front and back both clear the view and start a read; photo clicks match no case.
		switch (v.getId()) {
		case R.id.front:
			clearInfo();
			reader.start(true);
			break;
		case R.id.back:
			clearInfo();
			reader.start(true);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to the host activity as listener, and the cast throws if the host does not
		// implement CardListener.
		if (listener == null) {
			listener = (CardListener) getActivity();
		}
        reader = new ApduSession(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned
        // view. bindViews must come after this.
        rootView = inflater.inflate(R.layout.fragment_id, container, false);
        bindViews();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// closed is set before powerOff, so isClosed already returns true during that call.
		closed = true;
        reader.powerOff();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		// Clears on both hide and show. closed changes before powerOff or start, and readiness is
		// reset before a new start.
		clearInfo();

		if (hidden) {
			closed = true;
			reader.powerOff();
		} else {
			closed = false;
			listener.setReady(false);
			reader.start(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pause and resume are reported in pairs to the Umeng analytics agent.
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
