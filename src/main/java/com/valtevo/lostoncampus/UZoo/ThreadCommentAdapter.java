/*
 * Displays a flat list of comments and their replies, where each reply item follows its parent,
 * and wires each row's vote toggle and more menu. getView picks a layout by item type, fills in
 * the name, time, body and avatar, and binds the click handlers. Votes go out through
 * StudentVipClient. On success handleVoteResponse writes or deletes a stored Vote in Realm and
 * adjusts the count, and updateVoteUi and hasUserVoted read that same store. Deletes go through
 * callback classes that later call removeCommentAt or removeReplyAt, which rely on replies staying
 * contiguous after their parent.
 */
package com.valtevo.lostoncampus.UZoo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.squareup.picasso.Picasso;
import io.realm.Realm;
import timber.log.Timber;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * handles the display of comments. This adapter holds two types of views; one for comment replies and one for comments.
 * A comment can have replies attached to it. The replies show up directly underneath the comment they are replying to.
 */

public class ThreadCommentAdapter extends ArrayAdapter {
    /**
     * the LayoutInflater for this view
     */
    private LayoutInflater inflater;

    /**
     * the internal list of comments we are displaying
     */
    List<CommentItem> comments;
    /**
     * Receives comment, vote and reply-removal events. It may be null, and every use checks for
     * that first.
     */
    CommentEventListener listener;
    private Typeface typeface;

    /**
     * Must be an Activity, since DeleteThreadReplyCallback casts it to one to reach runOnUiThread.
     * It also builds every dialog and API client here.
     */
    Context context;
    /**
     * A comment author whose campus id differs from this one gets a badge on their avatar.
     */
    private int campusId;
    /**
     * Opened once here and used only for the campus lookups in getView. The vote helpers open and
     * close their own instances instead.
     */
    private Realm realm;

    /**
     * Supplied by the caller and used in getView to load avatar URLs into the avatar image views.
     */
    private Picasso picasso;

    /**
     * Every element of objects must be a CommentItem. The raw list is stored as List<CommentItem>,
     * so any other element fails with a ClassCastException when it is read.
     */
    public ThreadCommentAdapter(Context context, int resourceId, List objects, CommentEventListener listener, int campusId, Picasso picasso) {
        // ArrayAdapter is given the same list object, and getCount and getItem are overridden here
        // to read comments directly.
        super(context, resourceId, objects);
        this.context = context;
        // The list passed in is kept by reference, not copied. getCount and getItem read it, so
        // changes to it show after notifyDataSetChanged.
        this.comments = objects;
        // Typeface.createFromAsset throws if the font asset is missing, so construction fails
        // without it.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Light.ttf");
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.campusId = campusId;
        // This instance stays open for the adapter's whole lifetime, and no method here closes it.
        realm = Realm.getDefaultInstance();
        this.picasso = picasso;
    }

    /**
     * Setting the listener replaces any left on a recycled view, so a tap always acts on the
     * comment bound last. The tap toggles: it votes if no stored vote counts, otherwise it
     * unvotes.
     */
    private void setupVoteClick(CommentViewHolder holder, Comment comment) {
        holder.getLoveContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // allowed to vote
                if (!hasUserVoted(comment)) {
                    // vote and unvote only send the request. The stored Vote and the count change
                    // later, in handleVoteResponse, once the server answers.
                    vote(comment, holder);

                    // already voted - remove the vote
                } else {
                    unvote(comment, holder);
                }
                // Further taps are blocked until handleVoteResponse, or a failed request, makes the
                // container clickable again. This keeps a second request from being sent from this
                // row while one is pending.
                setClickableState(false, holder.getLoveContainer());
            }
        });
    }

    /**
     * Sends the unvote request. On success the "data" object goes to handleVoteResponse with
     * voting set to false. A response without "data" only prints the stack trace.
     */
    private void unvote(Comment comment, CommentViewHolder holder) {
        Timber.d("UZOO-VOTE unvoting on: " + comment.getId());
        // A new client is made per tap. Its callback captures the comment and holder from this
        // tap, so the response is applied to that comment.
        StudentVipClient apiClient = new StudentVipClient(context, new ApiCallback() {
            @Override
            public void onSuccess(ApiAction action, JSONObject response) {
                Timber.d("UZOO-VOTE response: " + response.toString());
                try {
                    JSONObject responseData = response.getJSONObject("data");
                    ThreadCommentAdapter.this.handleVoteResponse(false, responseData, comment, holder);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart(ApiAction action) {

            }

            @Override
            public void onError(ApiAction action, String message) {
                // On failure only the container is re-enabled, and the count and icon stay as they
                // were.
                setClickableState(true, holder.getLoveContainer());
            }
        });
        apiClient.unvoteComment(apiClient.loadAccountFromPrefs(), comment);
    }

    /**
     * Sends the vote request. On success the "data" object goes to handleVoteResponse with voting
     * set to true. A response without "data" only prints the stack trace.
     */
    private void vote(Comment comment, CommentViewHolder holder) {
        Timber.d("UZOO-VOTE voting on: " + comment.getId());
        StudentVipClient apiClient = new StudentVipClient(context, new ApiCallback() {
            @Override
            public void onSuccess(ApiAction action, JSONObject response) {
                Timber.d("UZOO-VOTE response: " + response.toString());
                try {
                    JSONObject responseData = response.getJSONObject("data");
                    ThreadCommentAdapter.this.handleVoteResponse(true, responseData, comment, holder);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onStart(ApiAction action) {

            }

            @Override
            public void onError(ApiAction action, String message) {
                setClickableState(true, holder.getLoveContainer());
            }
        });
        // The only differences from unvote are the voteComment call and the voting flag that is
        // passed on.
        apiClient.voteComment(apiClient.loadAccountFromPrefs(), comment);
    }


    /**
     * sends a delete request for the comment; once the server confirms, the comment at the position passed is removed from the list.
     *
     * @param comment  the comment to delete from the server
     * @param position the index of the comment to delete
     */
    final void deleteComment(final Comment comment, final int position) {
        // The progress HUD stays up while the delete request is pending. DeletePostRunnable
        // handles it once the row is gone, and DeletePostCallback if the request fails.
        final KProgressHUD progressHud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel("Deleting post...")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        // The position is captured now. The row removed later is whatever sits at this index when
        // the response arrives.
        StudentVipClient apiClient = new StudentVipClient(context, new DeletePostCallback(this, position, progressHud));
        apiClient.deleteComment(apiClient.loadAccountFromPrefs(), comment);

    }

    /**
     * Removes a top-level comment together with the run of replies directly after it. If the
     * position holds a reply, nothing is removed. Example: [C0, C1, R1a, R1b, C2] with position 1
     * removes C1, R1a and R1b, leaving [C0, C2].
     */
    final void removeCommentAt(int position) {
        Timber.d("LOC-UZOO Deleting comment at: " + position);
        if (comments.get(position) instanceof CommentReplyItem) {
            return;
        }
        Timber.d("LOC-UZOO Comment deleted at: " + position);
        comments.remove(position);
        // The list is refreshed after the comment is removed, after each reply and again at the
        // end, so the view matches the list whether or not any replies followed.
        notifyDataSetChanged();
        // loop through replies and delete them too
        int count = position + 1;
        // The index does not advance, because each removal shifts the next item down to the same
        // position. The loop stops at the first non-reply or at the end of the list.
        while (position < comments.size() && comments.get(position) instanceof CommentReplyItem) {
            Timber.d("LOC-UZOO Deleting reply at: " + position + " count: " + count);
            comments.remove(position);
            notifyDataSetChanged();
            // count is read only by the log line above. It starts at the index after the removed
            // comment.
            count++;
        }
        notifyDataSetChanged();
    }

    /**
     * Sends the delete request for a reply. DeleteThreadReplyCallback then drops the reply from the
     * parent's children and removes its row.
     */
    final void deleteReply(Comment parentComment, final Comment comment, final int position) {
        StudentVipClient apiClient = new StudentVipClient(context, new DeleteThreadReplyCallback(this, parentComment, comment, position));
        // The reply itself is the target of the delete request. Unlike deleteComment, no progress
        // HUD is shown while it is pending.
        apiClient.deleteComment(apiClient.loadAccountFromPrefs(), comment);
    }

    /**
     * Only a reply row is removed. A top-level comment at this index is left in place.
     */
    final void removeReplyAt(int position) {
        if (comments.get(position) instanceof CommentReplyItem && comments.size() > 0) {
            // Removes exactly one row, and the parent comment and any sibling replies stay in
            // place.
            comments.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Setting clickable to false only stops new clicks on this view. The listener stays attached
     * until the next bind replaces it.
     */
    private void setClickableState(boolean clickable, View view) {
        view.setClickable(clickable);
    }

    /**
     * formats the date from the server into 'time ago' format
     *
     * @param createdAt the date as a String
     * @return returns a formatted date string
     */
    private String formatTimeAgo(String createdAt) {
        // Returned empty when createdAt is null or does not parse.
        String timeAgo = "";
        if (createdAt == null) {
            return timeAgo;
        }
        Date date;
        try {
            Date currentDate = new Date();
            // createdAt must match the pattern in R.string.DATE_FORMAT, or the result stays empty.
            String dateString = context.getString(R.string.DATE_FORMAT);
            // SimpleDateFormat uses the device's default locale and time zone, so createdAt is
            // read as local time unless the pattern itself carries a zone.
            DateFormat simpleDateFormat = new SimpleDateFormat(dateString);

            // parse reads from the start of createdAt, and text after a full match of the pattern
            // is ignored.
            date = simpleDateFormat.parse(createdAt);
            // diff holds the elapsed milliseconds as a number, not a point in time.
            Date diff = new Date(currentDate.getTime() - date.getTime());
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(diff);

            // Each unit is whole-number division of the one before. Example: 90,000 s gives 1,500
            // min, then 25 h, then 1 day, shown as "1d".
            long diffInSeconds = diff.getTime() / 1000;
            long diffInMinutes = diffInSeconds / 60;
            long diffInHours = diffInMinutes / 60;
            long diffInDays = diffInHours / 24;
            long diffInWeeks = diffInDays / 7;
            // A month is taken as 4 whole weeks. Example: 27 days gives 3 weeks and 0 months.
            long diffInMonths = diffInWeeks / 4;
            long diffInYears = diffInMonths / 12;

            // Differences up to one second show "Now". So do negative ones, where createdAt is
            // later than the device clock.
            if (diffInSeconds <= 1) {
                timeAgo = "Now";
            } else if (diffInSeconds < 60) {
                // Example: 45 s shows "45s". At 3599 s the minutes are 59, so the next branch
                // shows "59m".
                timeAgo = diffInSeconds + "s";
            } else if (diffInMinutes < 60) {
                timeAgo = diffInMinutes + "m";
            } else if (diffInHours < 24) {
                // Example: 1439 minutes gives 23 hours, shown as "23h". At 1440 minutes the days
                // branch shows "1d".
                timeAgo = diffInHours + "h";
            } else if (diffInDays < 7) {
                timeAgo = diffInDays + "d";
            } else if (diffInWeeks < 4) {
                // Example: 20 days gives 2 weeks, shown as "2w", and 27 days gives "3w".
                timeAgo = diffInWeeks + "w";
            } else {
                // From 28 days on (4 weeks of 7 days), the absolute date is shown instead.
                // Example: 30 days gives 4 weeks, so the output is dd/MM/yyyy.
                DateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                timeAgo = format.format(date);
            }

        } catch (ParseException e) {
            // After a parse failure, getView shows the name and the separator followed by nothing.
            e.printStackTrace();
        }

        // empty if the date could not be parsed
        return timeAgo;

    }

    /**
     * @param comment the Comment to build the more menu for
     * @param position the index of the comment to build the more menu for
     * @return a new AlertDialog with additional button/options for the comment
     */
    private AlertDialog createMoreDialog(final Comment comment, final int position) {
        // Builds the per-row menu. Each report option posts feedback and closes the menu, and
        // delete opens a confirmation. position is the index read from the row's tag at tap time.
        final AlertDialog moreDialog;
        // The dialog is created but not shown here. The caller shows it, and each option dismisses
        // it.
        moreDialog = new AlertDialog.Builder(context).create();
        // Inflated with a null parent, so the root's own layout params are not applied until
        // setView attaches it to the dialog.
        View dialogView = inflater.inflate(R.layout.uzoo_comment_more, null);
        View offensive = dialogView.findViewById(R.id.uzoo_more_offensive);
        View inappropriate = dialogView.findViewById(R.id.uzoo_more_inappropriate);
        View spam = dialogView.findViewById(R.id.uzoo_more_spam);
        // Only the free-text option is a Button. The other options are plain views used as click
        // targets.
        Button other = (Button) dialogView.findViewById(R.id.uzoo_more_other_btn);
        View delete = dialogView.findViewById(R.id.uzoo_more_delete);
        final EditText otherTxt = (EditText) dialogView.findViewById(R.id.uzoo_more_other_text);

        // Delete is only offered when the comment has both a user and an avatar and the user id is
        // not 1.
        if (comment.getUser() == null || comment.getuZooAvatar() == null || comment.getUser().getId() == 1) {
            delete.setVisibility(View.GONE);
        } else {
            delete.setVisibility(View.VISIBLE);
        }

        // One client is shared by all report options. Success shows a dialog quoting the comment
        // text, and errors show nothing.
        final StudentVipClient reportClient = new StudentVipClient(context, new ApiCallback() {
            @Override
            public void onSuccess(ApiAction action, JSONObject responseObject) {
                final AlertDialog dialog = new AlertDialog.Builder(context).create();
                dialog.setTitle("Comment Reported!");
                String msg = "Successfully reported: \"" + comment.getContent() + "\"";

                dialog.setMessage(msg);
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.dismiss();
                    }
                });
                // The confirmation is built from the adapter's context and quotes the comment this
                // menu was built for.
                dialog.show();
            }

            @Override
            public void onStart(ApiAction action) {

            }

            @Override
            public void onError(ApiAction action, String message) {

            }
        });

        offensive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each fixed option reports the same comment with its own label. The menu closes
                // as soon as the request is sent, before any response.
                reportClient.postFeedback(reportClient.loadAccountFromPrefs(), comment, "Comment report: \"Offensive\"");
                moreDialog.dismiss();
            }
        });
        spam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportClient.postFeedback(reportClient.loadAccountFromPrefs(), comment, "Comment report: \"Spam\"");
                moreDialog.dismiss();
            }
        });
        inappropriate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This option sends the label "Annoying".
                reportClient.postFeedback(reportClient.loadAccountFromPrefs(), comment, "Comment report: \"Annoying\"");
                moreDialog.dismiss();
            }
        });
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed text is sent as it is, even when empty.
                reportClient.postFeedback(reportClient.loadAccountFromPrefs(), comment, otherTxt.getText().toString());
                moreDialog.dismiss();
            }
        });
        // Deletion is handed to DeleteMenuClickListener, which receives this adapter, this menu,
        // the row position and the comment.
        delete.setOnClickListener(new DeleteMenuClickListener(this, moreDialog, position, comment));
        moreDialog.setView(dialogView);
        return moreDialog;
    }

    /**
     * @param comment the Comment for which to return the name for
     * @return always 'Anonymous'
     */
    private String getDisplayName(Comment comment) {
        if (comment.getUser() != null && comment.getUser().getId() == 1) {
            return "Anonymous";
        } else {
            return "Anonymous";
        }
    }

    /**
     * @param comment the Comment for which to return the vote count for
     * @return the vote count for the Comment passed as a parameter, or 0 if the comment is null or its count is unknown (-1)
     */
    private int getVoteCount(Comment comment) {
        if (comment == null || comment.getVotes() == -1) {
            return 0;
        }
        return comment.getVotes();
    }

    /**
     * Applies a server-confirmed vote change locally. The stored vote and the count change only
     * when "comment_id" equals this comment's id. The row is re-enabled and redrawn either way.
     */
    private void handleVoteResponse(final boolean voting, JSONObject responseJson, final Comment comment, final CommentViewHolder holder) {
        // A fresh Realm instance is opened for this write and closed before the UI refresh.
        // updateVoteUi then opens its own instance to read the result.
        Realm realm = Realm.getDefaultInstance();
        Timber.d("UZOO-VOTE handling vote: " + comment.getId() + " - " + voting);


        // If comment_id is missing or null (isNull is true for both), newVote keeps the id a new
        // Vote starts with. Then only a comment with that same id passes the check below.
        final Vote newVote = new Vote();
        try {
            if (!responseJson.isNull("comment_id")) {
                newVote.setId(responseJson.getInt("comment_id"));
                // The Java literal is App\Comment. hasUserVoted and updateVoteUi query for the
                // same value, so all three must match.
                newVote.setVoteType("App\\Comment");
            }
        } catch (JSONException e) {
            // If getInt fails, the vote type is not set either, and the id check below decides
            // whether anything is written.
            e.printStackTrace();
        }

        // Example: a response with comment_id 42 for comment 42 goes on to the write, while
        // comment_id 41 leaves storage and the count unchanged.
        if (newVote.getId() == comment.getId()) {
            Timber.d("UZOO-VOTE valid ID");
            // The body runs as a Realm.Transaction, so the stored vote and the count change are
            // written together.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    if (voting) {
                        // copyToRealm stores a managed copy, and newVote itself stays unmanaged.
                        realm.copyToRealm(newVote);
                        int votes = getVoteCount(comment);
                        // An unknown count (-1) reads as 0 here, so the first vote sets it to 1.
                        comment.setVotes(votes + 1);
                    } else {
                        // Looks up the stored vote with the same id and type that hasUserVoted and
                        // updateVoteUi match.
                        Vote vote = realm.where(Vote.class).equalTo("id", newVote.getId()).equalTo("voteType", "App\\Comment").findFirst();
                        vote.deleteFromRealm();

                        // The count never goes below 0. Example: 5 becomes 4, and 0 stays 0.
                        if (getVoteCount(comment) - 1 >= 0) {
                            comment.setVotes(getVoteCount(comment) - 1);
                        } else {
                            comment.setVotes(0);
                        }

                    }
                }
            });
        }
        realm.close();
        // Re-enabled even when the id did not match, so the row does not stay locked.
        setClickableState(true, holder.getLoveContainer());
        // Runs after the transaction has committed, so the icon and count it draws reflect the
        // write above.
        updateVoteUi(holder, comment);

        if (listener != null) {
            // Fires after every successful vote response, whether or not the id matched.
            listener.onVoteChanged();
        }
    }

    /**
     * Updates the vote count and the vote icon of the comment.
     * The filled icon is shown if a vote for this comment is stored in the database and the comment's vote count is known; otherwise the empty icon is shown.
     *
     * @param holder  the ViewHolder
     * @param comment the Comment that the ViewHolder represents
     */
    public void updateVoteUi(CommentViewHolder holder, Comment comment) {
        // Uses its own instance, closed at the end of the method.
        Realm realm = Realm.getDefaultInstance();
        Vote vote = realm.where(Vote.class).equalTo("id", comment.getId()).equalTo("voteType", "App\\Comment").findFirst();

        Timber.d("LOC-UZOOVOTE - Vote status");
        // Uses the raw count, unlike getVoteCount, so an unknown count of -1 shows as "+-1". For
        // top-level rows this replaces the text getView set just before.
        String voteCountText = "+" + comment.getVotes();
        holder.getLoveCountText().setText(voteCountText);
        if (vote == null) {
            Timber.d("LOC-UZOOVOTE - Vote status vote null");
            holder.getLoveIcon().setImageDrawable(context.getDrawable(R.drawable.uzoo_love_icon_empty_red));
        } else {
            Timber.d("LOC-UZOOVOTE - Vote status not null");
            if (comment.getVotes() != -1) {
                Timber.d("LOC-UZOOVOTE - Vote status vote in database");
                holder.getLoveIcon().setImageDrawable(context.getDrawable(R.drawable.uzoo_love_icon_red));
            } else {
                Timber.d("LOC-UZOOVOTE - Vote status vote error count");
                holder.getLoveIcon().setImageDrawable(context.getDrawable(R.drawable.uzoo_love_icon_empty_red));
            }
        }

        realm.close();
    }

    /**
     * Checks the user vote status by checking the database for votes where the vote id is equal to the comment id and the vote type is 'App\Comment'
     *
     * @param comment the Comment to check if the user has voted on
     * @return returns true if the user has voted on the comment and the comment's vote count is known
     */
    public boolean hasUserVoted(Comment comment) {
        // With an unknown count (-1), a stored vote is ignored, so a tap sends another vote rather
        // than an unvote.
        Realm realm = Realm.getDefaultInstance();
        Vote vote = realm.where(Vote.class).equalTo("id", comment.getId()).equalTo("voteType", "App\\Comment").findFirst();
        boolean voted = false;
        Timber.d("LOC-UZOOVOTE - Vote status");
        if (vote != null) {
            Timber.d("LOC-UZOOVOTE - Vote status not null");
            if (comment.getVotes() != -1) {
                voted = true;
            } else {
                voted = false;
            }
        }
        // Closed before returning. Only the boolean leaves the method, so no managed object
        // outlives the instance.
        realm.close();
        return voted;
    }


    /**
     * @return the amount of rows in the data set
     */
    @Override
    public int getCount() {
        return comments.size();
    }

    /**
     * This is for us to detect what class is to be added to the view at this position ;we use an instanceof operation to detect the type of class.
     *
     * @param position the position to check the class type at
     * @return return a value to indicate the type of the object at this position (if any). If the object at this position is an instance of the CommentReplyItem class the returned value is 0, 1 otherwise.
     */
    @Override
    public int getItemViewType(int position) {
        // Reads through getItem, which indexes the same list getView reads, so the type chosen
        // here matches the cast made there.
        CommentItem commentDetail = getItem(position);

        if (commentDetail instanceof CommentReplyItem) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * @return return the number of view types for this adapter
     */
    @Override
    public int getViewTypeCount() {
        // This must equal the number of distinct values getItemViewType returns (0 and 1).
        // ListView sizes its recycling pools from it.
        return 2;
    }

    /**
     * This is the main methods for updating the view. If there is no reusable view that we can use we inflate a
     * new view using the appropriate layout that is to be displayed at this position. See {@link #getItemViewType(int position)}.
     * <p>
     * After inflating the view the comment/reply data is then assigned to the appropriate view group and views within.
     *
     * @param position    the position that needs to be displayed
     * @param convertView the reusable view to be populated
     * @param parent      the parent view group
     * @return returns a populated view
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final int type = getItemViewType(position);
        switch (type) {
            case 0:
                ReplyCommentViewHolder viewHolder;
                // A recycled view without a tag is inflated again. Views are only recycled within
                // one type, so the tag holds the matching holder class.
                if (convertView == null || convertView.getTag() == null) {
                    // Inflated with a null parent, so the layout's root params are not applied by
                    // the inflater.
                    convertView = inflater.inflate(R.layout.uzoo_comment_reply_layout, null);
                    viewHolder = new ReplyCommentViewHolder(convertView);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ReplyCommentViewHolder) convertView.getTag();
                }

                // Type 0 means this item is a CommentReplyItem, so the cast holds.
                final CommentReplyItem replyCommentDetail = (CommentReplyItem) comments.get(position);
                final Comment comment = replyCommentDetail.getReplyComment();
                // Every reply is expected to carry a user, since its id is read here.
                Timber.tag("UZOO-THREAD").d("Comment Reply - user: " + comment.getUser().getId() + " body: " + comment.getContent());
                ImageLoader imageLoader2 = RequestManager.getInstance(getContext()).getImageLoader();
                if (comment.getuZooAvatar() != null) {
                    imageLoader2.get(comment.getuZooAvatar().getMedium(), new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            response.getBitmap();
                        }
                    });
                    ImageView view = viewHolder.getAvatarView().getAvatarImage();
                    picasso.load(comment.getuZooAvatar().getMedium()).into(view);
                    // The avatar name is used as the author name. Without an avatar, the else
                    // branch falls back to getDisplayName.
                    viewHolder.getNameDateText().setText(comment.getuZooAvatar().getName());

                    // The badge shows the institution abbreviation when the author belongs to
                    // another campus. That campus must exist in the local database.
                    if (comment.getUser().getCampusId() != campusId) {
                        viewHolder.getAvatarView().setHasBadge(true);

                        // Uses the adapter's long-lived Realm instance opened in the constructor,
                        // not a per-call one.
                        Campus campus = realm.where(Campus.class).equalTo("id", comment.getUser().getCampusId()).findFirst();
                        viewHolder.getAvatarView().setBadgeText(campus.getInstitution().getAbbreviation());
                    } else {
                        viewHolder.getAvatarView().setHasBadge(false);
                        // The badge is reset because a recycled view may still show one from an
                        // earlier row.
                        viewHolder.getAvatarView().setBadgeText("");
                    }
                } else {
                    viewHolder.getAvatarView().getAvatarImage().setImageDrawable(getContext().getDrawable(R.drawable.unknown_avatar));
                    viewHolder.getNameDateText().setText(getDisplayName(comment));
                }

                // The name must already be set, because the time is appended to the current text,
                // as in "Anonymous · 5m".
                String dateText = viewHolder.getNameDateText().getText() + " \u00b7 " + formatTimeAgo(comment.getCreatedAt());
                viewHolder.getNameDateText().setText(dateText);

                // holderRef gives the click listener a final reference to the holder used in this
                // bind.
                final ReplyCommentViewHolder holderRef = viewHolder;
                // The position is stored at bind time and read on tap, so the menu gets the index
                // this view was last bound to.
                viewHolder.getMoreButton().setTag(position);
                viewHolder.getMoreButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (Integer) holderRef.getMoreButton().getTag();

                        // A new dialog is built on each tap, so it reflects the comment's user and
                        // avatar at that moment.
                        AlertDialog dialog = createMoreDialog(comment, position);
                        dialog.show();
                    }
                });


                if (comment.getContent() != null) {
                    // Null content leaves the body text as it was.
                    viewHolder.getBodyText().setText(comment.getContent());
                }

                // The reply button is hidden on both row types.
                viewHolder.getReplyButton().setVisibility(View.GONE);

                // setupVoteClick takes a CommentViewHolder, so ReplyCommentViewHolder must be one.
                // Both rows then share the same vote handling.
                setupVoteClick(viewHolder, comment);
                updateVoteUi(viewHolder, comment);

                break;
            case 1:
                CommentViewHolder viewHolder1;
                if (convertView == null || convertView.getTag() == null) {
                    convertView = inflater.inflate(R.layout.uzoo_comment_layout, null);
                    viewHolder1 = new CommentViewHolder(convertView);
                    convertView.setTag(viewHolder1);
                } else {
                    viewHolder1 = (CommentViewHolder) convertView.getTag();
                }

                final CommentViewHolder holderRef1 = viewHolder1;

                // Top-level rows use getComment, while reply rows use getReplyComment.
                final Comment comment1 = comments.get(position).getComment();

                // The user id is read for this log line, so top-level comments must carry a user
                // as well.
                Timber.tag("UZOO-THREAD").d("Comment - user: " + comment1.getUser().getId() + " body: " + comment1.getContent());


                // This name is replaced below by the avatar name when an avatar exists.
                viewHolder1.getNameDateText().setText(getDisplayName(comment1));
                if (comment1.getContent() != null) {
                    viewHolder1.getBodyText().setText(comment1.getContent());
                }


                viewHolder1.getMoreButton().setTag(position);
                viewHolder1.getMoreButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the position tag at tap time, as the reply branch does.
                        AlertDialog dialog = createMoreDialog(comment1, (Integer) holderRef1.getMoreButton().getTag());
                        dialog.show();
                    }
                });

                ImageLoader imageLoader1 = RequestManager.getInstance(getContext()).getImageLoader();
                if (comment1.getuZooAvatar() != null) {
                    imageLoader1.get(comment1.getuZooAvatar().getMedium(), new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            response.getBitmap();
                        }
                    });
                    ImageView view = viewHolder1.getAvatarView().getAvatarImage();


                    picasso.load(comment1.getuZooAvatar().getMedium()).into(view);
                    viewHolder1.getNameDateText().setText(comment1.getuZooAvatar().getName());
                    Timber.tag("SubChat").i("Campus ID: " + comment1.getUser().getCampusId());
                    if (comment1.getUser().getCampusId() != campusId) {
                        viewHolder1.getAvatarView().setHasBadge(true);

                        Campus campus = realm.where(Campus.class).equalTo("id", comment1.getUser().getCampusId()).findFirst();
                        Timber.tag("SubChat").i("Campus: " + campus.toString());
                        viewHolder1.getAvatarView().setBadgeText(campus.getInstitution().getAbbreviation());
                    } else {
                        viewHolder1.getAvatarView().setHasBadge(false);
                        viewHolder1.getAvatarView().setBadgeText("");
                    }
                } else {
                    viewHolder1.getAvatarView().getAvatarImage().setImageDrawable(getContext().getDrawable(R.drawable.unknown_avatar));
                    viewHolder1.getNameDateText().setText(getDisplayName(comment1));
                }
                // format date
                String dateText1 = viewHolder1.getNameDateText().getText() + " \u00b7 " + formatTimeAgo(comment1.getCreatedAt());
                viewHolder1.getNameDateText().setText(dateText1);

                viewHolder1.getMoreButton().setTag(position);

                // Shows getVoteCount, which turns -1 into 0. updateVoteUi below then sets this
                // text again from the raw count.
                String voteCountText = "+" + getVoteCount(comment1);
                viewHolder1.getLoveCountText().setText(voteCountText);
                viewHolder1.getReplyButton().setVisibility(View.GONE);

                setupVoteClick(viewHolder1, comment1);
                updateVoteUi(viewHolder1, comment1);
                break;
        }


        // This is the recycled view when a tagged convertView was given, otherwise the newly
        // inflated one.
        return convertView;
    }

    /**
     * adds a comment to the internal list of comments for this adapter to use  - there is an alias of this called addComment(CommentItem item)
     *
     * @param item the CommentItem object to add
     */
    public void addItem(CommentItem item) {
        // Items are appended at the end. A reply must come right after its parent and that
        // parent's earlier replies to stay grouped for display and removal.
        comments.add(item);
        notifyDataSetChanged();
    }

    /**
     * adds a comment to the internal list of comments for this adapter to use
     *
     * @param item the CommentItem object to add
     */
    public void addComment(CommentItem item) {
        // Behaves the same as addItem: it appends and refreshes, so the same ordering rule for
        // replies applies.
        comments.add(item);
        notifyDataSetChanged();
    }

    /**
     * @param position the index ot the comment to return
     * @return returns a comment at the position specified
     */
    @Override
    public CommentItem getItem(int position) {
        // For a reply row this is the CommentReplyItem, whose comment is read with
        // getReplyComment.
        return comments.get(position);
    }

    /**
     * @param position the position of the object in the data set
     * @return returns the position back as route to the item
     */
    @Override
    public long getItemId(int position) {
        // Ids follow positions, so they change for later rows after any removal.
        return position;
    }

}
