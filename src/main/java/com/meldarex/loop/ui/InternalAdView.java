package com.meldarex.loop.ui;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.meldarex.loop.R;

/**
 * A view that draws an internal cross-promotion ad which the user can open or dismiss.
 */
public class InternalAdView extends View
{
	/**
	 * A decelerating interpolator.
	 */
	public static final TimeInterpolator interpolator = new DecelerateInterpolator();

	int rightEdge;
	int bottomEdge;
	int buttonSize;
	String url = "";
	/**
	 * The bounds for the ad content.
	 */
	Rect contentBounds = new Rect();

	Rect correctBounds = new Rect();
	Rect incorrectBounds = new Rect();

	GameCoreLayout gameLayout;

	Context context;

	/**
	 * The drawable that has been loaded with the advertisement content.
	 */
	Drawable backgroundDrawable;
	Drawable correctDrawable;
	Drawable incorrectDrawable;

	/**
	 * Constructor for this view that decodes the advertisement image it will display.
	 * @param encoded the Base64-encoded image shown on this view.
	 * @param url the link opened when the ad is tapped.
	 */
	public InternalAdView(Context context, GameCoreLayout gameLayout, String encoded, String url)
	{
		super(context);

		this.gameLayout = gameLayout;

		this.context = context;

		this.url = url;

		// Base64.decode throws IllegalArgumentException on malformed input. decodeByteArray
		// returns null if the bytes are not an image.
		byte[] data = Base64.decode(encoded, Base64.DEFAULT);
		Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);

		backgroundDrawable = new BitmapDrawable(this.getResources(), image);
		correctDrawable = ContextCompat.getDrawable(this.getContext(), R.drawable.help_correct);
		incorrectDrawable = ContextCompat.getDrawable(this.getContext(), R.drawable.help_incorrect);
	}

	/**
	 * Saves the bounds for the content that was included on this view.
	 */
	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
	{
		// The content is inset by one eighth on every side. Example: at 800x1200, contentBounds is
		// (100,150,700,1050), buttonSize is 1050/12 = 87, the correct icon is (100,155,187,242)
		// and the incorrect icon is (613,155,700,242).
		rightEdge = width - (width / 8);
		bottomEdge = height - (height / 8);

		buttonSize = bottomEdge / 12;

		contentBounds.set(width / 8, height / 8, rightEdge, bottomEdge);
		backgroundDrawable.setBounds(contentBounds);

		correctBounds.set(width / 8, height / 8 + 5, width / 8 + buttonSize, height / 8 + 5 + buttonSize);
		incorrectBounds.set(rightEdge - buttonSize, height / 8 + 5, rightEdge, height / 8 + 5 + buttonSize);

		correctDrawable.setBounds(correctBounds);
		incorrectDrawable.setBounds(incorrectBounds);

		// Each resize resets all three drawables to fully transparent.
		backgroundDrawable.setAlpha(0);
		correctDrawable.setAlpha(0);
		incorrectDrawable.setAlpha(0);
	}

	/**
	 * Taps on the close icon dismiss the ad; taps on the ad content open its link and dismiss the ad.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The close icon lies inside the content area, so it is checked first; a tap there
		// dismisses the ad instead of opening the link. No action filter is applied, so the first
		// event of any kind inside these bounds acts. The hit test reads gameLayout.adView's
		// bounds, not this view's own.
		if(gameLayout.adView.incorrectBounds.contains((int)event.getX(), (int)event.getY()))
		{
			gameLayout.fadeOutAd();

			gameLayout.lightSceneView.gameState.logCrossPromoAction("crosspromo_dismissed", "Dismissed", 0);

			return true;
		}
		else if(gameLayout.adBounds.contains((int)event.getX(), (int)event.getY()))
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);

			intent.setData(Uri.parse(url));

			context.startActivity(intent);

			gameLayout.fadeOutAd();

			gameLayout.lightSceneView.gameState.logCrossPromoAction("crosspromo_clicked", "Clicked", 0);

			return true;
		}
		// Touches outside both areas are not consumed and pass to the views below.
		return false;
	}

	/**
	 * Draws the content onto the view.
	 */
	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);

		backgroundDrawable.draw(canvas);
		correctDrawable.draw(canvas);
		incorrectDrawable.draw(canvas);
	}

	@Override
	protected boolean onSetAlpha(int alpha)
	{
		backgroundDrawable.setAlpha(alpha);
		correctDrawable.setAlpha(alpha);
		incorrectDrawable.setAlpha(alpha);

		return true;
	}
}
