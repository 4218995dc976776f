/*
 * Maps each network request kind to the server path it calls, held in functionName. Several
 * constants share one path, such as the four registration actions on /account/reg. The constant,
 * not the path, therefore tells which step a request is, and AsyncHttpCallBack hands it back with
 * each result.
 */
package com.xy.xyyou.lib.util;

public enum NetWorkAction {
	
	EVENT_CHECK_LOGIN("/account/checkLogin"),
	EVENT_LOGIN("/account/login"),

	EVENT_CHECK_MOBILE("/account/checkMobile"),
	EVENT_MOB_LOGIN_GET_CODE("/account/mobLogin"),
	EVENT_MOB_LOGIN("/account/mobLogin"),

	EVENT_MOB_REG_GET_CODE("/account/reg"),
	EVENT_GET_MOB_CODE("/account/getMobileCode"),
	EVENT_MOB_REG("/account/reg"),
	EVENT_NEW_MOB_REG("/account/reg"),
	
	EVENT_PWD_REG("/account/reg"),
	
	EVENT_GET_RANDOM_LOGIN("/account/getRandomLogin"),
	
	EVENT_FIND_PWD_GET_CODE("/account/findPassword"),
	EVENT_FIND_PWD_RESET("/account/findPassword"),
	
	EVENT_GET_RESOURCE_ID("/inapi/gamePayInfo/"),
	
	EVENT_GET_SDK_AD_IMG("/inapi/getSdkAdImg"),

	EVENT_CHANGE_NICK("/account/changeNick"),

	EVENT_GET_ACCOUNT_INFO("/account/getAccountInfo"),

	EVENT_CHANGE_PWD("/account/changePassword"),

	EVENT_BOUND_MOBILE("/account/boundMobile"),
	EVENT_BOUND_MOBILE_GET_CODE("/account/boundMobile"),
	
	/**
	 * These two payment paths are query strings on the root, unlike the slash-separated account
	 * paths above.
	 */
	EVENT_ALIPAY("/?action=alipaymobile"),
	EVENT_WEIXING_PAY("/?action=swiftpassmg"),

	EVENT_BIND_IDCARD("/account/bindIDcard"),
	EVENT_GET_UNAME_BY_EQUIP("/account/getUnameByEquip"),
	EVENT_FLOAT_WINDOW("/account/useFloatWindow");

	public final String functionName;
	
	private NetWorkAction(String functionName){
		this.functionName = functionName;
	}
}
