/*
 * Hosts a WebView that opens a fixed start page, sending the stored user token as an Authorization
 * header when one exists. PageLoadWebViewClient shows the action bar's progress between a page's
 * start and finish, and WebChromeClient updates the progress value. The action bar drives share,
 * home, refresh and back. Sharing builds a chooser around an email intent, with extra labeled
 * intents for certain installed apps. onCreate resets initialized, and onViewCreated only does
 * client setup and the first load while that flag is false.
 */
package com.valtevo.lostoncampus;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valtevo.lostoncampus.Application.LocApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Activities that create an instance of this fragment must
 * implement the {@link StudentVipFragment.StudentVipListener} interface
 * to handle interaction events.
 * Use the {@link StudentVipFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StudentVipFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String url;
    /**
     * Holds the second argument from newInstance.
     */
    private String label;

    private StudentVipListener listener;
    private WebView webView;
    /**
     * Found in onViewCreated; the progress callbacks and page actions all go through it.
     */
    private WebViewActionBar actionBar;
    /**
     * Reset in onCreate and set at the end of onViewCreated. A view re-created without a new
     * onCreate therefore skips the setup and the first load.
     */
    private boolean initialized = false;
    /**
     * Private app preferences that hold the user token.
     */
    private SharedPreferences prefs;
    private FirebaseAnalytics analytics;
    private String screenName;

    public StudentVipFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment StudentVipFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static StudentVipFragment newInstance(String param1, String param2) {
        // Both strings are stored in the arguments Bundle; onCreate reads them into url and label.
        StudentVipFragment fragment = new StudentVipFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null until onViewCreated has run.
     */
    public WebView getWebView() {
        return webView;
    }

    /**
     * Returns without doing anything when there is no WebView yet.
     */
    public void shareCurrentPage() {
        if (webView == null) {
            return;
        }
        // Spaces are encoded, so for example a URL containing "a b" is shared as "a%20b".
        String url = webView.getUrl().replace(" ", "%20");
        String twitterText = "UniHub - " + url;
        String mmsText = "UniHub - " + url;
        this.getResources();
        // Email intent with type message/rfc822; it becomes the chooser's main target.
        final Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_TEXT, url);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "UniHub - Check this out!");
        emailIntent.setType("message/rfc822");

        PackageManager pm = getActivity().getPackageManager();
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        Intent mainShare = Intent.createChooser(emailIntent, "Share this page!");

        // Lists every activity that can receive a plain-text send, and the loop picks from these
        // by package name.
        List < ResolveInfo > resInfo = pm.queryIntentActivities(sendIntent, 0);
        List < LabeledIntent > intentList = new ArrayList < LabeledIntent > ();

        for (int i = 0; i < resInfo.size(); i++) {
            // Repackage matching apps as a LabeledIntent with their label
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;

            // An email package pins the main email intent to that app instead of adding a separate
            // entry.
            if (packageName.contains("android.email")) {
                emailIntent.setPackage(packageName);
            } else if (packageName.contains("twitter") || packageName.contains("facebook") ||
                    packageName.contains("mms") || packageName.contains("android.gm")) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                if (packageName.contains("twitter")) {
                    intent.putExtra(Intent.EXTRA_TEXT, twitterText);
                } else if (packageName.contains("facebook")) {
                    intent.putExtra(Intent.EXTRA_TEXT, url);
                } else if (packageName.contains("mms")) {
                    intent.putExtra(Intent.EXTRA_TEXT, mmsText);
                } else if (packageName.contains("android.gm")) {
                    intent.putExtra(Intent.EXTRA_TEXT, url);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "UniHub - Check this out!");
                    intent.setType("message/rfc822");
                }

                // LabeledIntent makes the chooser show the app's own label and icon for this
                // entry.
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }

        // convert intentList to array
        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);

        // These intents are offered as extra choices alongside the main email target.
        mainShare.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

        //Log analytics event
        Bundle bundle = new Bundle();
        // The shared URL is sent as the event parameter.
        bundle.putString("studentvip_share", url);
        // analytics stays null when it failed to load in onCreate; the share goes on unlogged.
        if (analytics != null) analytics.logEvent("Share", bundle);
        startActivity(mainShare);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement StudentVipListener fails here with a RuntimeException.
        if (context instanceof StudentVipFragment.StudentVipListener) {
            listener = (StudentVipFragment.StudentVipListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnStudentVipInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString(ARG_PARAM1);
            label = getArguments().getString(ARG_PARAM2);
        }

        prefs = getContext().getSharedPreferences(getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
        // Makes the next onViewCreated do the full WebView setup.
        initialized = false;

        // Failure leaves analytics null; both shareCurrentPage and onHiddenChanged cope with that.
        try {
            analytics = ((LocApplication)getActivity().getApplication()).getAnalytics();
            screenName = "UniHub Tab";
        } catch(Exception e) {
            //Analytics not loaded this time
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Forces the highlight style onto the context theme before inflation, so the inflated
        // views pick it up.
        getContext().getTheme().applyStyle(R.style.colorControlHighlight_orange, true);
        return inflater.inflate(R.layout.fragment_student_vip, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Logs a screen view each time the fragment is shown again, which happens when it is switched
     * by hiding and showing rather than by resuming.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            //Update Analytics
            try {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
                analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
            } catch (Exception e) {
                //Analytics not loaded this time
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The default string "null" marks a missing token; the home action and the first load both
        // check for it.
        final String token = prefs.getString(getContext().getString(R.string.USER_TOKEN), "null");
        webView = (WebView) view.findViewById(R.id.webSvip);
        actionBar = (WebViewActionBar) view.findViewById(R.id.viewWebViewActionBar);
        // Failures while enabling JavaScript are only printed.
        try {
            webView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (initialized == false) {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // The progress value is set only while a page load has made the bar visible.
                    if (actionBar.isProgressVisible()) {
                        actionBar.setProgress(newProgress);
                    }
                }
            });
            // Page start shows the progress bar and page finish hides it.
            webView.setWebViewClient(new PageLoadWebViewClient(new ActionCallback() {
                @Override
                public void start() {
                    actionBar.setProgressVisible(true);
                }

                @Override
                public void stop() {
                    actionBar.setProgressVisible(false);
                }
            }));

            // onShare shares the page, onHome reloads the start page with the token, onRefresh
            // reloads the current page, and onBack goes back.
            actionBar.setWebViewActionBarListener(new PageActionListener() {
                @Override
                public void onShare() {
                    shareCurrentPage();
                }

                @Override
                public void onHome() {
                    // With a token, the home page is requested with the Authorization header;
                    // without one, it is requested plainly.
                    if (!token.equals("null")) {
                        Map<String, String> extraHeaders = new HashMap<>();
                        extraHeaders.put("Authorization", "Token " + token);
                        webView.loadUrl("https://unihub.example/canvas", extraHeaders);
                    } else {
                        webView.loadUrl("https://unihub.example/canvas");
                    }
                }

                @Override
                public void onRefresh() {
                    webView.reload();
                }

                @Override
                public void onBack() {
                    // Does nothing when there is no page history to go back to.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            });
            // First load of the start page, following the same token rule as onHome.
            if (!token.equals("null")) {
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Authorization", "Token " + token);
                webView.loadUrl("https://unihub.example/canvas", extraHeaders);
            } else {
                webView.loadUrl("https://unihub.example/canvas");
            }
        }
        // Set even when setup was skipped, so later view creations skip setup until onCreate runs
        // again.
        initialized = true;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface StudentVipListener {
    }
}
