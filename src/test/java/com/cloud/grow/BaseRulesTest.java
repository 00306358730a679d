/*
 * Checks the lower layers the flows rely on: AnalysisSeversMessages parses sign-in and login
 * answers and keeps their results in preferences, and CloudSendHttpRequest sends form, multipart
 * and GET requests. The sign-in test reads the kept values through a new SignInPreferences, so
 * they must outlive the parsing object. The HTTP test runs a JDK HttpServer on a free loopback
 * port that records each request's method, URI and body in a shared slot, so every send is checked
 * against the last request recorded.
 */
package com.cloud.grow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cloud.app.assist.CloudSendHttpRequest;
import com.cloud.app.exception.LoginTimeOutException;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.app.servers.UserPreferences;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.control.assist.SignInPreferences;
import com.cloud.grow.severs.assist.AnalysisSeversMessages;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/** The rules the jobs rest on in the shared base: the answer parsers, the kept species and the HTTP sender. */
@RunWith(GrowTestRunner.class)
public class BaseRulesTest {

	/**
	 * A code 100 answer: the user's species with type_id 1 or 2, which land under the plant and
	 * animal keys asserted below, the full species tree, and questionTypes as a JSON string whose
	 * values are JSON strings too, hence the layered escaping.
	 */
	private static final String SIGN_IN = "{\"code\":100,\"compressed\":false,\"data\":{\"useEncrypt\":0,"
			+ "\"mySpecies\":[{\"specieId\":\"1101\",\"specie\":\"小麦\",\"type_id\":1},"
			+ "{\"specieId\":\"2201\",\"specie\":\"鸡\",\"type_id\":2}],"
			+ "\"species\":{\"plants\":[{\"id\":\"11\",\"name\":\"粮食作物\",\"subList\":[{\"id\":\"1101\",\"name\":\"小麦\"}]}],"
			+ "\"animals\":[{\"id\":\"22\",\"name\":\"家禽\",\"subList\":[]}]},"
			+ "\"questionTypes\":\"{\\\"粮食作物\\\":\\\"[{\\\\\\\"id\\\\\\\":\\\\\\\"1\\\\\\\",\\\\\\\"name\\\\\\\":\\\\\\\"病害\\\\\\\"}]\\\"}\","
			+ "\"userInfo\":{\"uuid\":\"u-1\",\"name\":\"农户\",\"location\":\"\",\"deviceNo\":\"d\",\"phoneNo\":\"\","
			+ "\"grade\":\"1\",\"imAccount\":\"im1\",\"imPassword\":\"p1\"},\"token\":\"t-1\"}}";

	@Test
	public void signInKeepsUserSpeciesAndTypesAcrossRestartAndExpiredTokenThrows() throws Exception {
		GrowApplication app = (GrowApplication) RuntimeEnvironment.getApplication();
		new AnalysisSeversMessages(app).signIn(SIGN_IN);

		// A new preferences instance reads only what was stored, as after a restart.
		UserPreferences again = new SignInPreferences(app);
		assertEquals("u-1", again.getUserUuid());
		assertEquals("t-1", again.getToken());
		HashMap<String, java.util.ArrayList<com.cloud.app.vo.SpeciesVO>> species = again.loadSpecies();
		assertEquals("小麦", species.get("MY_SPECIES_PLANTS").get(0).getName());
		assertEquals("鸡", species.get("MY_SPECIES_ANIMALS").get(0).getName());
		assertEquals("1101", species.get("SPECIES_PLANTS").get(0).getSubList().get(0).getId());
		// The empty subList in the answer comes back as null, not as an empty list.
		assertEquals(null, species.get("SPECIES_ANIMALS").get(0).getSubList());
		assertEquals("病害", again.loadQuestionType("粮食作物").get(0).getName());

		try {
			// Code 102 must raise LoginTimeOutException; reaching fail() means it did not.
			new AnalysisSeversMessages(app).signIn("{\"code\":102,\"compressed\":false,\"data\":{\"msg\":\"x\"}}");
			fail();
		} catch (LoginTimeOutException expected) {
		}
	}

	@Test
	public void anErrorAnswerCarriesTheServersMessage() throws Exception {
		GrowApplication app = (GrowApplication) RuntimeEnvironment.getApplication();
		try {
			// Code 101 carries data.msg into strErr, and the login state stays false afterwards.
			new AnalysisSeversMessages(app).login("{\"code\":101,\"compressed\":false,\"data\":{\"msg\":\"密码错误\"}}");
			fail();
		} catch (NetCodeCloudException e) {
			assertEquals("密码错误", e.strErr);
		}
		assertTrue(!app.getUserPreferencesInstance().getLoginState());
	}

	@Test
	public void formMultipartAndGetReachTheServerAndTextComesBackWhole() throws Exception {
		final String[] got = new String[1];
		// Port 0 picks a free port; the one-element array lets the handler lambda hand each
		// request back to the test.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The whole body is read before replying, so the recorded text is complete.
			in.transferTo(body);
			got[0] = ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body.toString("UTF-8");
			byte[] answer = "{\"msg\":\"收到\"}".getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json");
			ex.sendResponseHeaders(200, answer.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(answer);
			}
		});
		http.start();
		try {
			String base = "http://127.0.0.1:" + http.getAddress().getPort();
			CloudSendHttpRequest send = new CloudSendHttpRequest();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("content", "玉米叶子发黄");

			assertEquals("{\"msg\":\"收到\"}", send.sendPOSTRequest(base + "/form", params, "UTF-8"));
			// The form body is URL-encoded, so it is decoded before the comparison.
			assertEquals("POST /form content=玉米叶子发黄", URLDecoder.decode(got[0], "UTF-8"));

			File photo = File.createTempFile("leaf", ".jpg");
			try (FileOutputStream out = new FileOutputStream(photo)) {
				out.write("JPEGDATA".getBytes(StandardCharsets.US_ASCII));
			}
			HashMap<String, File> files = new HashMap<String, File>();
			files.put("a.jpg", photo);
			String raw = send.sendPOSTFileRequest(base + "/upload", params, files, true);
			// the caller's re-decoding (ServersMessage.sendPutQuestion) gives the text back whole
			assertEquals("{\"msg\":\"收到\"}", new String(raw.getBytes("ISO-8859-1"), "UTF-8"));
			assertTrue(got[0].contains("name=\"content\"") && got[0].contains("玉米叶子发黄"));
			assertTrue(got[0].contains("filename=\"a.jpg\"") && got[0].contains("JPEGDATA"));

			assertEquals("{\"msg\":\"收到\"}", send.sendGETRequest(base + "/get?pageNo=1"));
			// A GET has an empty body, hence the trailing space after the URI.
			assertEquals("GET /get?pageNo=1 ", got[0]);
		} finally {
			// A delay of 0 stops the server at once, even if a test assertion failed.
			http.stop(0);
		}
	}
}
