/*
 * Wraps a JSON message made of a method name plus a params object. It is either built empty for
 * sending or parsed from a received string, and getJSONString writes both parts back into the
 * object and serialises it.
 */
package com.calrolin.ncc2.onlinemodules;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerMessage {
	private String methodName = null;
	private JSONObject message = null;
	private JSONObject params = null;
	
	public PlayerMessage(){
		message = new JSONObject();
		params = new JSONObject();
	}
	
	/**
	 * On bad JSON or a missing method or params key the exception is swallowed, and each field not
	 * yet assigned stays null.
	 */
	public PlayerMessage(String jsonMessage){
		try {
			message = new JSONObject(jsonMessage);
			methodName = message.getString("method");
			params = message.getJSONObject("params");
		} catch (JSONException e) {

		}
	}
	
	public String getMethodName(){
		return methodName;
	}
	
	public void setMethodName(String methodName){
		this.methodName = methodName;
	}

	/**
	 * Returns null when params is absent or lacks the key.
	 */
	public Object getParamFromMessage(String paramName){
		Object value = null;
		if(params != null){
			try {
				value = params.get(paramName);
			} catch (JSONException e) {
			}
		}
		return value;
	}
	
	public void putParamToMessage(String paramName, Object paramValue){
		try {
			params.put(paramName, paramValue);
		} catch (JSONException e) {
		}
	}
	
	public String getJSONString(){
		String jsonString = null;
		try {
			message.put("method", methodName);
			message.put("params", params);
			jsonString = message.toString();
		} catch (JSONException e) {
		}
		return jsonString;
	}
}
