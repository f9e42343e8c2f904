/*
 * Shows short messages to the user as centered toasts, a custom image-and-text toast, or modal
 * dialogs. The dialogs are built either through the AlertDialog builder or by inflating
 * dialog_alert_layout into a plain Dialog styled with R.style.dialog. Every method is static and
 * keeps no state between calls. In the inflated-layout dialogs, each button listener closes over
 * the final Dialog reference, so a click dismisses that same instance.
 */
package com.mivatia.jljy.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.custom.iosdialog.widget.AlertDialog;

public class ToastUtil {
	public static void showToast(Context context,String toast){
		initToast(context, toast);
	}
	private static void initToast(Context context, String toast) {
		// Building the toast from the application context means it holds no reference to the
		// passed Context, such as an Activity.
		Toast tst=Toast.makeText(context.getApplicationContext(), toast, Toast.LENGTH_SHORT);
		tst.setGravity(Gravity.CENTER, 0, 0);
		tst.show();
	} 
	
	/**
	 * Returns the toast without showing it, so the caller must call show(). img is a drawable
	 * resource id, and toastDuration goes straight to setDuration, so it should be
	 * Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
	 */
	public static Toast showToastCustom(Context context,int img,CharSequence des,int toastDuration) {
        Toast toast = new Toast(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root layout parameters of R.layout.toast have no
        // parent to resolve against.
        View layout = inflater.inflate(R.layout.toast, null);
        ImageView image = (ImageView) layout.findViewById(R.id.image0);
        TextView text = (TextView) layout.findViewById(R.id.text0);
        image.setImageResource(img);
        text.setText(des);
        
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(toastDuration);
        return toast;
    }
	
	public static void showAlertDialog(Context context,String msg){
		showAlertDialog(context, msg, null);
	}
	
	/**
	 * A null listener is replaced by a no-op one, so the builder is never handed null for the
	 * button.
	 */
	public static void showAlertDialog(Context context,String msg,OnClickListener listener){
		if(listener == null){
			listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			};
		}
		// The dialog has one button, registered as the negative button; a click on it calls the
		// listener, and the dialog is also cancelable.
		new AlertDialog(context).builder() 
		.setCancelable(true).setTitle("提示")
		.setMsg(msg)
		.setNegativeButton("确定", listener).show();
	}
	
	/**
	 * Only the positive button is visible: the negative button is hidden with GONE but still gets
	 * a text and a dismiss listener.
	 */
	public static void showAlertDialog11(Context context,String msg) {
		 View exitV = LayoutInflater.from(context).inflate(R.layout.dialog_alert_layout,null);
		 TextView title = (TextView) exitV.findViewById(R.id.title);
		 TextView message = (TextView) exitV.findViewById(R.id.message);

	     title.setText("提示");
	     message.setText(msg);

	     final Dialog localDialog = new Dialog(context,R.style.dialog);
	     localDialog.setContentView(exitV);
	     localDialog.show();

	     Button btnOk = (Button) exitV.findViewById(R.id.positiveButton);
	     btnOk.setText("Yes");

	     btnOk.setOnClickListener(new OnClickListener() {
	    	 @Override
	    	 public void onClick(View v) {
	    		 localDialog.dismiss();
	    	 }
	     });
	     Button btnCancel = (Button) exitV.findViewById(R.id.negativeButton);
	     btnCancel.setVisibility(View.GONE);
	     btnCancel.setText("No");
	     btnCancel.setOnClickListener(new OnClickListener() {
	    	 @Override
	    	 public void onClick(View v) {
	    		 localDialog.dismiss();
	    	 }
	     });
	 }
	
	 //提示错误，退出系统
	 public static void showErrorAlertDialog1(final Context context) {
		 // Unlike showAlertDialog11, both buttons stay visible here and the message text is fixed.
		 View exitV = LayoutInflater.from(context).inflate(R.layout.dialog_alert_layout,null);
		 TextView title = (TextView) exitV.findViewById(R.id.title);
		 TextView message = (TextView) exitV.findViewById(R.id.message);
		
		 title.setText("提示");
		 message.setText("退出系统");
		
		 final Dialog localDialog = new Dialog(context,R.style.dialog);
		 localDialog.setContentView(exitV);	 
		 localDialog.show();
		
		 Button btnOk = (Button) exitV.findViewById(R.id.positiveButton);
		 btnOk.setText("Yes");
		
		 btnOk.setOnClickListener(new OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 localDialog.dismiss();
				 // The dialog is dismissed before the exit call, using the Context captured as
				 // final by this listener.
				 ExitApplication.getInstance().exit(context);
			 }
		 });
		 // The negative button only dismisses the dialog; the positive button also exits the app.
		 Button btnCancel = (Button) exitV.findViewById(R.id.negativeButton);
		 btnCancel.setText("No");
		 btnCancel.setOnClickListener(new OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 localDialog.dismiss();
			 }
		 });
	 }
	 
}
