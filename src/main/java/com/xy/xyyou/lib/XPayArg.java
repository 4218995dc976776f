package com.xy.xyyou.lib;

import java.io.Serializable;

/**
 * Payment arguments; every field starts as an empty string, so a field that is never set reads as
 * "" rather than null.
 */
public class XPayArg implements Serializable {
	/**
	 * Fixed version id, so serialized copies stay readable as long as the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String RESOURCE_ID = "";// 资源id
	public String APP_KEY = "";// app_appkey
	public String PRODUCT_ID = "";// 商品id
	public String PRODUCT_NAME = "";// 商品名
	public String AMOUNT = "";// 价格
	public String NOTIFY_URI = "";// 服务器地址-异步通知
	public String APP_NAME = "";// 支付平台名
	public String APP_USER_NAME = "";// 游戏角色名称
	public String APP_USER_ID = "";// 游戏角色ID
	public String APP_ORDER_ID = "";// 游戏端用户订单号
	public String OPEN_UID = "";// 厂商登陆用户ID
	public String SID = "";// 游戏用户登陆后的SessionID
	public String APP_EXT1 = "";// 扩展1
	public String APP_EXT2 = "";// 扩展2
}
