/*
 * Wraps order, city and payment endpoints as asynchronous JSON requests: each public method puts
 * its arguments in a parameter map, sends the stored session as the PHPSESSID cookie and hands a
 * BeeCallback to aq. Each callback first passes the reply to the model's own callback. Only when
 * the status code equals ErrorCodeConst.ResponseSucceed does it copy parsed data into public
 * fields and call OnMessageResponse. Those fields are shared and a later reply overwrites them, so
 * read them in that response's handler. A JSONException is printed and ends the callback early;
 * some failures toast the server message, others pass silently.
 */
package com.talralio.bubudao.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyProgressDialog;
import com.BeeFramework.view.ToastView;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.ErrorCodeConst;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.entity.CITY;
import com.talralio.bubudao.entity.COMPELETEORDERDETAIL;
import com.talralio.bubudao.entity.MORDER;
import com.talralio.bubudao.entity.ORDERDETAIL;
import com.talralio.bubudao.entity.PAGINATION;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderModel extends BaseModel {
	/**
	 * Opened in the constructor to read the cookie; uploadGoodsPic reads from it again at call
	 * time.
	 */
	private SharedPreferences shared;
	/**
	 * Session id sent as the PHPSESSID cookie by every method except uploadGoodsPic. It is read
	 * once at construction, defaulting to "1" when none is stored, so a cookie saved later is not
	 * seen by this instance.
	 */
	private String cookie;
	public MORDER morder;
	public List<MORDERENTITIES> morderentities = new ArrayList<MORDERENTITIES>();;
	public List<MORDER> orders = new ArrayList<MORDER>();
	/**
	 * Replaced from data.pagination by both getMyOrder and getNearByOrder; the two methods also
	 * share orders, so whichever reply lands last decides both.
	 */
	public PAGINATION pagination; 
	/**
	 * Filled only by the one-argument getOrderDetail; the two-argument overload and evaluateSender
	 * write compeleteorderdetail instead.
	 */
	public ORDERDETAIL orderdetail;
	/**
	 * Set by courierGetOrder from data.senderPhone; an empty string when the key is absent.
	 */
	public String senderPhone;
	public COMPELETEORDERDETAIL compeleteorderdetail;
	public CITY city;
	/**
	 * Filled only by getCityArea, one CITY per element of the reply's data array.
	 */
	public List<CITY> cities = new ArrayList<CITY>();
	public String cityId;
	public OrderModel(Context context) {
		super(context);
		shared = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		cookie = shared.getString("cookie", "1");
	}

	// 获取我的订单
	public void getMyOrder(int type, int orderStatus, int pageNum){
		// The three ints are sent unchanged as type, orderStatus and pageNum; no progress dialog
		// is shown, and a non-success status is dropped with no message.
		String url = ServerConfig.GET_MY_ORDER;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
				@Override
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					// Runs for every reply, failed ones included, before any parsing, so the base
					// model sees replies that never reach OnMessageResponse.
					OrderModel.this.callback(url, jo, status);
					if(jo!=null){
						try {
							if(ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)){
								// getJSONObject throws when data is missing; the catch then prints
								// the trace and skips OnMessageResponse, leaving orders and
								// pagination as they were.
								JSONObject jData = jo.getJSONObject("data");
								if(jData!=null){
									pagination = PAGINATION.fromJson(jData.optJSONObject("pagination"));
									JSONArray jArray = jData.optJSONArray("entities");
									// orders holds this page's rows only, so a page with no rows
									// leaves it empty.
									orders.clear();
									if(jArray!=null&&jArray.length()>0){
										for(int i=0;i<jArray.length();i++){
											MORDER order = MORDER.fromJson(jArray.getJSONObject(i));
											orders.add(order);
										}
									}
									// Reached only after orders and pagination are rebuilt, so the
									// handler can read both at once.
									OnMessageResponse(url, jo, status);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("orderStatus", orderStatus);
		params.put("pageNum", pageNum);
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}
	//搜索附近订单
	public void getNearByOrder(int pageNum){
		// Sends only pageNum. Unlike getMyOrder, a non-success status shows the server message in
		// a ToastView, and a MyProgressDialog is attached to the request.
		String url = ServerConfig.GET_NEAR_BY_ORDER;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
				@Override
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					OrderModel.this.callback(url, jo, status);
					if(jo!=null){
						try {
							if(ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)){
								JSONObject jData = jo.getJSONObject("data");
								if(jData!=null){
									pagination = PAGINATION.fromJson(jData.optJSONObject("pagination"));
									JSONArray jArray = jData.optJSONArray("entities");
									orders.clear();
									if(jArray!=null&&jArray.length()>0){
										for(int i=0;i<jArray.length();i++){
											MORDER order = MORDER.fromJson(jArray.getJSONObject(i));
											orders.add(order);
										}
									}
									OnMessageResponse(url, jo, status);
								}
							}else{
								ToastView toast = new ToastView(mContext, getRespondStatus(jo).message);
								toast.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageNum", pageNum);
		MyProgressDialog dialog = new MyProgressDialog(mContext,"加载中");
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb).progress(dialog);
	}
	
	//快递员抢单
	public void courierGetOrder(String orderId){
		String url = ServerConfig.COURIER_GET_ORDER;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
				@Override
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					OrderModel.this.callback(url, jo, status);
					if(jo!=null){
						try {
							if(ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)){
								// optString yields "" when message is absent, so the isEmpty check
								// is what keeps a blank toast from showing on success.
								String tip = jo.getJSONObject("status").optString("message");
								if(tip!=null&&!tip.isEmpty()){
									ToastView toast = new ToastView(mContext, tip);
									toast.show();
								}
								// A missing data object throws here after the success toast has
								// already shown, and the catch then skips OnMessageResponse.
								senderPhone = jo.getJSONObject("data").optString("senderPhone");
								OnMessageResponse(url, jo, status);
							}else{
								// Failure uses a plain Android Toast rather than ToastView and,
								// with only a null check, shows it even when the message is empty.
								String msg = jo.getJSONObject("status").optString("message");
								if(msg!=null){
									Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
		};
		Map<String, Object> params  = new HashMap<String, Object>();
		params.put("orderId", orderId);
		ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setMessage("抢单中");
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb).progress(dialog);
	}
	//查看订单详情
	public void getOrderDetail(String orderId){
		String url = ServerConfig.GET_ORDER_DETAIL;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
				@Override
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					OrderModel.this.callback(url, jo, status);
					if(jo!=null){
						try {
							if(ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)){
								JSONObject jData = jo.optJSONObject("data");
								// optJSONObject returns null for missing data, so fromJson is
								// handed null rather than this line throwing.
								orderdetail =  ORDERDETAIL.fromJson(jData);
								OnMessageResponse(url, jo, status);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
		};
		Map<String, Object> params  = new HashMap<String, Object>();
		params.put("orderId", orderId);
		ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setMessage("载入信息中");
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb).progress(dialog);
	}
	/*
	 * 上传物品照片 orderId goodsPicList imageType 图片类型
	 */
	public void uploadGoodsPic(String orderId, String goodsPicList, int imageType) {
		String url = ServerConfig.UPLOAD_GOODS_PIC;
		BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// Any non-success status shows a fixed upload-failed toast instead of the server's
				// message; success stores nothing and only calls OnMessageResponse.
				OrderModel.this.callback(url, jo, status);

				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						OnMessageResponse(url, jo, status);
					} else {
						Toast.makeText(mContext, "图片上传失败", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		// This local shadows the field: the cookie is re-read now with an empty-string default, so
		// this request carries whatever session is stored at call time.
		String cookie = shared.getString("cookie", "");
		params.put("goodsPicList", goodsPicList);
		params.put("orderId", orderId);
		params.put("imageType", imageType);
		ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setMessage("请稍后");
		// Non-cancelable, so the back button cannot dismiss the dialog while the upload runs.
		dialog.setCancelable(false);
		callback.url(url).params(params).type(JSONObject.class)
				.cookie("PHPSESSID", cookie);
		aq.progress(dialog).ajax(callback);
	}
	
	//订单详情
	public void getOrderDetail(String orderId,String courierGetSuccessOrder){
		// Same endpoint as the one-argument overload, but it adds a type parameter, shows no
		// dialog and stores into compeleteorderdetail, so the two overloads never overwrite each
		// other's field.
		String url = ServerConfig.GET_ORDER_DETAIL;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
				@Override
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					OrderModel.this.callback(url, jo, status);
					if(jo!=null){
						try {
							if(ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)){
							
								JSONObject jData = jo.optJSONObject("data");
								compeleteorderdetail =  COMPELETEORDERDETAIL.fromJson(jData);
								OnMessageResponse(url, jo, status);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
		};
		Map<String, Object> params  = new HashMap<String, Object>();
		params.put("orderId", orderId);
		params.put("type",courierGetSuccessOrder);
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}
	
	//评价寄件人
	public void evaluateSender(String orderId,String senderId,String senderName,float senderScore,String senderContent
			,String receiverName,float receiverScore,String receiverContent){
		// Both scores go out as floats beside the sender and receiver texts; the success reply's
		// data replaces compeleteorderdetail.
		String url = ServerConfig.EVALUATE_SENDER;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
				@Override
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					OrderModel.this.callback(url, jo, status);
					if(jo!=null){
						try {
							if(ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)){
								JSONObject data = jo.optJSONObject("data");
								compeleteorderdetail = COMPELETEORDERDETAIL.fromJson(data);
							
								OnMessageResponse(url, jo, status);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
		};
		Map<String, Object> params  = new HashMap<String, Object>();
		params.put("orderId", orderId);
		params.put("senderId", senderId);
		params.put("senderName", senderName);
		params.put("senderScore", senderScore);
		params.put("senderContent", senderContent);
		params.put("receiverName", receiverName);
		params.put("receiverScore", receiverScore);
		params.put("receiverContent", receiverContent);
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}
	//获取城市
	
	public void getCityArea(String cityId){
		String url = ServerConfig.GET_CITY_AREA;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
				@Override
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					OrderModel.this.callback(url, jo, status);
					if(jo!=null){
						try {
							if(ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)){
								// Here data must be an array; optJSONArray gives null otherwise. A
								// missing or empty array leaves cities unchanged, yet
								// OnMessageResponse still fires.
								JSONArray jData = jo.optJSONArray("data");
								if(jData !=null&&jData.length()>0){
									cities.clear();
									for(int i=0;i<jData.length();i++){
										CITY city = CITY.fromJson(jData.getJSONObject(i));
										cities.add(city);
									}
								}
								OnMessageResponse(url, jo, status);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
		};
		Map<String, Object> params  = new HashMap<String, Object>();
		MyProgressDialog dialog = new MyProgressDialog(mContext,"加载中");
		params.put("cityId", cityId);
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb).progress(dialog);
	}
	//收货人获取提货码
	public void receiverGetPassword(String orderId){
		// Success stores no field; the handler must take the result from the jo given to
		// OnMessageResponse. A non-success status is dropped silently.
		String url = ServerConfig.RECEIVER_GET_PASSWORD;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
				@Override
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					OrderModel.this.callback(url, jo, status);
					if(jo!=null){
						try {
							if(ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)){
								OnMessageResponse(url, jo, status);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
		};
		Map<String, Object> params  = new HashMap<String, Object>();
		MyProgressDialog dialog = new MyProgressDialog(mContext,"加载中");
		params.put("orderId", orderId);
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb).progress(dialog);
	}
	//快递员到达,凭提货码送达
	public void courierArrive(String orderId,String getGoodsPassword){
		// Sends the order id with the pickup code; a rejected code or any other non-success status
		// shows the server message in a ToastView.
		String url = ServerConfig.COURIER_ARRIVE;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
				@Override
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					OrderModel.this.callback(url, jo, status);
					if(jo!=null){
						try {
							if(ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)){
								OnMessageResponse(url, jo, status);
							}else{
								ToastView toast = new ToastView(mContext,getRespondStatus(jo).message);
								toast.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
		};
		Map<String, Object> params  = new HashMap<String, Object>();
		MyProgressDialog dialog = new MyProgressDialog(mContext,"加载中");
		params.put("orderId", orderId);
		params.put("getGoodsPassword", getGoodsPassword);
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb).progress(dialog);
	}
	//确认付款成功
	public void payMoneySuccess(String orderId){
		// Sends only orderId and keeps no result; a non-success status produces no message.
		String url = ServerConfig.PAY_MONEY_SUCCESS;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
				@Override
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					OrderModel.this.callback(url, jo, status);
					if(jo!=null){
						try {
							if(ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)){
								OnMessageResponse(url, jo, status);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
		};
		Map<String, Object> params  = new HashMap<String, Object>();
		MyProgressDialog dialog = new MyProgressDialog(mContext,"加载中");
		params.put("orderId", orderId);
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb).progress(dialog);
	}
	//根据cityCode获取cityid
	public void getCityByCityCode(String cityCode){
		String url = ServerConfig.GET_CITY_BY_CITY_CODE;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
				@Override
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					OrderModel.this.callback(url, jo, status);
					if(jo!=null){
						try {
							if(ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)){
								JSONObject data = jo.optJSONObject("data");
									// cityId becomes "" when data or its city_id is absent.
									cityId = data == null ? "" : data.optString("city_id");
								OnMessageResponse(url, jo, status);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
		};
		Map<String, Object> params  = new HashMap<String, Object>();
		MyProgressDialog dialog = new MyProgressDialog(mContext,"加载中");
		params.put("cityCode", cityCode);
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb).progress(dialog);
	}
	
	//判断城市信息是否正确
	public void checkCityArea(String province,String city,String area){
		String url = ServerConfig.CHECK_ORDER_CITY_AREA;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
				@Override
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					OrderModel.this.callback(url, jo, status);
					if(jo!=null){
						try {
							if(ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)){
								OnMessageResponse(url, jo, status);
							}else{
								// optString returns "" for a missing message, which isEmpty then
								// skips; a missing status object throws and ends in the catch.
								String tip = jo.getJSONObject("status").optString("message");
								if(!tip.isEmpty()){
									ToastView toast = new ToastView(mContext, tip);
									toast.show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
		};
		Map<String, Object> params  = new HashMap<String, Object>();
		MyProgressDialog dialog = new MyProgressDialog(mContext,"加载中");
		params.put("province", province);
		params.put("city", city);
		params.put("area", area);
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb).progress(dialog);
	}
	//订单申诉
	public void orderComplain(String orderId,String content){
		// Sends orderId and content; nothing is stored and a non-success status is silent.
		String url = ServerConfig.ORDER_COMPLAIN;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
				@Override
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					OrderModel.this.callback(url, jo, status);
					if(jo!=null){
						try {
							if(ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)){
								OnMessageResponse(url, jo, status);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
		};
		Map<String, Object> params  = new HashMap<String, Object>();
		MyProgressDialog dialog = new MyProgressDialog(mContext,"加载中");
		params.put("orderId", orderId);
		params.put("content", content);
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb).progress(dialog);
	}
}
