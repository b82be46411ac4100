/*
 * Shows a borderless dialog that reveals a UZoo avatar. Two stacked aura images spin in opposite
 * directions behind an avatar view, and bindAvatar fills that view with an image, a name and a
 * campus badge. The constructor opens a Realm instance that bindAvatar uses to look up the
 * avatar's campus, and dismiss closes it, so bindAvatar has to run between construction and
 * dismissal. The views are looked up in onCreate, so bindAvatar also needs the dialog to have been
 * created first, or its view fields are still null.
 */
package com.valtevo.lostoncampus.UZoo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtevo.lostoncampus.Database.Models.Campus.Campus;
import com.valtevo.lostoncampus.Database.Models.UZoo.UZooAvatar;
import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.network.RequestManager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.squareup.picasso.Picasso;

import info.hoang8f.widget.FButton;
import io.realm.Realm;

public class AvatarRevealDialog extends Dialog implements android.view.View.OnClickListener {

    private ImageView auraFirst;
    private ImageView auraSecond;

    private UZooAvatarView avatarView;
    private TextView nameText;
    private TextView campusText;

    private FButton revealButton;

    private Typeface lightTypeface;
    private Typeface bookTypeface;

    private Realm realm;

    private Picasso picasso;

    /**
     * Spins both aura images about their own centres, forever and at constant speed. The first
     * turns clockwise once every 7000 ms. The second turns counter-clockwise, from 360 to 0
     * degrees, once every 5600 ms (7000 × 0.8), so the two layers drift against each other instead
     * of turning in step.
     */
    private void startAuraAnimation() {
        final long base = 7000;

        RotateAnimation firstAnimation = new RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // A linear interpolator keeps the speed constant, so there is no easing slowdown at the
        // end of each turn when the animation repeats.
        firstAnimation.setInterpolator(new LinearInterpolator());
        firstAnimation.setRepeatCount(Animation.INFINITE);
        firstAnimation.setDuration(base);

        auraFirst.startAnimation(firstAnimation);

        RotateAnimation secondAnimation = new RotateAnimation(
                360f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        secondAnimation.setInterpolator(new LinearInterpolator());
        secondAnimation.setRepeatCount(Animation.INFINITE);
        secondAnimation.setDuration((long) (base * 0.8f));

        auraSecond.startAnimation(secondAnimation);
    }

    /**
     * Fills the dialog from an avatar; a null avatar leaves the views unchanged. Picasso loads the
     * large image URL into the avatar view's inner ImageView, and the name goes into the name
     * text. The campus is found in Realm by the avatar's campus id and supplies the badge, which
     * is the institution abbreviation, and a caption such as "Your ABC, Main avatar" for
     * abbreviation ABC and campus name Main.
     */
    public void bindAvatar(UZooAvatar avatar) {
        if (avatar == null) return;

        RequestManager.getInstance(getContext()).getImageLoader().get(
                avatar.getLarge(),
                new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        response.getBitmap();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );

        picasso
                .load(avatar.getLarge())
                .into(avatarView.getAvatarImage());

        // Set the avatar's name
        nameText.setText(avatar.getName());

        // Set the campus tag
        Campus campus = realm.where(Campus.class).equalTo("id", avatar.getCampusId()).findFirst();
        avatarView.setBadgeText(campus.getInstitution().getAbbreviation());

        // Show the campus display text
        StringBuilder campusStringBuilder = new StringBuilder();
        campusStringBuilder.append("Your ");
        campusStringBuilder.append(campus.getInstitution().getAbbreviation());
        campusStringBuilder.append(", " + campus.getName());
        campusStringBuilder.append(" avatar");
        campusText.setText(campusStringBuilder.toString());

        avatarView.setBadgeText(campus.getInstitution().getAbbreviation());
        // The badge is drawn only once hasBadge is true, and both setters invalidate the view so
        // it redraws with the new text.
        avatarView.setHasBadge(true);
    }

    /**
     * The Realm instance opened here belongs to this dialog and is closed again in dismiss.
     */
    public AvatarRevealDialog(Context context, Picasso picasso) {
        super(context);
        realm = Realm.getDefaultInstance();
        this.picasso = picasso;
    }

    @Override
    public void dismiss() {
        // The Realm is closed before the dialog goes away, so the Campus object read in bindAvatar
        // must not be used after this point.
        realm.close();
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature has to be requested before setContentView, because the platform
        // rejects the request once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.uzoo_avatar_reveal);
        // A transparent window background lets the layout's own shapes show without the default
        // dialog frame around them.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        lightTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Gotham-Light.ttf");
        bookTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Gotham-Book.ttf");

        auraFirst = (ImageView) findViewById(R.id.image_aura_first);
        auraSecond = (ImageView) findViewById(R.id.image_aura_second);

        avatarView = (UZooAvatarView) findViewById(R.id.avatar_view);
        nameText = (TextView) findViewById(R.id.textViewAvatarName);
        campusText = (TextView) findViewById(R.id.textViewCampusName);

        revealButton = (FButton) findViewById(R.id.fBtnAvatarReveal);

        nameText.setTypeface(lightTypeface);
        campusText.setTypeface(lightTypeface);

        // The reveal button closes the dialog through dismiss, which also closes the Realm.
        revealButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                AvatarRevealDialog.this.dismiss();
            }
        });

        // The animations start only after the aura views are looked up above, because
        // startAuraAnimation uses both fields.
        startAuraAnimation();
    }

    @Override
    public void onClick(android.view.View v) {

    }
}
