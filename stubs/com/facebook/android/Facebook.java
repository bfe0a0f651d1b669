// Stand-in for the Facebook SDK's session (Facebook's sign-in and Graph API can't be had here).
// Signing in succeeds at once as the user of a JSON data file, which the system property
// bwished.fb.data names (default stubs/fb/sample.json); requests are answered from that file and
// feed posts are recorded in a file beside it (the data file's name + ".posts").
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Facebook {
	private static final Pattern FQL_SELECT = Pattern.compile("(?is)^\\s*select\\s+(.+?)\\s+from\\s+user\\b.*");

	private final String appId;
	private String accessToken;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/** Signs in at once, with no dialog, as the data file's user; the session stays invalid when the file can't be read. */
	public void authorize(Activity activity, String[] permissions, int requestCode) {
		try {
			accessToken = appId + ":" + data().getJSONObject("me").getString("id");
		} catch (Exception e) {
			accessToken = null;
		}
	}

	public void logout(Context context) {
		accessToken = null;
	}

	/** Extends a valid session when it needs it: the stand-in's sessions don't expire. */
	public void extendAccessTokenIfNeeded(Context context) {
	}

	/** Hands on the sign-in dialog's result: the stand-in signs in without one. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/** Answers a Graph API request or an fql.query from the data file. */
	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		try {
			if (!isSessionValid())
				return error("Not signed in");
			JSONObject data = data();
			if ("fql.query".equals(params.getString("method")))
				return fql(data, params.getString("query"));
			if ("me".equals(graphPath))
				return me(data.getJSONObject("me"), params.getString("fields"));
			if (graphPath != null && graphPath.endsWith("/feed") && "POST".equals(httpMethod))
				return post(data, graphPath.substring(0, graphPath.length() - 5), params);
			return error("Unknown request " + graphPath);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static File dataFile() {
		return new File(System.getProperty("bwished.fb.data", "stubs/fb/sample.json"));
	}

	private static JSONObject data() throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(dataFile().toPath()), StandardCharsets.UTF_8));
	}

	private static String error(String message) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("message", message)).toString();
	}

	private static String me(JSONObject me, String fields) throws JSONException {
		JSONObject answer = new JSONObject().put("id", me.get("id"));
		String[] names = fields == null ? new String[] {"name", "picture"} : fields.split(",");
		for (String name : names)
			answer.put(name.trim(), me.opt(name.trim()));
		return answer.toString();
	}

	private static List<JSONObject> friends(JSONObject data) throws JSONException {
		JSONArray array = data.getJSONArray("friends");
		List<JSONObject> friends = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++)
			friends.add(array.getJSONObject(i));
		return friends;
	}

	/** The columns that the query's select names, for each of the user's friends, ordered by uid. */
	private static String fql(JSONObject data, String query) throws JSONException {
		Matcher select = FQL_SELECT.matcher(query);
		if (!select.matches())
			return error("Unsupported query");
		String[] columns = select.group(1).split(",");
		List<JSONObject> friends = friends(data);
		Collections.sort(friends, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(a.optLong("uid"), b.optLong("uid"));
			}
		});
		JSONArray rows = new JSONArray();
		for (JSONObject friend : friends) {
			JSONObject row = new JSONObject();
			for (String column : columns) {
				Object value = friend.opt(column.trim());
				row.put(column.trim(), value == null ? JSONObject.NULL : value);
			}
			rows.put(row);
		}
		return rows.toString();
	}

	/** Records a post on a friend's feed and answers its new id; a uid that is not a friend gets an error. */
	private static synchronized String post(JSONObject data, String uid, Bundle params) throws IOException, JSONException {
		for (JSONObject friend : friends(data)) {
			if (uid.equals(friend.optString("uid"))) {
				File posts = new File(dataFile().getPath() + ".posts");
				String line = new JSONObject().put("uid", friend.getLong("uid"))
						.put("message", params.getString("message"))
						.put("caption", params.getString("caption")).toString() + "\n";
				FileOutputStream out = new FileOutputStream(posts, true);
				try {
					out.write(line.getBytes(StandardCharsets.UTF_8));
				} finally {
					out.close();
				}
				int count = Files.readAllLines(posts.toPath(), StandardCharsets.UTF_8).size();
				return new JSONObject().put("id", uid + "_" + count).toString();
			}
		}
		return error(uid + " is not a friend");
	}
}
