/*
 * Runs a multi-page sign-up and login flow in a pager that ignores swipes, where each page
 * fragment reports back through a listener callback and this activity moves the pager forward or
 * back. The AuthFlowType taken from the launching intent picks the page set in IntroPagerAdapter
 * and the dot layout in PaginationView, and switchLoginType can change it mid-flow. Stepping past
 * the last page calls startAccountCreation, which starts two network jobs at once: saving the
 * profile and fetching campus places. Each success sets its own flag, and launchHomeIfReady opens
 * CampusHome only once both are set. Permission results raised from the location page return
 * through onRequestPermissionsResult and are passed to the current LocationFragment.
 */
package com.valtevo.lostoncampus.Introduction;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valtevo.lostoncampus.Application.LocApplication;
import com.valtevo.lostoncampus.Database.Models.Campus.Campus;
import com.valtevo.lostoncampus.OverlayLoaderView;
import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.Reloadable;
import com.valtevo.lostoncampus.model.ApiAction;
import com.valtevo.lostoncampus.model.ApiCallback;
import com.valtevo.lostoncampus.model.StudentProfile;
import com.valtevo.lostoncampus.model.StudentType;
import com.valtevo.lostoncampus.model.StudentVipClient;
import com.valtevo.lostoncampus.features.campus_home.CampusHome;
import com.valtevo.lostoncampus.tasks.votes.LegacyUpdatePlacesTask;
import com.valtevo.lostoncampus.tasks.votes.TaskListener;
import com.valtevo.lostoncampus.common.PermissionUtils;

import org.json.JSONObject;

import com.valtevo.lostoncampus.logging.AppLogger;

public class Introduction extends AppCompatActivity implements StudentTypeFragment.StudentTypeListener, LocationFragment.LocationListener,
		UserInfoFragment.UserInfoListener, CampusListFragment.CampusListListener, LoginFragment.LoginListener,
		TermsFragment.TermsListener, SignUpFragment.SignUpListener, IntroVerificationFragment.IntroVerificationListener, LoginStatusFragment.LoginStatusListener {

	//Variables
	private AuthFlowType loginType;
	/**
	 * Shows a different image for each selected page, swapped in the page-change listener.
	 */
	private ImageView pageControlImage;
	private UnscrollableViewPager viewPager;
	private OverlayLoaderView loaderView;
	private FirebaseAnalytics analytics;
	private SharedPreferences prefs;
	private PaginationView pagination;

	/**
	 * Set by the profile success callback in startAccountCreation and never reset;
	 * launchHomeIfReady needs it and placesUpdated both true.
	 */
	private boolean detailsSaved = false;
	/**
	 * Set by the places task success callback; the second half of the condition in
	 * launchHomeIfReady.
	 */
	private boolean placesUpdated = false;
	/**
	 * Mirrors the last position selected in the listener; nextPage and previousPage read the pager
	 * directly through a local of the same name.
	 */
	private int currentPage = 0;
	/**
	 * Holds the title of the last page viewed so onResume can log it again; it is "Initialize"
	 * until a page change.
	 */
	private String screenName;


	/**
	 * Sends "Register" for the two Facebook flows and the email sign-up, and "Login" for the email
	 * login flows, each with one boolean key naming the variant; launchHomeIfReady calls it just
	 * before opening home.
	 */
	public void logLoginType() {
		Bundle bundle = new Bundle();
		switch (loginType) {
			case LOGIN_FACEBOOK: //Facebook Login Successful
				bundle.putBoolean("facebook", true);
				analytics.logEvent("Register", bundle);
				break;
			case SIGN_UP_EMAIL: //Email sign up completed
				bundle.putBoolean("email", true);
				analytics.logEvent("Register", bundle);
				break;
			case LOGIN_FACEBOOK_NO_EMAIL: //Facebook Login Completed without Email retrieved
				bundle.putBoolean("facebook_no_email", true);
				analytics.logEvent("Register", bundle);
				break;
			case LOGIN_USER: //Email Login success
				bundle.putBoolean("login", true);
				analytics.logEvent("Login", bundle);
				break;
			case LOGIN_USER_UNVERIFIED: //Email Login success, but account not verified
				bundle.putBoolean("login_unverified", true);
				analytics.logEvent("Login", bundle);
				break;
		}
	}

	/**
	 * Acts only when the page in view is the LocationFragment; after the location permission
	 * result, that page goes on to ask for phone state permission.
	 */
	public void finishLocationStep() {
		Fragment fragment = getCurrentFragment();
		if (fragment instanceof LocationFragment) {
			((LocationFragment) fragment).requestPhoneStatePermission();
		}
	}

	/**
	 * Keeps the pagination dots, the page image, currentPage and the screen_view analytics in step
	 * with the page shown.
	 */
	private ViewPager.OnPageChangeListener createPageChangeListener() {
		return new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(int position) {
				pagination.setSelected(position);
				// Positions 0 to 5 each have their own image and any higher position reuses the
				// last, so position 7 shows page_control_56.
				switch (position) {
					case 0:
						pageControlImage.setImageResource(R.drawable.page_control_51);
						break;
					case 1:
						pageControlImage.setImageResource(R.drawable.page_control_52);
						break;
					case 2:
						pageControlImage.setImageResource(R.drawable.page_control_53);
						break;
					case 3:
						pageControlImage.setImageResource(R.drawable.page_control_54);
						break;
					case 4:
						pageControlImage.setImageResource(R.drawable.page_control_55);
						break;
					case 5:
						pageControlImage.setImageResource(R.drawable.page_control_56);
						break;
					default:
						pageControlImage.setImageResource(R.drawable.page_control_56);
						break;
				}

				currentPage = position;
				// Any exception from the adapter lookup or the IntroPage cast is swallowed, so a
				// page without a title never breaks navigation.
				if (position < viewPager.getAdapter().getCount()) {
					try {
						screenName = ((IntroPage) ((FragmentPagerAdapter) viewPager.getAdapter()).getItem(position)).getTitle();
						Bundle bundle = new Bundle();
						bundle.putString("screen_name", screenName);
						analytics.logEvent("screen_view", bundle);
					} catch (Exception e) {
						//Exception retrieving page. User does not need to be aware of it.
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		};
	}

	/**
	 * Stores the account returned by the OAuth create call; the client has a null callback because
	 * no request is sent through it.
	 */
	private void createOAuthAccount(JSONObject json) {
		StudentVipClient vipClient = new StudentVipClient(this, null);
		vipClient.storeUserFromJson(json);
	}

	@Override
	public void onLocationReady() {
		AppLogger.log("LOC-INTRO", "Location next pressed!");
		nextPage();
	}

	/**
	 * Changes flow without moving the pager: the dots redraw for the new type at the same
	 * position, and the adapter is put in the new mode. onLoginUnverified uses it.
	 */
	public void switchLoginType(AuthFlowType loginType) {
		this.loginType = loginType;
		pagination.setLoginType(loginType);
		pagination.setSelected(viewPager.getCurrentItem());
		((IntroPagerAdapter) viewPager.getAdapter()).setIntroMode(this.loginType);
	}

	/**
	 * Both success callbacks call this; whichever finishes first returns with no effect and the
	 * second passes the check. It clears the sign-up-required flag, starts home, and finishes this
	 * activity when the welcome fade completes.
	 */
	public void launchHomeIfReady() {
		if (detailsSaved && placesUpdated) {
			AppLogger.log("LOC-INTRO", "Everything is up to date!");
			prefs.edit().putBoolean(getString(R.string.PREFS_SIGN_UP_REQUIRED), false).apply();

			final String name = prefs.getString(getString(R.string.USER_FIRST_NAME), "null");
			logLoginType();
			Intent intent = new Intent(getApplicationContext(), CampusHome.class);
			// Clearing the task means back from CampusHome does not return to this flow.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivityForResult(intent, 100);
			loaderView.fadeOutDefault("Welcome " + name, new Reloadable() {
				@Override
				public void onReload() {
					finish();
				}
			});
		}
	}

	/**
	 * Starts the profile request and the places fetch back to back so they run concurrently; the
	 * two flags make their order of completion irrelevant.
	 */
	public void startAccountCreation() {
		loaderView.setLoaderVisible(true);
		loaderView.setStatus("Getting things ready...");

		StudentVipClient vipClient = new StudentVipClient(this, new ApiCallback() {
			@Override
			public void onError(ApiAction action, String message) {
				loaderView.setLoaderVisible(false);
				AlertDialog.Builder builder = new AlertDialog.Builder(Introduction.this);
				builder.setTitle("Account Creation");
				builder.setMessage("Oops, looks like we couldn't create your account. Please check your network connection and try again.");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Only these two actions close the activity once the dialog is dismissed;
						// for any other action the flow stays open.
						if (action == ApiAction.OAUTH_CREATE) {
							finishWithError("Finish: FB Create");
						} else if (action == ApiAction.UPDATE_USER_DETAILS) {
							finishWithError("Finish: User Details");
						}
					}
				});
				Dialog dialog = builder.create();
				try {
					// Skips showing a dialog on an activity that is already finishing; any
					// exception from show is ignored.
					if (!isFinishing()) {
						dialog.show();
					}
				} catch (Exception e) {
					//Couldn't show dialog
				}
			}

			@Override
			public void onSuccess(ApiAction action, JSONObject response) {
				if (action == ApiAction.UPDATE_USER_DETAILS) {
					AppLogger.log("LOC-AUTH", "Intro finish updateDetails: " + response);
					detailsSaved = true;
					launchHomeIfReady();
				} else if (action == ApiAction.OAUTH_CREATE) { //Facebook success
					AppLogger.log("LOC-AUTH", "Facebook creation: " + response);
					createOAuthAccount(response);
					detailsSaved = true;
					launchHomeIfReady();
				}
			}

			@Override
			public void onStart(ApiAction action) {
				//Do nothing.
			}
		});
		// The campus id is the one onCampusSelected saved under USER_CAMPUS, or -1 if none was
		// saved.
		LegacyUpdatePlacesTask placesTask = new LegacyUpdatePlacesTask(this, prefs.getInt(getString(R.string.USER_CAMPUS), -1), false, new TaskListener() {
			@Override
			public void onSuccess(String message) {
				AppLogger.log("LOC-INTRO", "Intro places updated");
				placesUpdated = true;
				launchHomeIfReady();
			}

			@Override
			public void onError(Throwable error) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Introduction.this);
				builder.setTitle("Account Creation");
				builder.setMessage("Oops, looks like we couldn't create your account. Please check your network connection and try again.");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Any failure to fetch places ends the activity once the dialog is
						// dismissed.
						finishWithError("Finish: Places");
					}
				});
				Dialog dialog = builder.create();
				try {
					if (!isFinishing()) {
						dialog.show();
					}
				} catch (Exception e) {
					//Couldn't show dialog
				}
			}

			@Override
			public void onProgress(int progress, int total) {

			}
		});

		AppLogger.log("LOC-AUTH", "Facebook login: " + prefs.getBoolean(getString(R.string.PREFS_FACEBOOK_LOGIN), false));
		// PREFS_FACEBOOK_LOGIN picks the request: Facebook creates an OAuth account, and otherwise
		// the existing user details are updated.
		if (prefs.getBoolean(getString(R.string.PREFS_FACEBOOK_LOGIN), false)) { //Facebook login
			AppLogger.log("LOC-AUTH", "Should be in FB section");

			String fbToken = prefs.getString(getString(R.string.USER_FB_TOKEN), "null");
			// Copies the Facebook token into USER_TOKEN unless it is absent, which reads back as
			// the default string "null".
			if (!fbToken.equals("null")) {
				prefs.edit().putString(getString(R.string.USER_TOKEN), fbToken).apply();
			}

			// For a full Facebook login the stored email is removed before the profile is loaded
			// from preferences.
			if (loginType == AuthFlowType.LOGIN_FACEBOOK) {
				prefs.edit().remove(getString(R.string.USER_EMAIL)).apply();
			}

			StudentProfile profile = vipClient.loadAccountFromPrefs();
			profile.setPushToken(null);
			vipClient.createOauthAccount(profile);
		} else { //Email/Login
			AppLogger.log("LOC-AUTH", "Else we should just be here");
			StudentProfile profile = vipClient.loadAccountFromPrefs();
			vipClient.updateUserDetails(profile);
		}

		// The places fetch starts on both branches, since home needs both flags.
		placesTask.fetchPlaces();
	}

	/**
	 * Asks the adapter for the item at the pager's current index and returns it as the visible
	 * page.
	 */
	public Fragment getCurrentFragment() {
		int currentPage = viewPager.getCurrentItem();
		return ((FragmentPagerAdapter) viewPager.getAdapter()).getItem(currentPage);
	}

	@Override
	public void onLoginFailed() {
		AppLogger.log("LOC-INTRO", "Login failure!");
		// The false flag and the empty reload leave the user on the login page to retry.
		loaderView.fadeOutShortOrLong("Login Failed! - Incorrect details", false, new Reloadable() {
			@Override
			public void onReload() {

			}
		});
	}

	/**
	 * If the current page reports a selection, it gets attemptForward, the pager moves one page,
	 * and the new page gets proceed; otherwise only attemptForward runs and the pager stays. On
	 * the last page, e.g. index 5 of 6, account creation starts instead.
	 */
	public void nextPage() {
		int currentPage = viewPager.getCurrentItem();
		AppLogger.log("LOC-INTRO", "Current: " + currentPage + " Adapter count: " + viewPager.getAdapter().getCount());
		if (currentPage + 1 < viewPager.getAdapter().getCount()) {
			if (((IntroPage) ((FragmentPagerAdapter) viewPager.getAdapter()).getItem(currentPage)).isSelectionMade()) { //Selection has to be made
				((IntroPage) ((FragmentPagerAdapter) viewPager.getAdapter()).getItem(currentPage)).attemptForward();
				viewPager.setCurrentItem(currentPage + 1);
				((IntroPage) ((FragmentPagerAdapter) viewPager.getAdapter()).getItem(currentPage + 1)).proceed();
			} else {
				((IntroPage) ((FragmentPagerAdapter) viewPager.getAdapter()).getItem(currentPage)).attemptForward();
			}
		} else {
			//Final
			startAccountCreation();
		}
	}

	@Override
	public void onConnectionFailed() {
		AppLogger.log("LOC-INTRO", "Login failure!");
		loaderView.fadeOutShortOrLong("Login Failed! - Error connecting to server. Please check your email address and your network connection.", false, new Reloadable() {
			@Override
			public void onReload() {

			}
		});
	}

	@Override
	public void onPasswordReminder(boolean sent) {
		// The loader is made visible first so the message can fade out even when no loader was
		// showing.
		loaderView.setLoaderVisible(true);
		loaderView.fadeOutShortOrLong(sent ? "Password reminder sent! - Please check your email."
				: "Password reminder failed! - Please check your email address and your network connection.", false, new Reloadable() {
			@Override
			public void onReload() {

			}
		});
	}

	/**
	 * Steps back only when the current page's isNextEnabled is true, calling onPageVisible on that
	 * page either way; on page 0 nothing happens.
	 */
	public void previousPage() {
		int currentPage = viewPager.getCurrentItem();
		if (currentPage - 1 >= 0) {
			if (((IntroPage) ((FragmentPagerAdapter) viewPager.getAdapter()).getItem(currentPage)).isNextEnabled()) {
				((IntroPage) ((FragmentPagerAdapter) viewPager.getAdapter()).getItem(currentPage)).onPageVisible();
				viewPager.setCurrentItem(currentPage - 1);
			} else {
				((IntroPage) ((FragmentPagerAdapter) viewPager.getAdapter()).getItem(currentPage)).onPageVisible();
			}
		}
	}

	/**
	 * Logs an "Error" event tagged with the given string, then closes the activity.
	 */
	public void finishWithError(String error) {
		// Log error
		Bundle bundle = new Bundle();
		bundle.putString("registration_error", error);
		analytics.logEvent("Error", bundle);

		finish();
	}

	/**
	 * Forwards a permission outcome only if the page in view is the LocationFragment.
	 */
	public void notifyLocationResult(boolean accepted) {
		Fragment fragment = getCurrentFragment();
		if (fragment instanceof LocationFragment) {
			((LocationFragment) fragment).setLocationGranted(accepted);
		}
	}

	/**
	 * Asks for confirmation first; YES saves the campus id under three keys and the institution id
	 * under one, then advances, while NO leaves the page unchanged.
	 */
	@Override
	public void onCampusSelected(final Campus campus) {
		AlertDialog.Builder builder = new AlertDialog.Builder(Introduction.this);
		builder.setTitle("Set Campus?");
		builder.setMessage("Set " + campus.getInstitution().getShortName() + ", " + campus.getName() + " as your main campus?");
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putInt(getString(R.string.USER_CAMPUS), (int) campus.getId()).apply();
				prefs.edit().putInt(getString(R.string.USER_INSTITUTION), campus.getInstitution().getId()).apply();
				prefs.edit().putInt(getString(R.string.USER_ATTENDING_CAMPUS), (int) campus.getId()).apply();
				prefs.edit().putInt(getString(R.string.uzoo_selected_campus), (int) campus.getId()).apply();

				nextPage();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void onVerified() {
		AppLogger.log("LOC-INTRO", "Account Verified!");
		nextPage();
	}

	@Override
	public void onLoginClicked() {
		AppLogger.log("LOC-INTRO", "Login button clicked!");
		loaderView.setLoaderVisible(true);
		loaderView.setStatus("Logging in...");
	}

	@Override
	public void onUserInfoNext() {
		AppLogger.log("LOC-INTRO", "User Info next pressed!");
		nextPage();
	}

	@Override
	public void onChangeEmail() {
		AppLogger.log("LOC-INTRO", "Email change request!");
		if (loginType == AuthFlowType.SIGN_UP_EMAIL || loginType == AuthFlowType.LOGIN_FACEBOOK_NO_EMAIL) {
			// Jumps straight to page index 4, only in the email sign-up and Facebook-without-email
			// flows.
			viewPager.setCurrentItem(4, true);
		}
	}

	@Override
	public void onStudentTypeSelected(StudentType type) {
		AppLogger.log("LOC-INTRO", "Student Type: " + type.getLabel());
		nextPage();
	}

	@Override
	public void onBackPressed() {
		// Back steps through the pager and only leaves the activity from the first page.
		if (viewPager != null && viewPager.getCurrentItem() > 0) {
			previousPage();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The status bar color is set only on Lollipop and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.colorActionbar));
		}

		setContentView(R.layout.activity_introduction);

		// The flow type passed in the intent extra is handed to both the adapter and the
		// pagination view below.
		loginType = (AuthFlowType) getIntent().getSerializableExtra(getString(R.string.INTENT_INTRODUCTION));
		viewPager = findViewById(R.id.viewPagerIntroduction);
		loaderView = findViewById(R.id.viewOverlayLoader);

		FragmentManager fragmentManager = getSupportFragmentManager();
		viewPager.setAdapter(new IntroPagerAdapter(fragmentManager, viewPager, loginType));

		pageControlImage = findViewById(R.id.imgPageControl);

		prefs = getSharedPreferences(getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);

		// If the analytics lookup fails, analytics stays null; the page listener and onResume wrap
		// their logging in try blocks.
		try {
			//Initialize Tracking System
			if (!isFinishing()) {
				analytics = ((LocApplication) getApplication()).getAnalytics();
				screenName = "Initialize";
			}
		} catch (Exception e) {
			//Failed to connect to tracker
		}

		pagination = findViewById(R.id.viewIntroPagination);
		pagination.setLoginType(loginType);
		pagination.setSelected(0);

		viewPager.addOnPageChangeListener(createPageChangeListener());

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// Request code 0 is location and 1 is phone state.
			case 0: //Location
				// Read before branching: after a denial, a false rationale result means the system
				// will not ask again, so a denied dialog is shown.
				boolean requestReconsidered = permissions.length > 0 && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					AppLogger.log("LOC-INTRO", "Permission Callback - enabled");
					if (PermissionUtils.hasLocationPermission(this)) {
						//Proceed
						notifyLocationResult(true);
					}
				} else {
					AppLogger.log("LOC-INTRO", "Permission Callback - disabled");
					if (!requestReconsidered) { //Means user selected 'DISABLED + DO NOT ASK AGAIN'
						AppLogger.log("LOC-INTRO", "Location permission denied permanently");
						PermissionUtils.showLocationDeniedDialog(this);
					}
					notifyLocationResult(false);
				}
				// Runs after both grant and denial, so the LocationFragment is asked to request phone
				// state permission either way.
				finishLocationStep();
				break;
			// Phone state results use the same notifyLocationResult as location, and no further
			// permission step follows.
			case 1:
				boolean requestReconsidered1 = permissions.length > 0 && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (PermissionUtils.hasPhoneStatePermission(this)) {
						//Proceed
						notifyLocationResult(true);
					}
				} else {
					AppLogger.log("LOC-INTRO", "Permission Callback - disabled");
					if (!requestReconsidered1) { //Means user selected 'DISABLED + DO NOT ASK AGAIN'
						PermissionUtils.showPhoneStateDeniedDialog(this);
					}
					notifyLocationResult(false);
				}
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logs the last page title again each time the activity returns to the foreground.
		try {
			Bundle bundle = new Bundle();
			bundle.putString("screen_name", screenName);
			analytics.logEvent("screen_view", bundle);
		} catch (Exception e) {
			//Fail to connect to tracker
		}
	}

	@Override
	public void onLoginInfoNext() {
		AppLogger.log("LOC-INTRO", "Login Info next clicked!");
		prefs.getString(getString(R.string.USER_FIRST_NAME), "null");
		prefs.getString(getString(R.string.USER_EMAIL), "null");
		nextPage();
	}

	@Override
	public void onTermsAgreed() {
		AppLogger.log("LOC-INTRO", "Terms agree button clicked!");
		nextPage();
	}

	@Override
	public void onLoginSuccess() {
		AppLogger.log("LOC-INTRO", "Login success!");
		// Uses an empty default so the welcome text has only the name when one is stored.
		String firstName = prefs.getString(getString(R.string.USER_FIRST_NAME), "");
		// Unlike the failure messages, this fade advances to the next page when it completes.
		loaderView.fadeOutShortOrLong("Welcome " + firstName, true, new Reloadable() {
			@Override
			public void onReload() {
				nextPage();
			}
		});
	}

	@Override
	public void onEmailDetailsNext() {
		AppLogger.log("LOC-INTRO", "Email details");
		nextPage();
	}

	@Override
	public void onLoginUnverified() {
		AppLogger.log("LOC-INTRO", "Login unverified!");
		// An unverified login changes the flow instead of advancing; the pager stays on the
		// current page.
		switchLoginType(AuthFlowType.LOGIN_USER_UNVERIFIED);
	}
}
