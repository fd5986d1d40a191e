package com.galvitor.popcorn.gateway;

import android.location.Location;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The Popcorn server's calls. Each one blocks, so callers run it off the UI thread. The server's
 * address is read once from the system property "popcorn.server".
 */
public class PopcornGateway {
	private static final String SERVER = System.getProperty("popcorn.server", "http://localhost:3000");

	public static HttpResponse registerUser(String username, String password) {
		return post("/signup", form("username", username, "password", password));
	}

	public static HttpResponse loginUser(String username, String password) {
		return post("/login", form("username", username, "password", password));
	}

	public static HttpResponse logoutUser(String authToken) {
		return post("/logout", form("auth_token", authToken));
	}

	/**
	 * Returns the body of the nearby-posts call, or "Network Error Occured" when the server can't
	 * be reached.
	 */
	public static String fetchMessages(String authToken, Location location) {
		try {
			String url = SERVER + "/posts?auth_token=" + URLEncoder.encode(authToken, "UTF-8");
			if (location != null)
				url += "&latitude=" + location.getLatitude() + "&longitude=" + location.getLongitude();
			HttpResponse response = execute(new HttpGet(url));
			if (response != null)
				return EntityUtils.toString(response.getEntity());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "Network Error Occured";
	}

	/**
	 * Posts the text; non-empty data goes with it as a JPEG photo under the given file name.
	 */
	public static void postTextAndImage(String authToken, String content, Location location, byte[] data,
			String fileName) {
		MultipartEntityBuilder form = form("auth_token", authToken, "content", content);
		addLocation(form, location);
		if (data != null && data.length > 0)
			form.addBinaryBody("photo", data, ContentType.create("image/jpeg"), fileName);
		post("/posts", form);
	}

	public static void setLocationForUser(Location location, String authToken) {
		MultipartEntityBuilder form = form("auth_token", authToken);
		addLocation(form, location);
		post("/location", form);
	}

	/**
	 * Returns "ok" when the server accepted the report, its message or "error" otherwise.
	 */
	public static String reportPost(String authToken, String postId) {
		HttpResponse response = post("/report", form("auth_token", authToken, "post_id", postId));
		if (response == null)
			return "error";
		try {
			if (response.getStatusLine().getStatusCode() == 200)
				return "ok";
			return new JSONObject(EntityUtils.toString(response.getEntity())).getString("message");
		} catch (Exception e) {
			return "error";
		}
	}

	private static MultipartEntityBuilder form(String... namesAndValues) {
		MultipartEntityBuilder form = MultipartEntityBuilder.create();
		for (int i = 0; i < namesAndValues.length; i += 2)
			form.addTextBody(namesAndValues[i], namesAndValues[i + 1], ContentType.create("text/plain", "UTF-8"));
		return form;
	}

	// A null location sends no coordinates; the server then uses the user's last known place.
	private static void addLocation(MultipartEntityBuilder form, Location location) {
		if (location != null) {
			form.addTextBody("latitude", String.valueOf(location.getLatitude()));
			form.addTextBody("longitude", String.valueOf(location.getLongitude()));
		}
	}

	private static HttpResponse post(String path, MultipartEntityBuilder form) {
		HttpPost request = new HttpPost(SERVER + path);
		request.setEntity(form.build());
		return execute(request);
	}

	// The body is read into memory, so callers can parse it after the connection is gone. Null
	// when the server can't be reached.
	private static HttpResponse execute(HttpUriRequest request) {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
		try {
			HttpResponse response = client.execute(request);
			response.setEntity(new BufferedHttpEntity(response.getEntity()));
			return response;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
