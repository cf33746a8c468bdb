/*
 * Callback that receives one String result through onResult.
 */
package com.telterix.utils;

public interface StringCallback {

	/**
	 * 回调数据执行返回
	 */
	public void onResult(String text);
}
