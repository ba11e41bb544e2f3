/*
 * Second step of the password flow. It takes the user id from the "uid" extra, or from the
 * inherited userId when the extra is empty, and posts a new password with its confirmation to
 * "user.changePwd". The form is checked locally first, and the response toast shows the server's
 * message. On success every activity in ActivityHolder is finished, a logged-in session is ended
 * by clearing both preference files and the cart, and LoginActivity is started. Without any uid
 * the screen closes at once.
 */
package com.valvato.wzhouhui.modelPersonal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.BaseActivity;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.logic.api.CartCache;
import com.valvato.wzhouhui.logic.LoginManager;
import com.valvato.wzhouhui.logic.util.ActivityHolder;
import com.global.team.library.widget.LoadingDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class ForgotPwdAlterActivity extends BaseActivity implements View.OnClickListener{
	private View backView;
	private TextView titleView;
	private EditText newPwdEdit,confirmPwdEdit;
	private Button submitButton;
	private View loadingLayout;
	private String uid;
	private final int changePwdRequestCode=1;
	private int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgotpwd_alter);
		initViews();
	}

	private void initViews() {
		Intent i=getIntent();
		if(i!=null){
			type=i.getIntExtra("type",0);
			uid=i.getStringExtra("uid");
		}
		if (TextUtils.isEmpty(uid)){
			uid=userId;
		}
		// With neither id the screen finishes before any view is looked up or any listener is set.
		if(TextUtils.isEmpty(uid)){
			finish();
		}else{
			backView=findViewById(R.id.back_view);
			titleView= (TextView) findViewById(R.id.tv_title);
			loadingLayout=findViewById(R.id.loading_layout_login);
			newPwdEdit= (EditText) findViewById(R.id.editTextUName);
			confirmPwdEdit=(EditText) findViewById(R.id.editTextPwd);
			submitButton=(Button) findViewById(R.id.buttonLogin_count);
			if(type==0){
				titleView.setText(R.string.forgot_pwd);
			}else if(type==1){
				titleView.setText(R.string.alter_pwd);
			}
			backView.setOnClickListener(this);
			submitButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.back_view:
				finish();
				break;
			case R.id.buttonLogin_count:
				submitPasswordChange();
				break;
		}
	}
	private void submitPasswordChange() {
		String newPwd=newPwdEdit.getText().toString().trim();
		String confirmPwd=confirmPwdEdit.getText().toString().trim();
		// Checks run in order and stop at the first failure: empty new password, empty
		// confirmation, mismatch, then length. Length must be 6 to 16 inclusive after trimming, so
		// "abc12" (5 characters) is rejected. The length error is shown on the confirm field with
		// the input_newpwd text.
		if(TextUtils.isEmpty(newPwd)){
			newPwdEdit.setError(getString(R.string.input_newpwd));
			newPwdEdit.requestFocus();
			return;
		}else if(TextUtils.isEmpty(confirmPwd)){
			confirmPwdEdit.setError(getString(R.string.input_confirmpwd));
			confirmPwdEdit.requestFocus();
			return;
		}else if(!newPwd.equals(confirmPwd)){
			confirmPwdEdit.setError(getString(R.string.repwd_wrong));
			confirmPwdEdit.requestFocus();
			return;
		}else if(newPwd.length()<6||newPwd.length()>16){
			confirmPwdEdit.setError(getString(R.string.input_newpwd));
			confirmPwdEdit.requestFocus();
			return;
		}
		LoadingDialog.show(activityContext,R.string.loading,false);
		HashMap<String,Object> params=new HashMap<>();
		params.put("uid",uid);
		params.put("password",newPwd);
		params.put("confirm_password",confirmPwd);
		sendRequestWithData(changePwdRequestCode, "user.changePwd", params);
	}
	@Override
	protected void onRequestSuccess(int requestCode, String result) {
		super.onRequestSuccess(requestCode, result);
		LoadingDialog.dismiss();
		switch (requestCode){
			case changePwdRequestCode:
				onChangePwdResponse(result);
				break;
		}
	}
	@Override
	protected void onRequestFailure(int requestCode, String result) {
		super.onRequestFailure(requestCode, result);
		LoadingDialog.dismiss();
		Toast.makeText(this,R.string.nodatafound,Toast.LENGTH_LONG).show();
	}

	private void onChangePwdResponse(String result ) {
		// Starting at -1 means a response that fails to parse never counts as success.
		int code=-1;
		String msg=null;
		try {
			JSONObject json=new JSONObject(result);
			code=	json.optInt("code");
			msg=new JSONObject(result).optString("msg");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// For both outcomes the toast shows the server's msg, or fail_alter when msg is absent or
		// empty.
		Toast.makeText(this,TextUtils.isEmpty(msg)?getString(R.string.fail_alter):msg,Toast.LENGTH_SHORT).show();
		if(code==0){
			// Finishes the activities held by ActivityHolder and then this one. startActivity
			// below still runs, because finish only schedules the close.
			ActivityHolder.finishAll();
			finish();
			// Clears the session only if one exists: the login flag, all "wuzhouhui" and "test"
			// preferences (the latter also hold ForgotPwdActivity's timer value), and the cached
			// cart items.
			if(LoginManager.getInstance().isLoggedIn()){
				LoginManager.getInstance().setLoggedIn(false);
				SharedPreferences mPerferences = getApplicationContext().getSharedPreferences("wuzhouhui",0);
				SharedPreferences.Editor editor = mPerferences.edit();
				editor.clear();
				editor.commit();
				SharedPreferences mPerferences2 = getApplicationContext().getSharedPreferences("test",0);
				SharedPreferences.Editor editor2 = mPerferences2.edit();
				editor2.clear();
				editor2.commit();
				CartCache.items.clear();
			}
			startActivity(new Intent(this,LoginActivity.class));
		}
	}
}
