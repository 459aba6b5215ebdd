/*
 * Posts the GCM registration id and iggId as a form to the push server and returns true only when
 * the reply is JSON with error_no equal to 0. A null reply, a missing error_no (read as -1),
 * unparsable text or any exception gives false.
 */
package org.cocos2dx.cpp;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.appUnit.activityUtils.NetTool;
import org.json.JSONObject;

/**
 * 把 GCM 的注册 id 和 iggId 发给推送服务器
 */
public final class ServerUtilities {
	static final String SERVER_URL = "http://push.example/gcm/register.php";

	public static boolean registerOnServer(String regId, String iggId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("regId", regId);
		params.put("iggId", iggId);
		try {
			String resp = NetTool.httpPost(SERVER_URL, params);
			return resp != null && new JSONObject(resp).optInt("error_no", -1) == 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
