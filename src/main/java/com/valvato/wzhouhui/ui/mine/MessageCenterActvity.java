/*
 * Shows a notice whose text comes from the launching Intent's "content" extra, or a fixed fallback
 * message when that extra is absent, and reports resume and pause to Umeng analytics. The "type"
 * extra sets how the screen is left. When it is "1", both the title-bar back area and the hardware
 * back key start MainActivity before finishing. The network callbacks do nothing.
 */
package com.valvato.wzhouhui.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.valvato.wzhouhui.BaseNetActivity;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.umeng.analytics.MobclickAgent;

public class MessageCenterActvity extends BaseNetActivity implements
		View.OnClickListener {

	private TextView contentView;
	private String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center_activity);
		((TextView) findViewById(R.id.left_title)).setText("公告");
		findViewById(R.id.left_layout).setOnClickListener(this);
		
		Intent intent = getIntent();
        // Both the notice text and the exit mode come from the launching Intent, and either is
        // null when its extra was not supplied.
        String msg = intent.getStringExtra("content");
        type = intent.getStringExtra("type");
        contentView = (TextView) findViewById(R.id.content_message);
        if(msg != null){
        	contentView.setText(msg+"");
        }else{
        	contentView.setText("未获取到公告");
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计
		MobclickAgent.onPause(getApplicationContext());
	}

	@Override
	protected final void onRequestSuccess(int requestId, String responseString) {
	
	}

	@Override
	protected final void onRequestFailure(int requestId, String responseString) {
	
	}

	@Override
	protected final void onRequestFinished() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_layout:
				// Only the exact string "1" opens MainActivity first; a null or any other type
				// only finishes this screen.
				if(type != null && type.equals("1")){
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
				}
				finish();
				break;

			default:
				break;
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With type "1", back opens MainActivity and closes this screen. Returning false means
        // the event is not passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK && type != null && type.equals("1")) {
        	Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
            return false;
        }else{
        	// Every other key, and back when type is not "1", gets the default handling.
        	return super.onKeyDown(keyCode, event);
        }
    }
}
