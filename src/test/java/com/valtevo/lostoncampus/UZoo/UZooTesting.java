/*
 * Shared helpers for the UZoo tests. reserve, start and stop keep a stub ApiServer at one port, so
 * the address the app reads once stays valid while each test gets an empty server. account, post,
 * postTo, comment and http call that server directly over HttpURLConnection, acting as other
 * users. signIn writes the app's token and campus into its preferences and stores the server's
 * campuses in Realm. row draws a list row through its adapter.
 */
package com.valtevo.lostoncampus.UZoo;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import com.valtevo.lostoncampus.Database.Models.Campus.Campus;
import com.valtevo.lostoncampus.Database.Models.UZoo.Comment;
import com.valtevo.lostoncampus.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import io.realm.Realm;
import server.ApiServer;

/** Speaks to stubs/server as other people would, and reads the UZoo rows the way a person sees them. */
final class UZooTesting {

    /**
     * The current test's server; it is null until start runs.
     */
    static ApiServer server;
    private static int port;

    /** Before the app starts (its graph takes the address then): a port of its own for the class's servers. */
    static void reserve() throws Exception {
        // Port 0 makes the system choose a free port; that server is stopped at once and only its
        // port and address are kept.
        ApiServer first = ApiServer.start(0);
        port = new URL(first.baseUrl()).getPort();
        System.setProperty("lostoncampus.api", first.baseUrl());
        first.stop();
    }

    /** A fresh server for each test, at the reserved address. */
    static void start() throws Exception {
        // Reuses the port from reserve, so the address set as the system property matches every
        // test's server.
        server = ApiServer.start(port);
    }

    static void stop() {
        server.stop();
    }

    /** A new account on the server; returns its token. */
    static String account(String email) throws Exception {
        String body = "{\"email\":\"" + email + "\",\"password\":\"pw\",\"campus_id\":1}";
        // The token is read from data.access_token.access_token in the reply.
        return new JSONObject(http("POST", server.baseUrl() + "users", null, body))
                .getJSONObject("data").getJSONObject("access_token").getString("access_token");
    }

    /** Signs the app in as the account with this token, on campus 1, with the server's campuses stored. */
    static SharedPreferences signIn(String token) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.PREFS_NAME), 0);
        // commit writes at once, so the app sees the token and campuses as soon as it starts.
        prefs.edit().putString(app.getString(R.string.USER_TOKEN), token)
                .putInt(app.getString(R.string.USER_CAMPUS), 1)
                .putInt(app.getString(R.string.uzoo_selected_campus), 1).commit();
        JSONArray campuses = new JSONObject(http("GET", server.baseUrl() + "campuses", null, null)).getJSONArray("data");
        List<Campus> stored = new ArrayList<>();
        for (int i = 0; i < campuses.length(); i++) {
            stored.add(new Campus(campuses.getJSONObject(i)));
        }
        Realm realm = Realm.getDefaultInstance();
        // Inserts or updates each campus, so signing in again in the same process does not fail on
        // campuses already stored.
        realm.executeTransaction(r -> stored.forEach(r::copyToRealmOrUpdate));
        realm.close();
        return prefs;
    }

    /** Posts as the account with this token; parentId 0 posts on campus 1's wall. Returns the comment. */
    static JSONObject post(String token, int parentId, String content) throws Exception {
        // For example, parentId 0 posts to "campuses/1/comments", and parentId 42 posts to
        // "comments/42/children".
        return postTo(token, parentId == 0 ? "campuses/1/comments" : "comments/" + parentId + "/children", content);
    }

    static JSONObject postTo(String token, String path, String content) throws Exception {
        return new JSONObject(http("POST", server.baseUrl() + path, token, "{\"content\":\"" + content + "\"}"))
                .getJSONObject("data");
    }

    static Comment comment(int id) throws Exception {
        // Reads the comment as the server holds it now, so tests can check the effect of the app's
        // requests.
        return new Comment(new JSONObject(http("GET", server.baseUrl() + "comments/" + id, null, null)).getJSONObject("data"));
    }

    static String http(String method, String url, String token, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            c.setRequestProperty("Authorization", "Token " + token);
        }
        if (json != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(json.getBytes("UTF-8"));
        }
        // Status 400 and above is read from the error stream, because getInputStream throws for
        // those codes; failure bodies are returned like any other.
        try (Scanner s = new Scanner(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8")) {
            // The "\A" delimiter makes the whole stream one token; an empty body gives "".
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    /** The row at this position as the list's adapter draws it. */
    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new view with its click listeners set,
        // rather than reuse the one on screen.
        return list.getAdapter().getView(position, null, list);
    }
}
