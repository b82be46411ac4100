/*
 * Wraps the app's REST calls for accounts and campus comments around a shared Volley queue, and
 * mirrors the signed-in user's profile into one SharedPreferences file. Each request method builds
 * a URL from ApiAddress.base(), a JSON body and a fixed header map, queues the request and returns
 * at once. Results arrive later through the single ApiCallback given to the constructor, tagged
 * with an ApiAction so one listener can serve every call. loadAccountFromPrefs turns stored
 * preferences into the StudentProfile that the other methods take as their account argument, and
 * storeUserFromJson writes a server user object back into those preferences, while login stores
 * the token itself. Several methods read the access token from that profile and return silently,
 * with no callback at all, when it is null.
 */
package com.valtevo.lostoncampus.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;
import com.valtevo.lostoncampus.Database.Models.UZoo.Comment;
import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.network.ApiAddress;
import com.valtevo.lostoncampus.network.RequestManager;

import io.realm.Realm;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the queue, preference file, context and callback that every request uses; the callback may
 * be null, and every listener and every parseNetworkResponse override checks for that before
 * reporting.
 */
public class StudentVipClient {

    /**
     * Taken from RequestManager.getInstance(ctx) in the constructor; the request methods only ever
     * add to it.
     */
    private RequestQueue requestQueue;
    private SharedPreferences prefs;

    Realm realm;

    /**
     * Receives onSuccess and onError, and from login also onStart, each with the ApiAction of the
     * call that produced it.
     */
    ApiCallback callback;
    Context context;

    /**
     * The context is used again after the constructor returns, by listeners that run when
     * responses arrive and read string resources or write preferences.
     */
    public StudentVipClient(Context ctx, ApiCallback callback){
        requestQueue = RequestManager.getInstance(ctx).getRequestQueue();
        realm = Realm.getDefaultInstance();
        this.callback = callback;
        context = ctx;

        // All reads and writes in this class use this one file.
        prefs = context.getSharedPreferences(context.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    }

    // Capitalise the first letter
    private String capitalizeFirst(String value){
        // Null and empty input both give "", so callers never get null back; "abc" becomes "Abc",
        // while "Abc" is returned unchanged.
        if(value == null || value.length() == 0){
            return "";
        }

        char first = value.charAt(0);
        if(Character.isUpperCase(first)){
            return value;
        } else {
            return Character.toUpperCase(first) + value.substring(1);
        }
    }

    /**
     * Compares the stored label with each StudentType's label exactly and case-sensitively; an
     * unknown or differently cased label falls back to CURRENT rather than failing.
     */
    private StudentType parseStudentType(String label){
        for(StudentType type : StudentType.values()){
            if(type.getLabel().equals(label)){
                return type;
            }
        }

        return StudentType.CURRENT;
    }

    /**
     * Same exact, case-sensitive match as parseStudentType; any label that matches no StudyType
     * yields UNIVERSITY.
     */
    private StudyType parseStudyType(String label){
        for(StudyType type : StudyType.values()){
            if(type.getLabel().equals(label)){
                return type;
            }
        }

        return StudyType.UNIVERSITY;
    }

    /**
     * Builds a profile from preferences using sentinels: string keys default to the literal text
     * "null" and int keys to -1, and a field is set only when the stored value differs from its
     * sentinel, so a string actually stored as "null" also counts as absent. Device name, Android
     * ID and OS version come from the device, and app name and push token from string resources.
     */
    public StudentProfile loadAccountFromPrefs(){
        StudentProfile profile = new StudentProfile();

        // App name
        profile.setAppName(context.getString(R.string.PREFS_APP_NAME));

        // App version
        String version = Integer.toString(46300);
        if(!version.equals("null")){
            profile.setAppVersion(version);
        }

        // Area of study S1
        profile.setAreaOfStudyId(prefs.getInt(context.getString(R.string.USER_STUDY_FIRST), AreaOfStudy.NULL.code));

        // Area of study S2
        int studyId2 = prefs.getInt(context.getString(R.string.USER_STUDY_SECOND), -1);
        // The first area of study is always set, falling back to AreaOfStudy.NULL.code when
        // nothing is stored, whereas the second is left unset while its key holds -1.
        if(studyId2 != -1){
            profile.setSecondAreaOfStudyId(studyId2);
        }

        // Campus
        int campusId = prefs.getInt(context.getString(R.string.USER_CAMPUS), -1);
        if(campusId != -1){
            profile.setCampusId(campusId);
        }

        // Device
        String deviceName = getDeviceName();
        if(deviceName != null) {
            profile.setDevice(deviceName);
        }

        // Device ID
        String deviceId = getAndroidId();
        if(deviceId != null){
            profile.setDeviceId(deviceId);
        }

        // Email
        String email = prefs.getString(context.getString(R.string.USER_EMAIL), "null");
        if(!email.equals("null")){
            profile.setEmail(email);
        }

        String firstName = prefs.getString(context.getString(R.string.USER_FIRST_NAME), "null");
        if(!firstName.equals("null")){
            profile.setFirstName(firstName);
        }

        String lastName = prefs.getString(context.getString(R.string.USER_LAST_NAME), "null");
        if(!lastName.equals("null")){
            profile.setLastName(lastName);
        }

        String password = prefs.getString(context.getString(R.string.USER_PASSWORD), "null");
        if(!password.equals("null")){
            profile.setPassword(password);
        }

        // The push token is read from the PREFS_CLIENT_ID string resource, not from preferences,
        // so it is the same on every call.
        profile.setPushToken(context.getString(R.string.PREFS_CLIENT_ID));

        // One device name feeds both setDevice above and setDeviceName here; both are skipped
        // together when getDeviceName returns null.
        if(deviceName != null){
            profile.setDeviceName(deviceName);
        }

        // Institution
        int institutionId = prefs.getInt(context.getString(R.string.USER_INSTITUTION), -1);
        if(institutionId != -1){
            profile.setInstitutionId(institutionId);
        }

        // Taken as the release string of the running system, not from preferences.
        String osVersion = Build.VERSION.RELEASE;
        if(osVersion != null){
            profile.setOsVersion(osVersion);
        }

        // Start year
        int startYear = prefs.getInt(context.getString(R.string.USER_START_YEAR), -1);
        if(startYear != -1){
            profile.setStartYear(startYear);
        }


        // End year
        int endYear = prefs.getInt(context.getString(R.string.USER_END_YEAR), -1);
        // Graduation year is set only when both years are stored and the end is not before the
        // start: an end one less than the start leaves it unset, while an equal end is kept.
        if(endYear != -1 && startYear != -1 && endYear >= startYear){
            profile.setGraduationYear(endYear);
        }

        // Student type
        String studentType = prefs.getString(context.getString(R.string.USER_STUDENT_TYPE), "null");
        // Any stored text other than "null" yields some StudentType, CURRENT when it matches no
        // label.
        if(!studentType.equals("null")){
            profile.setStudentType(parseStudentType(studentType));
        }

        // Postgrad
        String willDoPostgrad = prefs.getString(context.getString(R.string.USER_WILL_DO_POSTGRAD), "null");
        if(!willDoPostgrad.equals("null")){
            profile.setWillDoPostgrad(willDoPostgrad);
        }

        // Study type
        String studyType = prefs.getString(context.getString(R.string.USER_STUDY_TYPE), "null");
        if(!studyType.equals("null")){
            profile.setStudyType(parseStudyType(studyType));
        }

        // Gender
        String gender = prefs.getString(context.getString(R.string.USER_GENDER), "null");
        if(!gender.equals("null")){
            profile.setGender(gender);
        }

        // Access token
        String accessToken = prefs.getString(context.getString(R.string.USER_TOKEN), "null");
        if(!accessToken.equals("null")){
            profile.setAccessToken(accessToken);
        }

        // Course
        String course = prefs.getString(context.getString(R.string.USER_COURSE), "null");
        if(!course.equals("null")){
            profile.setCourse(course);
        }

        // Attending campus has its own key, separate from the campus id above; storeUserFromJson
        // fills it from the server campus only while it still holds -1.
        int campusAttendingId = prefs.getInt(context.getString(R.string.USER_ATTENDING_CAMPUS), -1);
        if(campusAttendingId != -1){
            profile.setAttendingCampusId(campusAttendingId);
        }

        // UZOO campus
        int uzooCampus = prefs.getInt(context.getString(R.string.uzoo_selected_campus), -1);
        // The campus used by postComment comes from the uzoo_selected_campus key, which
        // storeUserFromJson overwrites each time the server sends a campus id.
        if(uzooCampus != -1){
            profile.setUzooCampusId(uzooCampus);
        }

        return profile;
    }

    /**
     * Posts the full profile parameter map to "oauth"; with a null access token it returns before
     * building anything, and no callback fires.
     */
    public void createOauthAccount(StudentProfile account){
        if(account.getAccessToken() == null){
            return;
        }

        final String url = ApiAddress.base() + "oauth";
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");

        final Map<String, ?> params = account.toParamMap();

        JSONObject jobj = new JSONObject(params);
        Request<JSONObject> req = new JsonObjectRequest(Request.Method.POST, url, jobj, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                Timber.d("Facebook created: " + response);
                if(callback != null){
                    callback.onSuccess(ApiAction.OAUTH_CREATE, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.e(error, "Error in creating fb account: " + error.toString());
                error.printStackTrace();
                if(callback != null){
                    callback.onError(ApiAction.OAUTH_CREATE, error.getMessage());
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        };

        // One 10-second attempt with no retries, so a slow server is reported through onError
        // rather than the request being sent again.
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));

        requestQueue.add(req);
    }

    /**
     * Sends no Authorization header and has no token guard, so it works for a profile that has no
     * token yet.
     */
    public void createUser(final StudentProfile account){
        final String url = ApiAddress.base() + "users";
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");

        JSONObject json = new JSONObject(account.toParamMap());

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, json, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The token sits two levels down, under data.access_token.access_token, the
                    // same nesting storeUserFromJson reads; login instead reads it directly from
                    // data.
                    JSONObject data = response.getJSONObject("data");

                    ProfileField token = ProfileField.ACCESS_TOKEN;
                    String accessToken = data.getJSONObject(token.getValue())
                            .getString(token.getValue());
                    // The token is set only on the passed profile, not written to preferences
                    // here; if any key is missing the catch takes over, and then neither onSuccess
                    // nor onError is called.
                    account.setAccessToken(accessToken);

                    if(callback != null){
                        callback.onSuccess(ApiAction.CREATE_USER, response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Timber.d(Arrays.toString(error.getStackTrace()));
                Timber.e(error, "Error creating account!");

                if(callback !=null){
                    callback.onError(ApiAction.CREATE_USER, error.getMessage());
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        };

        // Reads the header map back through the overridden getHeaders just for logging; Request
        // declares getHeaders as throwing AuthFailureError, hence the catch.
        try {
            Timber.d("Header: " + req.getHeaders().get("Content-Type"));
        } catch (Exception e){
            e.printStackTrace();
        }

        requestQueue.add(req);
    }

    /**
     * Issues a DELETE on comments/{id} with the token header; a null token returns before any
     * request or callback.
     */
    public void deleteComment(final StudentProfile account, final Comment comment){
        account.getCampusId();
        final String url = ApiAddress.base() + "comments/" + comment.getId();

        if(account.getAccessToken() == null){
            return;
        }

        final Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Token " + account.getAccessToken());

        Map<String, String> postParam = new HashMap<>();

        // An empty map gives the body {}, the only body the DELETE carries, since the comment id
        // is already in the path.
        JSONObject body = new JSONObject(postParam);


        Request<JSONObject> req = new JsonObjectRequest(Request.Method.DELETE, url, body, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                // Success was already reported from parseNetworkResponse below.
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null for timeouts and connection failures, so the status is
                // logged only when the server actually answered.
                if(error != null && error.networkResponse != null){
                    Timber.e("Error response: status - " + error.networkResponse.statusCode);
                }
                Timber.e(error, "Error deleting comment: msg=" + error.toString());
                error.printStackTrace();

                if(callback != null){
                    callback.onError(ApiAction.DELETE_COMMENT, error.getMessage());
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }


            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse re) {
                // On 200, 201 or 204 the callback gets onSuccess here, once, with an empty object.
                // 204 is accepted here, unlike the other overrides, since a delete may answer with
                // no body.
                if(re.statusCode == 200 || re.statusCode == 201 || re.statusCode == 204){
                    Timber.d("Comment posted successfully");
                    if(callback != null){
                        callback.onSuccess(ApiAction.DELETE_COMMENT, new JSONObject());
                    }
                }

                return super.parseNetworkResponse(re);
            }
        };
        // A 3-second first timeout with up to five retries; Volley adds the current timeout times
        // the multiplier 1.0 on each retry, so the attempts wait 3, 6, 12, 24, 48 and 96 seconds,
        // about 189 seconds at worst before onError.
        req.setRetryPolicy(new DefaultRetryPolicy(3000,5,1.0f));

        Timber.d("Deleting a comment: " + body.toString());
        requestQueue.add(req);
    }

    /**
     * Posts {"email": email} to "reminders" with no token; no retry policy is set, so Volley's
     * default of a 2.5-second timeout and one retry applies.
     */
    public void requestPasswordReminder(final String email){
        final String url = ApiAddress.base() + "reminders";
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");

        Map<String, String> details = new HashMap<>();
        details.put("email", email);
        JSONObject body = new JSONObject(details);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                if(callback != null){
                    callback.onSuccess(ApiAction.PASSWORD_REMINDER, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.e(error, "Error sending password reset: " + error.toString());
                error.printStackTrace();
                if(callback != null){
                    callback.onError(ApiAction.PASSWORD_REMINDER, error.getMessage());
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse re) {
                // On 200 or 201 onSuccess(PASSWORD_REMINDER) fires here with an empty object,
                // before super parses the body; a 204 is not matched here.
                if(re.statusCode == 200 || re.statusCode == 201){
                    Timber.d("Password Reminder Success");
                    if(callback != null){
                        callback.onSuccess(ApiAction.PASSWORD_REMINDER, new JSONObject());
                    }
                }

                return super.parseNetworkResponse(re);
            }
        };

        Timber.d("Requesting password reset: " + body.toString());
        requestQueue.add(req);
    }

    /**
     * Fetches comments/{commentId} with the token header and reports the parsed body under
     * GET_COMMENT.
     */
    public void getComment(StudentProfile account, int commentId){
        final String url = ApiAddress.base() + "comments/" + commentId;

        final Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Token " + account.getAccessToken());

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Timber.d("Get single comment: " + response.toString());
                if(callback != null){
                    callback.onSuccess(ApiAction.GET_COMMENT, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.e(error, "Error getting comment!" + error.getMessage());
                error.printStackTrace();
                if(callback != null){
                    callback.onError(ApiAction.GET_COMMENT, error.getMessage());
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        };

        // Caching is off, so every call reaches the server instead of being answered from Volley's
        // response cache.
        req.setShouldCache(false);
        // Same schedule as deleteComment: six attempts whose timeouts double from 3 seconds.
        req.setRetryPolicy(new DefaultRetryPolicy(3000,5,1.0f));
        requestQueue.add(req);
    }

    // Getting the android ID
    public String getAndroidId() {
        // Reads Settings.Secure.ANDROID_ID through the stored context; loadAccountFromPrefs skips
        // the device id when this returns null.
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * The case-sensitive startsWith check keeps the maker from appearing twice: maker "abc" with
     * model "abc X1" gives "Abc X1", while model "Z2" gives "Abc Z2". Only the first character is
     * capitalised; the model is kept as reported.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalizeFirst(model);
        } else {
            return capitalizeFirst(manufacturer) + " " + model;
        }
    }

    /**
     * Asks how many comments a campus has had since lastDate, which is appended to the query
     * string as given; no Authorization header is sent.
     */
    public void getCommentCount(int campusId, String lastDate){
        final String url = ApiAddress.base() + "campuses/" + campusId + "/comments/count?created_since_utc=" + lastDate;

        final Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Timber.tag("LOC-BADGE").d("Get comment count: " + response.toString());
                if(callback != null){
                    // Reported under GET_COMMENT, the same action getComment uses, so both results
                    // reach the callback through one action value.
                    callback.onSuccess(ApiAction.GET_COMMENT, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.e(error, "Error getting comment!" + error.getMessage());
                error.printStackTrace();
                if(callback != null){
                    callback.onError(ApiAction.GET_COMMENT, error.getMessage());
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        };

        req.setShouldCache(false);
        req.setRetryPolicy(new DefaultRetryPolicy(3000,5,1.0f));
        requestQueue.add(req);
    }

    /**
     * The token guard comes after the log line, so the profile is logged even when the method then
     * returns with no callback.
     */
    public void getUserDetails(final StudentProfile account){
        Timber.d("Getting details for account: " + account.toJson().toString());

        if(account.getAccessToken() == null){
            return;
        }

        final String url = ApiAddress.base() + "users/me";
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Token " + account.getAccessToken());

        // A map with the same Authorization value becomes the request's JSON body, alongside the
        // header of that name.
        Map<String, Object> details = new HashMap<>();
        details.put("Authorization", "Token " + account.getAccessToken());

        JSONObject json = new JSONObject(details);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, json, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Timber.tag("LOC-GET_USER").d("Auth Details: " + response.toString());

                    // Throws when the response carries no data
                    response.getJSONObject("data");
                    // When the data check above throws, the catch swallows it and neither
                    // onSuccess nor onError reaches the callback.
                    if(callback != null){
                        callback.onSuccess(ApiAction.USER_DETAILS, response);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if(callback != null){
                    callback.onError(ApiAction.USER_DETAILS, error.getMessage());
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        };

        requestQueue.add(req);
    }

    /**
     * Posts the profile parameters to "access_token"; on success the token goes both onto the
     * profile and under USER_TOKEN in preferences, where loadAccountFromPrefs later finds it. No
     * retry policy is set, so Volley's default applies.
     */
    public void login(final StudentProfile account){
        final String url = ApiAddress.base() + "access_token";
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(account.toParamMap()), new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject info = response.getJSONObject("data");
                    ProfileField tokenField = ProfileField.ACCESS_TOKEN;
                    // Here the token is a plain string directly under data, one level shallower
                    // than in createUser and storeUserFromJson.
                    String accessToken = info.getString(tokenField.getValue());
                    account.setAccessToken(accessToken);
                    Timber.d("Auth Login");

                    prefs.edit().putString(context.getString(R.string.USER_TOKEN), accessToken).apply();

                    if(callback != null){
                        Timber.d("Login callback");
                        callback.onSuccess(ApiAction.LOGIN_USER, response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Timber.d("Error getAccessToken " + Arrays.toString(error.getStackTrace()));

                NetworkResponse response = error.networkResponse;
                if(response != null){
                    Timber.d("Network Response code: " + response.statusCode);
                }

                // Only 401 and 422 reach onError; any other status, or no response at all as on a
                // timeout, calls onStart(LOGIN_USER) instead, so a listener sees those failures
                // only through onStart.
                if(response != null && (response.statusCode == 401 || response.statusCode == 422)){
                    Timber.d("Error 401");
                    if(callback != null){
                        callback.onError(ApiAction.LOGIN_USER, error.getMessage());
                    }
                } else {
                    if(callback != null){
                        callback.onStart(ApiAction.LOGIN_USER);
                    }
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        };
        try {
            Timber.d("Header: " + req.getHeaders().get("Content-Type"));
        } catch (Exception e){
            e.printStackTrace();
        }

        requestQueue.add(req);
    }

    /**
     * Posts {"content": message} as a reply under comments/{parentId}/children; with a null token
     * it returns with no callback.
     */
    public void createChildComment(final StudentProfile account, final Comment parentComment, final String message){
        final String url = ApiAddress.base() + "comments/" + parentComment.getId() + "/children";

        if(account.getAccessToken() == null){
            return;
        }

        final Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Token " + account.getAccessToken());

        Map<String, String> postParam = new HashMap<>();
        postParam.put("content", message);

        JSONObject body = new JSONObject(postParam);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                if(callback != null){
                    callback.onSuccess(ApiAction.CREATE_CHILD_COMMENT, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.e(error, "Error posting comment: msg=" + error.toString());
                error.printStackTrace();

                if(callback != null){
                    callback.onError(ApiAction.CREATE_CHILD_COMMENT, error.getMessage());
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }


            // Only logs on 200 or 201; the callback hears of success through the response listener
            // alone.
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse re) {
                if(re.statusCode == 200 || re.statusCode == 201){
                    Timber.d("Comment posted successfully");
                }

                return super.parseNetworkResponse(re);
            }
        };

        // Same schedule as the other comment calls: six attempts whose timeouts double from 3
        // seconds.
        req.setRetryPolicy(new DefaultRetryPolicy(3000,5,1.0f));

        Timber.d("Making a comment: " + body.toString());
        requestQueue.add(req);
    }

    public void postComment(final StudentProfile account, final String message) {
        // The target campus is the profile's UzooCampusId, which loadAccountFromPrefs reads from
        // the uzoo_selected_campus key.
        final String url = ApiAddress.base() + "campuses/" + account.getUzooCampusId() + "/comments";

        if (account.getAccessToken() == null) {
             return;
        }

        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Token " + account.getAccessToken());

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("content", message);

        JSONObject body = new JSONObject(postParam);

        // The response body is logged under the UZOO-COMMENT tag only when a callback exists.
        Request<JSONObject> req = new JsonObjectRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(callback != null){
                    Timber.tag("UZOO-COMMENT").d(response.toString());

                    callback.onSuccess(ApiAction.CREATE_COMMENT, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.tag("UZOO-COMMENT").d("Error: " + url + " msg: " + error.toString());
                Timber.e(error, "Error posting comment: msg=" + error.toString());
                error.printStackTrace();

                if(callback != null){
                    callback.onError(ApiAction.CREATE_COMMENT, error.getMessage());
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }


            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse re) {
                if (re.statusCode == 200 || re.statusCode == 201) {
                    Timber.d("Comment posted successfully");
                }

                return super.parseNetworkResponse(re);
            }
        };

        req.setRetryPolicy(new DefaultRetryPolicy(3000, 5, 1.0f));

        Timber.d("Making a comment: " + body.toString());
        requestQueue.add(req);
    }

    /**
     * Posts {"message": message} to comments/{id}/feedback; the body key is "message" here but
     * "content" for new comments and replies.
     */
    public void postFeedback(final StudentProfile account, final Comment comment, final String message){
        account.getCampusId();
        final String url = ApiAddress.base() + "comments/" + comment.getId() + "/feedback";

        if(account.getAccessToken() == null){
            return;
        }

        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Token " + account.getAccessToken());

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("message", message);

        JSONObject body = new JSONObject(postParam);

        Request<JSONObject> req = new JsonObjectRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                if(callback != null){
                    callback.onSuccess(ApiAction.FEEDBACK_COMMENT, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.e(error, "Error posting comment: msg=" + error.toString());
                error.printStackTrace();

                if(callback != null){
                    callback.onError(ApiAction.FEEDBACK_COMMENT, error.getMessage());
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }


            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse re) {
                if(re.statusCode == 200 || re.statusCode == 201){
                    Timber.d("Comment posted successfully");
                }

                return super.parseNetworkResponse(re);
            }
        };

        req.setRetryPolicy(new DefaultRetryPolicy(3000,5,1.0f));

        Timber.d("Making a comment: " + body.toString());
        requestQueue.add(req);
    }

    /**
     * Posts application_id, push_token and a copy of the Authorization value in the body, with the
     * token header too; success and failure are both reported under USER_DETAILS, the action
     * getUserDetails also uses.
     */
    public void registerPushToken(final StudentProfile account, final String token){
        if(account.getAccessToken() == null){
            return;
        }

        final String url = ApiAddress.base() + "push_tokens";
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Token " + account.getAccessToken());

        Map<String, String> details = new HashMap<>();
        details.put("Authorization", "Token " + account.getAccessToken());
        details.put("application_id", Integer.toString(27));
        details.put("push_token", token);

        JSONObject json = new JSONObject(details);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, json, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                try {

                    Timber.tag("LOC-PUSH").d("Auth Details: " + response.toString());

                    // Throws when the response carries no data
                    response.getJSONObject("data");
                    if(callback != null){
                        callback.onSuccess(ApiAction.USER_DETAILS, response);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                if(callback != null){
                    callback.onError(ApiAction.USER_DETAILS, error.getMessage());
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        };

        new JSONObject(details);
        requestQueue.add(req);
    }

    /**
     * Posts the email under ProfileField.EMAIL's key to "verifications" without a token; like
     * requestPasswordReminder it uses Volley's default retry policy.
     */
    public void sendVerification(final String email){
        // Creating the params
        Map<String, String> params = new HashMap<>();
        params.put(ProfileField.EMAIL.getValue(), email);

        final String url = ApiAddress.base() + "verifications";

        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");

        Timber.d("Attempting to send email");

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Timber.d("Verification: " + response.toString());
                    if(callback != null){
                        callback.onSuccess(ApiAction.SEND_VERIFICATION, response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                if(callback !=null){
                    callback.onError(ApiAction.SEND_VERIFICATION, error.getMessage());
                }
            }
        }){
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // On 200 or 201 onSuccess(SEND_VERIFICATION) fires here with an empty object,
                // before super parses the body.
                if(response.statusCode == 200 || response.statusCode == 201){
                    Timber.d("Verification Success");
                    if(callback != null){
                        callback.onSuccess(ApiAction.SEND_VERIFICATION, new JSONObject());
                    }
                }

                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        };


        requestQueue.add(req);
    }

    /**
     * Copies a server user object into preferences, accepting either a wrapper whose "data" holds
     * the user or the user object itself; each field is written only when present and non-null, so
     * keys the server omits keep their old values.
     */
    public void storeUserFromJson(JSONObject obj){
        try{

            // isNull is true both when "data" is missing and when it is JSON null; in either case
            // obj itself is treated as the user.
            if(obj.isNull("data")){
                // There's no data
                Timber.d("Data store, no data");
            } else {
                obj = obj.getJSONObject("data");
            }
            JSONObject data = obj;

            ProfileField tokenField = ProfileField.ACCESS_TOKEN;
            // The token is nested: data.access_token must be an object holding another
            // access_token string, as in {"access_token":{"access_token":"..."}}; if the outer
            // value is a plain string, getJSONObject throws and the catch ends the whole copy.
            if(!data.isNull(tokenField.getValue())){
                Timber.d("Access token parse 1");
                JSONObject tokenObj = data.getJSONObject(tokenField.getValue());

                if(!tokenObj.isNull(tokenField.getValue())){
                    Timber.d("Storing access token");

                    prefs.edit().putString(context.getString(R.string.USER_TOKEN), tokenObj.getString(tokenField.getValue()))
                            .apply();
                }

            }

            // Each field gets its own edit and apply, so fields written before a JSONException
            // stay saved while all later ones are skipped; a non-numeric start year, for example,
            // leaves names and email stored but drops every field after it.
            ProfileField userIdField = ProfileField.USER_ID;
            if(!data.isNull(userIdField.getValue())){
                prefs.edit().putInt(context.getString(R.string.USER_ID), data.getInt(userIdField.getValue()))
                        .apply();
            }

            ProfileField fName = ProfileField.FIRST_NAME;
            if(!data.isNull(fName.getValue())){
                prefs.edit().putString(context.getString(R.string.USER_FIRST_NAME), data.getString(fName.getValue()))
                        .apply();
            }

            ProfileField lName = ProfileField.LAST_NAME;
            if(!data.isNull(lName.getValue())){
                prefs.edit().putString(context.getString(R.string.USER_LAST_NAME), data.getString(lName.getValue()))
                        .apply();
            }

            ProfileField e = ProfileField.EMAIL;
            if(!data.isNull(e.getValue())){
                prefs.edit().putString(context.getString(R.string.USER_EMAIL), data.getString(e.getValue()))
                        .apply();
            }

            ProfileField gen = ProfileField.GENDER;
            if(!data.isNull(gen.getValue())){
                prefs.edit().putString(context.getString(R.string.USER_GENDER), data.getString(gen.getValue()))
                        .apply();
            }

            // Years are stored with putInt to match the getInt reads in loadAccountFromPrefs; the
            // graduation year goes under USER_END_YEAR.
            ProfileField startYear = ProfileField.START_YEAR;
            if(!data.isNull(startYear.getValue())){
                prefs.edit().putInt(context.getString(R.string.USER_START_YEAR), data.getInt(startYear.getValue()))
                        .apply();
            }


            ProfileField graduationYear = ProfileField.GRADUATION_YEAR;
            if(!data.isNull(graduationYear.getValue())){
                prefs.edit().putInt(context.getString(R.string.USER_END_YEAR), data.getInt(graduationYear.getValue()))
                        .apply();
            }

            ProfileField studentType = ProfileField.STUDENT_TYPE;
            if(!data.isNull(studentType.getValue())){
                prefs.edit().putString(context.getString(R.string.USER_STUDENT_TYPE),data.getString(studentType.getValue()))
                        .apply();
            }

            ProfileField studyType = ProfileField.STUDY_TYPE;
            if(!data.isNull(studyType.getValue())){
                prefs.edit().putString(context.getString(R.string.USER_STUDY_TYPE),data.getString(studyType.getValue()))
                        .apply();
            }

            ProfileField course = ProfileField.COURSE;
            if(!data.isNull(course.getValue())){
                prefs.edit().putString(context.getString(R.string.USER_COURSE), data.getString(course.getValue()))
                        .apply();
            }

            // Will doPostgrad
            ProfileField willDoPostgrad = ProfileField.WILL_DO_POSTGRAD;
            if(!data.isNull(willDoPostgrad.getValue())){
                prefs.edit().putString(context.getString(R.string.USER_WILL_DO_POSTGRAD),data.getString(willDoPostgrad.getValue()))
                        .apply();
            }

            // getBoolean also accepts the strings "true" and "false"; any other value throws and
            // stops the copy.
            ProfileField pushNotifications = ProfileField.PUSH_NOTIFICATIONS;
            if(!data.isNull(pushNotifications.getValue())){
                prefs.edit().putBoolean(context.getString(R.string.USER_PUSH_NOTIFICATIONS), data.getBoolean(pushNotifications.getValue()))
                        .apply();
            }

            ProfileField verified_at = ProfileField.VERIFIED_AT;
            if(!data.isNull(verified_at.getValue())){
                prefs.edit().putString(context.getString(R.string.USER_VERIFIED_AT), data.getString(verified_at.getValue()))
                        .apply();
            }


            // Institution
            ProfileField institution = ProfileField.INSTITUTION;
            // Institution and campus arrive as nested objects, and only their id is kept.
            if(!data.isNull(institution.getValue())){
                JSONObject institObj = data.getJSONObject(institution.getValue());

                ProfileField instId = ProfileField.INSTITUTION_ID;

                if(!institObj.isNull(instId.getValue())){
                    prefs.edit().putInt(context.getString(R.string.USER_INSTITUTION),institObj.getInt(instId.getValue()))
                            .apply();
                }
            }

            ProfileField campus = ProfileField.CAMPUS;
            if(!data.isNull(campus.getValue())){
                JSONObject campObj = data.getJSONObject(campus.getValue());

                ProfileField id = ProfileField.ID;

                // One campus id fills three keys: USER_CAMPUS and uzoo_selected_campus every time,
                // USER_ATTENDING_CAMPUS only while it still holds -1, so an existing attending
                // campus is kept.
                if(!campObj.isNull(id.getValue())){
                    prefs.edit().putInt(context.getString(R.string.USER_CAMPUS),campObj.getInt(id.getValue()))
                            .apply();

                    // Only set the attending campus when none is stored yet
                    int selectedCampus = prefs.getInt(context.getString(R.string.USER_ATTENDING_CAMPUS), -1);
                    if(selectedCampus == -1){
                        prefs.edit().putInt(context.getString(R.string.USER_ATTENDING_CAMPUS),campObj.getInt(id.getValue()))
                                .apply();
                    }

                    // Uzoo Campus
                    prefs.edit().putInt(context.getString(R.string.uzoo_selected_campus),campObj.getInt(id.getValue()))
                            .apply();
                }
            }

            // Both areas of study read the same ID field from their own nested objects and go to
            // USER_STUDY_FIRST and USER_STUDY_SECOND.
            ProfileField area = ProfileField.AREA_OF_STUDY;
            if(!data.isNull(area.getValue())){
                JSONObject areaObj = data.getJSONObject(area.getValue());

                ProfileField id = ProfileField.ID;
                if(!areaObj.isNull(id.getValue())){
                    prefs.edit().putInt(context.getString(R.string.USER_STUDY_FIRST), areaObj.getInt(id.getValue()))
                            .apply();
                }
            }

            ProfileField area2 = ProfileField.SECOND_AREA_OF_STUDY;
            if(!data.isNull(area2.getValue())){
                JSONObject areaObj = data.getJSONObject(area2.getValue());

                ProfileField id = ProfileField.ID;
                if(!areaObj.isNull(id.getValue())){
                    prefs.edit().putInt(context.getString(R.string.USER_STUDY_SECOND), areaObj.getInt(id.getValue()))
                            .apply();
                }
            }


        } catch (JSONException e){
            // A parse error is only logged: no callback fires and nothing already applied is
            // rolled back.
            Timber.e(e, "Auth store from JSON data error!");
            e.printStackTrace();
        }
    }

    /**
     * Sends a DELETE to comments/{id}/votes with an empty body and the token header; the id is
     * cast to int for the path.
     */
    public void unvoteComment(final StudentProfile account, final Comment comment){
        final String url = ApiAddress.base() + "comments/" + (int) comment.getId() + "/votes";

        if(account.getAccessToken() == null){
            return;
        }

        final Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Token " + account.getAccessToken());

        Map<String, String> postParam = new HashMap<>();

        JSONObject body = new JSONObject(postParam);

        Request<JSONObject> req = new JsonObjectRequest(Request.Method.DELETE, url, body, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                if(callback != null){
                    callback.onSuccess(ApiAction.UNVOTE_COMMENT, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.e(error, "Error loving a comment: msg=" + error.toString());

                error.printStackTrace();

                if(callback != null){
                    callback.onError(ApiAction.UNVOTE_COMMENT, error.getMessage());
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }


            // On 200 or 201 onSuccess(UNVOTE_COMMENT) fires here with an empty object; a 204 reply
            // is not matched, unlike in deleteComment.
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse re) {
                if(re.statusCode == 200 || re.statusCode == 201){
                    Timber.d("Comment loved successfully");
                    if(callback != null){
                        callback.onSuccess(ApiAction.UNVOTE_COMMENT, new JSONObject());
                    }
                }

                return super.parseNetworkResponse(re);
            }
        };

        req.setRetryPolicy(new DefaultRetryPolicy(3000,5,1.0f));

        Timber.d("Loving a comment: " + body.toString());
        requestQueue.add(req);
    }

    /**
     * Sends the profile as a PUT to users/me with the token header and without the password key; a
     * null token returns with no callback.
     */
    public void updateUserDetails(final StudentProfile account){
        if(account.getAccessToken() == null){
            return;
        }

        final String url = ApiAddress.base() + "users/me";
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Token " + account.getAccessToken());

        Map<String, ?> details = account.toParamMap();

        account.getStartYear();
        account.getGraduationYear();

        // Password. We don't want to send the password when updating details
        ProfileField password = ProfileField.PASSWORD;
        // Removing from the map returned by toParamMap needs that map to be mutable; the JSON body
        // and the log line below are both built after the removal, so neither holds the password.
        if(details.containsKey(password.getValue())){
            details.remove(password.getValue());
        }

        JSONObject json = new JSONObject(details);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.PUT, url, json, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                Timber.d("Update user response: " + response);
                if(callback != null){
                    callback.onSuccess(ApiAction.UPDATE_USER_DETAILS, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.e(error, "Error in updating user details: " + error.toString());
                error.printStackTrace();
                if(callback != null){
                    callback.onError(ApiAction.UPDATE_USER_DETAILS, error.getMessage());
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        };

        // Builds a second JSONObject from the same map just for the log; the request already holds
        // its own body.
        Timber.d("Update user details body: " + new JSONObject(details).toString());
        requestQueue.add(req);
    }

    /**
     * Same URL as unvoteComment but POST, so the HTTP method alone decides between adding and
     * removing a vote.
     */
    public void voteComment(final StudentProfile account, final Comment comment){
        final String url = ApiAddress.base() + "comments/" + (int) comment.getId() + "/votes";

        if(account.getAccessToken() == null){
            return;
        }

        final Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Token " + account.getAccessToken());

        Map<String, String> postParam = new HashMap<>();

        JSONObject body = new JSONObject(postParam);

        Request<JSONObject> req = new JsonObjectRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                if(callback != null){
                    callback.onSuccess(ApiAction.VOTE_COMMENT, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.e(error, "Error loving a comment: msg=" + error.toString());
                error.printStackTrace();

                if(callback != null){
                    callback.onError(ApiAction.VOTE_COMMENT, error.getMessage());
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }


            // On 200 or 201 onSuccess(VOTE_COMMENT) fires here with an empty object, before super
            // parses the reply.
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse re) {
                if(re.statusCode == 200 || re.statusCode == 201){
                    Timber.d("Comment loved successfully");
                    if(callback != null){
                        callback.onSuccess(ApiAction.VOTE_COMMENT, new JSONObject());
                    }
                }

                return super.parseNetworkResponse(re);
            }
        };

        // Same schedule as unvoteComment: six attempts whose timeouts double from 3 seconds.
        req.setRetryPolicy(new DefaultRetryPolicy(3000,5,1.0f));

        Timber.d("Loving a comment: " + body.toString());
        requestQueue.add(req);
    }
}
