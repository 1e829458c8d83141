package com.zalnovio.app;

import static org.junit.Assert.assertEquals;

import com.zalnovio.app.host.AndroidHost;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class UsageTest extends AppTestCase {

	@Test
	public void startUpSendsTheLaunchRecordToTheBackend() throws Exception {
		final int before = received("/usage").length();
		AndroidHost.launch();
		AndroidHost.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return received("/usage").length() > before;
			}
		});

		JSONObject body = received("/usage").getJSONObject(before);
		assertEquals("818b25302a8b4bf9b149743e88a89286", body.getString("appId"));
		JSONArray usages = body.getJSONArray("usages");
		JSONObject launch = usages.getJSONObject(usages.length() - 1);
		assertEquals(20, launch.getInt("eventType"));
		assertEquals(0, launch.getJSONObject("meta").getInt("type"));
	}
}
