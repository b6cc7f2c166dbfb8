/*
 * Handles the account's money requests: bill pages, the bank list, withdrawal, top-up, the coupon
 * list, paying an order from the balance, creating a WXPAY order and reporting ali payment
 * results. Each method reads the cookie from the "userinfo" preferences at call time and sends it
 * as PHPSESSID, so a login saved after construction is picked up. Each callback first forwards to
 * the inherited callback. On a success code it then stores any parsed data in the public fields
 * before calling OnMessageResponse, so listeners read fresh values. Most failure paths show the
 * server's message in a toast; getMyBill and getBankList stay silent.
 */
package com.talralio.bubudao.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.protocol.STATUS;
import com.BeeFramework.view.ToastView;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.ErrorCodeConst;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.entity.BANK;
import com.talralio.bubudao.entity.BILL;
import com.talralio.bubudao.entity.COUPON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeModel extends BaseModel {
	/**
	 * Replaced by each successful getMyBill, so it holds only the page from the latest response.
	 */
	public BILL bill;
	/**
	 * banks and coupons are cleared and refilled only when a success response has a non-empty data
	 * array; otherwise the earlier entries stay.
	 */
	public List<BANK> banks = new ArrayList<BANK>();
	public List<COUPON> coupons = new ArrayList<COUPON>();
	/**
	 * Set from the data string when payAccount succeeds with payWay 2.
	 */
	public String orderNum;// 支付宝支付单号
	/**
	 * Set by payAccount for any payWay other than 2, and by createWxOrder.
	 */
	public WXPAY wxpay;
	private SharedPreferences shared;

	public ChargeModel(Context context) {
		super(context);
		// Only the preferences are kept, not a cookie, so each request reads whatever cookie is
		// current.
		shared = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	public void getMyBill(int pageNum) {

		String url = ServerConfig.GET_MY_BILL;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ChargeModel.this.callback(url, jo, status);
				if (jo != null) {
					try {
						// A failure code here shows nothing and leaves bill as it was.
						if (ErrorCodeConst.ResponseSucceed.equals(STATUS.fromJson(
								jo.optJSONObject("status")).code)) {
							bill = BILL.fromJson(jo.optJSONObject("data"));
							ChargeModel.this.OnMessageResponse(url, jo, status);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		Map<String, Object> args = new HashMap<String, Object>();
		String cookie = shared.getString("cookie", "");
		// pageNum is sent as given; no paging state is kept in this model.
		args.put("pageNum", pageNum);
		cb.url(url).type(JSONObject.class).params(args)
				.cookie("PHPSESSID", cookie);
		aq.ajax(cb);

	}

	public void getBankList() {
		String url = ServerConfig.GET_BANK_LIST;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ChargeModel.this.callback(url, jo, status);
				if (jo != null) {
					try {
						if (ErrorCodeConst.ResponseSucceed.equals(STATUS.fromJson(
								jo.optJSONObject("status")).code)) {

							JSONArray array = jo.optJSONArray("data");
							if (array != null && array.length() > 0) {
								banks.clear();
								for (int i = 0; i < array.length(); i++) {
									BANK bank = BANK.fromJson(array
											.getJSONObject(i));
									banks.add(bank);
								}
							}
							// Called even when data was empty, so listeners may still see the
							// older bank list.
							ChargeModel.this.OnMessageResponse(url, jo, status);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		};

		String cookie = shared.getString("cookie", "");
		// A dialog with no message is shown during the request; getBankList and balancePayOrder
		// are the only methods here that attach one.
		ProgressDialog progress=new ProgressDialog(mContext);
		cb.url(url).type(JSONObject.class).cookie("PHPSESSID", cookie);
		aq.progress(progress).ajax(cb);
	}

	public void takeOutMoney(String userName, String bankName,
			String bankCardNum, String phone, String money) {
		String url = ServerConfig.TAKE_OUT_MONEY;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ChargeModel.this.callback(url, jo, status);
				if (jo != null) {
					try {
						if (ErrorCodeConst.ResponseSucceed.equals(STATUS.fromJson(
								jo.optJSONObject("status")).code)) {
							ChargeModel.this.OnMessageResponse(url, jo, status);
						} else {
							ToastView toast = new ToastView(mContext,
									getRespondStatus(jo).message);
							toast.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		};
		Map<String, Object> args = new HashMap<String, Object>();
		String cookie = shared.getString("cookie", "");
		args.put("userName", userName);
		args.put("bankName", bankName);
		args.put("bankCardNum", bankCardNum);
		args.put("phone", phone);
		// money is sent as the caller's string, with no parsing or range check in this method.
		args.put("money", money);
		cb.url(url).type(JSONObject.class).params(args)
				.cookie("PHPSESSID", cookie);
		aq.ajax(cb);

	}

	public void payAccount(String money, int payWay, String body) {
		String url = ServerConfig.PAY_ACCOUNT;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ChargeModel.this.callback(url, jo, status);
				if (jo != null) {
					try {
						if (ErrorCodeConst.ResponseSucceed.equals(STATUS.fromJson(
								jo.optJSONObject("status")).code)) {
							// payWay is captured by the callback. For example, payWay 2 stores
							// data as the plain string orderNum, while payWay 1, or any other
							// value, parses data as an object into wxpay and leaves orderNum
							// untouched.
							if (payWay == 2) {
								orderNum = jo.optString("data");
							} else {
								wxpay = WXPAY.fromJson(jo.optJSONObject("data"));
							}

							ChargeModel.this.OnMessageResponse(url, jo, status);
						} else {
							ToastView toast = new ToastView(mContext,
									getRespondStatus(jo).message);
							toast.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		Map<String, Object> args = new HashMap<String, Object>();
		String cookie = shared.getString("cookie", "");
		args.put("money", money);
		args.put("payWay", payWay);
		args.put("body", body);
		cb.url(url).type(JSONObject.class).params(args)
				.cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}

	public void getUserBonus() {
		String url = ServerConfig.GET_USER_BONUS;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ChargeModel.this.callback(url, jo, status);
				if (jo != null) {
					try {
						if (ErrorCodeConst.ResponseSucceed.equals(STATUS.fromJson(
								jo.optJSONObject("status")).code)) {
							JSONArray array = jo.optJSONArray("data");
							if (array != null && array.length() > 0) {
								// Same keep-or-replace rule as banks: an empty coupon array leaves
								// the previous coupons in place before OnMessageResponse runs.
								coupons.clear();
								for (int i = 0; i < array.length(); i++) {
									COUPON coupon = COUPON.fromJson(array
											.getJSONObject(i));
									coupons.add(coupon);
								}

							}
							ChargeModel.this.OnMessageResponse(url, jo, status);
						} else {
							ToastView toast = new ToastView(mContext,
									getRespondStatus(jo).message);
							toast.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		String cookie = shared.getString("cookie", "");
		cb.url(url).type(JSONObject.class).cookie("PHPSESSID", cookie);
		aq.ajax(cb);

	}

	public void balancePayOrder(String orderId, String money) {
		String url = ServerConfig.BALANCE_PAY_ORDER;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ChargeModel.this.callback(url, jo, status);
				if (jo != null) {
					try {
						if (ErrorCodeConst.ResponseSucceed.equals(STATUS.fromJson(
								jo.optJSONObject("status")).code)) {
							ChargeModel.this.OnMessageResponse(url, jo, status);
						} else {
							ToastView toast = new ToastView(mContext,
									getRespondStatus(jo).message);
							toast.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		String cookie = shared.getString("cookie", "");
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("orderId", orderId);
		args.put("money", money);
		ProgressDialog progress=new ProgressDialog(mContext);
		// The dialog shows "支付中" so the user sees that payment is in progress until the response
		// arrives.
		progress.setMessage("支付中");
		cb.url(url).type(JSONObject.class).params(args)
				.cookie("PHPSESSID", cookie);
		aq.progress(progress).ajax(cb);
	}

	public void createWxOrder(String orderSn, String money, String body) {
		String url = ServerConfig.CREATE_WX_ORDER;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ChargeModel.this.callback(url, jo, status);
				if (jo != null) {
					try {
						if (ErrorCodeConst.ResponseSucceed.equals(STATUS.fromJson(
								jo.optJSONObject("status")).code)) {
							// Overwrites any wxpay left over from payAccount, so listeners read
							// this order's data.
							wxpay = WXPAY.fromJson(jo.optJSONObject("data"));

							ChargeModel.this.OnMessageResponse(url, jo, status);
						} else {
							ToastView toast = new ToastView(mContext,
									getRespondStatus(jo).message);
							toast.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		String cookie = shared.getString("cookie", "");
		Map<String, Object> args = new HashMap<String, Object>();
		// orderSn goes out under the key orderId, the same key balancePayOrder uses.
		args.put("orderId", orderSn);
		args.put("money", money);
		args.put("body", body);
		cb.url(url).type(JSONObject.class).params(args)
				.cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}

	/**
	 * aliReturnUrl and aliReturenUrl send the same two parameters and handle the response the same
	 * way; they differ only in the endpoint constant.
	 */
	public void aliReturnUrl(String transaction_no, String trade_state) {
		String url = ServerConfig.ALI_RETURN_URL;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ChargeModel.this.callback(url, jo, status);
				if (jo != null) {
					try {
						if (ErrorCodeConst.ResponseSucceed.equals(STATUS.fromJson(
								jo.optJSONObject("status")).code)) {
							ChargeModel.this.OnMessageResponse(url, jo, status);
						} else {
							ToastView toast = new ToastView(mContext,
									getRespondStatus(jo).message);
							toast.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		String cookie = shared.getString("cookie", "");
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("transaction_no", transaction_no);
		args.put("trade_state", trade_state);
		cb.url(url).type(JSONObject.class).params(args)
				.cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}

	/**
	 * Posts to ALI_RETUREN_URL; apart from the endpoint, everything matches aliReturnUrl.
	 */
	public void aliReturenUrl(String transaction_no, String trade_state) {
		String url = ServerConfig.ALI_RETUREN_URL;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ChargeModel.this.callback(url, jo, status);
				if (jo != null) {
					try {
						if (ErrorCodeConst.ResponseSucceed.equals(STATUS.fromJson(
								jo.optJSONObject("status")).code)) {
							ChargeModel.this.OnMessageResponse(url, jo, status);
						} else {
							ToastView toast = new ToastView(mContext,
									getRespondStatus(jo).message);
							toast.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		String cookie = shared.getString("cookie", "");
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("transaction_no", transaction_no);
		args.put("trade_state", trade_state);
		cb.url(url).type(JSONObject.class).params(args)
				.cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}

}
