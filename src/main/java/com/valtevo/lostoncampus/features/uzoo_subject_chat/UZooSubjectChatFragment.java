/*
 * Shows one subject's comment thread: a paged comment list, a text box for posting, and dialogs
 * for reporting, deleting and revealing avatars. Views are bound in onCreateView. Then
 * onActivityCreated injects the presenter, adapter, Picasso and prefs, builds the progress HUD,
 * starts the presenter and only after that wires the view listeners. User actions go to
 * SubjectChatPresenter, which answers through the UZooSubjectView methods to update the toolbar,
 * list, spinner and dialogs. Actions that need the host go to the attached activity through
 * CommentActionListener, and a posted comment is also reported to it as a CampusHome.
 */
package com.valtevo.lostoncampus.features.uzoo_subject_chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.squareup.picasso.Picasso;
import com.valtevo.lostoncampus.Application.LocApplication;
import com.valtevo.lostoncampus.Database.Models.UZoo.Comment;
import com.valtevo.lostoncampus.Database.Models.UZoo.UZooAvatar;
import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.UZoo.AvatarRevealDialog;
import com.valtevo.lostoncampus.UZoo.OnTextSubmitListener;
import com.valtevo.lostoncampus.UZoo.UZooEditText;
import com.valtevo.lostoncampus.features.campus_home.CampusHome;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.core.CommentClickListener;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.core.SubjectChatPresenter;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.core.UZooSubjectAdapter;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.core.UZooSubjectView;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.di.component.DaggerUZooSubjectChatComponent;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.di.module.UZooSubjectChatFragmentModule;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

import timber.log.Timber;

/**
 * Serves both as the view that the presenter drives and as the click listener for comment rows.
 */
public class UZooSubjectChatFragment extends Fragment implements UZooSubjectView, CommentClickListener {
    @BindView(R.id.recyclerUZooSubjectComments)
    RecyclerView recyclerCommentList;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar_subtitle)
    TextView toolbarSubTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.uzoo_comment_create_avatar_img)
    ImageView avatarImage;
    @BindView(R.id.uzoo_comment_area)
    UZooEditText textArea;
    @BindView(R.id.uzoo_comment_send_layout)
    RelativeLayout commentSendLayout;
    @BindView(R.id.uzoo_comment_send_img)
    ImageView commentSendImg;
    @BindView(R.id.uzoo_comment_create_avatar_layout)
    RelativeLayout commentCreateAvatarLayout;

    /**
     * Focus sink: requesting focus here pulls focus off textArea, and then its own listener hides
     * the backdrop and clears its focus.
     */
    @BindView(R.id.uzoo_focus_theif)
    EditText focusTheif;
    /**
     * Visible only while textArea has focus. A tap on it takes that focus away.
     */
    @BindView(R.id.uzoo_backdrop)
    FrameLayout backdrop;

    /**
     * These four are set by injection in onActivityCreated and are null before then, so no code
     * that uses them may run earlier.
     */
    SubjectChatPresenter presenter;
    UZooSubjectAdapter adapter;
    Picasso picasso;
    SharedPreferences prefs;

    private CommentActionListener commentListener;


    private LayoutInflater layoutInflater;

    /**
     * Built in onActivityCreated. showProgress and hideProgress throw NullPointerException if the
     * presenter calls them before that.
     */
    private KProgressHUD progressHud;

    /**
     * Read from prefs in setupViews. Only the name and the medium URL are used afterwards, for the
     * avatar image and the hint.
     */
    private String avatarName, avatarSmallUrl, avatarMediumUrl, avatarLargeUrl;


    /**
     * Setups and configures the views for display
     */
    private void setupViews() {
        // Asks for the next page whenever the list can no longer scroll down. Every scroll change
        // at the bottom repeats the check, so loadNextPage can be called several times in a row.
        recyclerCommentList.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if( !recyclerCommentList.canScrollVertically(1) ){
                    presenter.loadNextPage();
                }
            }
        });

        // Check for saved user and aplpy to UI
        avatarName = prefs.getString( getString( R.string.PREFS_UZOO_AVATAR_NAME ), null );
        avatarSmallUrl = prefs.getString( getString( R.string.PREFS_UZOO_AVATAR_SMALL ), null );
        avatarMediumUrl = prefs.getString( getString( R.string.PREFS_UZOO_AVATAR_MEDIUM ), null );
        avatarLargeUrl = prefs.getString( getString( R.string.PREFS_UZOO_AVATAR_LARGE ), null );
        // The saved image is loaded only when both a name and a medium URL exist. Otherwise
        // avatarImage keeps whatever the layout gave it.
        if(avatarName != null && avatarMediumUrl != null){
            picasso.load(avatarMediumUrl)
                    .placeholder(R.drawable.unknown_avatar)
                    .into(avatarImage);
        }
        if(avatarName != null){
            // For a saved name Fox, the hint reads: Post as "Fox".
            textArea.setHint("Post as \"" + avatarName + "\"");
        } else {
            textArea.setHint( "Post anonymously...\nDiscover your unique avatar!" );
        }

        // Diable send comment button
        commentSendImg.setClickable( false );
        // Send starts disabled. afterTextChanged enables it once the box holds any text.
        commentSendImg.setEnabled( false );

        // Setup listeners
        // Remove focus if back is pressed
        textArea.setOnEditTextImeBackListener( new OnTextSubmitListener() {
            @Override
            public void onTextSubmit(UZooEditText editText, String text) {
                // backdrop is null after bindings are cleared, so it is checked. callOnClick runs
                // the backdrop's click listener, which moves focus away and hides it.
                if( backdrop != null ){
                    backdrop.callOnClick();
                }
            }
        } );

        // Show transparent backdrop while the comment area has focus
        textArea.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if( hasFocus ){
                    backdrop.setVisibility( View.VISIBLE );
                    return;
                } else {
                    backdrop.setVisibility( View.GONE );
                }
            }
        } );

        // Remove focus from comment area
        backdrop.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing focus alone may hand it to another focusable view. Requesting it on
                // focusTheif instead lets that view's listener hide the backdrop.
                textArea.clearFocus();
                focusTheif.requestFocus();
            }
        } );

        // Clear focus elsewhere
        focusTheif.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if( hasFocus ){
                    backdrop.setVisibility( View.GONE );
                    focusTheif.clearFocus();
                }
            }
        } );

        // Forward comment to presenter when send button is pressed
        commentSendImg.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the box text as typed, including surrounding whitespace. onCommentPosted
                // is the callback that later empties the box.
                presenter.postComment( textArea.getText().toString() );
            }
        } );

        // Displays send comment button on text change if there is text
        textArea.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                for( char c : charSequence.toString().toCharArray() ){
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                char[] chars = editable.toString().toCharArray();

                int numLines = 0;
                int numChars = 0;
                for (char c : chars) {
                    if( c == '\n' ){
                        numLines++;
                    }

                    numChars++;
                }

                // Each line break counts as 128 characters towards the limit
                int numTotal = numLines * 128 + numChars;
                // Each line break costs 128 and every character costs 1, so the total must stay
                // below 1000. For example, 7 breaks in 100 characters give 7*128+100 = 996, which
                // is allowed. An eighth break gives 8*128+101 = 1125, so the last character is
                // removed. That delete edits the text and re-enters this method, so trimming from
                // the end repeats until the total falls under 1000. The cursor is then moved to
                // the end.
                if ( numTotal >= 1000 ) {
                    if (editable.length() > 0) {
                        editable.delete(editable.length()-1,editable.length());
                        Selection.setSelection(editable, editable.length());
                    }
                }

                // Reads the box after any trimming. Only an empty box disables send; whitespace
                // alone still enables it.
                if(textArea.getText() != null && !textArea.getText().toString().equals("")){
                    commentSendImg.setImageDrawable(getContext().getDrawable(R.drawable.uzoo_comment_send));
                    commentSendImg.setClickable( true );
                    commentSendImg.setEnabled( true );
                } else {
                    commentSendImg.setImageDrawable(getContext().getDrawable(R.drawable.uzoo_comment_send_disabled));
                    commentSendImg.setClickable( false );
                    commentSendImg.setEnabled( false );
                }
            }
        } );
    }

    /**
     *
     * @param position Position of comment within list
     * @param dialog Reference to dialog
     * @param view Clicked view
     */
    private void reportOffensive(int position, AlertDialog dialog, View view) {
        presenter.reportOffensive( position );
        dialog.dismiss();
    }


    /**
     *
     * @param position Position of comment within list
     * @param dialog Reference to dialog
     * @param view Clicked view
     */
    private void reportAnnoying(int position, AlertDialog dialog, View view) {
        // The "annoying" option (the inappropriate view of the menu) is reported as annoying.
        presenter.reportAnnoying( position );
        dialog.dismiss();
    }


    /**
     *
     * @param position Position of comment within list
     * @param dialog Reference to dialog
     * @param view Clicked view
     */
    private void reportSpam(int position, AlertDialog dialog, View view) {

        presenter.reportSpam( position );
        dialog.dismiss();
    }


    /**
     *
     * @param input Input containing reason
     * @param position Position of comment within list
     * @param view Clicked view
     */
    private void reportOther(EditText input, int position, View view) {
        // Unlike the other report actions, this leaves the options dialog open. An empty box sends
        // an empty reason.
        String text = input.getText().toString();
        presenter.reportWithReason( position, text );
    }

    /**
     * Deletes comment and hides confim dialog
     * @param position Position of comment within list
     * @param dialog Reference to dialog
     * @param dialogInterface Clicked dialog
     * @param which Clicked button
     */
    private void deleteComment(int position, AlertDialog dialog , DialogInterface dialogInterface, int which) {

        // Reached only from the Delete button of the confirmation, so dialog is that confirmation
        // and not the options dialog.
        presenter.deleteComment( position );
        dialog.dismiss();
    }

    /**
     * Shows deletion confirmation dialog
     * @param dialog Reference to dialog
     * @param position Position of comment within list
     * @param view Clicked view
     */
    private void confirmDelete(AlertDialog dialog, int position, View view) {

        // The options dialog closes first, so only the confirmation is on screen. The list
        // position is captured by the button lambdas.
        dialog.dismiss();
        AlertDialog confirm = new AlertDialog.Builder(getContext()).create();
        confirm.setTitle( "Delete Comment" );
        confirm.setMessage("Are you sure you want to delete the comment - this cannot be undone!");
        confirm.setButton(AlertDialog.BUTTON_POSITIVE, "Delete",
                ( qaConfirm, which) -> {
                    deleteComment(position, confirm, qaConfirm, which );
                });
        confirm.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { confirm.dismiss(); }
        });
        confirm.show();

    }

    /**
     * Forwards refresh request to presenter
     */
    private void refresh() {
        // Does the same presenter reset as onReloadRequested, triggered here by pull-to-refresh.
        presenter.reset();
    }



    /**
     * Forwards back button click to activity
     * @param view Button refereence
     */
    private void onBackClicked(View view) {
        // Requires the fragment to be attached, because getActivity() returns null after detach.
        getActivity().onBackPressed();
    }

    /** Clear comment view */
    private void clearCommentViews() {
        // Emptying the recycled pool before notifying makes every row be rebuilt instead of
        // reusing cached row views.
        recyclerCommentList.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();
    }

    /** Clears user content input and hides keyboard */
    private void clearInput(){
        // setText("") also fires afterTextChanged, which switches to the disabled icon and makes
        // send unclickable. The null checks let this run after bindings are cleared.
        if( textArea != null ){
            textArea.setText( "" );
            commentSendImg.setEnabled( false );
        }

        if( backdrop != null ){
            // Takes the same path as a tap on the backdrop: focus leaves the box and the backdrop
            // hides.
            backdrop.callOnClick();
        }
    }

    @Override
    public void onLoveClicked(int position) {
        presenter.onLoveClicked( position );
    }

    @Override
    public void onCommentPosted() {
        clearInput();
        recyclerCommentList.scrollToPosition( 0 );

        // The cast fails when the host is not a CampusHome, and getActivity() can be null. Either
        // exception is caught and logged, so the input is still cleared and the list still
        // scrolled.
        try {
            ((CampusHome) getActivity()).onCommentPosted();
        } catch (Exception ex) {
            Timber.tag( "SubChat" ).e( ex );
        }
    }

    @Override
    public void refreshComments() {
        // View work is posted to the UI thread, so a caller on another thread never touches the
        // views directly.
        getActivity().runOnUiThread(() -> clearCommentViews());
    }

    @Override
    public void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    public void requestDeleteComment(Comment comment, int position) {
        Timber.tag("SubChat").i( "Attempting to delete update comment" );
        // Gives the comment and its list position to the presenter. The log line is fixed text and
        // does not include the comment.
        presenter.onDeletedCommentUpdated( comment, position );
    }

    @Override
    public void onCommentDeleted() {
    }

    @Override
    public void showProgress() {
        progressHud.show();
    }


    /**
     * Public entry that lets the host push a changed comment back. The presenter inserts it at the
     * given position.
     */
    public void updateComment(Comment comment, int position) {
        presenter.insertComment( comment, position );
    }

    @Override
    public void hideProgress() {
        progressHud.dismiss();
    }

    @Override
    public void showCommentOptions(Comment comment, int position) {

        AlertDialog dialog = new AlertDialog.Builder( getContext() ).create();
        // Inflated with no parent because setView makes it the dialog's content.
        View moreView = layoutInflater.inflate(R.layout.uzoo_comment_more,
                null );
        View offensive = moreView.findViewById(R.id.uzoo_more_offensive);
        View annoying = moreView.findViewById(R.id.uzoo_more_inappropriate);
        View spam = moreView.findViewById(R.id.uzoo_more_spam);
        Button other = (Button) moreView.findViewById( R.id.uzoo_more_other_btn );
        View delete = moreView.findViewById(R.id.uzoo_more_delete);
        EditText otherText = moreView.findViewById(R.id.uzoo_more_other_text);

        Timber.tag( "SubChat" ).i( "Comment Options: " + comment.toString() );

        // Delete is shown only when the comment has a user and an avatar and that user's id is not
        // 1. A null user or a null avatar keeps it hidden.
        if( comment.getUser() != null &&
            comment.getuZooAvatar() != null &&
            comment.getUser().getId() != 1 ){
            delete.setVisibility( View.VISIBLE );
        } else {
            delete.setVisibility( View.GONE );
        }

        // Setup listeners
        offensive.setOnClickListener(
                view -> reportOffensive(position, dialog, view));
        annoying.setOnClickListener(
                view -> reportAnnoying(position, dialog, view));
        spam.setOnClickListener(
                view -> reportSpam(position, dialog, view));
        // Each handler captures the position and the dialog as they were when the dialog opened.
        other.setOnClickListener(
                view -> reportOther(otherText, position, view) );
        delete.setOnClickListener(
                view -> confirmDelete(dialog, position, view) );

        dialog.setView(moreView);
        dialog.show();
    }

    @Override
    public void onReplyClicked(int position) {
        presenter.onReplyClicked( position );
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Injection must come before presenter.start and setupViews, because both read the
        // injected fields.
        DaggerUZooSubjectChatComponent.builder()
            .setFragmentModule( new UZooSubjectChatFragmentModule(this) )
            .setAppComponent( LocApplication.getApp( getActivity() ).getComponent() )
            .build()
            .inject( this );

        // setCancellable(true) lets the user dismiss the spinner while it shows.
        progressHud = KProgressHUD.create( getContext() )
                .setStyle( KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel( "Please wait" )
                .setCancellable( true )
                .setAnimationSpeed( 2 )
                .setDimAmount( 0.5f )
        ;

        // The views were bound in onCreateView, so the view methods that start triggers already
        // have their targets. The listeners, though, come only from setupViews after this call.
        presenter.start();
        setupViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // commentListener is set only here, so openThread does nothing before attach.
        if( context instanceof CommentActionListener) {
            commentListener = (CommentActionListener) context;

        } else {
            // A host that lacks CommentActionListener fails as soon as it attaches, not later in
            // openThread.
            throw new RuntimeException(context.toString()
                    + " must implement OnSubjectChatListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_uzoo_subject_chat, container, false);
        // Kept so showCommentOptions can inflate the options layout later.
        layoutInflater = inflater;
        // Fills every @BindView field. An id missing from the layout throws here.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter's disposables are cleared together with the view.
        presenter.clearDisposables();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pulling to refresh asks the presenter to reload. stopRefreshing stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(() -> refresh());

        // The toolbar's back arrow acts like the system back button, through onBackClicked.
        toolbar.setNavigationIcon(R.drawable.ic_back_24dp);
        toolbar.setNavigationOnClickListener(view1 -> onBackClicked(view1));

    }

    @Override
    public void startRefreshing() {
        swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Sets activity's title
     *
     * @param title Title to show
     */
    @Override
    public void showSubjectTitle(String title) {
        toolbarTitle.setText(title);
    }


    @Override
    public void showUserProfile(UZooAvatar uZooAvatar) {
        AvatarRevealDialog dialog = new AvatarRevealDialog(getContext(), picasso);
        dialog.show();
        dialog.bindAvatar(uZooAvatar);
    }

    @Override
    public void onMoreClicked(int position) {
        presenter.onMoreClicked( position );
    }

    @Override
    public void openThread(Comment comment, int position) {
        if( commentListener != null ){
            Timber.tag("SubChat").i( "Comment: " + comment.toString() + " - " + position );
            commentListener.onCommentAction( comment, position );
        }
    }

    @Override
    public void showSubjectName(String name) {
        toolbarSubTitle.setText(name);
    }

    @Override
    public void showReportConfirmation() {
        AlertDialog done = new AlertDialog.Builder( getContext() ).create();
        done.setTitle("Comment Reported!");
        done.setMessage("The comment has been successfully reported!");
        done.setButton(AlertDialog.BUTTON_NEUTRAL, "Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { done.dismiss(); }
        });
        done.show();
    }

    @Override
    public void showAvatar(UZooAvatar uZooAvatar) {
        // Unlike setupViews, which uses a placeholder, this shows unknown_avatar only when loading
        // fails. The avatar is not written to prefs here.
        picasso.load(uZooAvatar.getMedium())
                .error(R.drawable.unknown_avatar)
                .into(avatarImage);

        textArea.setHint("Post as \"" + uZooAvatar.getName() + "\"");
    }

    @Override
    public void setupCommentList() {
        recyclerCommentList.setAdapter(adapter);

        // The FlowLayoutManager is replaced two lines later, so the list ends up with the vertical
        // LinearLayoutManager.
        FlowLayoutManager manager = new FlowLayoutManager();
        recyclerCommentList.setLayoutManager(manager);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager( getContext() );
        linearLayoutManager.setAutoMeasureEnabled(false);
        linearLayoutManager.setOrientation( LinearLayoutManager.VERTICAL );
        recyclerCommentList.setLayoutManager(linearLayoutManager);

        adapter.notifyDataSetChanged();
    }

    public void refreshAvatar() {
        // Public hook that asks the presenter to reload the current account.
        presenter.loadCurrentAccount();
    }

    public void reloadComments() {
        // Redraws the rows from the adapter's current data without asking the presenter for new
        // data.
        adapter.notifyDataSetChanged();
    }

    public void
    onReloadRequested(){
        // Does the same reset as pull-to-refresh, but does not start the refresh spinner itself.
        presenter.reset();
    }

    /**
     * Interface the activity should implement to intercept comment actions
     */
    public interface CommentActionListener {
        /**
         * Intercepts a comment action
         * @param updated Reference to the comment object that has been updated
         * @param position Position of the comment within the list
         */
        void onCommentAction(Comment updated, int position);
    }
}
