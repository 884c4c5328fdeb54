/*
 * Fetches the shop server's version answer for an app id over plain HTTP and returns the body as
 * text; the call blocks until the whole response has arrived.
 */
package com.welmelio.buyer_3904.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 商城服务器接口
 */
public class WebService {

	/**
	 * 获取应用的当前版本，返回 JSON 文本，连接失败返回 null；服务器地址可由系统属性 buyer.server 改
	 */
	public String getCurrentVersion(int appId) {
		String server = System.getProperty("buyer.server", "http://portal.shop.example");
		try {
			InputStream is = new URL(server + "/app/version.jhtml?appId=" + appId).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			// The whole body is collected before decoding, so a multibyte UTF-8 character split
			// across two 1 KB reads is still decoded correctly.
			while ((n = is.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			is.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}
}
