/*
 * An options panel with four round buttons (sound, sign-in, no-ads, leaderboard), each drawn over
 * a separate background circle. setColor derives a background color and an accent color from two
 * hues. It then either applies them at once or animates both over one second with ValueAnimators
 * whose listeners come from the Options*UpdateListener factories. applyColors gives each button
 * its state: on states get a filled circle with the icon tinted in the main color, off states an
 * outline circle with the icon in the accent color. Clicks are forwarded to the presenter of the
 * parent GameCoreLayout, which is cached when the view is attached.
 */
package com.meldarex.loop.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.meldarex.loop.GameActivity;
import com.meldarex.loop.R;

import unnamed.AppPreferences;
import unnamed.ColorFilters;
import unnamed.ColorMixer;
import unnamed.OptionsAccentUpdateListener;
import unnamed.OptionsBackgroundUpdateListener;
import unnamed.SoundManager;

public class OptionsView extends FrameLayout implements View.OnClickListener {

    /**
     * Null until onAttachedToWindow, which fails with a ClassCastException if the parent is not a
     * GameCoreLayout.
     */
    GameCoreLayout gameCoreLayout;

    ImageView soundButton;
    ImageView soundButtonBg;

    ImageView playButton;
    ImageView playButtonBg;

    ImageView noAdsButton;
    ImageView noAdsButtonBg;

    ImageView leaderboardButton;
    ImageView leaderboardButtonBg;

    /**
     * Target colors of the latest setColor call; before any call both are 0.
     */
    int mainColor;
    int accentColor;

    /**
     * Start values for the animations, so the first animated setColor fades from 0, which is
     * transparent black.
     */
    private int previousMainColor;
    private int previousAccentColor;

    /**
     * Created on first animated use and reused after that.
     */
    private ValueAnimator backgroundAnimator;
    private ValueAnimator accentAnimator;

    public OptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        soundButton = findViewById(R.id.game_options_sound);
        soundButtonBg = findViewById(R.id.game_options_sound_bg);

        playButton = findViewById(R.id.game_options_play);
        playButtonBg = findViewById(R.id.game_options_play_bg);

        noAdsButton = findViewById(R.id.game_options_no_ads);
        noAdsButtonBg = findViewById(R.id.game_options_no_ads_bg);

        leaderboardButton = findViewById(R.id.game_options_leaderboard);
        leaderboardButtonBg = findViewById(R.id.game_options_leaderboard_bg);

        soundButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        noAdsButton.setOnClickListener(this);
        leaderboardButton.setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // cache the reference to the parent layout
        gameCoreLayout = (GameCoreLayout) getParent();

        updateLayoutForAds();
    }

    /**
     * mainColor mixes a pale color of mainHue (saturation 0.10, value 0.91) with a dark, saturated
     * color of accentHue (0.92, 0.20). accentColor keeps the mixed color's hue but sets saturation
     * 0.10 and value 0.95, giving a light tint of the same hue.
     */
    public void setColor(int mainHue, int accentHue, boolean animated) {

        // store the old colors
        previousMainColor = mainColor;
        previousAccentColor = accentColor;

        // generate a new main color
        mainColor = ColorMixer.mixColors(
                Color.HSVToColor(new float[]{mainHue, 0.10f, 0.91f}),
                Color.HSVToColor(new float[]{accentHue, 0.92f, 0.20f})
        );

        // generate a new outline color
        float[] hsvOutline = new float[3];
        Color.RGBToHSV(
                Color.red(mainColor),
                Color.green(mainColor),
                Color.blue(mainColor), hsvOutline);
        accentColor = Color.HSVToColor(new float[]{hsvOutline[0], 0.10f, 0.95f});

        if (animated) {
            // Cancelling and clearing listeners before reuse stops a running fade, and ensures
            // each call leaves exactly one update listener instead of stacking them.
            if (backgroundAnimator != null) {
                backgroundAnimator.cancel();
                backgroundAnimator.removeAllUpdateListeners();
            }
            else {
                backgroundAnimator = new ValueAnimator();
            }

            // create and apply the animator
            backgroundAnimator.setObjectValues(previousMainColor, mainColor);
            backgroundAnimator.addUpdateListener(OptionsBackgroundUpdateListener.create(this));
            backgroundAnimator.setEvaluator(GameSceneView.argbEvaluator);
            backgroundAnimator.setDuration(1000);
            backgroundAnimator.start();

            if (accentAnimator != null) {
                accentAnimator.cancel();
                accentAnimator.removeAllUpdateListeners();
            }
            else {
                accentAnimator = new ValueAnimator();
            }

            // create and apply the animator
            accentAnimator.setObjectValues(previousAccentColor, accentColor);
            accentAnimator.addUpdateListener(OptionsAccentUpdateListener.create(this));
            accentAnimator.setEvaluator(GameSceneView.argbEvaluator);
            accentAnimator.setDuration(1000);
            accentAnimator.start();
        }
        else {
            // use the plain old color
            setBackgroundColor(mainColor);
            applyColors(accentColor, mainColor);
        }
    }

    /**
     * Sets the view's background to the animator's current interpolated color; the int cast needs
     * the animator to produce Integer values, as the int pair given to setObjectValues does.
     */
    public static void applyBackgroundAnimation(final OptionsView view, ValueAnimator animation) {
        int currColor = (int) animation.getAnimatedValue();
        view.setBackgroundColor(currColor);
    }

    /**
     * The current main color is read back from the background rather than from mainColor, so
     * accent frames pair with whatever background the other animation has reached. This relies on
     * the background being a ColorDrawable, which is what setBackgroundColor leaves.
     */
    public static void applyAccentAnimation(final OptionsView view, ValueAnimator animation) {

        // get the interpolated value
        int accentColor = (int)animation.getAnimatedValue();

        // get the current main background color from the actual background
        int mainColor = ((ColorDrawable)view.getBackground()).getColor();

        view.applyColors(accentColor, mainColor);
    }

    @Override
    public void onClick(View v) {

        // After the sound toggle, updateLayoutForAds runs again; every click path ends with
        // applyColors, so toggled states are redrawn at once.
        if (v == soundButton) {
            gameCoreLayout.presenter.toggleMusic();
            updateLayoutForAds();
        }
        else if (v == playButton) {
            gameCoreLayout.presenter.toggleSignIn();
        }
        else if (v == noAdsButton) {
            ((GameActivity)getContext()).purchaseNoAds();
        }
        else if (v == leaderboardButton) {
            gameCoreLayout.presenter.showLeaderboards();
        }
        applyColors(accentColor, mainColor);
    }

    /**
     * Acts only once the no-ads purchase is recorded. It hides the no-ads button and re-centres
     * the other three: sound in the middle, sign-in at the right and leaderboard at the left, with
     * an options_circle_margin_bot side margin. Each background circle receives the same
     * LayoutParams object as its button, so the two stay stacked. Nothing is undone when the
     * purchase is absent.
     */
    public void updateLayoutForAds() {

        if (AppPreferences.getInstance(getContext()).isRemoveAdsPurchased()) {

            // set the layout to display and arrange the buttons after we've bought no ads
            noAdsButtonBg.setVisibility(GONE);
            noAdsButton.setVisibility(GONE);

            FrameLayout.LayoutParams soundButtonParams = (LayoutParams)soundButton.getLayoutParams();
            soundButtonParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            soundButtonParams.setMargins(0, 0, 0, 0);
            soundButton.setLayoutParams(soundButtonParams);
            soundButtonBg.setLayoutParams(soundButtonParams);

            FrameLayout.LayoutParams playButtonParams = (LayoutParams)playButton.getLayoutParams();
            playButtonParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            playButtonParams.setMargins(0, 0, (int)getResources().getDimension(R.dimen.options_circle_margin_bot), 0);
            playButton.setLayoutParams(playButtonParams);
            playButtonBg.setLayoutParams(playButtonParams);

            FrameLayout.LayoutParams leaderboardParams = (LayoutParams)leaderboardButton.getLayoutParams();
            leaderboardParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            leaderboardParams.setMargins((int)getResources().getDimension(R.dimen.options_circle_margin_bot), 0, 0, 0);
            leaderboardButton.setLayoutParams(leaderboardParams);
            leaderboardButtonBg.setLayoutParams(leaderboardParams);
        }
    }

    public void refreshColors() {
        applyColors(accentColor, mainColor);
    }

    public void applyColors(int accent, int main) {

        // set the backgrounds to the proper accent color
        ColorFilters.setImageTint(soundButtonBg, accent);
        ColorFilters.setImageTint(playButtonBg, accent);
        ColorFilters.setImageTint(noAdsButtonBg, accent);
        ColorFilters.setImageTint(leaderboardButtonBg, accent);

        // The icon comes from SoundManager in both branches; only the circle shape and the icon
        // tint depend on silence.
        if (SoundManager.getInstance().isSilent()) {
            // set the sound buttons to mute
            soundButton.setImageResource(SoundManager.getInstance().getSoundIconRes());
            soundButtonBg.setImageResource(R.drawable.circle_outline);
            ColorFilters.setImageTint(soundButton, accent);
        }
        else {
            // sound is on, so set the sound buttons to on state
            soundButton.setImageResource(SoundManager.getInstance().getSoundIconRes());
            soundButtonBg.setImageResource(R.drawable.circle_filled);
            ColorFilters.setImageTint(soundButton, main);
        }

        if (((GameActivity)getContext()).getProgressManager().isSignedIn()) {
            playButtonBg.setImageResource(R.drawable.circle_filled);
            ColorFilters.setImageTint(playButton, main);
        }
        else {
            playButtonBg.setImageResource(R.drawable.circle_outline);
            ColorFilters.setImageTint(playButton, accent);
        }

        if (AppPreferences.getInstance(getContext()).isRemoveAdsPurchased()) {
            // ads are purchased, so turn on the disable ads button
            noAdsButtonBg.setImageResource(R.drawable.circle_filled);
            ColorFilters.setImageTint(noAdsButton, main);
        }
        else {
            // ads aren't purchased yet, so we color them as if in the normal state
            noAdsButtonBg.setImageResource(R.drawable.circle_outline);
            ColorFilters.setImageTint(noAdsButton, accent);
        }

        // The leaderboard button has no on state and always uses the outline style.
        leaderboardButtonBg.setImageResource(R.drawable.circle_outline);
        ColorFilters.setImageTint(leaderboardButton, accent);
    }
}
