/*
 * Turns flat key/value string arrays into request data: either a NameValuePair list for form posts
 * or a GET URL on a fixed base address with GBK-encoded values. In both cases a pair whose key or
 * value is null or blank is dropped.
 */
package com.mall.wine.ui.util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParamsUtil {

	/**
	 * 拼装请求参数
	 * @param params  键值对 偶数位存放key，奇数位存放value。 key1,value1,key2,value2
	 * @return  返回请求参数
	 */
	public List<NameValuePair> getPostParams(String[] params) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		try {
			String key;
			String value;
			for (int i = 0; params != null && i < params.length; i++) {
				key = params[i];
				// ++i reads the value and also skips past it; an odd-length array throws here, and
				// the pairs collected so far are still returned.
				value = params[++i];
				if (!StringUtil.isNull(key) && !StringUtil.isNull(value))
					nameValuePairs.add(new BasicNameValuePair(key, value));
			}
		} catch (Exception ex) {

		}
		return nameValuePairs;
	}
	
	/**
	 * 根据url规则，拼装版本更新的url
	 * @param url
	 * @param params
	 * @return
	 */
	public String getVersionReqUrl(String url, final String[] params) {
		String checkVersionURL = parseUrl(url, params);

		return checkVersionURL;
	}

	/**
	 * 解析url
	 *
	 * @param url
	 * @param params
	 *            参数
	 * @return
	 */
	private String parseUrl(String url, final String[] params) {
		StringBuffer request = new StringBuffer();
		request.append("http://www.shop.example/mobile/" + url);
		// The last '&' is removed at the end: url "v.do?a" with params {"b","1"} gives the base
		// followed by "v.do?a&b=1". An odd-length array breaks out of the loop below and drops its
		// last key.
		request.append('&');
		final int size = params.length;
		String key;
		String value;
		for (int i = 0; i < size;) {
			try {

				key = params[i++];
				value = params[i++];
				if (!StringUtil.isNull(key) && !StringUtil.isNull(value)) {

					request.append(key);
					request.append('=');
					request.append(URLEncoder.encode(value, "GBK"));
					request.append('&');
				}
			} catch (Exception ex) {
				break;
			}
		}

		// 去掉最后的'&'
		request.deleteCharAt(request.length() - 1);
		return request.toString();
	}

}
