/*
 * Backs a ListView of threaded comments with four row kinds: replies, top-level comments, a
 * loading footer and an end marker, chosen per position by getItemViewType. getView inflates or
 * reuses a holder for each kind and fills in avatar, name, time label, body and vote state, then
 * wires the report, reply and vote clicks. Vote clicks go to the server through StudentVipClient.
 * Each matching response is mirrored into Realm Vote rows, which later decide whether the heart
 * icon is filled. Deletes start in the report dialog and pass through DeleteClickListener and the
 * delete callbacks back into removeCommentAt or removeReplyAt, which edit the shared items list
 * and notify the ListView.
 */
package com.valtevo.lostoncampus.UZoo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.squareup.picasso.Picasso;
import com.valtevo.lostoncampus.Database.Models.Campus.Campus;
import com.valtevo.lostoncampus.Database.Models.UZoo.Comment;
import com.valtevo.lostoncampus.Database.Models.Vote;
import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.model.ApiAction;
import com.valtevo.lostoncampus.model.ApiCallback;
import com.valtevo.lostoncampus.model.StudentVipClient;
import com.valtevo.lostoncampus.network.RequestManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TreeSet;

import io.realm.Realm;
import com.valtevo.lostoncampus.logging.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows live in the list passed to the constructor, and this adapter mutates it directly, so any
 * holder of that same list sees every insert and removal.
 */
public class CommentAdapter extends ArrayAdapter {

    /**
     * Set by addLoadingFooter and cleared by removeLoadingFooter; while it is true, the last row
     * is reported as type 2 unless it is a RootCommentItem.
     */
    private boolean loadingFooterShown = false;
    /**
     * Package-visible so DeleteConfirmListener can read a reply row's parent.
     * findParentCommentPosition and removeCommentAt rely on replies sitting directly after their
     * parent comment.
     */
    final List<CommentItem> items;
    private Typeface typeface;
    private LayoutInflater inflater;
    private SharedPreferences prefs;
    private Picasso picasso;
    /**
     * Loaded in the constructor and loaded again from preferences on each getView call.
     */
    private String avatarName;
    private int campusId;

    /**
     * Row indexes recorded by the tracked add and insert methods and removed again in
     * removeCommentAt; the set is raw, so entries are boxed Integers.
     */
    private TreeSet commentPositions = new TreeSet();

    private CommentActionListener listener;

    /**
     * Default Realm instance opened in the constructor; getView uses it to look up the Campus
     * shown in badges.
     */
    private Realm realm;

    /**
     * The context must be an Activity, because the add and insert methods cast it to post
     * notifications to the UI thread and the delete callbacks cast it as well.
     */
    public CommentAdapter(Context context, int resource, List items, CommentActionListener listener, int campusId, Picasso picasso) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Light.ttf");
        this.inflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Mode 0 is Context.MODE_PRIVATE.
        this.prefs = context.getSharedPreferences(context.getString(R.string.PREFS_NAME), 0);
        this.avatarName = prefs.getString(context.getString(R.string.PREFS_UZOO_AVATAR_NAME), null);
        this.campusId = campusId;
        this.listener = listener;
        this.realm = Realm.getDefaultInstance();
        this.picasso = picasso;
    }

    /**
     * Builds the per-comment menu dialog without showing it: three fixed report reasons, a
     * free-text reason and a delete row. Each report row posts feedback and dismisses the dialog
     * at once without waiting for the reply. Only a success brings up an alert, and errors are
     * ignored.
     */
    private AlertDialog createReportDialog(final Comment comment, final int position) {
        final AlertDialog reportDialog = new AlertDialog.Builder(context).create();
        View rootView = inflater.inflate(R.layout.uzoo_comment_more, null);
        final View moreOffensive = rootView.findViewById(R.id.uzoo_more_offensive);
        final View moreInappropriate = rootView.findViewById(R.id.uzoo_more_inappropriate);
        final View moreSpam = rootView.findViewById(R.id.uzoo_more_spam);
        final Button moreOtherBtn = (Button) rootView.findViewById(R.id.uzoo_more_other_btn);
        final View moreDelete = rootView.findViewById(R.id.uzoo_more_delete);
        final EditText moreOtherContainer = (EditText) rootView.findViewById(R.id.uzoo_more_other_text);

        // The delete row is hidden when the comment has no user, no avatar, or a user whose id is
        // 1; otherwise it is made visible.
        if (comment.getUser() == null || comment.getuZooAvatar() == null || comment.getUser().getId() == 1) {
            moreDelete.setVisibility(View.GONE);
        } else {
            moreDelete.setVisibility(View.VISIBLE);
        }

        // One client serves all four report buttons, so the success alert always quotes this
        // dialog's comment, whichever reason was sent.
        final StudentVipClient client = new StudentVipClient(context, new ApiCallback() {
            @Override
            public void onStart(ApiAction action) {
            }

            @Override
            public void onSuccess(ApiAction action, JSONObject data) {
                // Built from the adapter context when the response arrives; its Done button only
                // closes it.
                final AlertDialog alert = new AlertDialog.Builder(context).create();
                alert.setTitle("Comment Reported!");
                alert.setMessage("Successfully reported: \"" + comment.getContent() + "\"");
                alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alert.dismiss();
                    }
                });
                alert.show();
            }

            @Override
            public void onError(ApiAction action, String error) {
            }
        });

        moreOffensive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                client.postFeedback(client.loadAccountFromPrefs(), comment, "Comment report: \"Offensive\"");
                reportDialog.dismiss();
            }
        });

        moreSpam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                client.postFeedback(client.loadAccountFromPrefs(), comment, "Comment report: \"Spam\"");
                reportDialog.dismiss();
            }
        });

        moreInappropriate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inappropriate row reports under the label "Annoying".
                client.postFeedback(client.loadAccountFromPrefs(), comment, "Comment report: \"Annoying\"");
                reportDialog.dismiss();
            }
        });

        moreOtherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is sent as the whole feedback message, without the "Comment
                // report:" prefix that the fixed reasons carry.
                client.postFeedback(client.loadAccountFromPrefs(), comment, moreOtherContainer.getText().toString());
                reportDialog.dismiss();
            }
        });

        // The delete listener gets this dialog so it can close it before asking for confirmation,
        // and it gets the position so the later delete can find the row again.
        moreDelete.setOnClickListener(new DeleteClickListener(this, reportDialog, position, comment));

        reportDialog.setView(rootView);

        return reportDialog;
    }

    /**
     * Finds the index of the parent comment of a reply.
     *
     * Walks back from the given position; if a parent is found then its position is returned,
     * otherwise -1 is returned.
     */
    private int findParentCommentPosition(CommentReplyItem reply, int position) {
        // The start position is tested first, so a non-reply start is returned unchanged. Example:
        // with rows [comment, reply, reply] and a start of 2, it checks 2, then 1, and returns 0.
        while (position >= 0) {

            if (!(items.get(position) instanceof CommentReplyItem)) return position;

            position--;
        }

        return -1;
    }

    /**
     * Yields "Anonymous" for every comment; getView calls it when no avatar name is available.
     */
    private String getDisplayName(Comment comment) {
        if (comment.getUser() != null && comment.getUser().getId() == 1) {
        }

        return "Anonymous";
    }

    /**
     * A null comment or a count of -1 becomes 0; any other count, including other negatives,
     * passes through. Example: -1 gives 0, and 5 gives 5.
     */
    private int getVoteCount(Comment comment) {
        int vote;

        if (comment != null && comment.getVotes() != -1) {
            vote = comment.getVotes();
        } else {
            vote = 0;
        }

        return vote;
    }

    /**
     * voting is true for a vote and false for an unvote. The local vote row and the count
     * change only when the response's comment_id matches this comment.
     */
    private void applyVoteResponse (boolean voting, JSONObject response, Comment comment, CommentViewHolder holder) {

        // A fresh Realm instance for this call, closed once the transaction is done and before the
        // view is updated.
        Realm realm = Realm.getDefaultInstance();

        AppLogger.log("UZOO-VOTE handling vote: " + comment.getId() + " - " + voting);

        // An unsaved Vote keyed by the response's comment_id. If comment_id is null or absent, the
        // id keeps the Vote default, and the comparison below decides whether anything changes.
        final Vote vote = new Vote();
        try {
            if (!response.isNull("comment_id")) {
                vote.setId(response.getInt("comment_id"));
                vote.setVoteType("App\\Comment");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Realm and the count change only when the response echoes this comment's id; otherwise
        // the heart is still re-enabled and the view is redrawn from the unchanged data.
        if (vote.getId() == comment.getId()) {
            AppLogger.log("UZOO-VOTE valid ID");
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    if (voting) {
                        // Stores the row that hasUserVoted and updateVoteView later find by id and
                        // type, then raises the count through getVoteCount: 3 becomes 4, and -1
                        // becomes 1.
                        realm.copyToRealm(vote);
                        comment.setVotes(getVoteCount(comment)+1);
                    } else {
                        // Deletes the stored vote row found by comment id and type, then lowers
                        // the count with a floor of 0: 1 becomes 0, and 0 or -1 stays 0.
                        realm.where(Vote.class).equalTo("id", vote.getId()).equalTo("voteType", "App\\Comment").findFirst().deleteFromRealm();
                        if (getVoteCount(comment)-1 >= 0) {
                            comment.setVotes(getVoteCount(comment)-1);
                        } else {
                            comment.setVotes(0);
                        }
                    }
                }
            });
        }
        realm.close();

        // Re-enables the heart that bindVoteClick disabled when the request was sent.
        setViewClickable(true, holder.getLoveContainer());

        updateVoteView(holder, comment);
    }

    /**
     * The click chooses vote or unvote from the local Realm state at that moment, then makes the
     * heart unclickable until a success or error handler re-enables it.
     */
    private void bindVoteClick (final CommentViewHolder holder, final Comment comment) {
        holder.getLoveContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!hasUserVoted(comment)) {
                    sendVote(comment,holder);
                } else {
                    sendUnvote(comment,holder);
                }

                setViewClickable(false, holder.getLoveContainer());

            }
        });
    }

    /**
     * Sends an unvote. The response's "data" object is applied with voting false, and a JSON
     * error is only printed.
     */
    private void sendUnvote(final Comment comment, final CommentViewHolder holder) {
        AppLogger.log("UZOO-VOTE unvoting on: " + comment.getId());

        StudentVipClient client = new StudentVipClient(context, new ApiCallback() {
            @Override
            public void onStart(ApiAction action) {}

            @Override
            public void onSuccess(ApiAction action, JSONObject data) {
                AppLogger.log("UZOO-VOTE response: " + data.toString());
                try {
                    // The vote result sits under "data"; if that key is missing, the exception is
                    // printed and the heart stays unclickable.
                    JSONObject response = data.getJSONObject("data");
                    applyVoteResponse(false, response, comment, holder);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ApiAction action, String error) {
                // A failed request only re-enables the heart; the local vote state and the count
                // are left as they were.
                setViewClickable(true, holder.getLoveContainer());
            }
        });

        // The account comes from stored preferences; the callback above runs once the server
        // replies.
        client.unvoteComment(client.loadAccountFromPrefs(), comment);

    }

    /**
     * Sends a vote. The response's "data" object is applied with voting true, and a JSON error
     * is only printed.
     */
    private void sendVote(final Comment comment, final CommentViewHolder holder) {
        AppLogger.log("UZOO-VOTE voting on: " + comment.getId());

        StudentVipClient client = new StudentVipClient(context, new ApiCallback() {
            @Override
            public void onStart(ApiAction action) {}

            @Override
            public void onSuccess(ApiAction action, JSONObject data) {
                AppLogger.log("UZOO-VOTE response: " + data.toString());
                try {
                    JSONObject response = data.getJSONObject("data");
                    applyVoteResponse(true, response, comment, holder);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ApiAction action, String error) {
                // As with unvote, a failure only restores clickability.
                setViewClickable(true, holder.getLoveContainer());
            }
        });

        // The vote request uses the same stored account as every other client call in this
        // adapter.
        client.voteComment(client.loadAccountFromPrefs(), comment);

    }

    /**
     * Deletes a comment on the server and removes it from the list once the request succeeds.
     */
    final void deleteRemoteComment(final Comment comment, final int position) {

        // Creates progress hud
        final KProgressHUD progressHud =
                KProgressHUD.create(context)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel("Please wait")
                        .setDetailsLabel("Deleting post...")
                        .setCancellable(true)
                        .setAnimationSpeed(2)
                        .setDimAmount(.5f)
                        .show();

        // The callback carries the position and the HUD, so the removal posted to the UI thread
        // can drop the rows and then hide the HUD; a failed delete only hides it.
        StudentVipClient client = new StudentVipClient(context, new DeleteCommentCallback(this, position, progressHud));
        client.deleteComment(client.loadAccountFromPrefs(), comment);
    }

    /**
     * Deletes a reply without a progress HUD. On success the callback first drops the reply from
     * the parent's children and then removes the row; errors leave the list as it is.
     */
    final void deleteRemoteReply (final Comment parent, final Comment reply, final int position) {

        StudentVipClient client = new StudentVipClient(context, new DeleteReplyCallback(this, parent, reply, position));
        client.deleteComment(client.loadAccountFromPrefs(), reply);

    }

    /**
     * Only a row that still holds a reply is removed, so a position that now holds a comment, the
     * footer or the end marker is left alone; an index out of range throws from get.
     */
    final void removeReplyAt (int position) {
        if (items.get(position) instanceof CommentReplyItem) {

            if (items.size() > 0) {
                items.remove(position);
                notifyDataSetChanged();
            }
        }
    }

    private void setViewClickable (boolean clickable, View view) {
        view.setClickable(clickable);
    }

    /**
     * True only when a Vote row with this comment id and the comment vote type exists and the
     * comment's count is not -1.
     */
    public boolean hasUserVoted(Comment comment) {
        Realm realm = Realm.getDefaultInstance();
        Vote vote = realm.where(Vote.class).equalTo("id", comment.getId()).equalTo("voteType", "App\\Comment").findFirst();

        AppLogger.log("LOC-UZOOVOTE - Vote status");

        boolean status = false;

        if (vote != null) {
            AppLogger.log("LOC-UZOOVOTE - Vote status not null");
            if (comment.getVotes() != -1) {
                status = true;
            }
        }
        realm.close();

        return status;
    }

    // Formats the time elapsed since the given timestamp as a short label
    private String formatTimeAgo(String created_at) {
        if (created_at == null) return "";
        String time_ago = "";

        long timeAgo = 0;

        try {
            Date current = new Date();
            SimpleDateFormat formatGiven = new SimpleDateFormat(context.getString(R.string.DATE_FORMAT));
            Date given = formatGiven.parse(created_at);
            // The Date only carries the elapsed milliseconds. A timestamp in the future gives a
            // negative count, which falls into "Now".
            Date interval = new Date(current.getTime() - given.getTime());

            DateFormat formatCurrent = new SimpleDateFormat("dd/MM/yyyy");
            GregorianCalendar infoCurrent = new GregorianCalendar();

            infoCurrent.setTime(interval);

            timeAgo = interval.getTime() / 1000;    // seconds
            long minutes = timeAgo / 60; // minutes
            long hrs = minutes / 60;
            long dys = hrs / 24;
            long wks = dys / 7;
            // A month is taken as four weeks, so week labels run up to 27 days: 27 days is "3w",
            // while 28 days shows the date.
            long mos = wks / 4;
            long yrs = mos / 12;

            if (timeAgo <= 1) time_ago = "Now";
            else if (timeAgo < 60) time_ago = timeAgo + "s";
            else if (minutes < 60) time_ago = minutes + "m";
            else if (hrs < 24) time_ago = hrs + "h";
            else if (dys < 7) time_ago = dys + "d";
            else if (wks < 4) time_ago = wks + "w";
            else time_ago = formatCurrent.format(given);
        } catch (ParseException e){
            e.printStackTrace();
        }

        return time_ago;
    }

    /**
     * Package-visible so the delete listeners and callbacks can build dialogs and reach the
     * Activity's UI thread.
     */
    final Context context;

    /**
     * Writes the raw count with a plus sign, then shows the filled heart only when a stored vote
     * row exists and the count is not -1; every other case gets the empty heart.
     */
    public void updateVoteView(CommentViewHolder holder, Comment comment) {
        Realm realm = Realm.getDefaultInstance();
        Vote vote = realm.where(Vote.class).equalTo("id", comment.getId()).equalTo("voteType", "App\\Comment").findFirst();

        AppLogger.log("LOC-UZOOVOTE - Vote status");

        int votes = comment.getVotes();

        String count = "+" + votes;
        holder.getLoveCountText().setText(count);

        if (vote != null) {

            AppLogger.log("LOC-UZOOVOTE - Vote status not null");

            if (comment.getVotes() != -1) {

                AppLogger.log("LOC-UZOOVOTE - Vote status vote in database");

                holder.getLoveIcon().setImageDrawable(context.getDrawable(R.drawable.uzoo_love_icon_red));
            } else {

                AppLogger.log("LOC-UZOOVOTE - Vote status vote error count");

                holder.getLoveIcon().setImageDrawable(context.getDrawable(R.drawable.uzoo_love_icon_empty_red));
            }

        } else {

            AppLogger.log("LOC-UZOOVOTE - Vote status vote null");

            holder.getLoveIcon().setImageDrawable(context.getDrawable(R.drawable.uzoo_love_icon_empty_red));
        }

        realm.close();
    }

    /**
     * Drops the last row only when it is reported as the footer type, so the call does nothing
     * when no footer is shown or when an end marker is last.
     */
    public void removeLoadingFooter() {
        if(getCount() > 0 && getItemViewType(getCount()-1) == 2) {
            items.remove(getCount()-1);
            loadingFooterShown = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Type 3 is a RootCommentItem at any position, 2 is the last row while the footer flag is set,
     * 0 is a reply and 1 is anything else. The RootCommentItem test comes first, so a marker at
     * the end is never taken for the footer.
     */
    @Override
    public int getItemViewType(int position) {

        if (items.get(position) instanceof RootCommentItem) {
            return 3;
        } else if(position + 1 == getCount() && loadingFooterShown) {
            return 2;
        } else {
            return !(this.getItem(position) instanceof CommentReplyItem) ? 1 : 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every value returned by getItemViewType, 0 through 3, to be below this
        // count.
        return 4;
    }

    @Override
    public CommentItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they shift whenever rows are inserted or removed.
        return position;
    }

    /**
     * Each case reuses convertView only when it carries a tag. Since ListView recycles views by
     * type, that tag is taken to be the holder class for the same case.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int rowType = getItemViewType(position);
        avatarName = prefs.getString(context.getString(R.string.PREFS_UZOO_AVATAR_NAME), null);

        switch (rowType) {

            case 0:

                final ReplyCommentViewHolder rcvh;

                if (convertView == null || convertView.getTag() == null) { // If null the view needs inflating
                    convertView = inflater.inflate(R.layout.uzoo_comment_reply_layout, parent, false);

                    rcvh = new ReplyCommentViewHolder(convertView);
                    convertView.setTag(rcvh);
                } else {
                    rcvh = (ReplyCommentViewHolder) convertView.getTag();
                }

                // A reply row holds its own comment; the parent is kept separately for the reply
                // button and for deletes.
                Comment reply = ((CommentReplyItem) items.get(position)).getReplyComment();

                ImageLoader mImageLoader;
                ImageView avatarImage = null;

                // The bitmap from this Volley request is not used; the avatar shown comes from the
                // Picasso load below.
                mImageLoader = RequestManager.getInstance(this.getContext()).getImageLoader();

                if (reply.getuZooAvatar() != null) {
                    mImageLoader.get(reply.getuZooAvatar().getMedium(), new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                            response.getBitmap();
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });

                    avatarImage = rcvh.getAvatarView().getAvatarImage();

                    picasso.load(reply.getuZooAvatar().getMedium()).into(avatarImage);

                    rcvh.getNameDateText().setText(reply.getuZooAvatar().getName());

                    // No badge appears for a reply without a user or from this adapter's campus.
                    // Otherwise the badge shows the institution abbreviation of the stored Campus,
                    // or "Other" when the campus is not stored or its id is 0.
                    if (reply.getUser() == null || reply.getUser().getCampusId() == campusId) {
                        rcvh.getAvatarView().setHasBadge(false);
                        rcvh.getAvatarView().setBadgeText("");
                    } else {

                        rcvh.getAvatarView().setHasBadge(true);

                        Campus serverCampus = realm.where(Campus.class).equalTo("id", reply.getUser().getCampusId()).findFirst();

                        if (serverCampus != null && reply.getUser().getCampusId() != 0) {
                            rcvh.getAvatarView().setBadgeText(serverCampus.getInstitution().getAbbreviation());
                        } else {
                            rcvh.getAvatarView().setBadgeText("Other");
                        }
                    }

                } else {
                    // Sets an anon avatar
                    rcvh.getAvatarView().getAvatarImage().setImageDrawable(getContext().getDrawable(R.drawable.unknown_avatar));
                    // Without an avatar the name falls back to the generic display name.
                    rcvh.getNameDateText().setText(getDisplayName(reply));
                }

                String formattedDate = " \u00B7 " + formatTimeAgo(reply.getCreatedAt());
                // Appends to the name just set in either branch, so the name must be written
                // first; a null created date leaves only the separator.
                rcvh.getNameDateText().setText(rcvh.getNameDateText().getText() + formattedDate);

                rcvh.getReplyText().setText("Reply");

                // The position is kept on the button and read back when it is clicked, so the
                // dialog gets the position of the latest bind.
                rcvh.getMoreButton().setTag(position);

                rcvh.getMoreButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createReportDialog(reply, (int) rcvh.getMoreButton().getTag()).show();
                    }
                });

                // With a null body, a recycled view keeps its previous body text.
                if (reply.getContent() != null) {

                    rcvh.getBodyText().setText(reply.getContent());
                }

                // This if condition is for the divider at the end of the last reply
                if (position + 1 >= getCount() || getItemViewType(position+1) == 1 ||
                        getItemViewType(position+1) == 2 || getItemViewType(position+1) == 3) {
                    // The reply button and divider appear only on the last reply of a thread,
                    // where the next row is absent, a comment, the footer or the end marker.
                    // Example: for rows [comment, reply, reply, comment] they show at 2 but not at
                    // 1.
                    rcvh.getReplyButton().setVisibility(View.VISIBLE);
                    rcvh.getDivider().setVisibility(View.VISIBLE);
                } else {
                    rcvh.getReplyButton().setVisibility(View.GONE);
                    rcvh.getDivider().setVisibility(View.GONE);
                }

                rcvh.getReplyButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A reply is made to the parent comment, whose row position is found by
                        // walking back from this reply.
                        listener.onCommentAction(((CommentReplyItem)items.get(position)).getParentComment(),
                                findParentCommentPosition((CommentReplyItem) items.get(position), position));
                    }
                });

                // The click is bound before updateVoteView sets the icon and count from the Realm
                // state.
                bindVoteClick(rcvh, reply);

                updateVoteView(rcvh, reply);

                break;

            case 1:

                final CommentViewHolder cvh;

                if (convertView == null || convertView.getTag() == null) { // If null the view needs inflating
                    convertView = inflater.inflate(R.layout.uzoo_comment_layout, parent, false);
                    cvh = new CommentViewHolder(convertView);
                    convertView.setTag(cvh);
                } else {
                    cvh = (CommentViewHolder) convertView.getTag();
                }

                final Comment comment = items.get(position).getComment();

                // A placeholder name, replaced below when the comment has an avatar.
                cvh.getNameDateText().setText(getDisplayName(comment));
                if (comment.getContent() != null) cvh.getBodyText().setText(comment.getContent());

                cvh.getMoreButton().setTag(position);
                cvh.getMoreButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createReportDialog(comment, (int) cvh.getMoreButton().getTag()).show();
                    }
                });

                ImageLoader mImageLoaderBasic;

                mImageLoaderBasic = RequestManager.getInstance(this.getContext()).getImageLoader();

                if (comment.getuZooAvatar() != null) {
                    mImageLoaderBasic.get(comment.getuZooAvatar().getMedium(), new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                            response.getBitmap();
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });

                    ImageView avatarView = cvh.getAvatarView().getAvatarImage();

                    picasso.load(comment.getuZooAvatar().getMedium()).into(avatarView);

                    cvh.getNameDateText().setText(comment.getuZooAvatar().getName());

                    if (comment.getUser() == null || comment.getUser().getCampusId() == campusId) {
                        cvh.getAvatarView().setHasBadge(false);
                        cvh.getAvatarView().setBadgeText("");
                    } else {

                        cvh.getAvatarView().setHasBadge(true);

                        Campus serverCampus = realm.where(Campus.class).equalTo("id", comment.getUser().getCampusId()).findFirst();

                        if (serverCampus != null && comment.getUser().getCampusId() != 0) {
                            cvh.getAvatarView().setBadgeText(serverCampus.getInstitution().getAbbreviation());
                        } else {
                            cvh.getAvatarView().setBadgeText("Other");
                        }
                    }

                } else {
                    // Sets an anon avatar
                    cvh.getAvatarView().getAvatarImage().setImageDrawable(getContext().getDrawable(R.drawable.unknown_avatar));
                    cvh.getNameDateText().setText(getDisplayName(comment));

                }

                String formattedPrimaryDate = " \u00B7 " + formatTimeAgo(comment.getCreatedAt());
                cvh.getNameDateText().setText(cvh.getNameDateText().getText() + formattedPrimaryDate);

                cvh.getReplyText().setText("Reply");

                cvh.getMoreButton().setTag(position);

                // This path turns a count of -1 into 0, but updateVoteView below rewrites the text
                // from the raw count.
                String count = "+" + getVoteCount(comment);
                cvh.getLoveCountText().setText(count);

                bindVoteClick(cvh, comment);

                updateVoteView(cvh, comment);

                cvh.getReplyButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A top-level comment passes its own position as the reply target.
                        listener.onCommentAction(comment, position);
                    }
                });

                break;

            case 2:

                final CommentsLoaderHolder loaderHolder;

                if (convertView == null || convertView.getTag() == null) { // If null the view needs inflating
                    convertView = inflater.inflate(R.layout.uzoo_comment_infinite_loader, parent, false);
                    loaderHolder = new CommentsLoaderHolder(convertView);
                    convertView.setTag(loaderHolder);
                } else {
                    loaderHolder = (CommentsLoaderHolder) convertView.getTag();
                }

                // Starts the loader animation each time the footer row is bound.
                loaderHolder.getLoader().show();

                break;

            case 3:

                final ViewWrapper wrapper;

                if (convertView != null && convertView.getTag() != null) {
                    wrapper = (ViewWrapper) convertView.getTag();
                } else {
                    convertView = inflater.inflate(R.layout.uzoo_comment_end, parent, false);
                    convertView.setTag(new ViewWrapper(convertView));
                }

                // Tapping the end marker calls the listener's onCancel, but only when a listener
                // was given.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onCancel();
                    }
                });
                break;
        }

        return convertView;
    }

    /**
     * Appends and notifies on the calling thread, unlike addComment, so it must be called on the
     * UI thread, as ArrayAdapter notifications require.
     */
    public void addEndMarker(RootCommentItem comment) {
        items.add(comment);
        notifyDataSetChanged();
    }

    /**
     * Adds on the calling thread and posts the notify to the Activity's UI thread.
     */
    public void addComment(final CommentItem comment) {
        items.add(comment);

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });

    }

    /**
     * Inserting shifts every later row down by one, so positions captured earlier by click
     * listeners or delete callbacks point at a different row until those rows are bound again.
     */
    public void insertComment(CommentItem comment, int position) {
        items.add(position, comment);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Sets the footer flag so getItemViewType reports this last row as type 2 until
     * removeLoadingFooter clears it.
     */
    public void addLoadingFooter(CommentItem comment) {
        items.add(comment);
        loadingFooterShown = true;
        notifyDataSetChanged();
    }

    /**
     * Records the new row's index, which is the last index, in commentPositions.
     */
    public void addTrackedComment(final CommentItem comment) {
        items.add(comment);
        commentPositions.add(items.size() - 1);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Inserts at a position from 0 to the list size and posts the notify to the UI thread.
     */
    public void insertTrackedComment(CommentItem comment, int position) {
        items.add(position, comment);
        commentPositions.add(items.size()-1);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Removes a top-level comment row and every reply directly after it. An input of -1, which is
     * what findParentCommentPosition returns when nothing is found, is ignored, and a position
     * holding a reply does nothing. Example: for rows [A, r1, r2, B], position 0 leaves [B].
     */
    public void removeCommentAt (int position) {
        if (position == -1) return;

        AppLogger.log("UZOO-DELETE Deleting comment at: " + position);

        if (!(items.get(position) instanceof CommentReplyItem)) { // Delete selected

            AppLogger.log("UZOO-DELETE Comment deleted at: " + position);

            commentPositions.remove(position);
            items.remove(position);
            notifyDataSetChanged();

            // Next reply after
            int count = position+1;

            // After each removal the next row slides into the same index, so the index stays fixed
            // while replies keep arriving there.
            while (position < items.size() && items.get(position) instanceof CommentReplyItem) {

                AppLogger.log("UZOO-DELETE Deleting reply at: " + position + " count: " + count);

                items.remove(position);
                notifyDataSetChanged();

                count++;
            }

            notifyDataSetChanged();
        }
    }
}
