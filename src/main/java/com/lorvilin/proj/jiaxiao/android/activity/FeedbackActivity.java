/*
 * Collects a feedback or report message and posts it to the server. A spinner maps its position to
 * a numeric type kept in the type field, submit checks that the text is not empty, and submitPost
 * sends content and type to the addOneFeedback action of the feedback module. A response code of
 * "1" shows a type-specific thank-you toast and closes the screen; any other code shows the
 * server's message.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.BaseModel;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity {

	/**
	 * Server type code; it starts at 2 to match the spinner's initial selection 0, so a submit
	 * without touching the spinner sends feedback.
	 */
	private int type = 2;

	private EditText etContent;
	private AppCompatSpinner acs;


	@Override
	protected void onSelfCreate(Bundle savedInstanceState) {
		setBackEnable(true);
		setTitleStr("意见反馈/举报");
		setSelfContentView(R.layout.activity_feedback);
		initViews();
	}

	private void initViews() {
		etContent = (EditText)findViewById(R.id.et_content);
		acs = (AppCompatSpinner)findViewById(R.id.acs);

		acs.setAdapter(new ArrayAdapter<String>(this,R.layout.support_simple_spinner_dropdown_item , new String[]{"意见反馈", "举报"}));
		acs.setSelection(0);
		acs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 (feedback) maps to type 2 and position 1 (report) maps to type 1; the
				// codes run in the opposite order to the list entries.
				switch (position) {
					case 0:
						type = 2;
						break;
					case 1:
						type = 1;
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	public void submit(View v){
		// Only an exactly empty string is rejected; text made only of spaces passes and is posted.
		if (etContent.getText().toString().equals("")) {
			ToastUtil.showShort("还是说点儿什么吧~");
		}else{
			submitPost();
			// This toast appears as soon as submitPost returns, whatever the server later answers.
			ToastUtil.showShort("提交！");
		}
	}

	private void submitPost(){
		CommonUtil.getInstance().showProgressDialog(this, "正在提交");
		Map<Object, Object> map = new HashMap<>();
		map.put("content", etContent.getText().toString());
		// Sent as an Integer value, not a string.
		map.put("type", type);
		HttpUtil.post(FeedbackActivity.this, map, "addOneFeedback", "feedback", new MyResponseHandler() {
			@Override
			public void onSuccess(String response) {
				BaseModel baseModel = JsonUtil.parseObject(response, BaseModel.class);
				String responseCode = baseModel.getResponseCode();
				if (responseCode.equals("1")) {
					// type is read when the response arrives, so the message follows the spinner
					// selection at that time.
					if (type == 1) {	// 举报
						ToastUtil.showLong("举报成功，我们会尽快核实并处理！");
					}else{
						ToastUtil.showShort("感谢您的反馈！");
					}
					FeedbackActivity.this.finish();
				}else{
					ToastUtil.showShort(baseModel.getResponseMsg());
				}
			}

			@Override
			public void onFailure(String content, Throwable error) {

			}
		});
	}
}
