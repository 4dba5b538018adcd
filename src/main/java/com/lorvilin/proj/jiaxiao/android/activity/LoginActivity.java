/*
 * Runs the phone-and-SMS-code sign-in screen for two account kinds, student and coach, each with
 * its own tab, fields and send-code button. On create, a stored login younger than fifteen days
 * goes straight to MainActivity; otherwise the tabs are wired, and onClick tracks the active one
 * in userType and in SharedPreferences. Sending a code first asks the server whether the number is
 * a coach's, then requests the SMS and runs a per-tab sixty-second countdown. Signing in posts
 * phone, code and push token, stores the returned Logon, then fetches user or coach details before
 * leaving; a guest path clears the stored session keys instead.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.app.CodeConstant;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.BaseModel;
import com.lorvilin.proj.jiaxiao.android.model.BaseResultModel;
import com.lorvilin.proj.jiaxiao.android.model.CoachModel;
import com.lorvilin.proj.jiaxiao.android.model.LogonModel;
import com.lorvilin.proj.jiaxiao.android.model.UserModel;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;
import com.lorvilin.proj.jiaxiao.android.widget.MyDialog;
import com.lorvilin.proj.jiaxiao.android.widget.TextViewPlus;
import com.umeng.message.UmengRegistrar;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout llStudent,llCoach;
	private EditText etTelStudent,etTelCoach;
	private EditText etCodeStudent,etCodeCoach;
	private TextView tvSendCodeStudent,tvSendCodeCoach;
	private TextViewPlus tvpUser0,tvpUser1;
	private MyDialog mMyDialog;
	/**
	 * Active tab: 0 for student, 1 for coach, -2 after choosing to continue without login; each
	 * change here is also written to the userType preference.
	 */
	private int userType = 0;
	/**
	 * Name of the screen that opened login, from the fromActivity extra; getUserInfo uses it to
	 * decide between just finishing and opening MainActivity.
	 */
	private String fromActivity;
	/**
	 * Seconds left in each tab's resend countdown; reset to 60 when a countdown ends so the next
	 * send starts from a full minute.
	 */
	private int currTimeStudent = 60;
	private int currTimeCoach = 60;
	/**
	 * Set when that tab's code request starts and cleared when the request fails or its countdown
	 * ends.
	 */
	private boolean lockStudent = false;
	private boolean lockCoach = false;
	@Override
	protected void onSelfCreate(Bundle savedInstanceState) {
		// An empty or missing Logon string, as left by goToHomeActivityDoNotLogin, skips the
		// shortcut and shows the form.
		String logonStr = SharedPreferencesUtil.getString("Logon");
		if (!TextUtils.isEmpty(logonStr)) {
			LogonModel mLogonModel = JsonUtil.parseObject(logonStr,
					LogonModel.class);
			// The limit is 15 days in milliseconds: 15*24*60*60*1000 = 1,296,000,000, which still
			// fits in an int, so the product does not overflow before the long comparison.
			if ((System.currentTimeMillis() - mLogonModel.getLastLoginTime()) < 15 * 24 * 60 * 60 * 1000) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
				// Returning here keeps the finished activity from inflating its layout and views.
				return;
			}
		}
		
		setSelfContentView(R.layout.activity_login);
		setTopBarHeight(0);
		setBackEnable(false);
		fromActivity = getIntent().getStringExtra("fromActivity");
		initViews();
	}

	/**
	 * Has the public View-argument signature Android needs for a layout onClick handler, as do the
	 * other public View methods here.
	 */
	public void call(View v) {
		// Any dialog still showing is closed first so a repeat tap never stacks two dialogs on the
		// shared mMyDialog field.
		if (mMyDialog != null && mMyDialog.isShowing()) {
			mMyDialog.dismiss();
		}
		mMyDialog = new MyDialog.Builder(this).setTitle("客服电话").setMessage("是否拨打客服电话:4001234567？")
				.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mMyDialog.dismiss();
						CommonUtil.getInstance().callPhone(LoginActivity.this,
								"4001234567");
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mMyDialog.dismiss();
					}
				}).create();
		mMyDialog.show();
	}
	private void initViews(){
		llStudent = (LinearLayout) findViewById(R.id.ll_student);
		llCoach = (LinearLayout) findViewById(R.id.ll_coach);
		etTelStudent = (EditText) findViewById(R.id.et_tel_student);
		etTelCoach = (EditText) findViewById(R.id.et_tel_coach);
		etCodeStudent = (EditText) findViewById(R.id.et_code_student);
		etCodeCoach = (EditText) findViewById(R.id.et_code_coach);
		tvSendCodeStudent = (TextView) findViewById(R.id.tv_send_code_student);
		tvSendCodeCoach = (TextView) findViewById(R.id.tv_send_code_coach);
		
		tvpUser0 = (TextViewPlus) findViewById(R.id.tvp_user0);
		tvpUser1 = (TextViewPlus) findViewById(R.id.tvp_user1);
		// The coach tab gets a transparent marker and grey text, the same inactive look onClick
		// gives it, so the screen opens on the student tab, matching userType's initial 0.
		ColorDrawable colorDrawable = new ColorDrawable();
		colorDrawable
				.setColor(getResources().getColor(android.R.color.transparent));
		tvpUser1.setCompoundDrawable(colorDrawable);
		tvpUser1.setTextColor(getResources().getColor(R.color.grey_text_normal));
		
		tvpUser0.setOnClickListener(this);
		tvpUser1.setOnClickListener(this);
		
	}
	/**
	 * Checks run in order (phone empty, phone format, code empty, code length) and the first
	 * failure shows a toast and stops, so no request is sent.
	 */
	public void LoginClickedStudent(View v){
		if(etTelStudent.getText()==null || etTelStudent.getText().toString().trim().equals("")){
			ToastUtil.showShort("请输入手机号码");
			return;
		}
		if(!CommonUtil.getInstance().isMobileNum(etTelStudent.getText().toString())){
			ToastUtil.showShort("输入的不是正确的手机号码哦~");
			return;
		}
		
		if(etCodeStudent.getText()==null || etCodeStudent.getText().toString().trim().equals("")){
			ToastUtil.showShort("请输入验证码");
			return;
		}
		
		// Length is taken on the untrimmed text, while login later sends the trimmed value.
		if(etCodeStudent.getText().toString().length()!=6){
			ToastUtil.showShort("验证码有误!");
			return;
		}
		
		// The progress dialog opened here is dismissed in login's error branch.
		CommonUtil.getInstance().showProgressDialog(this, "正在登录...");
		login(false);
	}
	
	public void LoginClickedCoach(View v){
		if(etTelCoach.getText()==null || etTelCoach.getText().toString().trim().equals("")){
			ToastUtil.showShort("请输入手机号码");
			return;
		}
		if(!CommonUtil.getInstance().isMobileNum(etTelCoach.getText().toString())){
			ToastUtil.showShort("输入的不是正确的手机号码哦~");
			return;
		}
		
		if(etCodeCoach.getText()==null || etCodeCoach.getText().toString().trim().equals("")){
			ToastUtil.showShort("请输入验证码");
			return;
		}
		
		if(etCodeCoach.getText().toString().length()!=6){
			ToastUtil.showShort("验证码有误!");
			return;
		}
		
		CommonUtil.getInstance().showProgressDialog(this, "正在登录...");
		login(true);
	}

	@Override
	public void onClick(View v) {
		// Switching tabs swaps the visible form, persists userType at once and moves the marker
		// drawable and blue colour to the chosen tab.
		switch (v.getId()) {
		case R.id.tvp_user0:
			llStudent.setVisibility(View.VISIBLE);
			llCoach.setVisibility(View.GONE);
			userType  =0;SharedPreferencesUtil.putData("userType", userType);
			tvpUser0.setCompoundDrawable(getResources().getDrawable(R.mipmap.sanjiao));
			tvpUser0.setTextColor(getResources().getColor(R.color.blue_checked));
			tvpUser1.setCompoundDrawable(getResources().getDrawable(R.drawable.transparent));
			tvpUser1.setTextColor(getResources().getColor(R.color.grey_text_normal));
			// The continue-without-login entry is offered only on the student tab; the coach tab
			// hides it and also makes it unclickable so the invisible area cannot be tapped.
			findViewById(R.id.ll_not_login).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_not_login).setClickable(true);
			break;
		case R.id.tvp_user1:
			llStudent.setVisibility(View.GONE);
			llCoach.setVisibility(View.VISIBLE);
			userType = 1;SharedPreferencesUtil.putData("userType", userType);
			tvpUser1.setCompoundDrawable(getResources().getDrawable(R.mipmap.sanjiao));
			tvpUser1.setTextColor(getResources().getColor(R.color.blue_checked));
			tvpUser0.setCompoundDrawable(getResources().getDrawable(R.drawable.transparent));
			tvpUser0.setTextColor(getResources().getColor(R.color.grey_text_normal));
			findViewById(R.id.ll_not_login).setVisibility(View.INVISIBLE);
			findViewById(R.id.ll_not_login).setClickable(false);
			break;
		default:
			break;
		}
	}
	public void SendCodeStudent(View v){
		if(etTelStudent.getText()==null || etTelStudent.getText().toString().trim().equals("")){
			ToastUtil.showShort("请输入手机号码");
			return;
		}
		if(!CommonUtil.getInstance().isMobileNum(etTelStudent.getText().toString())){
			ToastUtil.showShort("输入的不是正确的手机号码哦~");
			return;
		}
		// Validation happens before the server check, so checkCoach only ever receives a
		// well-formed number.
		checkIsCoachTel(false);
	}
	public void SendCodeCoach(View v){
		if(etTelCoach.getText()==null || etTelCoach.getText().toString().trim().equals("")){
			ToastUtil.showShort("请输入手机号码");
			return;
		}
		if(!CommonUtil.getInstance().isMobileNum(etTelCoach.getText().toString())){
			ToastUtil.showShort("输入的不是正确的手机号码哦~");
			return;
		}
		checkIsCoachTel(true);
	}
	/**
	 * Posts the bare phone number with type checkCoach; the reply decides whether realSendCode is
	 * allowed for the current tab.
	 */
	private void checkIsCoachTel(final boolean isCoach){
		String type = "checkCoach";
		String collection = "coach";
		String mParams ;
		if(isCoach){
			mParams = etTelCoach.getText().toString();
		}else{
			mParams = etTelStudent.getText().toString();
		}
		HttpUtil.post(this, mParams, type,collection, new MyResponseHandler(){

			@Override
			public void onSuccess(String responseInfo) {
				BaseModel mBaseModel = JsonUtil.parseObject(responseInfo, BaseModel.class);
				// A "-1" reply is handled as the number belonging to a coach: the student tab
				// refuses it and the coach tab proceeds. Any other code is treated the opposite
				// way.
				if(mBaseModel.getResponseCode().equals("-1")){
					if(userType==CodeConstant.STUDENT){
						ToastUtil.showShort("你不能填写教练的手机号码");
					}else{
						realSendCode(isCoach);
					}
				}else{
					if(userType==CodeConstant.STUDENT){
						realSendCode(isCoach);
					}else{
					ToastUtil.showShort("该号码不是教练的手机号码");
					}
				}
			}

			@Override
			public void onFailure(String error, Throwable t) {
			}});
	}
	/**
	 * The phone field and send button are disabled before the request so the number cannot change
	 * and no second send starts while one is pending.
	 */
	private void realSendCode(final boolean isCoach){
		String tel ;
		if(!isCoach){
			lockStudent = true;
			
			tvSendCodeStudent.setText("发送中...");
			etTelStudent.setEnabled(false);
			tvSendCodeStudent.setEnabled(false);
			tel = etTelStudent.getText().toString();
		}else{
			lockCoach = true;
			tvSendCodeCoach.setText("发送中...");
			etTelCoach.setEnabled(false);
			tvSendCodeCoach.setEnabled(false);
			tel = etTelCoach.getText().toString();
		}
		

		HttpUtil.post(this, tel, "sendSms","sms",
				new MyResponseHandler() {

					@Override
					public void onSuccess(String responseInfo) {
						BaseModel mBaseModel = JsonUtil.parseObject(
								responseInfo, BaseModel.class);
						// Only code "1" starts the countdown; any other code shows the server's
						// message and restores the tab exactly as onFailure does, so the user can
						// retry.
						if (mBaseModel.getResponseCode().equals("1")) {
							setBtnSendValidateCodeCountDown(isCoach);
							ToastUtil.showShort("发送短信成功！请注意查收");
						}else{
							ToastUtil.showShort(mBaseModel.getResponseMsg());
							if(!isCoach){
								lockStudent = false;
								etTelStudent.setEnabled(true);
								tvSendCodeStudent.setEnabled(true);
								tvSendCodeStudent.setText("重新发送");
							}else{
								lockCoach = false;
								etTelCoach.setEnabled(true);
								tvSendCodeCoach.setEnabled(true);
								tvSendCodeCoach.setText("重新发送");
							}
						}
						
					}

					@Override
					public void onFailure(String error, Throwable t) {
						if(!isCoach){
							lockStudent = false;
							etTelStudent.setEnabled(true);
							tvSendCodeStudent.setEnabled(true);
							tvSendCodeStudent.setText("重新发送");
						}else{
							lockCoach = false;
							etTelCoach.setEnabled(true);
							tvSendCodeCoach.setEnabled(true);
							tvSendCodeCoach.setText("重新发送");
						}
					}
				});
	}
	/**
	 * Each call schedules one tick a second later on the tab's send button, and a tick that is not
	 * the last schedules the next by calling this method again.
	 */
	private void setBtnSendValidateCodeCountDown(final boolean isCoach) {
		if(!isCoach){
			tvSendCodeStudent.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Trace from 60: the first tick shows 59, the 59th shows 1, and the 60th sees
					// 1, resets to 60 and re-enables the field and button, so resending unlocks
					// after sixty seconds.
					if (currTimeStudent == 1) {
						currTimeStudent  = 60;
						lockStudent = false;
						etTelStudent.setEnabled(true);
						tvSendCodeStudent.setEnabled(true);
						tvSendCodeStudent.setText("重新发送");
					} else {
						--currTimeStudent;
						tvSendCodeStudent.setText(currTimeStudent + "秒后重试");
						setBtnSendValidateCodeCountDown(isCoach);
					}
				}

			}, 1000);
		}else{
			tvSendCodeCoach.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (currTimeCoach == 1) {
						currTimeCoach  = 60;
						lockCoach = false;
						etTelCoach.setEnabled(true);
						tvSendCodeCoach.setEnabled(true);
						tvSendCodeCoach.setText("重新发送");
					} else {
						--currTimeCoach;
						tvSendCodeCoach.setText(currTimeCoach + "秒后重试");
						setBtnSendValidateCodeCountDown(isCoach);
					}
				}

			}, 1000);
		}
	}
	/**
	 * Builds a params map with phone, trimmed code and push token; the isCoach flag picks the
	 * coachLogin or userLogin request, while the follow-up fetch is chosen by userType.
	 */
	private void login(boolean isCoach){
		Map<Object,Object> params = new HashMap<Object,Object>();
		String type;
		String collection;
		// The push registration id is sent as the token so the server can link the device to the
		// account.
		String device_token = UmengRegistrar.getRegistrationId(this);
		params.put("token", device_token);
		if(isCoach){
			type = "coachLogin";collection = "coach";
			params.put("phone", etTelCoach.getText().toString().trim());
			params.put("codes", etCodeCoach.getText().toString().trim());
		}else{
			type = "userLogin";collection = "user";
			params.put("phone", etTelStudent.getText().toString().trim());
			params.put("codes", etCodeStudent.getText().toString().trim());
		}
		HttpUtil.post(LoginActivity.this, params,type,collection, new MyResponseHandler(type,collection,false) {

			@Override
			public void onSuccess(String response) {
				BaseResultModel<LogonModel> model = JsonUtil.parseObjectTypeReference(response, new TypeReference<BaseResultModel<LogonModel>>(){});
				if(model.getResponseCode().equals("1")){
					
					// Logon is stored before the detail fetch because getUserInfo and
					// getDetailPost read it back to stamp the login time.
					SharedPreferencesUtil.putData("Logon", JSON.toJSONString(model.getObject()));
					
					// Role 2 maps to userType 0 and role 1 to -1; other roles leave the preference
					// unchanged until getUserInfo stores the tab value.
					if(userType==CodeConstant.STUDENT){
						if(model.getObject().getRole()==2){
							SharedPreferencesUtil.putData("userType", 0);
						}else if(model.getObject().getRole()==1){
							SharedPreferencesUtil.putData("userType", -1);
							
						}
						getUserInfo(model.getObject().getId());
					}
					else if(userType==CodeConstant.COACH){
						getDetailPost(model.getObject().getId());
					}
				}else{
					// On a failed login the server message is shown and the progress dialog closed
					// so the form can be used again.
					ToastUtil.showShort(model.getResponseMsg());
					CommonUtil.getInstance().dismissProgressDialog();
				}
			}

			@Override
			public void onFailure(String error, Throwable t) {
				
			}});
	}
	/**
	 * Guest entry stores userType -2 and blanks UserInfo, CoachInfo and Logon, so the next launch
	 * finds no stored login and shows this screen.
	 */
	public void goToHomeActivityDoNotLogin(View view){
		Intent intent = new Intent(this, MainActivity.class);
		userType = -2;SharedPreferencesUtil.putData("userType", userType);
		SharedPreferencesUtil.putData("UserInfo", "");
		SharedPreferencesUtil.putData("CoachInfo", "");
		SharedPreferencesUtil.putData("Logon", "");
		startActivity(intent);
		finish();
	}
	
	/**
	 * Second step of a student login: fetches the user record by the id returned from login and
	 * finishes the session setup only when the response code is "1".
	 */
	private void getUserInfo(long id){
		HttpUtil.post(this, String.valueOf(id), "getOneUser", "user",
				new MyResponseHandler("getOneUser","user") {

					@Override
					public void onSuccess(String responseInfo) {
						BaseResultModel<UserModel> mBaseModel = JsonUtil.parseObjectTypeReference(responseInfo,
								new TypeReference<BaseResultModel<UserModel>>(){});
						if (mBaseModel.getResponseCode().equals("1")) {
							//记录最后一次登录时间
							LogonModel mLogonModel = JsonUtil.parseObject(SharedPreferencesUtil.getString("Logon"),
									LogonModel.class);
							// The timestamp is written only after details load, so onSelfCreate's
							// fifteen-day check counts from a completed login.
							mLogonModel.setLastLoginTime(System.currentTimeMillis());
							SharedPreferencesUtil.putData("Logon", JSONObject.toJSONString(mLogonModel));
							
							SharedPreferencesUtil.putData("UserInfo", JSON.toJSONString(mBaseModel.getObject()));
							// Same role mapping as in login, but here any other role falls back to
							// the current tab's userType.
							if(mBaseModel.getObject().getRole()==2){
								SharedPreferencesUtil.putData("userType", 0);
							}else if(mBaseModel.getObject().getRole()==1){
								SharedPreferencesUtil.putData("userType", -1);
							}
							else{
								SharedPreferencesUtil.putData("userType", userType);
							}
							// When login was opened from any of the named screens, finishing
							// returns the user there; any other or missing name opens MainActivity
							// instead.
							if(!TextUtils.isEmpty(fromActivity)&&fromActivity.equals("CarServiceActivity")){
								finish();
							}
							else if(!TextUtils.isEmpty(fromActivity)&&fromActivity.equals("OrderCourseActivity")){
								finish();
							}
							else if(!TextUtils.isEmpty(fromActivity)&&fromActivity.equals("FreeExperienceActivity")){
								finish();
							}
							else if(!TextUtils.isEmpty(fromActivity)&&fromActivity.equals("LearnDriveActivity")){
								finish();
							}
							else if(!TextUtils.isEmpty(fromActivity)&&fromActivity.equals("BespokeActivity")){
								finish();
							}
							else if(!TextUtils.isEmpty(fromActivity)&&fromActivity.equals("CopyOrderHistoryActivity")){
								finish();
							}
							else if(!TextUtils.isEmpty(fromActivity)&&fromActivity.equals("OrderHistoryActivity")){
								finish();
							}
							else if(!TextUtils.isEmpty(fromActivity)&&fromActivity.equals("CoachOrderHistoryActivity")){
								finish();
							}else if(!TextUtils.isEmpty(fromActivity)&&fromActivity.equals("CoachMsgActivity")){
								finish();
							}else if(!TextUtils.isEmpty(fromActivity)&&fromActivity.equals("PersonalInfoActivity")){
								finish();
							}	else if(!TextUtils.isEmpty(fromActivity)&&fromActivity.equals("CheckExamActivity")){
								finish();
							}						
							
							else{
								Intent intent = new Intent(LoginActivity.this, MainActivity.class);
								startActivity(intent);
								finish();
							}
						}else{
							ToastUtil.showShort(mBaseModel.getResponseMsg());
						}
					}

					@Override
					public void onFailure(String error, Throwable t) {
					}
				});
	}

	/**
	 * Second step of a coach login: fetches coach details by id, and on code "1" stamps the login
	 * time, stores CoachInfo, sets userType 1 and opens MainActivity.
	 */
	private void getDetailPost(long id){
		HttpUtil.post(this, String.valueOf(id), "getCoachInfo", "coach",
				new MyResponseHandler("getCoachInfo","coach") {

					@Override
					public void onSuccess(String responseInfo) {
						BaseResultModel<CoachModel> mBaseModel = JsonUtil.parseObjectTypeReference(responseInfo,
								new TypeReference<BaseResultModel<CoachModel>>(){});
						if (mBaseModel.getResponseCode().equals("1")) {
							// Sets the isRelogin flag to true before the coach session data is
							// saved.
							SharedPreferencesUtil.putData("isRelogin", true);
							
							//记录最后一次登录时间
							LogonModel mLogonModel = JsonUtil.parseObject(SharedPreferencesUtil.getString("Logon"),
									LogonModel.class);
							mLogonModel.setLastLoginTime(System.currentTimeMillis());
							SharedPreferencesUtil.putData("Logon", JSONObject.toJSONString(mLogonModel));
							
							SharedPreferencesUtil.putData("CoachInfo", JSON.toJSONString(mBaseModel.getObject()));
							SharedPreferencesUtil.putData("userType", 1);
							Intent intent = new Intent(LoginActivity.this, MainActivity.class);
							startActivity(intent);
							finish();
						}else{
							ToastUtil.showShort(mBaseModel.getResponseMsg());
						}
					}

					@Override
					public void onFailure(String error, Throwable t) {
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
