package com.meldarex.loop.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarex.loop.GameActivity;
import com.meldarex.loop.R;

import java.util.ArrayList;

import com.google.zxing.BarcodeFormat;
import unnamed.ColorFilters;
import unnamed.FontLoader;

/**
 * Handles UI elements for the "QR scanning" screen: the browse, close and back buttons.
 */
public class GameQrScanningLayout extends RelativeLayout implements View.OnClickListener
{
	/**
	 * Label of the pick button.
	 */
	private TextView pickButtonLabel;

	/**
	 * To kickoff picking an image to scan
	 */
	private ImageView browseButton;

	private ImageView browseOutlineCircle;

	private ImageView closeButton;

	/**
	 * The back button.
	 */
	private ImageView backButton;
	private ImageView backOutlineCircle;


	/**
	 * Filled in onFinishInflate. It is cleared first so that it holds exactly one entry, QR_CODE.
	 */
	private ArrayList<BarcodeFormat> supportedFormats = new ArrayList<BarcodeFormat>();


	/**
	 * Constructor. For use in XML file.
	 * @param context the context used to set up this view.
	 * @param attrs attributes set up in XML.
	 */
	public GameQrScanningLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Finds references to all of the other views, and sets up listeners.
	 */
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		browseOutlineCircle = findViewById(R.id.browseImageOutlineCircle);

		browseButton = findViewById(R.id.browseImageButton);
		closeButton = findViewById(R.id.scanningViewCloseButton);
		// Despite the id, this is a TextView label and it gets no click listener.
		pickButtonLabel = findViewById(R.id.scanningPickButtonImageView);
		pickButtonLabel.setTypeface(FontLoader.loadTypeface(getContext(), FontLoader.fontPath));

		backButton = findViewById(R.id.scanningViewBackButton);
		backOutlineCircle = findViewById(R.id.scanningViewBackButtonOutlineCircle);

		browseButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		supportedFormats.clear();
		supportedFormats.add(BarcodeFormat.QR_CODE);
	}
	
	/**
	 * Sets up tinting for the outlines of all the buttons and bar icons.
	 */
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		this.tintOutlines();
	}

	/**
	 * Tints the line art around the edges of all of the buttons with the outline color.
	 */
	private void tintOutlines()
	{
		ColorFilters.setImageTint(browseOutlineCircle, ContextCompat.getColor(getContext(), R.color.game_main_outline));
		ColorFilters.setImageTint(browseButton, ContextCompat.getColor(getContext(), R.color.game_main_outline));

		ColorFilters.setImageTint(closeButton, ContextCompat.getColor(getContext(), R.color.game_main_outline));

		ColorFilters.setImageTint(backButton, ContextCompat.getColor(getContext(), R.color.game_main_outline));
		ColorFilters.setImageTint(backOutlineCircle, ContextCompat.getColor(getContext(), R.color.game_main_outline));
	}

	/**
	 * Basic listener behavior. The back and close buttons both leave for the main menu; the
	 * browse button picks an image.
	 * @param v the view that was clicked.
	 */
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.scanningViewBackButton:
			case R.id.scanningViewCloseButton:
			{
				((GameActivity)this.getContext()).showMainMenu();
				break;
			}

			case R.id.browseImageButton:
			{
				this.pickImage();
				break;
			}
		}
	}

	/**
	 * Opens the gallery to pick an image, asking for storage permission first where needed.
	 */
	public void pickImage()
	{
		// Runtime permissions and checkSelfPermission start at API 23 (M). Below that, storage
		// access is granted at install, so the picker opens directly.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			// The picked image comes back to GameActivity under galleryRequestCode. Both branches
			// must use the same code.
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			((GameActivity)this.getContext()).startActivityForResult(intent, GameActivity.galleryRequestCode);
			return;
		}

		int result = getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

		// When permission is missing, this call only asks for it and does not open the picker.
		if(result != PackageManager.PERMISSION_GRANTED)
		{
			((GameActivity)this.getContext()).requestStoragePermission();
		}
		else
		{
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			((GameActivity)this.getContext()).startActivityForResult(intent, GameActivity.galleryRequestCode);

		}
	}

}
