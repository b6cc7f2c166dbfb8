/*
 * Holds the server base address and the relative paths of its HTTP endpoints as public static
 * strings. The base comes from the system property "bubudao.server" when set, otherwise a built-in
 * address, and gets "/BuBuDao/" appended. Every endpoint path starts with "web/app_dev.php/" and
 * has no leading slash, so joining it straight after WEB_URL gives one slash between the parts.
 * The fields are not final and can be reassigned at runtime.
 */
package com.talralio.bubudao.config;

public class ServerConfig {
	/**
	 * Evaluated once when the class is initialized, so setting the property later has no effect on
	 * WEB_URL.
	 */
	public static String WEB_URL = System.getProperty("bubudao.server", "http://203.0.113.10") + "/BuBuDao/";
	
	//用户模块
	public static String REGISTER = "web/app_dev.php/funmi/user/register";
	public static String LOGIN = "web/app_dev.php/funmi/user/login";
	public static String GET_INFO = "web/app_dev.php/funmi/user/getInfo";
	public static String EDIT_INFO = "web/app_dev.php/funmi/user/editInfo";
	public static String CHANGE_PASSWORD = "web/app_dev.php/funmi/user/changePassword";
	public static String LOGOUT = "web/app_dev.php/funmi/user/logout";
	public static String FORGET_PASSWORD = "web/app_dev.php/funmi/user/forgetPassword";
	public static String DELETE_USER = "web/app_dev.php/funmi/user/deleteUser";
	public static String GET_VEHICLE_LIST = "web/app_dev.php/funmi/user/getVehicleList";
	/**
	 * The only path under "funmi/picture"; the other account paths here sit under "funmi/user".
	 */
	public static String UPLOAD = "web/app_dev.php/funmi/picture/upload";
	public static String GET_MY_BILL = "web/app_dev.php/funmi/user/getMyBill";
	/**
	 * Paths under "bubudao/other" hold shared lookup data such as banks, questions, goods types,
	 * cities and system messages.
	 */
	public static String GET_INVITE_RULE = "web/app_dev.php/bubudao/other/getInviteRule";
	public static String APPLY_FOR = "web/app_dev.php/funmi/user/applyFor";
	public static String GET_BANK_LIST = "web/app_dev.php/bubudao/other/getBankList";
	public static String CREATE_FEED_BACK = "web/app_dev.php/bubudao/other/createFeedBack";
	public static String TAKE_OUT_MONEY = "web/app_dev.php/funmi/user/takeOutMoney";
	public static String PAY_ACCOUNT = "web/app_dev.php/funmi/user/payAccount";
	public static String GET_QUESTION_LIST = "web/app_dev.php/bubudao/other/getQuestionList";
	/**
	 * Holds the same path as LOGOUT, so either name reaches the same endpoint.
	 */
	public static String LOG_OUT = "web/app_dev.php/funmi/user/logout";
	public static String GET_SYSTEM_MESSAGE = "web/app_dev.php/bubudao/other/getSystemMessage";
	public static String GET_GOODS_TYPE = "web/app_dev.php/bubudao/other/getGoodsType";
	/**
	 * Paths under "bubudao/order" cover the order life cycle: freight, creation, pickup,
	 * exceptions, evaluation, arrival and payment confirmation.
	 */
	public static String CALCULATE_FREIGHT = "web/app_dev.php/bubudao/order/calculateFreight";
	public static String GET_USER_BONUS = "web/app_dev.php/funmi/user/getUserBonus";
	public static String GET_ABOUT_US = "web/app_dev.php/bubudao/other/getAboutUs";
	public static String GET_MY_ORDER = "web/app_dev.php/bubudao/order/getMyOrder";
	public static String CREATE_ORDER = "web/app_dev.php/bubudao/order/createOrder";
	public static String GET_NEAR_BY_ORDER = "web/app_dev.php/bubudao/order/getNearByOrder";
	public static String COURIER_GET_ORDER = "web/app_dev.php/bubudao/order/courierGetOrder";
	public static String GET_ORDER_DETAIL = "web/app_dev.php/bubudao/order/getOrderDetail";
	public static String DELETE_ORDER = "web/app_dev.php/bubudao/order/deleteOrder";
	public static String EVALUATE_USER = "web/app_dev.php/bubudao/order/evaluateUser";
	public static String GET_EXCEPTIONS_TYPE = "web/app_dev.php/bubudao/order/getExceptionsType";
	public static String DECLARE_EXCEPTIONS = "web/app_dev.php/bubudao/order/declareExceptions";
	public static String UPLOAD_GOODS_PIC = "web/app_dev.php/bubudao/order/uploadGoodsPic";
	public static String EVALUATE_SENDER = "web/app_dev.php/bubudao/order/evaluateSender";
	public static String RECEIVER_GET_PASSWORD = "web/app_dev.php/bubudao/order/receiverGetPassword";
	public static String COURIER_ARRIVE = "web/app_dev.php/bubudao/order/courierArrive";
	public static String PAY_MONEY_SUCCESS = "web/app_dev.php/bubudao/order/payMoneySuccess";
	public static String GET_CITY_BY_CITY_CODE = "web/app_dev.php/bubudao/other/getCityByCityCode";
	public static String GET_CITY_AREA = "web/app_dev.php/bubudao/other/getCityArea";
	public static String ADD_CID = "web/app_dev.php/funmi/user/addCid";
	public static String BALANCE_PAY_ORDER = "web/app_dev.php/bubudao/order/balancePayOrder";
	/**
	 * Only CREATE_WX_ORDER and ALI_RETURN_URL sit under "bubudao/pay".
	 */
	public static String CREATE_WX_ORDER = "web/app_dev.php/bubudao/pay/createWxOrder";
	public static String ALI_RETURN_URL = "web/app_dev.php/bubudao/pay/aliReturnUrl";
	/**
	 * Ends in the same "aliReturnUrl" as ALI_RETURN_URL but under "funmi/user", so the two reach
	 * different endpoints.
	 */
	public static String ALI_RETUREN_URL = "web/app_dev.php/funmi/user/aliReturnUrl";
	public static String GET_MY_INTE_GRAL_LOG = "web/app_dev.php/funmi/user/getMyIntegralLog";
	/**
	 * The field name says ORDER, yet the path value ends in "checkCityArea".
	 */
	public static String CHECK_ORDER_CITY_AREA = "web/app_dev.php/bubudao/order/checkCityArea";
	public static String GET_SYS_INFO = "web/app_dev.php/bubudao/other/getSysinfo";
	public static String ORDER_COMPLAIN = "web/app_dev.php/bubudao/order/orderComplain";
	/**
	 * The two "bubudao/sudiyi" paths look up devices, one by name and one by latitude and
	 * longitude.
	 */
	public static String GET_CD_DEV_BY_NAME = "web/app_dev.php/bubudao/sudiyi/getCdDevByName";
	public static String GET_CD_DEV_BY_LAT_LNG = "web/app_dev.php/bubudao/sudiyi/getCdDevByLatLng";
}
