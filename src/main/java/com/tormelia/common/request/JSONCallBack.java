/*
 * Callback pair for a request: response gets the parsed result, error gets the failure.
 */
package com.tormelia.common.request;

public interface JSONCallBack<T>{
	//返回请求到的json对象
	void response(T jsonObject);
	void error(Exception e);
}
