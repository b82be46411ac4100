/*
 * Shows the paginated comment feed for the selected subject and handles posting, loving, reporting
 * and deleting its comments. Comments live in one flat list where each root comment is followed by
 * its replies, and once a page has loaded the list ends with a single footer item. API calls
 * subscribe on the io scheduler and deliver on the main thread, where handlers edit the list and
 * tell the view to refresh. Love state is kept locally as Realm Vote records, so start must open
 * Realm and read the subject before any page loads or rows bind, and clearDisposables closes it.
 */
package com.valtevo.lostoncampus.features.uzoo_subject_chat.core;

import com.valtevo.lostoncampus.Application.network.LostApi;
import com.valtevo.lostoncampus.Application.preferences.AppPreferences;
import com.valtevo.lostoncampus.Database.Models.Account.UserAccount;
import com.valtevo.lostoncampus.Database.Models.Subjects.Subject;
import com.valtevo.lostoncampus.Database.Models.UZoo.Comment;
import com.valtevo.lostoncampus.Database.Models.UZoo.CommentFeedback;
import com.valtevo.lostoncampus.Database.Models.UZoo.CommentList;
import com.valtevo.lostoncampus.Database.Models.UZoo.CommentMeta;
import com.valtevo.lostoncampus.Database.Models.UZoo.CommentVote;
import com.valtevo.lostoncampus.Database.Models.UZoo.CreateComment;
import com.valtevo.lostoncampus.Database.Models.Vote;
import com.valtevo.lostoncampus.UZoo.CommentItem;
import com.valtevo.lostoncampus.UZoo.CommentReplyItem;
import com.valtevo.lostoncampus.UZoo.ReplyCommentItem;
import com.valtevo.lostoncampus.UZoo.RootCommentItem;
import com.valtevo.lostoncampus.presenter.BasePresenter;
import com.valtevo.lostoncampus.logging.AppLogger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SubjectChatPresenter extends BasePresenter<UZooSubjectView>
    implements UZooSubjectDataSource {

  /**
   * Flat adapter list: each root CommentItem is followed by its CommentReplyItem replies, and
   * after a page loads the last entry is a footer built from an empty Comment. Indexes passed in
   * by the view point straight into this list.
   */
  private List<CommentItem> items = new ArrayList<CommentItem>();
  private Subject subject;
  private Realm          realm;
  private AppPreferences preferences;
  private LostApi        api;
  /**
   * Pagination data of the last loaded page; null means no page has arrived since start or reset,
   * which makes appendComments clear the list and nextPageNumber ask for page 0.
   */
  private CommentMeta    meta;

  /**
   * True until the first page has been requested since start or reset.
   */
  private boolean initialLoad = true;

  /** Keep track of the last requested page. */
  private int lastRequestedPage = -1;

  public SubjectChatPresenter(
      UZooSubjectView view,
      LostApi api,
      AppPreferences preferences) {
    super(view);
    this.api = api;
    this.preferences = preferences;
  }

  private void appendComments(CommentList commentList) {
    // meta is null only before the first page after start or reset, so stale items are dropped at
    // that point.
    if (meta == null) {
      items.clear();
    }
    /*
     * The last item of the list is a footer ("show more" or end of list).
     */
    if (!items.isEmpty()) {
      // The old footer is removed so the new comments follow the earlier ones directly; a fresh
      // footer is appended after them.
      items.remove(items.size() - 1);
    }
    meta = commentList.getMeta();
    for (Comment c : commentList.getComments()) {
      items.add(new CommentItem(c));
      if (c.getChildren() != null && !c.getChildren().isEmpty()) {
        // Children are walked from last to first, so replies are listed in reverse of the server
        // order.
        for (int i = c.getChildren().size() - 1; i >= 0; i--) {
          Comment r = c.getChildren().get(i);
          items.add(new CommentReplyItem(c, r));
        }
      }
    }
    // The footer records whether a next link exists; getItemType reports the last index as type 2
    // or 3 from the same hasNextPage check.
    if (meta != null
        && meta.getPagination() != null
        && meta.getPagination().getLinks() != null
        && meta.getPagination().getLinks().getNext() != null) {
      items.add(new ReplyCommentItem(new Comment()));
    } else {
      items.add(new RootCommentItem(new Comment()));
    }
    view.refreshComments();
    view.stopRefreshing();
  }

  private void showLoadError(Throwable error) {
    AppLogger.tag("SubChat").error(error);
    view.stopRefreshing();
  }

  /**
   * Stores a local Vote keyed by comment id and the type string; isLoved and removeVote look it up
   * by both fields. It must run inside a Realm transaction.
   */
  private void saveVote(Comment c, Realm transaction) {
    Vote vote = new Vote();
    vote.setId((int) c.getId());
    vote.setVoteType("App\\Comment");
    realm.copyToRealm(vote);
  }

  /**
   * Runs only after the server accepts the vote; the local Vote is written in a transaction and
   * the count is replaced by the server's total before redrawing.
   */
  private void onLoveSuccess(Comment c, CommentVote votes) {
    AppLogger.tag("SubChat").info("Comment Loved: %s", c.toString());
    realm.executeTransaction(transaction -> saveVote(c, transaction));
    c.setVotes(votes.getVotes());
    view.refreshComments();
  }

  private void onCommentPosted(Comment created) {
    AppLogger.tag("SubChat").info("Comment made: " + created.toString());
    view.hideProgress();
    if (preferences.isFirstCommentFlag()) {
      view.showUserProfile(created.getuZooAvatar());
      preferences.setFirstCommentFlag(false);
    }
    // Index 0 puts the new comment at the top, ahead of every loaded page.
    items.add(0, new CommentItem(created));
    preferences.setAvatar(created.getuZooAvatar());
    view.showAvatar(created.getuZooAvatar());
    view.refreshComments();
    view.onCommentPosted();
    // The subject's last-read time is set two minutes past now, e.g. a post at 12:00 stores 12:02.
    long simulatedVisit = new Date().getTime() + TimeUnit.MINUTES.toMillis(2);
    preferences.setSubjectLastRead(subject.getId(), simulatedVisit);
  }

  private void onPostError(Throwable error) {
    AppLogger.tag("SubChat").error(error);
    view.hideProgress();
  }

  private void onCommentReported(int id, String reason) {
    AppLogger.tag("SubChat").info("Comment Reported: " + id + " - " + reason);
    view.showReportConfirmation();
    view.hideProgress();
  }

  private void onReportError(Throwable error) {
    AppLogger.tag("SubChat").error(error);
    view.hideProgress();
  }

  /**
   * A missing Vote is ignored, so unloving a comment with no local record changes nothing locally.
   */
  private void removeVote(Comment c, Realm transaction) {
    Vote vote = realm.where(Vote.class).equalTo("id", c.getId()).equalTo("voteType", "App\\Comment").findFirst();
    if (vote != null) {
      vote.deleteFromRealm();
    }
  }

  private void onUnloveSuccess(Comment c, CommentVote votes) {
    AppLogger.tag("SubChat").info("Comment unloved: %s", c.toString());
    realm.executeTransaction(transaction -> removeVote(c, transaction));
    // A negative total from the server is clamped, e.g. -1 becomes 0.
    if (votes.getVotes() >= 0) {
      c.setVotes(votes.getVotes());
    } else {
      c.setVotes(0);
    }
    view.refreshComments();
  }

  private void loveComment(Comment c) {
    AppLogger.tag("SubChat").info("Loving: %s", c.toString());
    // On failure only logs are written, so the local Vote and displayed count stay as they were.
    addDisposable(api.voteComment((int) c.getId())
                     .observeOn(AndroidSchedulers.mainThread())
                     .subscribeOn(Schedulers.io())
                     .subscribe(
                         v -> onLoveSuccess(c, v),
                         e -> {
                           AppLogger.tag("SubChat").info("Comment love failed!");
                           AppLogger.tag("SubChat").error(e);
                         }));
  }

  private void removeCommentAt(int index) {
    Comment original = extractComment(items.get(index));
    AppLogger.tag("SubChat").info("Removing: " + original.toString());
    /**
     * For a root comment, remove all its replies up until the next root comment or end of list.
     * A reply goes alone.
     */
    while (!(items.get(index) instanceof CommentReplyItem) && index + 1 < items.size() &&
           items.get(index + 1) instanceof CommentReplyItem) {
      AppLogger.tag("SubChat")
               .info("Attempting to remove: "
                     + extractComment(items.get(index + 1)).toString());
      items.remove(index + 1);
    }
    items.remove(index);
  }

  private void reportComment(int commentId, String description) {
    // Progress stays visible until the report completes or fails; both handlers hide it.
    view.showProgress();
    addDisposable(
        api.reportComment(commentId, new CommentFeedback(description))
           .observeOn(AndroidSchedulers.mainThread())
           .subscribeOn(Schedulers.io())
           .subscribe(
               () -> onCommentReported(commentId, description),
               e -> onReportError(e)));
  }

  private void unloveComment(Comment c) {
    AppLogger.tag("SubChat").info("Unloving: %s", c.toString());
    addDisposable(api.deleteCommentVote((int) c.getId())
                     .observeOn(AndroidSchedulers.mainThread())
                     .subscribeOn(Schedulers.io())
                     .subscribe(
                         v -> onUnloveSuccess(c, v),
                         e -> {
                           AppLogger.tag("SubChat").info("Comment love failed!");
                           AppLogger.tag("SubChat").error(e);
                         }));
  }

  /**
   * Loved means a matching local Vote exists and the comment's count is not exactly -1; without a
   * Vote the answer is false whatever the count.
   */
  private boolean isLoved(Comment c) {
    Vote match = realm.where(Vote.class).equalTo("id", c.getId())
                      .equalTo("voteType", "App\\Comment")
                      .findFirst();
    AppLogger.debug("LOC-UZOOVOTE - Vote status");
    if (match != null) {
      AppLogger.debug("LOC-UZOOVOTE - Vote status not null");
      return c.getVotes() != -1;
    }
    return false;
  }

  private Comment extractComment(CommentItem item) {
    // For a reply item this yields the reply itself, not its parent; other items yield getComment.
    return item instanceof CommentReplyItem ? ((CommentReplyItem) item).getReplyComment() : item.getComment(
        );
  }

  private String formatTimeAgo(String date) {
    String timeAgoText = "";
    if (date == null) return "";
    try {
      Date now = new Date();
      // SimpleDateFormat parses in the device's default time zone; an unparseable value prints a
      // stack trace and returns the empty string, as does null.
      Date utcTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
      Date diff = new Date(now.getTime() - utcTime.getTime());
      Calendar cal = new GregorianCalendar();
      cal.setTime(diff);
      // Each unit truncates the one before, e.g. 3,700 seconds gives 61 minutes and 1 hour, so
      // "1h"; 27 days is "3w", while 28 days or more shows the date as dd/MM/yyyy.
      long seconds = diff.getTime() / 1000;
      long minutes = seconds / 60;
      long hours = minutes / 60;
      long days = hours / 24;
      long weeks = days / 7;
      long months = weeks / 4;
      long years = months / 12;
      // A negative difference from a future timestamp also falls here and shows "Now".
      if (seconds <= 1) {
        timeAgoText = "Now";
      } else if (seconds < 60) {
        timeAgoText = seconds + "s";
      } else if (minutes < 60) {
        timeAgoText = minutes + "m";
      } else if (hours < 24) {
        timeAgoText = hours + "h";
      } else if (days < 7) {
        timeAgoText = days + "d";
      } else if (weeks < 4) {
        timeAgoText = weeks + "w";
      } else {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        timeAgoText = formatter.format(utcTime);
      }
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return timeAgoText;
  }

  /**
   * Returns the page to request, or -1 for none. With a next link it is current + 1, e.g. page 2
   * leads to 3. Without one, the initial load asks for the current page again and later calls get
   * -1. With no pagination data, the initial load asks for page 0. loadNextPage clears initialLoad
   * right after calling this, so only the first call after start or reset sees true.
   */
  private int nextPageNumber() {
    int next;
    if (meta != null
        && meta.getPagination() != null
        && meta.getPagination().getLinks() != null) {
      if (meta.getPagination().getLinks().getNext() == null) {
        if (initialLoad) {
          next = meta.getPagination().getCurrentPage();
        } else {
          next = -1;
        }
      } else {
        next = meta.getPagination().getCurrentPage() + 1;
      }
    } else if (initialLoad) {
      /**
       * No pagination info available yet: request page 0.
       */
      next = 0;
    } else {
      next = -1;
    }
    return next;
  }

  /**
   * Move backwards from the reply item until we find the root comment.
   *
   * @param replyComment Must be a reply item and cast from CommentItem.
   * @param fromIndex    The Index of the reply comment, so we start from it.
   * @return The index of the parent comment.
   */
  private int findParentIndex(CommentReplyItem replyComment, int fromIndex) {
    // Replies always follow their root, so the first non-reply found walking back is the thread
    // root; -1 if none is found.
    for (int i = fromIndex; i >= 0; i--) {
      boolean isThread = !(items.get(i) instanceof CommentReplyItem);
      if (isThread) {
        return i;
      }
    }
    return -1;
  }

  private boolean hasNextPage() {
    return meta != null
           && meta.getPagination() != null
           && meta.getPagination().getLinks() != null
           && meta.getPagination().getLinks().getNext() != null;
  }

  private void updateAvatar(UserAccount account) {
    // The account avatar is shown only after the first-comment flag is cleared; until then nothing
    // is shown here.
    if (account != null
        && account.getAvatar() != null
        && !preferences.isFirstCommentFlag()) {
      view.showAvatar(account.getAvatar());
    }
  }

  private void onCommentDeleted(Comment comment, int commentIndex) {
    AppLogger.tag("SubChat").info("Comment Deleted: " + comment.toString());
    // The position captured when the delete was requested is used unchanged; a root takes its
    // replies with it.
    removeCommentAt(commentIndex);
    view.refreshComments();
    view.hideProgress();
    view.onCommentDeleted();
  }

  private void onDeleteError(Throwable error) {
    AppLogger.tag("SubChat").error(error);
    view.hideProgress();
  }

  public void loadNextPage() {
    if (subject == null) {
      view.stopRefreshing();
      return;
    }
    int next = nextPageNumber();
    // Cleared before the request returns, so a second call before meta arrives gets -1 and only
    // stops the refresh indicator.
    initialLoad = false;
    // Matching lastRequestedPage stops the same page being fetched twice, e.g. the current page
    // requested again on an initial load after it was already loaded.
    if (next != -1 && next != lastRequestedPage) {
      lastRequestedPage = next;
      AppLogger.tag("SubChat").info("Next Page: " + next);
      addDisposable(api.getSubjectComments(subject.getId(), next)
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribeOn(Schedulers.io())
                       .subscribe(
                           commentList -> appendComments(commentList),
                           error -> showLoadError(error)));
    } else {
      view.stopRefreshing();
    }
  }

  public void postComment(String text) {
    view.showProgress();
    addDisposable
        (api.createComment(
            preferences.getSelectedSubject().getId(),
            new CreateComment(text))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                created -> onCommentPosted(created),
                error -> onPostError(error)));
  }

  public void onLoveClicked(int index) {
    AppLogger.tag("SubChat").info("Love clicked: " + index);
    Comment comment = items.get(index) instanceof CommentReplyItem ?
        ((CommentReplyItem) items.get(index)).getReplyComment()
        :
        items.get(index).getComment();
    // Toggles: a local Vote means the vote is deleted on the server, otherwise one is added. The
    // local record changes only after success.
    if (!isLoved(comment)) {
      loveComment(comment);
    } else {
      unloveComment(comment);
    }
  }

  public void onMoreClicked(int index) {
    AppLogger.tag("SubChat").info("More clicked: " + index);
    Comment comment = extractComment(items.get(index));
    // The index goes to the view so later report or delete calls can find the same item.
    view.showCommentOptions(comment, index);
  }

  @Override
  public void bindComment(UZooSubjectCommentViewHolder holder, int index) {
    // Root rows use getComment directly; loved state is queried from Realm on every bind.
    Comment comment = items.get(index).getComment();
    holder.setBodyText(comment.getContent());
    holder.setLoveCount(comment.getVotes());
    holder.loadAvatar(comment.getuZooAvatar().getMedium());
    holder.setAuthorName(comment.getuZooAvatar().getName());
    holder.setDateText(formatTimeAgo(comment.getCreatedAt()));
    if (isLoved(comment)) {
      holder.showLoved();
    } else {
      holder.showUnloved();
    }
  }

  public void onReplyClicked(int replyIndex) {
    AppLogger.tag("SubChat").info("Reply clicked: " + replyIndex);
    CommentItem replyItem = items.get(replyIndex);
    Comment threadComment;
    // A reply opens its parent's thread, and replyIndex becomes the parent's index; a root passes
    // its own index.
    if (replyItem instanceof CommentReplyItem) {
      CommentReplyItem commentReplyItem = (CommentReplyItem) replyItem;
      threadComment = commentReplyItem.getParentComment();
      replyIndex = findParentIndex(commentReplyItem, replyIndex);
    } else {
      threadComment = replyItem.getComment();
    }
    AppLogger.tag("SubChat")
             .info("Thread: " + threadComment.toString() + " - " + replyIndex);
    view.openThread(threadComment, replyIndex);
  }

  /**
   * Item types: 0 comment, 1 reply, 2 footer with more pages, 3 footer at end of list.
   */
  @Override
  public int getItemType(int index) {
    // Indexes past the end return 0; bindReply relies on this when it checks the row after the
    // last one.
    if (index >= items.size()) {
      return 0;
    }
    if (items.get(index) instanceof CommentReplyItem) {
      return 1;
    }
    if (index == items.size() - 1 && hasNextPage()) {
      return 2;
    }
    if (index == items.size() - 1 && !hasNextPage()) {
      return 3;
    }
    return 0;
  }

  /**
   * Clears meta, the initial flag and the last page so nextPageNumber starts again at 0, then
   * empties the list and reloads.
   */
  public void reset() {
    meta = null;
    initialLoad = true;
    lastRequestedPage = -1;
    items.clear();
    view.refreshComments();
    view.startRefreshing();
    loadNextPage();
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public void reportAnnoying(int position) {
    // Each report helper resolves the item with extractComment, so a reply row reports the reply,
    // not its parent.
    reportComment((int) extractComment(items.get(position)).getId(),
                  "Comment report: \"Annoying\"");
  }

  public void reportOffensive(int position) {
    reportComment((int) extractComment(items.get(position)).getId(),
                  "Comment report: \"Offensive\"");
  }

  @Override
  public void bindReply(UZooSubjectReplyViewHolder holder, int index) {
    if (items.get(index) instanceof CommentReplyItem) {
      Comment comment = ((CommentReplyItem) items.get(index)).getReplyComment();
      holder.setBodyText(comment.getContent());
      holder.setLoveCount(comment.getVotes());
      holder.loadAvatar(comment.getuZooAvatar().getMedium());
      holder.setAuthorName(comment.getuZooAvatar().getName());
      holder.setDateText(formatTimeAgo(comment.getCreatedAt()));
      if (isLoved(comment)) { holder.showLoved(); } else { holder.showUnloved(); }
      int nextItemType = getItemType(index + 1);
      // The divider shows under the last reply of a thread and is hidden between consecutive
      // replies; the last row in the list gets one because the index past the end reports type 0.
      if (nextItemType != 1) {
        holder.showDivider();
      } else {
        holder.hideDivider();
      }
    }
  }

  public void reportWithReason(int position, String reason) {
    // The reason text is sent as given.
    reportComment((int) extractComment(items.get(position)).getId(), reason);
  }

  public void reportSpam(int position) {
    reportComment((int) extractComment(items.get(position)).getId(),
                  "Comment report: \"Spam\"");
  }

  @Override
  public void start() {
    super.start();
    // Realm opens before any load because binding and voting query it; a null subject makes
    // loadNextPage stop at once.
    realm = Realm.getDefaultInstance();
    subject = preferences.getSelectedSubject();
    view.startRefreshing();
    view.setupCommentList();
    if (subject != null) {
      view.showSubjectTitle(subject.getCode());
      view.showSubjectName(subject.getName());
    }
    loadCurrentAccount();
    loadNextPage();
  }

  @Override
  public void clearDisposables() {
    // Closes Realm and clears the selected subject; start must run again before anything touches
    // realm or subject.
    super.clearDisposables();
    realm.close();
    preferences.clearSelectedSubject();
  }

  /**
   * Replaces the root item at index: the new root is inserted there and its replies follow, then
   * the old root and its old replies are removed. index must point at that old root, and
   * getChildren must be non-null since it is read without a check.
   */
  public void insertComment(Comment comment, int index) {
    AppLogger.tag("SubChat")
             .info("Updating comment: " + comment.toString() + " - " + index);
    CommentItem commentItem = new CommentItem(comment);
    items.add(index, commentItem);
    AppLogger.tag("SubChat").info("Inserting comment at: " + index);
    int childIndex = index + 1;

    for (int i = 0; i < comment.getChildren().size(); i++) {
      CommentReplyItem commentReplyItem = new CommentReplyItem(
          comment,
          comment.getChildren().get(i));
      // childIndex never advances, so each child lands at index + 1 and pushes earlier ones down,
      // reversing the order as appendComments does.
      items.add(childIndex, commentReplyItem);
      AppLogger.tag("SubChat")
               .info("Inserting comment at: " + childIndex + " with value: " +
                     comment.getChildren().get(i).getContent());
    }
    AppLogger.tag("SubChat").info("Index is: " + childIndex);
    AppLogger.tag("SubChat")
             .info("Comment children size: " + comment.getChildren().size());
    // The old root now sits past the new root and its children, e.g. index 3 with 2 children puts
    // it at 6; removeCommentAt(6) drops it with its old replies.
    int indexOfNextItem = index + Math.max(1, (comment.getChildren().size() + 1));
    AppLogger.tag("SubChat").info("Removing comment at: " + indexOfNextItem);
    removeCommentAt(indexOfNextItem);
    view.refreshComments();
  }

  public void loadCurrentAccount() {
    // A failure is only logged, leaving the avatar unchanged.
    addDisposable(api.getCurrentUser()
                     .observeOn(AndroidSchedulers.mainThread())
                     .subscribeOn(Schedulers.io())
                     .subscribe(
                         account -> updateAvatar(account),
                         throwable -> AppLogger.tag("SubChat")
                                               .error(throwable)));
  }

  public void onDeletedCommentUpdated(Comment deletedComment, int position) {
    AppLogger.tag("SubChat").info(
        "Updating a deleted comment: " + deletedComment.toString() + " - " +
        position);
    // Removes the item at position, and its replies too if it is a root.
    removeCommentAt(position);
    view.refreshComments();
  }

  public void deleteComment(int position) {
    // The comment and position are captured now; onCommentDeleted removes by that same position.
    Comment comment = extractComment(items.get(position));
    view.showProgress();
    addDisposable(api.deleteComment((int) comment.getId())
                     .observeOn(AndroidSchedulers.mainThread())
                     .subscribeOn(Schedulers.io())
                     .subscribe(
                         () -> onCommentDeleted(comment, position),
                         error -> onDeleteError(error)));
  }

}
