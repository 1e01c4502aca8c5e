/*
 * Stand-in for the bank-linking (Connect) SDK, which no registry here serves; the bank-linking
 * service itself is not rebuilt. start() opens the Connect link it is given (the stub backend,
 * stubs/backend.js, serves it) off the main thread and hands the event that the link answers,
 * {"type": "done" | "error", "data": {...}}, to the handler. A link that cannot be read is an
 * error event with code "0".
 */
package com.finicity.connect.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Connect {

    public static void start(Context context, String connectUrl, EventHandler eventHandler) {
        new Thread(() -> {
            JSONObject event;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(connectUrl).openConnection();
                try (InputStream in = connection.getResponseCode() < 400
                        ? connection.getInputStream() : connection.getErrorStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                    event = new JSONObject(body.toString("UTF-8"));
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
                event = new JSONObject();
                try {
                    event.put("type", "error");
                    event.put("data", new JSONObject().put("code", "0").put("reason", String.valueOf(e)));
                } catch (Exception ignored) {
                    // JSONObject.put fails only on a null key
                }
            }
            JSONObject data = event.optJSONObject("data");
            if (data == null) {
                data = new JSONObject();
            }
            if ("done".equals(event.optString("type"))) {
                eventHandler.onDone(data);
            } else {
                eventHandler.onError(data);
            }
        }).start();
    }
}
