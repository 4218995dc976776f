package com.xy.xyyou.lib.util;

/**
 * The {"ret","msg","data"} reply of the SDK's HTTP API, as XYHttpUtils hands it to its listener.
 */
public class Bean {
	private int ret;
	private String msg;
	private Object data;

	public void setRet(int ret) {
		this.ret = ret;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
