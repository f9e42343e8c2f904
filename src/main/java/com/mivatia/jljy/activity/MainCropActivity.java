/*
 * Shows the image at the launching intent's data Uri in a ClipImageView so the user can position
 * it. The select button clips it and returns the bytes to the caller; the left nav button closes
 * without a result. Registers with ExitApplication on create and is removed from it on destroy.
 */
package com.mivatia.jljy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivatia.jljy.activity.tool.ImageTools;
import com.mivatia.jljy.cutomcrop.widget.ClipImageView;
import com.mivatia.jljy.tools.ExitApplication;

import java.io.ByteArrayOutputStream;

/**
 * 头像剪贴裁减Activity 
 */
public class MainCropActivity extends Activity implements View.OnClickListener{
    private Context context;
	private ClipImageView imageView;
    private Button btn_select;
    private Button nav_left;
    private TextView tv_header;//切换标题
    private TextView tv_right;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_crop);
		context = this;
		 ExitApplication.getInstance().addActivity(this);
		 tv_header = (TextView) findViewById(R.id.tv_header);
		 tv_header.setText("选取和移动");
		 nav_left = (Button) findViewById(R.id.nav_left);
		 nav_left.setOnClickListener(this);
		 btn_select = (Button) findViewById(R.id.btn_select);
		 btn_select.setOnClickListener(this);
		 imageView = (ClipImageView)findViewById(R.id.src_pic);
		 getIntent().getExtras();
         Uri uri = getIntent().getData();
		 // The image is loaded once here; the view handles moving it until clip() is called.
		 Bitmap bitmap = ImageTools.getBitmapFromUri(uri, context);
		 imageView.setImageBitmap(bitmap);
	}
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExitApplication.getInstance().finishActivity(this);
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_select:
			Bitmap bmap = imageView.clip();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();  
            // Quality 100 is the highest JPEG setting, but the encoding is still lossy and the
            // byte array can be large for an Intent extra.
            bmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
            byte[] bitmapByte = baos.toByteArray();  
    		// Reusing the launching intent sends back its original data Uri and extras along with
    		// the new "bitmap" byte array.
    		Intent intent = getIntent();
    		// The caller must read the result as a byte[] under the key "bitmap" and decode it
    		// itself.
    		intent.putExtra("bitmap", bitmapByte);
    		setResult(RESULT_OK, intent);   
			finish();  
			break;
    	case R.id.nav_left:
			// Finishing without setResult hands RESULT_CANCELED to the caller.
			finish();
			break;
		}
	}
}
