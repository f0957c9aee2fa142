/*
 * Asks the user whether an order went through: the tv_success and tv_fail views call onSuccess or
 * onFail on the supplied OnClick, then dismiss the dialog.
 */
package com.valnonor.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valnonor.sdk.util.MResource;

public class OrderDialog extends AlertDialog {
	private OnClick onClick;
	public OrderDialog(Context context,OnClick onClick) {
		super(context, MResource.getIdByName(context, "style", "customDialog"));
		this.onClick = onClick;
	}
	
	public interface OnClick{
		void onSuccess();
		void onFail();
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getContext(), "layout", "valnonor_dialog_order"));
		// Back presses and outside taps do not close it, so one of the two views must be tapped.
		setCancelable(false);
		findViewById(MResource.getIdByName(getContext(), "id", "tv_success")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null OnClick is allowed; the dialog still closes.
				if (onClick != null) {
					onClick.onSuccess();
				}
				OrderDialog.this.dismiss();
			}
		});
		
		findViewById(MResource.getIdByName(getContext(), "id", "tv_fail")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onClick != null) {
					onClick.onFail();
				}
				OrderDialog.this.dismiss();
			}
		});
	}
}
