/*
 * A dialog with no title bar whose constructor variant picks the layout: an image message
 * (dialog_image_msg), a text message with OK (dialog_msg), an error popup
 * (dialog_msg_error_popup), or a full-screen window showing only a background. All variants except
 * the full-screen one use a transparent window background and turn off cancelling by back or
 * outside touch. So these close only when code dismisses them, usually from the listener given to
 * setOkClickListener. Each listener setter uses the button field that the chosen constructor
 * filled in.
 */
package com.bixolon.icpayksn;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class MessageDialog extends Dialog {
	View imageView1, imageView;
	Button okButton, cancelButton;
	TextView messageView;

	/**
	 * Image-only variant: the drawable resId goes on imageView1, and both the second image and the
	 * OK button are hidden. cancelButton is left unset here.
	 */
	public MessageDialog(Context context, int resId) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
		setContentView(R.layout.dialog_image_msg);
		imageView1 = findViewById(R.id.imageView1);
		imageView1.setBackgroundResource(resId); 
		imageView = findViewById(R.id.imageView); 
		imageView.setVisibility(View.GONE); 
		okButton = (Button) findViewById(R.id.btnOK); 
		okButton.setVisibility(View.GONE);
		setCanceledOnTouchOutside(false); 
		setCancelable(false);
	}

	@SuppressLint("ResourceType")
	public MessageDialog(Context context, String msg) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
		setContentView(R.layout.dialog_msg);
		messageView = (TextView) findViewById(R.id.textViewMsg); 
		messageView.setText(msg);
		okButton = (Button) findViewById(R.id.btnOK); 
		cancelButton = (Button) findViewById(R.id.btnCancel); 
		okButton.setBackgroundResource(R.xml.btn_msg_ok);
		cancelButton.setVisibility(View.GONE);
		setCanceledOnTouchOutside(false); 
		setCancelable(false);
	}

	@SuppressLint("ResourceType")
	public MessageDialog(Context context, String msg, Boolean ok) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_msg);
		messageView = (TextView) findViewById(R.id.textViewMsg);
		messageView.setText(msg);
		okButton = (Button) findViewById(R.id.btnOK);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		okButton.setBackgroundResource(R.xml.btn_msg_ok);
		okButton.setVisibility(View.INVISIBLE);
		cancelButton.setVisibility(View.GONE);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	@SuppressLint("ResourceType")
	public MessageDialog(Context context, String msg, Boolean ok, Boolean cancel) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_msg_error_popup);
		messageView = (TextView) findViewById(R.id.textViewMsg);
		messageView.setText(msg);
		okButton = (Button) findViewById(R.id.btnOK);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		if (cancel == false) { 
			okButton.setBackgroundResource(R.xml.btn_msg_ok);
			cancelButton.setVisibility(View.GONE);
		}
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	@SuppressLint("ResourceType")
	public MessageDialog(Context context, int resId, boolean ok) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_image_msg);
		imageView1 = findViewById(R.id.imageView1);
		imageView1.setBackgroundResource(resId);
		imageView = findViewById(R.id.imageView);
		if (ok == false) {
			imageView.setVisibility(View.GONE);
		}
		okButton = (Button) findViewById(R.id.btnOK);
		okButton.setBackgroundResource(R.xml.btn_msg_ok);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}
	
	/**
	 * Full-screen window whose background is the drawable backgroundResId; no content view is set
	 * and no button fields are filled in, so both listener setters would fail.
	 */
	public MessageDialog(Context context, int backgroundResId, int flag) {
		super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        this.getWindow().setBackgroundDrawableResource(backgroundResId);  
    } 

	public void setOkClickListener(android.view.View.OnClickListener okListener) {
		okButton.setOnClickListener(okListener);
	}

	public void setCancelClickListener(android.view.View.OnClickListener cancelListener) {
		cancelButton.setOnClickListener(cancelListener);
	}
	
	@Override
	public void setOnShowListener(DialogInterface.OnShowListener onShowListener) {
		super.setOnShowListener(onShowListener);
	}
}
