/*
 * Lets a logged-in user pay for a course order through WeChat or Alipay. onSelfCreate reads the
 * user from preferences and the order, deduction and payment amounts from the intent, then shows
 * the amount due. Each pay button builds a server URL, picked by isCopy, and asks the server to
 * create the order. For WeChat, the returned fields go into a PayReq sent to the WeChat app, and
 * onResume reads the static CodeConstant flags on return. For Alipay, the order string is signed
 * by the server and paid on a background thread, and mHandler turns the result into a toast and,
 * on success, result code 666.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.app.AppApplication;
import com.lorvilin.proj.jiaxiao.android.app.CodeConstant;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.AlipayModel;
import com.lorvilin.proj.jiaxiao.android.model.BaseResultModel;
import com.lorvilin.proj.jiaxiao.android.model.OrderCourseModel;
import com.lorvilin.proj.jiaxiao.android.model.UserModel;
import com.lorvilin.proj.jiaxiao.android.model.WXPayOrderModel;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.LogUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SignUtils;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择支付方式activity
 */
public class PayModeActivity extends BaseActivity {
	// 商户PID
	public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
	// 商户收款账号
	public static final String SELLER = "seller@example.com";
	// 商户私钥，pkcs8格式
	public static final String RSA_PRIVATE = "";
	// 支付宝公钥
	public static final String RSA_PUBLIC = "";

	/**
	 * Message.what value that the payment thread in signFromServer uses and mHandler's switch
	 * recognises as an Alipay result.
	 */
	private static final int SDK_PAY_FLAG = 1;

	private UserModel userModel;
	private OrderCourseModel orderCourseModel;
	private double deductions;// 充值余额
	private double needPrice;//充值＋课时费
    /**
     * Read from the "isCopy" intent extra, default false; true sends the order to the "Sprring"
     * endpoints with coach, course and site ids, false to the endpoints that also carry deductions
     * and payment.
     */
    private boolean isCopy=false;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				AliPayResult payResult = new AliPayResult((String) msg.obj);

				// 支付宝返回此次支付结果及加签
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();
				LogUtil.e(payResult.toString());
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// Result code 666 tells the calling screen the payment completed; onResume
					// returns the same code for the WeChat path.
					PayModeActivity.this.setResult(666);
					PayModeActivity.this.finish();
					Toast.makeText(PayModeActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PayModeActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else if (TextUtils.equals(resultStatus, "6001")) {
						Toast.makeText(PayModeActivity.this, "您取消了支付",
								Toast.LENGTH_SHORT).show();

					} else if (TextUtils.equals(resultStatus, "6002")) {
						Toast.makeText(PayModeActivity.this, "网络连接出错",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值判断为支付失败
						Toast.makeText(PayModeActivity.this, "支付失败!",
								Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			// Any other what value is ignored.
			default:
				break;
			}
		};
	};
	/**
	 * Taken from AppApplication in onSelfCreate; it stays null if the activity finished early for
	 * lack of login.
	 */
	private IWXAPI api;

	/**
	 * Click handler for the WeChat button: it checks that WeChat is installed and new enough, asks
	 * the server to create an order, then hands the returned signed fields to the WeChat app.
	 */
	public void WeChatPay(View view) {
		if (!api.isWXAppInstalled()) {
			ToastUtil.showShort("请先安装微信后再支付!");
		} else {
			// 微信支付所需的最低SDK版本
			boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
			if (!isPaySupported) {
				ToastUtil.showShort("你的微信该更新版本了，否则无法支付哦~");
			} else {
				// The order id is sent as courseId or reserveCourseId, and the price string is
				// passed on as totalAmount without change.
				String out_trade_no = String.valueOf(orderCourseModel.getId());
				String total_fee = orderCourseModel.getPrice();
				CommonUtil.getInstance()
						.showProgressDialog(
								PayModeActivity.this,
								"正在创建订单...");
				// The base address comes from the "jiaxiao.payserver" system property, with a
				// fixed fallback, and "/info/" is appended before the endpoint name.
				String wxUrl = System.getProperty("jiaxiao.payserver", "http://pay.example") + "/info/";
				if(isCopy){//支付接口
					wxUrl+="WxSprringPayServlet?coachId="+orderCourseModel.getCoachId()+"&courseId="+out_trade_no+"&payChannel="+1+"&siteId="+orderCourseModel.getSiteId()+"&totalAmount="+total_fee+"&userId="+userModel.getId();
				}else{//支付充值接口
					// payChannel is 1 on the WeChat path and 2 on the Alipay path; the doubles are
					// joined as Java prints them, e.g. 12.5 becomes "12.5".
					wxUrl += "WxPayServlet?deductions=" + deductions
							+ "&payChannel=" + 1 + "&payment=" + needPrice
							+ "&reserveCourseId=" + out_trade_no + "&totalAmount="
							+ total_fee + "&userId=" + userModel.getId();
				}
				LogUtil.e("wxUrl=" + wxUrl);
				HttpUtil.get(PayModeActivity.this, wxUrl,
						new MyResponseHandler() {
							@Override
							public void onSuccess(String response) {
								WXPayOrderModel wxOrderModel = JsonUtil
										.parseObject(response,
												WXPayOrderModel.class);
								// When the body can't be parsed into an order, the raw response
								// text is shown to the user instead.
								if (wxOrderModel == null) {
									ToastUtil.showShort(response);
								} else {
									PayReq req = new PayReq();
									req.appId = wxOrderModel.getAppid();
									req.partnerId = wxOrderModel
											.getPartnerid();
									req.prepayId = wxOrderModel.getPrepayid();
									req.nonceStr = wxOrderModel.getNoncestr();
									req.timeStamp = wxOrderModel
											.getTimestamp();
									req.packageValue = "Sign=WXPay";
									req.sign = wxOrderModel.getSign();
									req.extData = wxOrderModel.getExtDate();
									LogUtil.e("准备调起支付:req.appId="
											+ req.appId + ",req.partnerId="
											+ req.partnerId
											+ ",req.prepayId="
											+ req.prepayId + ",req.nonceStr="
											+ req.nonceStr
											+ ",req.timeStamp="
											+ req.timeStamp + ",req.sign="
											+ req.sign + ",req.signType="
											+ req.signType);
									// sendReq returning true only means the request reached the
									// WeChat app; setting isWXBack makes onResume check the
									// outcome when the user comes back.
									boolean isSend = api.sendReq(req);
									if (isSend) {
										CodeConstant.isWXBack = true;
									}
								}
							}

							@Override
							public void onFailure(String responseString,
									Throwable throwable) {
								// No retry; the user must tap again.
								ToastUtil.showShort("创建订单失败！");
							}
						});
			}
		}
	}

	@Override
	protected void onSelfCreate(Bundle savedInstanceState) {
		setBackEnable(true);
		setTitleStr("支付");
		setSelfContentView(R.layout.activity_pay_mode);
		// Read before the login check, so it is set even if the activity then finishes.
		isCopy=getIntent().getBooleanExtra("isCopy", false);
		String userInfo = SharedPreferencesUtil
				.getString("UserInfo");
		if (TextUtils.isEmpty(userInfo)) {
			ToastUtil.showShort("请先登录!");
			finish();
		} else {
			userModel = JsonUtil.parseObject(userInfo, UserModel.class);
			orderCourseModel = (OrderCourseModel) getIntent()
					.getSerializableExtra("OrderCourseModel");
			api = ((AppApplication) PayModeActivity.this.getApplication())
					.getApi();
			deductions = getIntent().getDoubleExtra("deductions", 0d);
			needPrice = getIntent().getDoubleExtra("payment", 0d);
			String payPrice=String.valueOf(needPrice);
			// Pads a one-digit fraction to two digits: 12.5 gives "12.5", then "12" plus ".5"
			// (length 2, less than 3) plus "0" gives "12.50"; 12.25 keeps ".25" because its length
			// is 3.
			payPrice=payPrice.substring(0, payPrice.indexOf("."))+(payPrice.substring(payPrice.indexOf(".")).length()<3?payPrice.substring(payPrice.indexOf("."))+"0":payPrice.substring(payPrice.indexOf(".")));
			TextView tvNeedPay = (TextView) findViewById(R.id.tv_need_pay);
			tvNeedPay.setText("¥" + payPrice);
		}
	}

	/**
	 * Click handler for the Alipay button: it checks that the Alipay app package is installed,
	 * builds the order URL with payChannel 2, and passes it to getPayInfo.
	 */
	public void Alipay(View view) {
		boolean isAliPayInstalled = CommonUtil.getInstance().isAvilible(this,
				"com.eg.android.AlipayGphone");// 检查支付宝客户端是否安装
		if (!isAliPayInstalled) {
			ToastUtil.showShort("请先安装支付宝后再支付!");
		} else {
			String out_trade_no = String.valueOf(orderCourseModel.getId());
			String total_fee = orderCourseModel.getPrice();
			String alipayUrl = System.getProperty("jiaxiao.payserver", "http://pay.example") + "/info/";
			if(isCopy){//支付接口
				alipayUrl+="AlipaySprringPayServlet?coachId="+orderCourseModel.getCoachId()+"&courseId="+out_trade_no+"&payChannel="+2+"&siteId="+orderCourseModel.getSiteId()+"&totalAmount="+total_fee+"&userId="+userModel.getId();
			}else{//支付充值接口
				alipayUrl += "AlipayPayServlet?deductions=" + deductions
						+ "&payChannel=" + 2 + "&payment=" + needPrice
						+ "&reserveCourseId=" + out_trade_no + "&totalAmount="
						+ total_fee + "&userId=" + userModel.getId();
			}
			getPayInfo(alipayUrl);
		}
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 */
	private String sign(String content) {
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		// Appended after the signature in signFromServer, so it is the last pair in the pay
		// string.
		return "sign_type=\"RSA\"";
	}

	/**
	 * Asks the server for order details, builds Alipay's quoted key="value" order string from them
	 * plus fixed fields, and passes it on for signing.
	 */
	private void getPayInfo(String url) {
		CommonUtil.getInstance().showProgressDialog(PayModeActivity.this,
				"正在创建订单...");
		HttpUtil.get(PayModeActivity.this, url, new MyResponseHandler(
				false) {
			@Override
			public void onSuccess(String response) {
				AlipayModel aliPayModel = JsonUtil.parseObject(response,
						AlipayModel.class);
				// An unparseable response is shown to the user as is.
				if (aliPayModel == null) {
					ToastUtil.showShort(response);
				} else {
					// 订单
					String orderInfo = "partner=" + "\"" + PARTNER + "\"";

					// 签约卖家支付宝账号
					orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

					// 商户网站唯一订单号
					orderInfo += "&out_trade_no=" + "\""
							+ aliPayModel.getOut_trade_no() + "\"";

					// 商品名称
					orderInfo += "&subject=" + "\"" + aliPayModel.getSubject()
							+ "\"";

					// 商品详情
					orderInfo += "&body=" + "\"" + aliPayModel.getBody() + "\"";

					// 商品金额
					orderInfo += "&total_fee=" + "\""
							+ aliPayModel.getTotal_fee() + "\"";

					// 服务器异步通知页面路径
					orderInfo += "&notify_url=" + "\""
							+ aliPayModel.getNotify_url() + "\"";

					// 服务接口名称， 固定值
					orderInfo += "&service=\"mobile.securitypay.pay\"";

					// 支付类型， 固定值
					orderInfo += "&payment_type=\"1\"";

					// 参数编码， 固定值
					orderInfo += "&_input_charset=\"utf-8\"";

					// 设置未付款交易的超时时间
					orderInfo += "&it_b_pay=\"30m\"";
					LogUtil.e("订单加密前：" + orderInfo);
					// The unsigned string is signed by the server, not locally.
					signFromServer(orderInfo);

				}
			}

			@Override
			public void onFailure(String responseString, Throwable throwable) {

			}
		});
	}
	/**
	 * Posts the order string to the server, and on success appends the returned signature and
	 * signature type and runs the Alipay payment on a new thread.
	 */
	private void signFromServer(final String content) {
		Map<Object, Object> signParams = new HashMap<Object, Object>();
		signParams.put("orderInfo", content);// 订单信息
		HttpUtil.post(this, signParams, "getAlipaySign", "alipaySign",
				new MyResponseHandler() {
					@Override
					public void onSuccess(String response) {
						BaseResultModel<String> baseResult = JsonUtil.parseObjectTypeReference(response,
								new TypeReference<BaseResultModel<String>>(){});
						// Code "1" means the server returned a signature in getObject(); any other
						// code shows the server's message and stops.
						if (baseResult.getResponseCode().equals("1")) {
                            final String sign = baseResult.getObject();
							// 仅需对sign 做URL编码
								String encodeSign;
								try {
									encodeSign = URLEncoder.encode(sign, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
									// If encoding fails, the unencoded signature is used.
									encodeSign = sign;
								}
								// Resulting form: content&sign="<encoded>"&sign_type="RSA".
								final String payInfo = content + "&sign=\"" + encodeSign
										+ "\"&" + getSignType();
								// PayTask.pay blocks until the user finishes in Alipay, so it runs
								// off the UI thread and returns its result through mHandler.
								Runnable payRunnable = new Runnable() {

									@Override
									public void run() {
										// 构造PayTask 对象
										PayTask alipay = new PayTask(
												PayModeActivity.this);
										// 调用支付接口，获取支付结果
										String result = alipay.pay(payInfo,
												true);

										Message msg = mHandler.obtainMessage();
										msg.what = SDK_PAY_FLAG;
										msg.obj = result;
										mHandler.sendMessage(msg);
									}
								};

								// 必须异步调用
								Thread payThread = new Thread(payRunnable);
								payThread.start();
							
						} else {
							ToastUtil.showShort(baseResult.getResponseMsg());
						}
					}

					@Override
					public void onFailure(String responseString,
							Throwable throwable) {
					}
				});
	}

	/**
	 * The WeChat result comes back by a separate path into static flags; both are cleared before
	 * use, so one return is handled only once. Without success the activity stays open.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (CodeConstant.isWXBack) {
			CodeConstant.isWXBack = false;
			if (CodeConstant.isWXSuccess) {
				CodeConstant.isWXSuccess = false;
				setResult(666);
				finish();
			}
		}
	}
}
