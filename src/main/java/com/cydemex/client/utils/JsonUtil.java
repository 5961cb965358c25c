/*
 * Converts JMUserInfo and ProjectInfo objects to and from JSON with fastjson. Each parse logs its
 * raw input first, and failures come back as null rather than as exceptions.
 */
package com.cydemex.client.utils;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.cydemex.client.bean.JMUserInfo;
import com.cydemex.client.bean.ProjectInfo;

public class JsonUtil {
	/**
	 * 将JSON字符串解析为用户信息
	 */
	public static JMUserInfo getJMUserInfo(String json) {
		Log.d("json", "UserInfo -->" + json);
		if (!TextUtils.isEmpty(json)) {
			JMUserInfo userInfo = null;
			// Only fastjson's JSONException is caught. It yields null, the same result as empty or
			// null input.
			try {
				userInfo = JSON.parseObject(json, JMUserInfo.class);
			} catch (JSONException e) {
			}
			return userInfo;
		}
		return null;
	}

	/**
	 * 将用户信息转换成JSON格式的字符串
	 */
	public static String fromJMUserInfotoJSONString(JMUserInfo info) {
		String str = null;
		try {
			// A null object returns null without calling fastjson.
			if (info != null) {
				str = JSON.toJSONString(info);
			}
		} catch (JSONException e) {
		}
		return str;
	}
	public static  ProjectInfo getProjectInfo(String json) {
		Log.d("json", "ProjectInfo -->" + json);
		if (!TextUtils.isEmpty(json)) {
			ProjectInfo userInfo = null;
			try {
				// Same parse path as getJMUserInfo: empty input or a JSONException both yield
				// null.
				userInfo = JSON.parseObject(json, ProjectInfo.class);
			} catch (JSONException e) {
			}
			return userInfo;
		}
		return null;
	}
	
	/**
	 * 将项目信息转换成JSON格式的字符串
	 */
	public static String fromProjectInfotoJSONString(ProjectInfo info) {
		String str = null;
		try {
			if (info != null) {
				str = JSON.toJSONString(info);
			}
		} catch (JSONException e) {
		}
		return str;
	}
	
}
