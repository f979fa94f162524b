/*
 * Builds the main game menu from inflated XML and routes its button taps to the host activity.
 * onFinishInflate looks up the menu image, six button images with their outline circles and six
 * labels, gives each label a loaded typeface, and makes this view the click listener of each
 * button image. onAttachedToWindow then tints the button images and circles with the outline
 * color. onClick picks a case by the clicked view's id and calls a screen-changing method on
 * GameActivity, so the view's context must be that activity.
 */
package com.meldarex.loop.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarex.loop.GameActivity;
import com.meldarex.loop.R;

import unnamed.ColorFilters;
import unnamed.FontLoader;

/**
 * Handles the view controller for onscreen UI elements when the main game menu is displayed.
 */
public class GameMenuLayout extends RelativeLayout implements View.OnClickListener


{
	/**
	 * The top menu image.
	 */
	private ImageView gameMenuImage;
 
	/**
	 * Label of the play button.
	 */
	private TextView playButtonLabel;


	/**
	 * Label of the create button.
	 */
	private TextView createButtonLabel;


	/**
	 * Label of the global levels button.
	 */
	private TextView globalButtonLabel;
	
	/**
	 * Labels of the remaining buttons; like the ones above, each gets its typeface in
	 * onFinishInflate.
	 */
	private TextView top5ButtonLabel;

	private TextView qrScanButtonLabel;

	private TextView myLevelsButtonLabel;


	/**
	 * Each button image is paired with an outline circle; tintOutlines colors both, but only the
	 * button image is given the click listener.
	 */
	private ImageView playButton;
	private ImageView playOutlineCircle;


	private ImageView createButton;
	private ImageView createOutlineCircle;


	private ImageView globalButton;
	private ImageView globalOutlineCircle;


	private ImageView top5Button;
	private ImageView top5OutlineCircle;


    private ImageView qrScanButton;
	private ImageView qrScanOutlineCircle;


	private ImageView myLevelsButton;
	private ImageView myLevelsOutlineCircle;

	/**
	 * Constructor. For use in XML file.
	 * @param context the context used to set up this view.
	 * @param attrs attributes set up in XML.
	 */
	public GameMenuLayout(Context context, AttributeSet attrs)
	{
		// Only passes through to the superclass; child views are looked up later in
		// onFinishInflate, once they have been inflated.
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		// The menu image is tinted as soon as it is found, while the button art waits for
		// onAttachedToWindow.
		gameMenuImage = findViewById(R.id.gameMenuImageView);
        ColorFilters.setImageTint(gameMenuImage, ContextCompat.getColor(getContext(), R.color.game_main_outline));
		
		playButton = findViewById(R.id.game_menu_play_button);
		playOutlineCircle = findViewById(R.id.game_menu_play_outline_circle);

		createButton = findViewById(R.id.game_menu_create_button);
		createOutlineCircle = findViewById(R.id.game_menu_create_outline_circle);

		globalButton = findViewById(R.id.game_menu_global_button);
		globalOutlineCircle = findViewById(R.id.game_menu_global_outline_circle);
		
		playButtonLabel = findViewById(R.id.game_menu_play_button_label);
		// Each label makes its own loadTypeface call with the same font path.
		playButtonLabel.setTypeface(FontLoader.loadTypeface(getContext(), FontLoader.fontPath));

		createButtonLabel = findViewById(R.id.game_menu_create_button_label);
		createButtonLabel.setTypeface(FontLoader.loadTypeface(getContext(), FontLoader.fontPath));

		globalButtonLabel = findViewById(R.id.game_menu_global_button_label);
		globalButtonLabel.setTypeface(FontLoader.loadTypeface(getContext(), FontLoader.fontPath));
		
		top5ButtonLabel = findViewById(R.id.game_menu_top_5_button_label);
		top5ButtonLabel.setTypeface(FontLoader.loadTypeface(getContext(), FontLoader.fontPath));
		top5Button = findViewById(R.id.game_menu_top_5_button);
		top5OutlineCircle = findViewById(R.id.game_menu_top_5_outline_circle);


		// The QR scan views use ids from a different naming scheme; onClick matches
		// R.id.qrScanImageView, so that id and this lookup must stay in step.
		qrScanButtonLabel = findViewById(R.id.qrScanButtonTextView);
		qrScanButtonLabel.setTypeface(FontLoader.loadTypeface(getContext(), FontLoader.fontPath));


		qrScanButton = findViewById(R.id.qrScanImageView);
		qrScanOutlineCircle = findViewById(R.id.qrScanOutlineCircle);


		myLevelsButtonLabel = findViewById(R.id.game_menu_my_levels_button_label);
		myLevelsButtonLabel.setTypeface(FontLoader.loadTypeface(getContext(), FontLoader.fontPath));
		myLevelsButton = findViewById(R.id.game_menu_my_levels_button);
		myLevelsOutlineCircle = findViewById(R.id.game_menu_my_levels_outline_circle);


		// Listeners go only on the button images, so taps on labels or outline circles do not
		// reach onClick.
		playButton.setOnClickListener(this);
		createButton.setOnClickListener(this);
		globalButton.setOnClickListener(this);
		top5Button.setOnClickListener(this);
		qrScanButton.setOnClickListener(this);
		myLevelsButton.setOnClickListener(this);
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		// Runs on every attach, so the outline color is applied again whenever the view is
		// reattached.
		this.tintOutlines();
	}

	/**
	 * Tints the line art around the edges of all of the buttons with the outline color.
	 */
	private void tintOutlines()
	{
		// Each call resolves the same color resource again before tinting one image.
		ColorFilters.setImageTint(playButton, ContextCompat.getColor(getContext(), R.color.game_main_outline));
		ColorFilters.setImageTint(playOutlineCircle, ContextCompat.getColor(getContext(), R.color.game_main_outline));

		ColorFilters.setImageTint(createButton, ContextCompat.getColor(getContext(), R.color.game_main_outline));
		ColorFilters.setImageTint(createOutlineCircle, ContextCompat.getColor(getContext(), R.color.game_main_outline));

		ColorFilters.setImageTint(globalButton, ContextCompat.getColor(getContext(), R.color.game_main_outline));
		ColorFilters.setImageTint(globalOutlineCircle, ContextCompat.getColor(getContext(), R.color.game_main_outline));
		
		ColorFilters.setImageTint(top5Button, ContextCompat.getColor(getContext(), R.color.game_main_outline));
		ColorFilters.setImageTint(top5OutlineCircle, ContextCompat.getColor(getContext(), R.color.game_main_outline));


		ColorFilters.setImageTint(qrScanButton, ContextCompat.getColor(getContext(), R.color.game_main_outline));
		ColorFilters.setImageTint(qrScanOutlineCircle, ContextCompat.getColor(getContext(), R.color.game_main_outline));


		ColorFilters.setImageTint(myLevelsButton, ContextCompat.getColor(getContext(), R.color.game_main_outline));
		ColorFilters.setImageTint(myLevelsOutlineCircle, ContextCompat.getColor(getContext(), R.color.game_main_outline));
	}

	@Override
	public void onClick(View v)
	{
		// Any id without a case falls through and nothing happens; each case casts the context to
		// GameActivity, which throws ClassCastException if the view is hosted elsewhere.
		switch(v.getId())
		{
			case R.id.game_menu_play_button:
			{
				((GameActivity)this.getContext()).showGame();
				break;
			}

			case R.id.game_menu_create_button:
			{
				((GameActivity)this.getContext()).showLevelBuilder();
				break;
			}
			
			case R.id.game_menu_global_button:
			{
				((GameActivity)this.getContext()).showGlobalLevels(false);
				break;
			}
			
			case R.id.game_menu_top_5_button:
			{
				// Only the top 5 path is guarded: IllegalStateException or SecurityException from
				// showGlobalLevels(true) is printed and the menu stays shown.
				try
				{
					((GameActivity)this.getContext()).showGlobalLevels(true);
				}
				catch(IllegalStateException e)
				{
					e.printStackTrace();
				}
				catch(SecurityException e)
				{
					e.printStackTrace();
				}
				break;
			}

			case R.id.game_menu_my_levels_button:
			{


				((GameActivity)this.getContext()).showMyLevels();
				break;
			}


			case R.id.qrScanImageView:
			{
				((GameActivity)this.getContext()).showQrLevels();
				break;
			}
		}
	}
}
