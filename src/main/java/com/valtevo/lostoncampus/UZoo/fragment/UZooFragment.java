/*
 * A campus comment board screen: it loads comments page by page over Volley, flattens each root
 * comment and its replies into one CommentAdapter list, posts new comments through
 * StudentVipClient, and shows followed subjects with unread badges through an Rx chain on LostApi.
 * onCreate reads the arguments, preferences and Realm and runs injection. onViewCreated then calls
 * initViews, which wires every view and starts the first page load. The commentMeta pagination
 * cursor and the commentIds set are shared by loadComments, displayComments and addReply, and are
 * cleared together on pull-to-refresh or a campus change.
 */
package com.valtevo.lostoncampus.uzoo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.valtevo.lostoncampus.Application.LocApplication;
import com.valtevo.lostoncampus.Application.network.LostApi;
import com.valtevo.lostoncampus.Application.preferences.AppPreferences;
import com.valtevo.lostoncampus.Database.Models.Campus.Campus;
import com.valtevo.lostoncampus.Database.Models.Subjects.UserSubject;
import com.valtevo.lostoncampus.Database.Models.UZoo.Comment;
import com.valtevo.lostoncampus.Database.Models.UZoo.CommentCount;
import com.valtevo.lostoncampus.Database.Models.UZoo.CommentMeta;
import com.valtevo.lostoncampus.Database.Models.UZoo.UZooAvatar;
import com.valtevo.lostoncampus.MorePreferenceFragment;
import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.SubjectSelectionBar;
import com.valtevo.lostoncampus.SubjectSelectionCallback;
import com.valtevo.lostoncampus.SubjectSelectionListener;
import com.valtevo.lostoncampus.UZoo.AvatarRevealDialog;
import com.valtevo.lostoncampus.UZoo.CampusPickerDialog;
import com.valtevo.lostoncampus.UZoo.CommentActionListener;
import com.valtevo.lostoncampus.UZoo.CommentAdapter;
import com.valtevo.lostoncampus.UZoo.CommentItem;
import com.valtevo.lostoncampus.UZoo.CommentReplyItem;
import com.valtevo.lostoncampus.UZoo.EndlessScrollListener;
import com.valtevo.lostoncampus.UZoo.IntroDialog;
import com.valtevo.lostoncampus.UZoo.OnTextSubmitListener;
import com.valtevo.lostoncampus.UZoo.RootCommentItem;
import com.valtevo.lostoncampus.UZoo.SubjectAdapter;
import com.valtevo.lostoncampus.UZoo.UZooEditText;
import com.valtevo.lostoncampus.network.RequestManager;
import com.valtevo.lostoncampus.model.ApiAction;
import com.valtevo.lostoncampus.model.ApiCallback;
import com.valtevo.lostoncampus.model.StudentVipClient;
import com.valtevo.lostoncampus.model.StudentProfile;
import com.valtevo.lostoncampus.features.campus_home.CampusHome;
import com.valtevo.lostoncampus.network.ApiAddress;
import com.valtevo.lostoncampus.uzoo.injection.thread.ThreadComponentImpl;
import com.valtevo.lostoncampus.common.PermissionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import timber.log.Timber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IntroDialogListener so that the intro dialog shown from onHiddenChanged can call back
 * into onIntroFinished when it closes.
 */
public class UZooFragment extends Fragment implements IntroDialog.IntroDialogListener {

    /**
     * The four injected fields are filled by the ThreadComponentImpl injection at the end of
     * onCreate. They are null until then, so nothing may use them before onCreate finishes.
     */
    @Inject
    LostApi lostApi;

    @Inject
    AppPreferences appPreferences;

    @Inject
    Picasso picasso;

    @Inject
    AssetManager assets;

    /**
     * Interface for interaction with the activity
     */
    public interface PlaceInteractionListener {
        /**
         * Call back for loading comment reply chain
         *
         * @param comment Comment
         * @param commentId int
         */
        void onCommentLoaded(Comment comment, int commentId);
    }

    // Member Variables
    private Context context;
    /**
     * This is the same instance that initViews sets on commentList, and displayComments reads it
     * back through the ListView. initViews replaces it with a new adapter on every call.
     */
    private CommentAdapter commentAdapter;
    /**
     * Pagination cursor taken from the last page's "meta" object. When it is null, loadComments
     * starts again from page 1.
     */
    private CommentMeta commentMeta;
    /**
     * Ids of every root comment and reply already in the list. Ids are cast from long to int, and
     * loaded pages and locally posted comments are both checked against this set to skip
     * duplicates.
     */
    private HashSet<Integer> commentIds = new HashSet<>();
    /**
     * Starts true and is set true again by resetCampus. Any load response or error sets it false,
     * and the scroll listener only asks for another page while it is false.
     */
    private boolean loading = true;
    private RequestQueue requestQueue;
    /**
     * Copies of the stored avatar preferences, read back in initViews.
     */
    private String avatarName, avatarSmall, avatarMedium, avatarLarge;
    private PlaceInteractionListener listener;
    private CampusPickerDialog campusSelector;
    private View rootView;
    private TextView titleText;
    //Used to thief focus from edit text on outer touch
    private EditText focusThief;
    private ListView commentList;
    private UZooEditText commentArea;
    private RelativeLayout sendLayout;
    private ImageView sendImage;
    private NetworkImageView avatarImage;
    private RelativeLayout avatarLayout;
    private FrameLayout backdrop;
    private SharedPreferences prefs;
    private SwipeRefreshLayout swipeRefresh;
    private ImageView campusImage;
    private FirebaseAnalytics analytics;
    private String screenName;
    private Typeface typeface;
    private SubjectAdapter subjectListAdapter;
    private SubjectSelectionBar subjectBar;

    /**
     * Both come from the fragment arguments. A subjectId of -1 shows the subject bar, and
     * resetCampus replaces campusId with the value from preferences.
     */
    private int campusId, subjectId;
    private Campus campus;
    /**
     * Opened in onCreate and closed in onDestroy. It is used only to look up the current Campus by
     * id.
     */
    private Realm realm;

    /**
     * Runs on the main thread inside loadSubjects. The picker adapter gets the full list, but the
     * bar gets at most the first five. For example, with 7 subjects the bar shows entries 0 to 4,
     * while all 7 are emitted for comment-count lookups.
     */
    private ObservableSource<UserSubject> showUserSubjects(List<UserSubject> userSubjects) {
        Timber.tag("Subjects").i("Got user subjects!");

        subjectListAdapter.setSubjects(userSubjects);
        if (userSubjects.size() < 5) {
            subjectBar.setItems(userSubjects);
        } else {
            subjectBar.setItems(userSubjects.subList(0, 5));
        }

        return Observable.fromIterable(userSubjects);
    }

    /**
     * Asks for the number of comments posted since that subject's stored last-read time. The
     * result is paired with its subject so updateCommentCount knows which badge to set.
     */
    private ObservableSource<Pair<UserSubject, CommentCount>> loadCommentCount(final UserSubject userSubject) {
        return lostApi.getCommentCount(userSubject.getSubject().getId(),
                appPreferences.getSubjectLastRead(userSubject.getSubject().getId()))
                .toObservable()
                .map(commentCount -> new Pair<>(userSubject, commentCount));
    }

    /**
     * Called on the main thread. It sets the badge keyed by the subject id to the count the server
     * returned.
     */
    private void updateCommentCount(Pair<UserSubject, CommentCount> subjectCommentCount) {
        Timber.tag("Subject").i("Updating comment count: " + subjectCommentCount.second.toString());
        subjectBar.setBadgeCount(subjectCommentCount.first.getSubject().getId(), subjectCommentCount.second.getCount());
    }

    /**
     * The argument keys must match the ones onCreate reads back. Without arguments, both ids stay
     * 0.
     */
    public static UZooFragment newInstance(int campusId, int subjectId) {
        UZooFragment frag = new UZooFragment();
        Bundle args = new Bundle();
        args.putInt("campus_id", campusId);
        args.putInt("subject_id", subjectId);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Clears the text and disables send, then clicks the backdrop, which hides the keyboard and
     * moves focus away. The null checks let it be called before initViews has bound the views.
     */
    public void resetComposer() {
        if (commentArea != null) {
            commentArea.setText("");
            sendImage.setEnabled(false);
        }
        if (backdrop != null) backdrop.callOnClick();
    }

    /**
     * Shows the keyboard
     */
    public void showKeyboard() {
        // Posting defers the work until the view's message queue runs, so focus and the soft
        // keyboard request happen after the view can take them.
        commentArea.post(new Runnable() {
            @Override
            public void run() {
                commentArea.requestFocusFromTouch();
                InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(commentArea, 0);
            }
        });
    }

    /**
     * Applies the given avatar to the comment area
     *
     * @param uZooAvatar UZooAvatar
     */
    public void applyAvatar(UZooAvatar uZooAvatar) {
        // getString and getContext below need the fragment to be attached, so a detached fragment
        // ignores the avatar.
        if (this.isAdded() == false) {
            return;
        }
        if (uZooAvatar != null) {
            ImageLoader imageLoader = RequestManager.getInstance(getContext()).getImageLoader();
            // Preloads the medium image through Volley's shared ImageLoader. When a bitmap
            // arrives, the avatar view is invalidated so it redraws.
            imageLoader.get(uZooAvatar.getMedium(), new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Timber.tag("UZOO-AVATAR").d("Load failure");
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean immediate) {
                    if (response.getBitmap() != null) {
                        Timber.tag("UZOO-AVATAR").d("Load success");
                        avatarImage.invalidate();
                    }
                }
            });
            // NetworkImageView loads and shows the same URL through the same loader, so it can
            // reuse the preloaded bitmap.
            avatarImage.setImageUrl(uZooAvatar.getMedium(), imageLoader);

            String avatarHint = "Post as " + "\"" + uZooAvatar.getName() + "\"" ;

            commentArea.setHint(avatarHint);
            Timber.tag("UZOO-AVATAR").d("Avatar: " + uZooAvatar.getName() + " url: " + uZooAvatar.getSmall());
            // All four avatar fields are stored so that initViews and restoreAvatarHint can
            // restore the hint and image later without a network call.
            prefs.edit().putString(getString(R.string.PREFS_UZOO_AVATAR_NAME), uZooAvatar.getName()).apply();
            prefs.edit().putString(getString(R.string.PREFS_UZOO_AVATAR_SMALL), uZooAvatar.getSmall()).apply();
            prefs.edit().putString(getString(R.string.PREFS_UZOO_AVATAR_MEDIUM), uZooAvatar.getMedium()).apply();
            prefs.edit().putString(getString(R.string.PREFS_UZOO_AVATAR_LARGE), uZooAvatar.getLarge()).apply();
        }
    }

    /**
     * Replaces the comment at the given position with the comment and its replies
     *
     * @param comment Comment
     * @param position int
     */
    public void addComment(final Comment comment, final int position) {
        // Adapter changes must happen on the UI thread. The item at position is replaced by a
        // tracked root, and its children are inserted below it in reverse list order. For example,
        // at position 4 with children [a, b, c], the root sits at 4, c at 5, b at 6 and a at 7.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                commentAdapter.removeCommentAt(position);
                int pos = position;
                CommentItem item = new CommentItem(comment);
                commentAdapter.insertTrackedComment(item, pos);
                pos++;
                for (int i = comment.getChildren().size() - 1; i >= 0; i--) {
                    CommentReplyItem replyItem = new CommentReplyItem(comment, comment.getChildren().get(i));
                    commentAdapter.insertComment(replyItem, pos);
                    pos++;
                }
            }
        });
    }

    /**
     * Stores the last read date for this campus group
     */
    public void storeLastReadDate() {
        // The stored time is 30 seconds ahead of now. For example, a call at 12:00:00 stores
        // 12:00:30.
        Date lastRead = new Date(new Date().getTime() + TimeUnit.SECONDS.toMillis(30));

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getContext().getString(R.string.DATE_FORMAT));
        // A zero-offset zone makes the stored string independent of the device's time zone.
        TimeZone utc = new SimpleTimeZone(0, "UTC");
        simpleDateFormat.setTimeZone(utc);
        String date = simpleDateFormat.format(lastRead);
        Timber.tag("LOC-BADGE").d("Date at refresh: " + date);

        // Saved under PREFS_UZOO_LAST_READ, with the pattern taken from the DATE_FORMAT string
        // resource.
        prefs.edit().putString(getContext().getString(R.string.PREFS_UZOO_LAST_READ), date).apply();
    }

    /**
     * Reached after the first-time intro dialog closes. On later visits, onHiddenChanged requests
     * the permission directly instead.
     */
    @Override
    public void onIntroFinished() {
        PermissionUtils.requestNotificationPermission(getActivity());
    }

    /**
     * Refreshes the comment list
     *
     * @param comment Comment
     * @param position int
     */
    public void refreshList(Comment comment, int position) {
        // Only tells the adapter to redraw on the UI thread. The list contents are not changed.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (commentAdapter != null) {
                    commentAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Sets the comment meta
     *
     * @param commentMeta CommentMeta
     */
    public void setCommentMeta(CommentMeta commentMeta) {
        this.commentMeta = commentMeta;
    }

    /**
     * Retrieves the logged in users avatar
     */
    public void fetchAvatar() {
        // Fetches the account details asynchronously. The avatar inside them is shown only once
        // the first-comment flag is false; before that, the flag defaults to true and the image
        // URL is emptied so the default unknown avatar shows.
        StudentVipClient client = new StudentVipClient(context, new ApiCallback() {
            @Override
            public void onError(ApiAction action, String data) {

            }

            @Override
            public void onStart(ApiAction action) {

            }

            @Override
            public void onSuccess(ApiAction action, JSONObject data) {
                try {
                    // The callback can arrive after the fragment has detached, and getString would
                    // then fail.
                    if (isAdded() == false) {
                        return;
                    }
                    // Expects a response shaped like data.avatar. A missing key throws
                    // JSONException, which is only printed.
                    JSONObject avatarData = data.getJSONObject("data");
                    avatarData = avatarData.getJSONObject("avatar");
                    boolean commented = prefs.getBoolean(getString(R.string.uzoo_first_comment_flag), true);
                    if (commented == false) {
                        UZooAvatar avatar = new UZooAvatar(avatarData);
                        applyAvatar(avatar);
                    } else {
                        avatarImage.setImageUrl("", null);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });

        // Reads the saved profile, then starts the request. The result comes back through
        // onSuccess above.
        StudentProfile account = client.loadAccountFromPrefs();
        client.getUserDetails(account);
    }

    /**
     * Removes a comment at the given position
     *
     * @param comment Comment
     * @param position int
     */
    public void removeCommentAt(Comment comment, final int position) {
        // Runs on the UI thread because adapter contents may only change there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                commentAdapter.removeCommentAt(position);
            }
        });
    }

    /**
     * Loads the comments from the API
     *
     * @param view View
     */
    public void loadComments(final View view) {
        // Nothing is requested while the fragment is detached.
        if (this.isAdded() == false) {
            return;
        }

        int campusId = this.campusId;
        // This client is used only to read the stored profile, so its callbacks do nothing.
        StudentVipClient client = new StudentVipClient(context, new ApiCallback() {
            @Override
            public void onError(ApiAction action, String data) {
            }

            @Override
            public void onStart(ApiAction action) {
            }

            @Override
            public void onSuccess(ApiAction action, JSONObject data) {
            }
        });

        StudentProfile account = client.loadAccountFromPrefs();
        // Without a stored access token, no request is made.
        if (account.getAccessToken() == null) {
            return;
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        // The header value is "Token " followed by the stored access token.
        headers.put("Authorization", "Token " + account.getAccessToken());
        String url = ApiAddress.base() + "campuses/" + campusId + "/comments?page=1&exclude=places";

        // When the last page gave a next link, that link is used with "&exclude=places" added. For
        // example, ".../comments?page=3" becomes ".../comments?page=3&exclude=places". With no
        // meta, page 1 is loaded. Meta with an explicit null next link means every page is already
        // shown, so the method returns.
        if (commentMeta != null && commentMeta.getPagination().getLinks().getNext() != null) {
            if (commentMeta.getPagination().getLinks().getNext() != null) {
                url = commentMeta.getPagination().getLinks().getNext() + "&exclude=places";
            }
        } else {
            url = ApiAddress.base() + "campuses/" + campusId + "/comments?page=1&exclude=places";
            // No further pages to load
            if (commentMeta != null && commentMeta.getPagination() != null
                    && commentMeta.getPagination().getLinks() != null
                    && commentMeta.getPagination().getLinks().getNext() == null) {
                return;
            }
        }
        Timber.tag("UZOO-GET-COMMENTS").d("UZOO-COMM getting comments from: " + url);
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Timber.d("Auth Details: " + response.toString());
                            // Each page must carry a "data" array and a "meta" object. The meta is
                            // stored before displayComments runs because displayComments reads it
                            // to choose between a loading footer and an end marker.
                            JSONArray array = response.getJSONArray("data");
                            JSONObject rawMeta = response.getJSONObject("meta");
                            setCommentMeta(new CommentMeta(rawMeta));
                            displayComments(view, array);
                            // loading turns false here, after a page has been parsed, or when the
                            // request fails. onLoadMore checks this flag before starting another
                            // page.
                            loading = false;
                            // Stops the spinner started by initViews or by a pull-to-refresh.
                            if (swipeRefresh.isRefreshing() == true) {
                                swipeRefresh.setRefreshing(false);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing both the flag and the spinner lets the user retry by scrolling or
                // pulling down.
                error.printStackTrace();
                loading = false;
                swipeRefresh.setRefreshing(false);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Volley calls this when it sends the request, so the token header built above
                // goes out with every attempt.
                return headers;
            }
        };

        // Caching is off so each page comes fresh from the server. The policy starts with a 3000
        // ms timeout and allows up to 5 retries; with a multiplier of 1.0, Volley adds the current
        // timeout to itself on each retry, giving 3000, 6000, 12000 ms and so on.
        objectRequest.setShouldCache(false);
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(3000,
        5, 1.0f));
        requestQueue.add(objectRequest);
    }

    /**
     * Hides the keyboard
     *
     * @param context Context
     * @param view View
     */
    public void hideKeyboard(Context context, View view) {
        // Uses the view's window token, so the keyboard closes whether or not that view still has
        // focus.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Initialises the layout views
     */
    public void initViews() {
        // Called from onViewCreated and again from resetCampus. Each call looks up the views,
        // builds a new adapter, attaches new listeners and starts a fresh page-1 load.
        Timber.tag("UZOO-INIT").d("UZoo Init");
        // A final copy is kept for the scroll listener, which passes it to loadComments so
        // displayComments can find the ListView.
        final View root = rootView;

        commentArea = (UZooEditText) rootView.findViewById(R.id.uzoo_comment_area);
        sendLayout = (RelativeLayout) rootView.findViewById(R.id.uzoo_comment_send_layout);
        sendImage = (ImageView) rootView.findViewById(R.id.uzoo_comment_send_img);
        avatarImage = (NetworkImageView) rootView.findViewById(R.id.uzoo_comment_create_avatar_img);
        avatarLayout = (RelativeLayout) rootView.findViewById(R.id.uzoo_comment_create_avatar_layout);
        backdrop = (FrameLayout) rootView.findViewById(R.id.uzoo_backdrop);
        focusThief = (EditText) rootView.findViewById(R.id.uzoo_focus_theif);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        campusImage = (ImageView) rootView.findViewById(R.id.change_campus_title_image);

        subjectBar = rootView.findViewById(R.id.subjectSelectionBar);

        // A subjectId of -1 means the general campus board, which shows the followed-subjects bar.
        // Any other value hides the bar.
        if (subjectId == -1) {
            subjectBar.setListener(new SubjectSelectionListener() {
                @Override
                public void onSubjectSelected(UserSubject subject) {
                    Timber.tag("Subject").i("Subject clicked: " + subject.toString());

                    // Marks the subject as read and clears its badge before asking the host to
                    // open the subject view. This assumes the host is a CampusHome.
                    appPreferences.updateSubjectLastRead(subject.getSubject().getId());

                    appPreferences.setSelectedSubject(subject.getSubject());

                    subjectBar.setBadgeCount(subject.getSubject().getId(), 0);

                    ((CampusHome) getActivity()).openUZooSubjects();

                }

                @Override
                public void onFollowSubjectsClicked() {
                    Timber.tag("Subject").i("Follow more clicked!");
                    ((CampusHome) getActivity()).openFollowSubjects();
                }
            });

            // Fills the bar and the picker's subject list asynchronously.
            loadSubjects();
        } else {
            subjectBar.setVisibility(View.GONE);
        }

        ImageView more = (ImageView) rootView.findViewById(R.id.toolbar_settings_img);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Adds the settings fragment on top of rLayoutHomeMain and puts it on the back
                // stack, so Back removes it.
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                MorePreferenceFragment instance = new MorePreferenceFragment();
                fragmentTransaction.add(R.id.rLayoutHomeMain, instance, "moreTab");
                fragmentTransaction.addToBackStack("moreTab");
                fragmentTransaction.commit();
            }
        });

        // The avatar fetch finishes later. Meanwhile the stored avatar below is shown at once.
        fetchAvatar();

        avatarName = prefs.getString(getString(R.string.PREFS_UZOO_AVATAR_NAME), null);
        avatarSmall = prefs.getString(getString(R.string.PREFS_UZOO_AVATAR_SMALL), null);
        avatarMedium = prefs.getString(getString(R.string.PREFS_UZOO_AVATAR_MEDIUM), null);
        avatarLarge = prefs.getString(getString(R.string.PREFS_UZOO_AVATAR_LARGE), null);

        // The image is restored only when both the name and the medium URL were stored.
        if (avatarName != null && avatarMedium != null) {
            ImageLoader imageLoader = RequestManager.getInstance(getContext()).getImageLoader();
            imageLoader.get(avatarMedium, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean immediate) {
                    response.getBitmap();
                }
            });
            avatarImage.setImageUrl(avatarMedium, imageLoader);
        }

        // Without a stored name, the hint invites an anonymous first post.
        if (avatarName != null) {
            commentArea.setHint("Post as " + "\"" + avatarName + "\"");
        } else {
            String anonAvatarHint = "Post anonymously...\n" +
                    "Discover your unique avatar!";
            commentArea.setHint(anonAvatarHint);
        }

        // Send stays disabled until the text watcher sees text.
        sendImage.setClickable(false);
        sendImage.setEnabled(false);
        // Shown when the URL is empty or the load fails.
        avatarImage.setDefaultImageResId(R.drawable.unknown_avatar);

        final ArrayList<CommentItem> comments = new ArrayList<>();

        final CommentAdapter adapter;
        // Reply chains go to the host activity through listener. Cancelling scrolls the list back
        // to the top.
        CommentActionListener commentActionListener = new CommentActionListener() {
            @Override
            public void onCommentAction(final Comment comment, final int position) {
                if (listener != null) {
                    Timber.tag("SubChat").i("Comment reply loaded UZooTab: " + comment.toString());
                    listener.onCommentLoaded(comment, position);
                }
            }

            @Override
            public void onCancel() {
                if (commentList != null) {
                    commentList.setSelectionAfterHeaderView();
                }
            }
        };

        // The campus must be in Realm, because its id goes to the adapter and its institution
        // abbreviation builds the title. For example, an abbreviation of "ABC" gives the title
        // "ABC UZOO".
        campus = realm.where(Campus.class).equalTo("id", (long) campusId).findFirst();
        adapter = new CommentAdapter(getContext(), 1, comments, commentActionListener, (int) campus.getId(), picasso);
        commentAdapter = adapter;

        String  title = campus.getInstitution().getAbbreviation() + " UZOO";

        titleText = (TextView) rootView.findViewById(R.id.toolbar_title);
        titleText.setText(title);
        titleText.setTypeface(typeface);

        // Starts empty and is filled by showUserSubjects. The picker dialog lists its subjects.
        subjectListAdapter = new SubjectAdapter(new ArrayList<>(), null, assets);

        // Picking a subject stores it and opens the subject view. Other campuses open the host's
        // campus list with the "uzoo" source tag.
        campusSelector = new CampusPickerDialog(getContext(), new SubjectSelectionCallback() {
            @Override
            public void onSubjectChosen(UserSubject subject) {
                appPreferences.setSelectedSubject(subject.getSubject());
                ((CampusHome)getActivity()).openUZooSubjects();
            }

            @Override
            public void onOtherCampusClicked() {
                ((CampusHome)getActivity()).openCampusList("uzoo");
            }

            @Override
            public void onCampusSelected(int pCampusId) {
                // Choosing the current campus does nothing. Otherwise the id is saved before
                // resetCampus, because resetCampus reads it back from preferences.
                if (pCampusId == campusId) {
                    return;
                }
                //Store new campus id
                prefs.edit().putInt(getString(R.string.uzoo_selected_campus), pCampusId).apply();
                resetCampus();
            }

            @Override
            public void onFollowSubjectsClicked() {
                ((CampusHome)getActivity()).openFollowSubjects();
            }
        }, subjectListAdapter);

        // The title and the campus icon both open the campus picker.
        View.OnClickListener campusSelectClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                campusSelector.show();
            }
        };

        titleText.setOnClickListener(campusSelectClick);
        campusImage.setOnClickListener(campusSelectClick);

        commentList = (ListView) rootView.findViewById(R.id.listViewUZoo);
        commentList.setAdapter(adapter);

        // Loads the next page only when the meta has a next link and no load is running, and
        // returns true to say a load started. Otherwise a non-empty list loses its loading footer
        // and the method returns false.
        commentList.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                if (commentMeta != null && commentMeta.getPagination() != null) {
                    if (commentMeta.getPagination().getLinks() != null) {
                        if (commentMeta.getPagination().getLinks().getNext() != null) {
                            if (loading == false) {
                                loadComments(root);
                                return true;
                            }
                        }
                    }
                }
                if (adapter.getCount() > 0) {
                    adapter.removeLoadingFooter();
                }
                return false;
            }
        });
        // The back key in the composer acts like a backdrop tap, which hides the keyboard and
        // drops focus.
        commentArea.setOnEditTextImeBackListener(new OnTextSubmitListener() {
            @Override
            public void onTextSubmit(UZooEditText ctrl, String text) {
                if (backdrop != null) {
                    backdrop.callOnClick();
                }
            }
        });

        // The backdrop is visible only while the composer has focus, so a tap outside the composer
        // lands on it.
        commentArea.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean keyboardShown) {
                if (keyboardShown) {
                    backdrop.setVisibility(View.VISIBLE);
                } else {
                    backdrop.setVisibility(View.GONE);
                }
            }
        });

        //Backdrop touch on dismiss keyboard
        backdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(getActivity(), commentArea);
                commentArea.clearFocus();
                focusThief.requestFocus();
            }
        });

        focusThief.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    backdrop.setVisibility(View.GONE);
                    focusThief.clearFocus();
                }
            }
        });

        // Sends the composer's current text. The button is enabled only when that text is
        // non-empty.
        sendImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postComment(commentArea.getText().toString());
            }
        });
        commentArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                int lineBreaks = 0;
                for (char c : charSequence.toString().toCharArray()) {
                    if (c == '\n') {
                        lineBreaks += 1;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each character counts once, and each line break adds 128 more. For example, 700
                // characters that include 3 breaks weigh 700 + 384 = 1084, which is at least 1000,
                // so the last character is deleted. Deleting changes the Editable, which fires
                // this watcher again, so trimming repeats until the weight is under 1000 or the
                // text is empty.
                int lineBreaks = 0;
                int characters = 0;
                for (char c : editable.toString().toCharArray()) {
                    if (c == '\n') {
                        lineBreaks += 1;
                    }
                    characters += 1;
                }
                // Each line break counts as 128 characters towards the 1000 character limit
                if (characters + (lineBreaks * 128) >= 1000) {
                    if (editable.length() > 0) {
                        editable.delete(editable.length() - 1, editable.length());
                        // Puts the cursor back at the end after the trim.
                        Selection.setSelection(editable, editable.length());
                    }
                }
                // The send icon, clickability and enabled state all follow whether the composer is
                // empty.
                if (commentArea.getText() != null && !commentArea.getText().toString().equals("")) {
                    sendImage.setImageDrawable(context.getDrawable(R.drawable.uzoo_comment_send));
                    sendImage.setClickable(true);
                    sendImage.setEnabled(true);
                } else {
                    sendImage.setImageDrawable(context.getDrawable(R.drawable.uzoo_comment_send_disabled));
                    sendImage.setClickable(false);
                    sendImage.setEnabled(false);
                }
            }
        });
        // Empties the list, the id set and the cursor so that loadComments starts again from page
        // 1.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (adapter != null) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    commentIds.clear();
                    setCommentMeta(null);
                    loadComments(getView());
                }
            }
        });
        // The refresh indicator is shown before the first load. It is turned off when
        // loadComments gets its answer or fails.
        swipeRefresh.setRefreshing(true);
        // This call loads page 1, or stops early without a stored token.
        loadComments(rootView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement PlaceInteractionListener, or attaching throws. Reply chains are
        // passed to it through onCommentLoaded.
        if (context instanceof PlaceInteractionListener) {
            listener = (PlaceInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement onPlaceInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This context is used for requests, preferences and the StudentVipClient instances.
        context = getActivity().getBaseContext();
        requestQueue = RequestManager.getInstance(context).getRequestQueue();
        // All UZoo flags, avatar fields, the last-read date and the selected campus live in this
        // private preferences file.
        prefs = context.getSharedPreferences(getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Bold.ttf");
        realm = Realm.getDefaultInstance();
        // Without arguments, campusId and subjectId stay 0.
        if (getArguments() != null) {
            campusId = getArguments().getInt("campus_id");
            subjectId = getArguments().getInt("subject_id");
        }
        // Analytics is optional. Any failure here is swallowed and analytics stays null.
        try {
            //Obtain the FirebaseAnalytics instance.
            LocApplication app = (LocApplication) getActivity().getApplication();
            analytics = app.getAnalytics();
            screenName = "UZoo Tab";
        } catch (Exception error) {
        }

        // Must run before onViewCreated, because initViews uses lostApi, appPreferences, picasso
        // and assets.
        ThreadComponentImpl.builder().appComponent(LocApplication.getApp(getActivity()).getComponent()).build().inject(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here. onViewCreated receives it and finishes the setup.
        return inflater.inflate(R.layout.fragment_uzoo, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the Realm instance opened in onCreate.
        if (realm != null) {
            realm.close();
        }
    }

    /**
     * Runs when a fragment transaction shows or hides this fragment, not on first creation.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            Timber.d("UZOO", "No longer hidden!");

            // On the first showing, the intro dialog appears and the flag is saved at once.
            // Tapping inside the dialog opens the keyboard, and closing it leads to
            // onIntroFinished, which requests the notification permission.
            if (prefs.getBoolean(getString(R.string.uzoo_intro_onboarding_flag), false) == false) {
                IntroDialog dialog = new IntroDialog(getContext(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Timber.tag("UZOO-INTRO").d("On Click happened!");
                        showKeyboard();
                    }
                }, this);

                dialog.show();
                prefs.edit().putBoolean(getString(R.string.uzoo_intro_onboarding_flag), true).apply();
            } else {
                PermissionUtils.requestNotificationPermission(getActivity());
            }

            // Logs a screen view each time the fragment is shown. An exception, such as null
            // analytics, is ignored.
            try {
                //Log screen tracking action
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
                analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
            } catch (Exception error) {
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Check if grant request result was for notifications, otherwise ignore
        if (requestCode == 2) {
            // Determine if we should show permission rationale
            boolean showRationale = permissions.length > 0 ? ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[0]) : false;

            // Check if permission was granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Timber.d("LOC-UZOO", "Notification Permission Granted");
            }

            // Check if permission was denied once (permission denied)
            else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                PermissionUtils.showNotificationDeniedDialog(getContext());
                Timber.d("LOC-UZOO", "Notification Permission Denied");
            }

            // Otherwise permission was denied indefinitely / forever
            else if (!showRationale) {
                PermissionUtils.showNotificationDeniedDialog(getContext());
                Timber.d("LOC-UZOO", "Notification Permission Denied Permanently");
            }
        }

    }

    /**
     * The root view must be stored before initViews, since every lookup there goes through
     * rootView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        initViews();
    }

    /**
     * Add a reply to the comment list
     *
     * @param reply Comment
     */
    public void addReply(Comment reply) {
        // A comment already in the list is ignored. Otherwise the root goes to the top as a
        // tracked item and its unseen children follow in list order from position 1. For example,
        // with children with ids [5, 6] where 6 is already shown, the root sits at 0 and 5 at 1.
        if (commentIds.contains((int) reply.getId()) == false) {
            if (commentAdapter != null) {
                CommentItem item = new CommentItem(reply);

                commentAdapter.insertTrackedComment(item, 0);

                commentIds.add((int) reply.getId());
                int pos = 1;
                for (Comment commentReply : reply.getChildren()) {
                    if (commentIds.contains((int) commentReply.getId())) {
                        continue;
                    }

                    CommentReplyItem replyItem = new CommentReplyItem(reply, commentReply);
                    commentAdapter.insertComment(replyItem, pos);
                    commentIds.add((int) commentReply.getId());
                    pos++;
                }

            }
        }
    }

    /**
     * Displays comments from array of JSONObjects
     *
     * @param view View
     * @param responseArray JSONArray
     */
    public void displayComments(View view, JSONArray responseArray) {
        // Entries that fail to parse are printed and skipped, so the rest of the page still shows.
        ArrayList<Comment> newComments = new ArrayList<>();
        for (int i = 0; i < responseArray.length(); i++) {
            try {
                newComments.add(new Comment(responseArray.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The adapter is read from the given view's ListView, which is the adapter initViews
        // created.
        ListView listView = (ListView) view.findViewById(R.id.listViewUZoo);
        CommentAdapter adapter = (CommentAdapter) listView.getAdapter();

        // The old loading footer is removed first so that new items go above the footer or end
        // marker added below.
        if (adapter.getCount() > 0) {
            adapter.removeLoadingFooter();
        }
        // Roots and replies already in commentIds are skipped. Children are appended in reverse
        // list order, so for children [a, b, c], the root is followed by c, b and a.
        for (Comment comment : newComments) {
            if (commentIds.contains((int) comment.getId())) {
                continue;
            }
            adapter.addTrackedComment(new CommentItem(comment));
            commentIds.add((int) comment.getId());
            if (comment.getChildren().size() < 1) {
                continue;
            }
            for (int i = comment.getChildren().size() - 1; i >= 0; i--) {
                if (!commentIds.contains((int)comment.getChildren().get(i).getId())) {
                    adapter.addComment(new CommentReplyItem(comment, comment.getChildren().get(i)));
                    commentIds.add((int) comment.getChildren().get(i).getId());
                }
            }
        }
        // Relies on loadComments having stored this page's meta first. With no next link, an end
        // marker closes the list; otherwise a loading footer invites the next page.
        if (commentMeta != null && commentMeta.getPagination() != null
                && (commentMeta.getPagination().getLinks() == null || commentMeta.getPagination().getLinks().getNext() == null)) {
            if (commentMeta.getPagination().getLinks() == null || commentMeta.getPagination().getLinks().getNext() == null) {
                adapter.addEndMarker(new RootCommentItem(new Comment()));
            }
        } else {
            adapter.addLoadingFooter(new CommentItem(new Comment()));
        }
    }

    /**
     * Fetches the subjects on an io thread, retrying up to 3 times, then updates the adapter and
     * bar on the main thread. Each subject's count request runs on io, and flatMap merges them, so
     * badges may update in any order. Errors are only logged.
     */
    public void loadSubjects() {
        lostApi.getUserSubjects()
                .subscribeOn(Schedulers.io())
                .retry(3)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapObservable(userSubjects -> {
                   return showUserSubjects(userSubjects);
                }).observeOn(Schedulers.io())
                .flatMap(userSubject -> loadCommentCount(userSubject))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateCommentCount, e -> {
                    Timber.tag("Subject").e(e);
                });
    }

    /**
     * Posts a comment via the API
     *
     * @param message String
     */
    public void postComment(final String message) {
        // Shows a cancellable spinner until the post succeeds or fails.
        final KProgressHUD hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel("Posting...")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        hud.show();

        // This client performs the actual post. Its error callback puts the message back into the
        // composer, because resetComposer already cleared it.
        final StudentVipClient client = new StudentVipClient(context, new ApiCallback() {
            @Override
            public void onError(ApiAction action, String data) {
                hud.dismiss();
                commentArea.setText(message);
            }

            @Override
            public void onStart(ApiAction action) {
            }

            @Override
            public void onSuccess(ApiAction action, JSONObject data) {
                try {
                    JSONObject commentJson = data.getJSONObject("data");
                    Comment comment = new Comment(commentJson);
                    // The new comment goes to the top through addReply, and the list scrolls
                    // there.
                    addReply(comment);
                    applyAvatar(comment.getuZooAvatar());
                    if (commentList != null) {
                        commentList.setSelectionAfterHeaderView();
                    }
                    //Log comment made action
                    Bundle bundle = new Bundle();
                    bundle.putString("comment_made", Long.toString(comment.getId()));
                    // The event carries the new comment's id as a string.
                    analytics.logEvent("UZoo", bundle);
                    //Update uzoo last read time
                    storeLastReadDate();
                    // The first-comment flag defaults to true. On the first successful post, the
                    // avatar reveal dialog shows and the flag is cleared, so fetchAvatar and
                    // applyAvatar show the avatar from then on.
                    boolean commented = prefs.getBoolean(getString(R.string.uzoo_first_comment_flag), true);
                    if (commented == true) {

                        AvatarRevealDialog dialog = new AvatarRevealDialog(getContext(), picasso);

                        dialog.show();

                        dialog.bindAvatar(comment.getuZooAvatar());

                        prefs.edit().putBoolean(getString(R.string.uzoo_first_comment_flag), false).apply();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                hud.dismiss();
            }
        });
        StudentProfile profile = client.loadAccountFromPrefs();
        Timber.d("UZOO-ACCOUNT account token present: " + (profile.getAccessToken() != null));

        // The composer is cleared before the request, and either error callback restores the text.
        resetComposer();
        //First comment: load the account details before posting
        StudentVipClient anonClient = new StudentVipClient(context, new ApiCallback() {
            @Override
            public void onError(ApiAction action, String data) {
                hud.dismiss();
                commentArea.setText(message);
            }

            @Override
            public void onStart(ApiAction action) {

            }

            @Override
            public void onSuccess(ApiAction action, JSONObject data) {
                Timber.tag("UZOO-COMMENT").i("Response: " + data.toString());
                //Then post the comment

                StudentProfile profile = client.loadAccountFromPrefs();
                client.postComment(profile, message);

            }
        });
        // When the flag is true, the details request comes first. Otherwise the post goes out
        // directly.
        boolean firstComment = prefs.getBoolean(getString(R.string.uzoo_first_comment_flag), true);

        if (firstComment == true) {
            StudentProfile profile2 = anonClient.loadAccountFromPrefs();
            anonClient.getUserDetails(profile2);
        } else {
            StudentProfile profile2 = client.loadAccountFromPrefs();
            client.postComment(profile2, message);
        }
    }

    /**
     * Resets the uzoo campus view to the newly selected campus
     */
    public void resetCampus() {
        // Forgets the stored avatar and resets paging, with the scroll listener detached so no
        // page for the old campus is requested during the reset.
        if (this.isAdded() == false) {
            return;
        }
        prefs.edit().remove(getString(R.string.PREFS_UZOO_AVATAR_NAME)).apply();
        prefs.edit().remove(getString(R.string.PREFS_UZOO_AVATAR_SMALL)).apply();
        prefs.edit().remove(getString(R.string.PREFS_UZOO_AVATAR_MEDIUM)).apply();
        prefs.edit().remove(getString(R.string.PREFS_UZOO_AVATAR_LARGE)).apply();
        loading = true;
        commentMeta = null;
        commentList.setOnScrollListener(null);
        if (commentAdapter != null) {
            commentAdapter.clear();
            commentAdapter.notifyDataSetChanged();
            commentIds.clear();
            setCommentMeta(null);
        }
        // Reads the campus saved by the picker, falling back to USER_CAMPUS and then to -1.
        campusId = prefs.getInt(getString(R.string.uzoo_selected_campus), prefs.getInt(getString(R.string.USER_CAMPUS), -1));
        storeLastReadDate();
        // Rebuilds the adapter and listeners for the new campus and loads its page 1.
        initViews();
    }

    /**
     * Applies the stored avatar image and hint only when both the name and the medium URL are
     * stored; otherwise the current hint stays.
     */
    public void restoreAvatarHint() {
        final String storedName = prefs.getString(getString(R.string.PREFS_UZOO_AVATAR_NAME), null);
        final String mediumAvatar = prefs.getString(getString(R.string.PREFS_UZOO_AVATAR_MEDIUM), null);

        if (storedName != null && mediumAvatar != null) {
            ImageLoader imageLoader = RequestManager.getInstance(getContext()).getImageLoader();
            imageLoader.get(mediumAvatar, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean immediate) {
                    response.getBitmap();
                }
            });
            avatarImage.setImageUrl(mediumAvatar, imageLoader);
            String avatarHint = "Post as " + "\"" + storedName + "\"";
            commentArea.setHint(avatarHint);
        }
    }
}
