/*
 * Shows one comment thread, the parent comment followed by its replies, and lets the user post a
 * reply under a cached or freshly fetched avatar. The thread comes from the arguments as a
 * Comment, or is fetched by id; if neither is possible, a not-found dialog sends the user back.
 * Replies are created through StudentVipClient. On success they are inserted into both the
 * parent's child list and the ThreadCommentAdapter, and the host activity is told through
 * OnUZooThreadListener unless the screen was opened from a notification. Avatar data, the
 * last-read time and a first-comment flag live in the preferences file named by PREFS_NAME.
 */
package com.valtevo.lostoncampus.uzoo.thread;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.valtevo.lostoncampus.Application.LocApplication;
import com.valtevo.lostoncampus.Database.Models.UZoo.Comment;
import com.valtevo.lostoncampus.Database.Models.UZoo.UZooAvatar;
import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.UZoo.ActionListener;
import com.valtevo.lostoncampus.UZoo.AvatarRevealDialog;
import com.valtevo.lostoncampus.UZoo.ThreadCommentAdapter;
import com.valtevo.lostoncampus.UZoo.CommentEventListener;
import com.valtevo.lostoncampus.UZoo.CommentItem;
import com.valtevo.lostoncampus.UZoo.CommentReplyItem;
import com.valtevo.lostoncampus.UZoo.OnTextSubmitListener;
import com.valtevo.lostoncampus.UZoo.UZooEditText;
import com.valtevo.lostoncampus.model.ApiAction;
import com.valtevo.lostoncampus.model.ApiCallback;
import com.valtevo.lostoncampus.model.StudentVipClient;
import com.valtevo.lostoncampus.network.RequestManager;
import com.valtevo.lostoncampus.injection.activity.ActivityInjectorImpl;

import timber.log.Timber;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment showing a comment and its replies.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnUZooThreadListener}
 * interface.
 */
public class ThreadFragment extends Fragment {


    /**
     * Starts empty in onViewCreated and is filled by showThread and addReply.
     */
    private ThreadCommentAdapter adapter;
    private ListView listView;
    /**
     * The activity's base context, set in onCreate and used for preferences, API clients and the
     * send-button drawables.
     */
    private Context context;

    private Typeface typeface;
    /**
     * The host activity, set in onAttach and cleared in onDetach, which is why every call through
     * it checks for null first.
     */
    private OnUZooThreadListener listener;


    /**
     * Opened in onCreate on the PREFS_NAME file; holds the cached avatar, the last-read time and
     * the first-comment flag.
     */
    private SharedPreferences prefs;

    /**
     * The parent comment whose replies are shown; it comes from the arguments or is set once the
     * fetch by id succeeds, and addReply changes its children in place.
     */
    private Comment comment;
    /**
     * -1 means no id was supplied; together with a null comment, this makes onViewCreated show the
     * not-found dialog instead of fetching.
     */
    private int commentId = -1;
    /**
     * Handed back unchanged in every host callback so the host can locate its own copy of the
     * comment.
     */
    private int index;
    private int campusId;

    /**
     * Read from preferences in onViewCreated to show the last known avatar before loadAvatar
     * returns; null on first use.
     */
    private String avatarName;
    private String avatarSmall;
    private String avatarMedium;
    private String avatarLarge;

    private UZooEditText commentEditText;
    private RelativeLayout sendLayout;
    private RelativeLayout avatarLayout;
    private ImageView sendImage;
    private NetworkImageView avatarImage;
    /**
     * Overlay shown while the text field has focus; clicking it hides the keyboard and moves focus
     * to focusCatcher.
     */
    private FrameLayout backdrop;
    /**
     * Takes focus away from the text field and releases it at once, hiding the backdrop on the
     * way.
     */
    private EditText focusCatcher;
    /**
     * When true, host callbacks are skipped and closeListener is run in onDetach.
     */
    private boolean fromNotification;
    private ActionListener closeListener;


    private SwipeRefreshLayout swipeRefresh;

    /**
     * Package-private so ThreadFragmentFieldInjector can set it; passed to ThreadCommentAdapter and
     * AvatarRevealDialog.
     */
    Picasso picasso;

    /**
     * Stays null if the lookup in onCreate throws.
     */
    private FirebaseAnalytics analytics;
    private String screenName;
    private View rootView;

    /**
     * The framework recreates fragments through this empty public constructor, so state must
     * travel through newInstance's arguments, not constructor parameters.
     */
    public ThreadFragment() {
    }

    /**
     * All five values go into the argument bundle so they survive re-creation; onCreate reads them
     * back under the same keys.
     */
    public static ThreadFragment newInstance(Comment comment, int index, int campusId, boolean from_notification, int commentId) {
        ThreadFragment fragment = new ThreadFragment();
        Bundle args = new Bundle();
        args.putSerializable("comment", comment);
        args.putInt("index", index);
        args.putInt("campus_id", campusId);
        args.putBoolean("from_notification", from_notification);
        args.putInt("comment_id", commentId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Asks the server for the details of the account stored in preferences and passes data.avatar
     * to applyAvatar; errors are ignored, so the cached avatar shown in onViewCreated stays on
     * screen.
     */
    public void loadAvatar() {


        final StudentVipClient client = new StudentVipClient(context, new ApiCallback() {
            @Override
            public void onStart(ApiAction action) {

            }

            @Override
            public void onSuccess(ApiAction action, JSONObject response) {
                try {
                    // A missing data or avatar key throws JSONException, which is only printed.
                    JSONObject avatar = response.getJSONObject("data").getJSONObject("avatar");
                    UZooAvatar uZooAvatar = new UZooAvatar(avatar);
                    applyAvatar(uZooAvatar);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ApiAction action, String message) {

            }
        });

        client.getUserDetails(client.loadAccountFromPrefs());
    }

    /**
     * The view must be attached to a window, because its window token identifies which input
     * session to close.
     */
    public void hideKeyboard(Context mContext, View view) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Adds the parent as a CommentItem, then one CommentReplyItem per child.
     */
    public void showThread(Comment parent) {
        CommentItem parentCommentItem = new CommentItem(parent);

        adapter.addComment(parentCommentItem);
        List children = parent.getChildren();

        // With no replies, only the parent row is added.
        if (children.size() < 1) {
            return;
        }

        // Walks children from the last element to the first, so for children [c, b, a] the adapter
        // receives a, then b, then c; addReply inserts at position 0, so the newest reply sits at
        // the head of this list.
        for (int i = children.size() - 1; i >= 0; i--) {
            Comment child = (Comment) children.get(i);
            CommentReplyItem commentReplyItem = new CommentReplyItem(parent, child);
            adapter.addItem(commentReplyItem);
        }
    }

    public void addReply(Comment reply) {
        // Keeps the parent's child list and the adapter in step, so the comment later handed to
        // the host already contains the reply.
        CommentReplyItem commentReplyItem = new CommentReplyItem(comment, reply);
        comment.getChildren().add(0, reply);
        adapter.addItem(commentReplyItem);
    }

    /**
     * Shows a cancellable progress HUD, clears the input at once, then creates the reply. While
     * the first-comment flag is true or absent, it first fetches the user's details through
     * accountClient and creates the reply only from that success callback; after that, it posts
     * directly. On either error path, the HUD is dismissed and the text is put back into the
     * field.
     */
    public void postReply(final String text) {
/**
 *
 * LOADING DIALOG
 *
 */
        final KProgressHUD progress = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel("Posting...")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();

        final StudentVipClient client = new StudentVipClient(context, new ApiCallback() {
            @Override
            public void onStart(ApiAction action) {

            }

            @Override
            public void onSuccess(ApiAction action, JSONObject response) {
                // The screen may have been left while the reply was pending.
                if (!isAdded()) {
                    return;
                }

                try {
                    JSONObject object = response.getJSONObject("data");
                    Comment newComment = new Comment(object);

                    // The returned reply carries the avatar it was posted under, so the compose
                    // avatar, hint and cached preferences are refreshed from it.
                    applyAvatar(newComment.getuZooAvatar());

                    addReply(newComment);

                    if (listener != null && !fromNotification) {
                        listener.onCommentUpdated(comment, index);
                    }

                    if (listView != null) {
                        // setSelectionAfterHeaderView scrolls the list to its first item after any
                        // header.
                        listView.setSelectionAfterHeaderView();
                    }

                    Bundle replyVars = new Bundle();
                    // For parent id 12 and reply id 345, the logged value reads Parent: 12 -
                    // Reply: 345.
                    replyVars.putString("reply_made", "Parent: " + comment.getId() + " - Reply: " + Long.toString(newComment.getId()));
                    analytics.logEvent("UZoo", replyVars);

                    // Marks the thread read as of now plus 30 seconds; see updateLastRead.
                    updateLastRead();

                    // The flag defaults to true when absent, so the avatar reveal dialog follows
                    // only the first successful reply, after which the flag is stored as false.
                    if (prefs.getBoolean(getString(R.string.uzoo_first_comment_flag), true)) {
                        final AvatarRevealDialog avatarRevealDialog = new AvatarRevealDialog(getContext(), picasso);
                        avatarRevealDialog.show();
                        avatarRevealDialog.bindAvatar(newComment.getuZooAvatar());

                        prefs.edit().putBoolean(getString(R.string.uzoo_first_comment_flag), false).apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Reached after both a parsed reply and a JSONException, so the HUD closes either
                // way.
                progress.dismiss();
            }

            @Override
            public void onError(ApiAction action, String message) {
                progress.dismiss();
                // Restores the text that clearInput removed before the request, so the user can
                // send it again.
                commentEditText.setText(text);
            }
        });

        StudentVipClient accountClient = new StudentVipClient(context, new ApiCallback() {
            @Override
            public void onStart(ApiAction action) {

            }

            @Override
            public void onSuccess(ApiAction action, JSONObject response) {
                // Runs only on the first-comment path, once the account details request has
                // succeeded.
                client.createChildComment(client.loadAccountFromPrefs(), comment, text);
            }

            @Override
            public void onError(ApiAction action, String message) {
                progress.dismiss();
                commentEditText.setText(text);
            }
        });

        Timber.d("UZOO-ACCOUNT account: " + client.loadAccountFromPrefs().getEmail());
        // Clearing happens before any response arrives; the error callbacks put the text back.
        clearInput();
        if (prefs.getBoolean(getString(R.string.uzoo_first_comment_flag), true)) {
            accountClient.getUserDetails(accountClient.loadAccountFromPrefs());
        } else {
            client.createChildComment(client.loadAccountFromPrefs(), comment, text);
        }

    }

    /**
     * Empties the field, then simulates a backdrop click, which hides the keyboard and moves focus
     * off the field.
     */
    public void clearInput() {
        if (commentEditText != null) {
            commentEditText.setText("");
        }

        if (backdrop != null) {
            backdrop.callOnClick();
        }
    }

    public void setCloseListener(ActionListener listener) {
        this.closeListener = listener;
    }

    /**
     * Tapping Ok leaves the screen through the activity's back handling; the dialog needs an
     * attached activity, which is why the fetch error path checks isAdded first.
     */
    public void showCommentNotFoundDialog() {
        AlertDialog alert = new AlertDialog.Builder(getActivity())
                .setTitle("Oh dear!")
                .setMessage("We can't seem to find that comment! It may have been deleted.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        getActivity().onBackPressed();
                    }
                })
                .create();

        alert.show();
    }

    /**
     * Does nothing for a null avatar or a detached fragment, since getString and getContext need
     * the fragment attached. Otherwise it shows the medium image, sets the Post as hint, stores
     * the name and three image sizes for the next onViewCreated, and tells the host through
     * onAvatarChanged.
     */
    public void applyAvatar(UZooAvatar avatar) {
        if (!isAdded()) {
            return;
        }

        if (avatar != null) {
            RequestManager rm = RequestManager.getInstance(getContext());
            final ImageLoader imageLoader = rm.getImageLoader();
            ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                    response.getBitmap();

                }
            };

            // Requests the medium image through the shared Volley ImageLoader; the
            // NetworkImageView below binds the same URL with the same loader.
            imageLoader.get(avatar.getMedium(), imageListener);

            avatarImage.setImageUrl(avatar.getMedium(), imageLoader);

            String dynamicHint = "Post as \"" + avatar.getName() + "\"";
            commentEditText.setHint(dynamicHint);

            // Each key is written with its own edit and apply; these are the four keys that
            // onViewCreated reads back.
            prefs.edit().putString(getString(R.string.PREFS_UZOO_AVATAR_NAME), avatar.getName()).apply();
            prefs.edit().putString(getString(R.string.PREFS_UZOO_AVATAR_SMALL), avatar.getSmall()).apply();
            prefs.edit().putString(getString(R.string.PREFS_UZOO_AVATAR_MEDIUM), avatar.getMedium()).apply();
            prefs.edit().putString(getString(R.string.PREFS_UZOO_AVATAR_LARGE), avatar.getLarge()).apply();


            if (listener != null) {
                listener.onAvatarChanged();
            }
        }
    }

    /**
     * Stores the current time plus 30 seconds, formatted with the DATE_FORMAT pattern; a call at
     * 12:00:00 UTC stores the string for 12:00:30 UTC.
     */
    public void updateLastRead() {
        Date d = new Date(new Date().getTime() + TimeUnit.SECONDS.toMillis(30));

        SimpleDateFormat dateFormatter = new SimpleDateFormat(getContext().getString(R.string.DATE_FORMAT));

        // Offset 0 fixes the output to UTC whatever the device time zone is.
        dateFormatter.setTimeZone(new SimpleTimeZone(0, "UTC"));
        String dateString = dateFormatter.format(d);
        Timber.tag("LOC-BADGE").d("Date at refresh: " + dateString);

        prefs.edit().putString(getContext().getString(R.string.PREFS_UZOO_LAST_READ), dateString).apply();
    }

    /**
     * Throws a RuntimeException when the host does not implement OnUZooThreadListener, so listener
     * is set whenever the fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnUZooThreadListener) {
            listener = (OnUZooThreadListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnUZooThreadListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, comment stays null and commentId stays -1, which leads to the
        // not-found dialog in onViewCreated.
        if (getArguments() != null) {
            comment = (Comment) getArguments().getSerializable("comment");
            index = getArguments().getInt("index");
            campusId = getArguments().getInt("campus_id");
            fromNotification = getArguments().getBoolean("from_notification");
            commentId = getArguments().getInt("comment_id");
        }

        context = getActivity().getBaseContext();

        prefs = context.getSharedPreferences(getString(R.string.PREFS_NAME), context.MODE_PRIVATE);
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Light.ttf");

        // Any exception here leaves analytics and screenName null; onResume swallows its own
        // failures the same way.
        try {
            LocApplication analyticsApplication = (LocApplication) getActivity().getApplication();
            analytics = analyticsApplication.getAnalytics();
            screenName = "UZoo Thread";
        } catch (Exception e) {
        }

        // Injection runs at the end of onCreate, before onViewCreated builds the adapter with
        // picasso.
        ActivityInjectorImpl.builder()
                .appComponent(LocApplication.getApp(getActivity()).getComponent())
                .build()
                .inject(this);
    }

    /**
     * The layout must contain every id that onViewCreated looks up; only the settings icon is
     * checked for null there.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_uzoo_thread, container, false);
    }

    /**
     * Hides the keyboard while the activity is still reachable. When the screen came from a
     * notification, closeListener is called without a null check, so setCloseListener must have
     * been called before detach in that case.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        if (commentEditText != null) {
            hideKeyboard(getActivity(), commentEditText);
        }

        if (fromNotification) {
            closeListener.onAction();

        }

        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (commentEditText != null) {
            hideKeyboard(getActivity(), commentEditText);
        }
    }

    /**
     * Logs a screen_view event on each resume; any failure, including a null analytics, is
     * swallowed.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", screenName);
            analytics.logEvent("screen_view", bundle);
        } catch (Exception e) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        TextView toolbarText = (TextView) view.findViewById(R.id.toolbar_title);
        toolbarText.setText("Reply Thread");
        toolbarText.setTypeface(typeface);

        Toolbar myToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_back_24dp);

        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // A local handle on the same PREFS_NAME file as the prefs field, obtained from the
        // activity.
        SharedPreferences prefs = getActivity().getSharedPreferences(
                getString(R.string.PREFS_NAME), getActivity().MODE_PRIVATE);

        // Hidden when present, the only lookup here that is checked for null.
        ImageView settings = view.findViewById(R.id.toolbar_settings_img);
        if (settings != null) {
            settings.setVisibility(View.GONE);
        }

        commentEditText = view.findViewById(R.id.uzoo_comment_area);
        sendLayout = view.findViewById(R.id.uzoo_comment_send_layout);
        sendImage = view.findViewById(R.id.uzoo_comment_send_img);
        avatarImage = view.findViewById(R.id.uzoo_comment_create_avatar_img);
        avatarLayout = view.findViewById(R.id.uzoo_comment_create_avatar_layout);
        backdrop = view.findViewById(R.id.uzoo_backdrop);
        focusCatcher = view.findViewById(R.id.uzoo_focus_theif);
        swipeRefresh = view.findViewById(R.id.swiperefresh);

        // Starts disabled; the TextWatcher below enables it once the field holds text.
        sendImage.setEnabled(false);

        // Values written by applyAvatar on an earlier visit; each is null until then.
        avatarName = prefs.getString(getString(R.string.PREFS_UZOO_AVATAR_NAME), null);
        avatarSmall = prefs.getString(getString(R.string.PREFS_UZOO_AVATAR_SMALL), null);
        avatarMedium = prefs.getString(getString(R.string.PREFS_UZOO_AVATAR_MEDIUM), null);
        avatarLarge = prefs.getString(getString(R.string.PREFS_UZOO_AVATAR_LARGE), null);


        // Showing the cached image needs both the name and the medium URL, while the hint below
        // needs only the name.
        if (avatarName != null && avatarMedium != null) {

            final RequestManager rm = RequestManager.getInstance(getContext());

            final ImageLoader imageLoader = rm.getImageLoader();

            ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    response.getBitmap();
                }
            };

            imageLoader.get(avatarMedium, imageListener);

            avatarImage.setImageUrl(avatarMedium, imageLoader);
        }

        if (avatarName != null) {
            String dynamicHint = "Post as \"" + avatarName + "\"";
            commentEditText.setHint(dynamicHint);
        }

        // Shown while the image loads or when no URL has been set.
        avatarImage.setDefaultImageResId(R.drawable.unknown_avatar);

        // Fetches the current avatar from the server; applyAvatar then replaces the cached one
        // shown above.
        loadAvatar();

        ArrayList commentList = new ArrayList();

        // Maps adapter events to host callbacks: a vote change is reported as onCommentHidden, a
        // removed reply as onCommentUpdated, and onCommentUpdated as onThreadClosed followed by
        // leaving the screen. Every host call is skipped when opened from a notification.
        CommentEventListener commentListener = new CommentEventListener() {
            @Override
            public void onVoteChanged() {
                if (listener != null && !fromNotification) {
                    listener.onCommentHidden(comment, index);
                }
            }

            @Override
            public void onReplyRemoved() {
                if (listener != null && !fromNotification) {
                    listener.onCommentUpdated(comment, index);
                }
            }

            @Override
            public void onCommentUpdated() {
                if (listener != null && !fromNotification) {
                    listener.onThreadClosed(comment, index);
                }

                // Leaves the screen even when the host was not notified.
                getActivity().onBackPressed();
            }
        };

        // Built over an empty list that showThread fills, either now or after the fetch by id
        // returns.
        adapter = new ThreadCommentAdapter(getContext(), 1, commentList, commentListener, campusId, picasso);
        listView = (ListView) view.findViewById(R.id.listViewUZoo);
        listView.setAdapter(adapter);

        // The keyboard's back action on the text field behaves like tapping the backdrop.
        commentEditText.setOnEditTextImeBackListener(new OnTextSubmitListener() {

            @Override
            public void onTextSubmit(UZooEditText v, String text) {
                if (backdrop != null) {
                    backdrop.callOnClick();
                }
            }
        });

        // Ties backdrop visibility to the text field's focus.
        commentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    backdrop.setVisibility(View.VISIBLE);
                } else {
                    backdrop.setVisibility(View.GONE);
                }
            }
        });

        backdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(getActivity(), commentEditText);
                commentEditText.clearFocus();
                focusCatcher.requestFocus();
            }
        });

        // Gaining focus hides the backdrop, then the catcher releases focus at once.
        focusCatcher.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    backdrop.setVisibility(View.GONE);
                    focusCatcher.clearFocus();
                }
            }
        });

        // Weighs each line break as 129 characters: one for the character itself plus 128 extra.
        // At a weight of 1000 or more, the last character is deleted and the cursor moves to the
        // end. The deletion runs afterTextChanged again, so trimming repeats until the weight
        // drops under 1000. For example, 600 characters with 3 breaks weigh 600 + 384 = 984;
        // typing a fourth break gives 601 + 512 = 1113, and that break is removed.
        commentEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                int count = 0;
                int lineBreaks = 0;

                // measure the amount of lines and chars

                for (char c : s.toString().toCharArray()) {
                    if (c == '\n') {
                        lineBreaks++;
                    }

                    count++;
                }

                count = count + (128 * lineBreaks);

                if (count >= 1000 && s.length() > 0) {
                    s.delete(s.length() - 1, s.length());
                    Selection.setSelection(s, s.length());

                }

                // deactivate button if text is empty

                if (commentEditText.getText() == null || commentEditText.getText().toString().equals("")) {
                    sendImage.setImageDrawable(context.getDrawable(R.drawable.uzoo_comment_send_disabled));
                    sendImage.setClickable(false);
                    sendImage.setEnabled(false);
                } else {
                    sendImage.setImageDrawable(context.getDrawable(R.drawable.uzoo_comment_send));
                    sendImage.setClickable(true);
                    sendImage.setEnabled(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        sendImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends whatever the field holds; the button is enabled only while the field is
                // non-empty.
                postReply(commentEditText.getText().toString());
            }
        });

        // The thread comes from one of three sources: the comment passed in, a fetch by commentId,
        // or neither, which shows the not-found dialog.
        if (comment != null) {
            showThread(comment);
        } else if (commentId != -1) {
            final StudentVipClient client = new StudentVipClient(this.getContext(), new ApiCallback() {

                @Override
                public void onStart(ApiAction action) {

                }

                @Override
                public void onSuccess(ApiAction action, JSONObject response) {
                    try {
                        JSONObject jsonComment = response.getJSONObject("data");
                        // The fetched comment fills the null field, so later replies and callbacks
                        // use it.
                        comment = new Comment(jsonComment);
                        showThread(comment);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ApiAction action, String message) {
                    // The dialog needs an attached activity, so an error arriving after the screen
                    // was left is ignored.
                    if (isAdded()) {
                        showCommentNotFoundDialog();
                    }
                }
            });

            client.getComment(client.loadAccountFromPrefs(), commentId);
        } else {
            showCommentNotFoundDialog();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnUZooThreadListener {
        /**
         * Called with the updated parent after a reply is posted or removed.
         */
        void onCommentUpdated(Comment comment, int index);

        /**
         * Called for the adapter's onCommentUpdated event, just before the screen is left.
         */
        void onThreadClosed(Comment comment, int index);

        /**
         * Called when the adapter reports a vote change.
         */
        void onCommentHidden(Comment comment, int index);

        /**
         * Called after applyAvatar has stored a new avatar in preferences.
         */
        void onAvatarChanged();
    }


}
