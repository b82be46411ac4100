/*
 * Wraps SharedPreferences for app state, taking every key name from string resources through the
 * stored Context. A subject's last-read time is stored as a UTC string in the DATE_FORMAT pattern,
 * under a key made of SUBJECT_LAST_READ, an underscore and the subject id; reads fall back to
 * DEFAULT_DATE. The selected subject and the avatar are stored as Gson JSON. Every write uses
 * apply, so the in-memory values change at once and the disk write happens asynchronously.
 */
package com.valtevo.lostoncampus.Application.preferences;

import timber.log.Timber;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.valtevo.lostoncampus.Database.Models.Subjects.Subject;
import com.valtevo.lostoncampus.Database.Models.UZoo.UZooAvatar;
import com.valtevo.lostoncampus.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

public class AppPreferences {

	private SharedPreferences preferences;
	private Context context;
	private Gson gson;

	public AppPreferences(Context context, SharedPreferences preferences, Gson gson) {
		this.preferences = preferences;
		this.context = context;
		this.gson = gson;
	}


	/**
	 * This stamps the current time, so a subject read now gets a later timestamp than any earlier
	 * read.
	 */
	public void updateSubjectLastRead(int subjectId) {
		setSubjectLastRead(subjectId, new Date().getTime());
	}

	public void setSubjectLastRead(int subjectId, long timeMillis) {
		Date date = new Date(timeMillis);
		// A fresh formatter is built on each call, so no formatter state is shared between
		// callers.
		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.DATE_FORMAT));
		// Fixing the zone to UTC makes the stored string independent of the device zone. For
		// example, timeMillis 0 always formats as midnight on 1 January 1970.
		dateFormat.setTimeZone(new SimpleTimeZone(0, "UTC"));

		String timestamp = dateFormat.format(date);
		Timber.tag("Timestamp").i("Setting subject " + subjectId + " timestamp: " + timestamp);
		// For subject 42, the key is the SUBJECT_LAST_READ string followed by "_42".
		preferences.edit().putString(context.getString(R.string.SUBJECT_LAST_READ) + "_" + subjectId, timestamp).apply();
	}

	public String getSubjectLastRead(int subjectId) {
		String s = preferences.getString(context.getString(R.string.SUBJECT_LAST_READ) + "_" + subjectId, null);
		Timber.tag("Timestamp").i("Getting subject " + subjectId + " timestamp: " + s);
		if (s == null) return context.getString(R.string.DEFAULT_DATE);
		return s;
	}

	public void setSelectedSubject(Subject subject) {
		String subjectString = gson.toJson(subject);
		preferences.edit().putString(context.getString(R.string.current_selected_subject), subjectString).apply();
	}

	public Subject getSelectedSubject() {
		String subjectString = preferences.getString(context.getString(R.string.current_selected_subject), "");
		// The empty string is the missing-value default, so an unset or cleared entry returns null
		// without being parsed.
		if (subjectString.equals("")) return null;
		return gson.fromJson(subjectString, Subject.class);
	}

	public void clearSelectedSubject() {
		// Putting null removes the key in SharedPreferences, so getSelectedSubject then sees its
		// empty default and returns null.
		preferences.edit().putString(context.getString(R.string.current_selected_subject), null).apply();
	}

	public int getSelectedCampusId() {
		// This returns 0 when no campus id has been stored.
		return preferences.getInt(context.getString(R.string.uzoo_selected_campus), 0);
	}

	public boolean isFirstCommentFlag() {
		// The flag reads as true until setFirstCommentFlag stores a value.
		return preferences.getBoolean(context.getString(R.string.uzoo_first_comment_flag), true);
	}

	public void setFirstCommentFlag(boolean value) {
		preferences.edit().putBoolean(context.getString(R.string.uzoo_first_comment_flag), value).apply();
	}


	/**
	 * Each avatar field is written under its own key, each in a separate edit, and the whole
	 * object is also stored as JSON under PREFS_UZOO_AVATAR.
	 */
	public void setAvatar(UZooAvatar uZooAvatar) {
		preferences.edit().putString(context.getString(R.string.PREFS_UZOO_AVATAR_NAME), uZooAvatar.getName()).apply();
		preferences.edit().putString(context.getString(R.string.PREFS_UZOO_AVATAR_SMALL), uZooAvatar.getSmall()).apply();
		preferences.edit().putString(context.getString(R.string.PREFS_UZOO_AVATAR_MEDIUM), uZooAvatar.getMedium()).apply();
		preferences.edit().putString(context.getString(R.string.PREFS_UZOO_AVATAR_LARGE), uZooAvatar.getLarge()).apply();
		String avatarString = gson.toJson(uZooAvatar);
		preferences.edit().putString(context.getString(R.string.PREFS_UZOO_AVATAR), avatarString).apply();
	}
}
