/*
 * Static helpers that check, request and explain runtime permissions for location, notifications
 * and phone state. For each area, a has-check reads the grant state through ContextCompat. A
 * request method asks the system only when that check fails, and a dialog tells the user the
 * permission was denied. Grant results come back to the passed activity's permission-result
 * callback under the request code that each request method uses.
 */
package com.valtevo.lostoncampus.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

public class PermissionUtils {
  public static boolean hasLocationPermission(Activity activity) {
    // Location counts as granted only when both coarse and fine are held, so holding just coarse
    // returns false.
    return ContextCompat.checkSelfPermission(activity.getBaseContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(activity.getBaseContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
  }

  public static boolean hasNotificationPermission(Activity activity) {
    // Below API 33 posting notifications needs no runtime grant, so older devices always report
    // true and requestNotificationPermission never asks there.
    if (Build.VERSION.SDK_INT < 33) return true;
    return ContextCompat.checkSelfPermission(activity.getBaseContext(), android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
  }

  public static boolean hasPhoneStatePermission(Activity activity) {
    return ContextCompat.checkSelfPermission(activity.getBaseContext(), android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
  }

  public static void requestLocationPermission(Activity activity) {
    if (!hasLocationPermission(activity)) {
      // Asks for fine and coarse together whenever either is missing; the result arrives with
      // request code 0, while phone state uses 1 and notifications 2, so a result handler can tell
      // the three apart.
      ActivityCompat.requestPermissions(activity,
              new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
              0);
    }
  }

  public static void requestNotificationPermission(Activity activity) {
    if (!hasNotificationPermission(activity)) {
      ActivityCompat.requestPermissions(activity,
              new String[]{android.Manifest.permission.POST_NOTIFICATIONS},
              2);
    }
  }

  public static void requestPhoneStatePermission(Activity activity) {
    if (!hasPhoneStatePermission(activity)) {
      ActivityCompat.requestPermissions(activity,
              new String[]{android.Manifest.permission.READ_PHONE_STATE},
              1);
    }
  }

  public static void showLocationDeniedDialog(Context context) {
    // The only button just dismisses the dialog and nothing here opens the settings screen, so the
    // user has to go there on their own; the other two dialogs behave the same way.
    new AlertDialog.Builder(context)
        .setTitle("Location")
        .setMessage("It looks like you have disabled your location permissions. Location is required for this app to work correctly. Please enable it from your app settings.")
        .setPositiveButton("Ok", (dialog, which) -> {
          dialog.dismiss();
        })
        .create()
        .show();
  }

  public static void showNotificationDeniedDialog(Context context) {
    new AlertDialog.Builder(context)
            .setTitle("Notifications")
            .setMessage("It looks like you have disabled your notification permissions. This is required to receive in app chat notifications. If you want to be notified of chat responses please enable it from your app settings.")
            .setPositiveButton("Ok", (dialog, which) -> {
              dialog.dismiss();
            })
            .create()
            .show();
  }

  public static void showPhoneStateDeniedDialog(Context context) {
    new AlertDialog.Builder(context)
            .setTitle("Read Phone State")
            .setMessage("It looks like you have disabled your Read Phone State permissions. This is required for this app to work correctly. Please enable it from your app settings.")
            .setPositiveButton("Ok", (dialog, which) -> {
              dialog.dismiss();
            })
            .create()
            .show();
  }
}
