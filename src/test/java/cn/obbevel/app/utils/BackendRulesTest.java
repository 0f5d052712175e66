package cn.obbevel.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import backend.BackendServer;
import cn.obbevel.app.bean.JsonDataBean;
import com.alibaba.fastjson.JSONObject;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The account rules of the backend replacement, posted as the app posts them. */
public class BackendRulesTest {

	@Before
	public void start() throws Exception {
		BackendServer.start(new URL(BallURL.HOST).getPort());
	}

	@After
	public void stop() {
		BackendServer.stop();
	}

	private static JsonDataBean post(String url, String... pairs) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		String result = HttpPostUtils.requestByPost(url, params);
		assertNotNull(result);
		return JSONObject.parseObject(result, JsonDataBean.class);
	}

	@Test
	public void registerLoginReset() {
		JsonDataBean reg = post(BallURL.REGISTER, "phone", "13800000001", "password", "old", "utype", "1");
		assertEquals(BallURL.STATUS, reg.getStatus());
		String uid = JSONObject.parseObject(reg.getData()).getString("uid");
		assertEquals("0", post(BallURL.REGISTER, "phone", "13800000001", "password", "x", "utype", "1").getStatus());
		assertEquals("0", post(BallURL.LOGIN, "phone", "13800000001", "password", "wrong").getStatus());
		assertEquals(BallURL.STATUS, post(BallURL.RESETPWD, "phone", "13800000001", "password", "new").getStatus());
		assertEquals("0", post(BallURL.LOGIN, "phone", "13800000001", "password", "old").getStatus());
		JsonDataBean login = post(BallURL.LOGIN, "phone", "13800000001", "password", "new");
		assertEquals(uid, JSONObject.parseObject(login.getData()).getString("uid"));
		assertEquals("0", post(BallURL.BALLTOTAL, "uid", "99", BallURL.token, BallURL.TOKEN, "shotballnum", "1",
				"dribblenum", "1", "putinnum", "0", "savedate", "2024-01-01", "endtime", "x").getStatus());
	}
}
