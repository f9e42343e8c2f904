/*
 * A dialog styled Alert_Dialog that shows the show_bottom_reply layout; tapping the view_top image
 * closes it, and it looks up the et_sendmessage field and a send button whose click handler has an
 * empty body.
 */
package com.mivatia.jljy.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mivatia.jljy.activity.R;

public class ShowBottomDialog extends Dialog {
	private LayoutInflater factory;
	public ShowBottomDialog(Context ac) {
		super(ac,R.style.Alert_Dialog);
		factory = LayoutInflater.from(ac);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(factory.inflate(R.layout.show_bottom_reply, null));
		ImageView view_top =(ImageView) this.findViewById(R.id.view_top);
		// view_top acts as the close control, dismissing the dialog on tap.
		view_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowBottomDialog.this.dismiss();
			}
		});
		EditText text = (EditText) this.findViewById(R.id.et_sendmessage);
		Button btn_send = (Button)this.findViewById(R.id.btn_send);		
		btn_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}
}
