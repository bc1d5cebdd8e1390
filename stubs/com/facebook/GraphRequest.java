// Stand-in for the Facebook SDK's GraphRequest. Its Graph is the folder "facebook" in the app's
// files: GET me/friends answers friends.json there ([] when missing), POST me/photos saves the
// "picture" Bitmap there as <id>.png. Answers come on the main thread.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
		return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET,
				response -> callback.onCompleted((JSONArray) response.result, response));
	}

	public void executeAsync() {
		// The answer is worked out on the main thread when the message runs, so file reads and PNG
		// compression happen there; the SDK makes its request off the main thread and only calls
		// back on it.
		new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(answer()));
	}

	private GraphResponse answer() {
		if (accessToken == null || accessToken.isExpired()) {
			return new GraphResponse(null, "An active access token must be used");
		}
		File folder = new File(FacebookSdk.applicationContext.getFilesDir(), "facebook");
		String request = httpMethod + " " + graphPath;
		if (request.equals("GET me/friends")) {
			File friends = new File(folder, "friends.json");
			try {
				return new GraphResponse(new JSONArray(friends.exists() ? new String(Files.readAllBytes(friends.toPath()), StandardCharsets.UTF_8) : "[]"), null);
			} catch (IOException | JSONException e) {
				return new GraphResponse(null, e.toString());
			}
		}
		if (request.equals("POST me/photos")) {
			if (!accessToken.getPermissions().contains("publish_actions")) {
				return new GraphResponse(null, "Requires extended permission: publish_actions");
			}
			Bitmap picture = parameters.getParcelable("picture");
			File photo = null;
			try {
				folder.mkdirs();
				photo = File.createTempFile("photo", ".png", folder);
				try (OutputStream out = new FileOutputStream(photo)) {
					if (picture == null || !picture.compress(Bitmap.CompressFormat.PNG, 100, out)) {
						throw new IOException("The picture could not be saved");
					}
				}
				String name = photo.getName();
				return new GraphResponse(new JSONObject().put("id", name.substring(0, name.length() - 4)), null);
			} catch (IOException | JSONException e) {
				if (photo != null) {
					photo.delete();
				}
				return new GraphResponse(null, e.toString());
			}
		}
		// Any other path or method is refused here, whereas the Graph API serves many more.
		return new GraphResponse(null, "Unsupported request: " + request);
	}
}
