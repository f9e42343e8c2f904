/*
 * Checks that concurrent calls to RequestJson.getJson each get their own reply. It starts the
 * backend, sends forty identical login POSTs from eight threads, and requires every reply to
 * arrive within twenty seconds and to contain "status":0.
 */
package com.mivatia.jljy.tools;

import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import backend.StubServer;

public class RequestJsonTest {

	/** Screens start several requests at once; none may close another's connection. */
	@Test
	public void requestsAtTheSameTimeAllGetTheirReply() throws Exception {
		StubServer.start();
		Map<String, String> params = new HashMap<String, String>();
		// The ApiKey is the MD5 of RequestJson.ApiKey followed by Param1 and Param2 in order, so
		// it must change whenever either value does.
		params.put("ApiKey", new MD5().getMD5ofStr(RequestJson.ApiKey + "13800000001" + "111111"));
		params.put("Param1", "13800000001");
		params.put("Param2", "111111");
		ExecutorService pool = Executors.newFixedThreadPool(8);
		// Eight threads share forty tasks, so at most eight requests are in flight at once.
		Future<?>[] replies = new Future<?>[40];
		for (int i = 0; i < replies.length; i++) {
			replies[i] = pool.submit(() -> RequestJson.getJson(RequestJson.WEB_HOST + "userlogin.json", params,
					RequestJson.HttpMethod.POST));
		}
		for (Future<?> reply : replies) {
			// A reply later than twenty seconds throws TimeoutException and fails the test.
			Object json = reply.get(20, TimeUnit.SECONDS);
			// The message is the reply itself, or "null", so a failure shows what came back.
			assertTrue(String.valueOf(json), json != null && json.toString().contains("\"status\":0"));
		}
		pool.shutdown();
	}
}
