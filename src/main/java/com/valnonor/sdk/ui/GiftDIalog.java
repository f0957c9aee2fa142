/*
 * An AlertDialog that shows "使用说明:" followed by the text given to settext, with a button that
 * dismisses it. init reads text during onCreate, which runs when the dialog is first shown. So
 * settext must come before show, or the text is "null".
 */
package com.valnonor.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

public class GiftDIalog extends AlertDialog implements View.OnClickListener {
	private View view;
	private Context context;
	private String text;
	private TextView dialog_text;
	private TextView dialog_sure;

	public GiftDIalog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstance) {

		super.onCreate(savedInstance);
		view = LayoutInflater.from(context).inflate(
				MResource.getIdByName(context, "layout", "dialog_gift_get"),
				null);
		setContentView(view);
		init();
	}

	public void settext(String text) {
		this.text = text;
	}

	public void init() {
		dialog_text = (TextView) findViewById(MResource.getIdByName(context,
				"id", "dialog_text"));

		dialog_sure = (TextView) findViewById(MResource.getIdByName(context,
				"id", "dialog_sure"));
		dialog_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		dialog_text.setText("使用说明:" + text);
	}

	@Override
	public void onClick(View v) {

	}

}
