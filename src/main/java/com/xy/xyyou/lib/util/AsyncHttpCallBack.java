/*
 * Receives a successful typed network result along with the action that produced it.
 */
package com.xy.xyyou.lib.util;

public interface AsyncHttpCallBack<T> {
	void onSuccess(NetWorkAction netWorkAction, T t);
}
