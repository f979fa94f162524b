/*
 * Shows the levels stored for the user id held in AppPreferences as a grid of preview tiles.
 * loadLevels shows a progress bar while a MyLevelsTask fetches the list. On completion it either
 * shows the empty-state text, or parses the JSON on a worker thread, builds one sized preview per
 * record and hands the previews to a LevelPreviewAdapter on the UI thread. deleteLevel asks a
 * DeleteLevelTask to remove a level and, on "Success", drops the entry at the same position from
 * both lists. Failures set errorMessage and post a message that hides the progress bar and shows
 * it as a toast.
 */
package com.meldarex.loop.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldarex.loop.GameActivity;
import com.meldarex.loop.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

import unnamed.DeleteLevelTask;
import unnamed.ColorFilters;
import unnamed.AppPreferences;
import unnamed.FontLoader;
import com.google.gson.Gson;
import unnamed.LevelPreviewAdapter;
import unnamed.LevelRecord;
import com.google.gson.reflect.TypeToken;
import unnamed.MyLevelsTask;
import unnamed.ScreenMetrics;

public class MyLevelsLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Parsed records; entry i describes the same level as levelViews entry i, and deleteLevel
     * relies on that alignment when it removes by position.
     */
    public ArrayList<LevelRecord> levels = new ArrayList<>();
    public ArrayList<MyLevelPreviewView> levelViews = new ArrayList();
    public boolean levelsLoaded = false;

    /**
     * Static, so the selection is shared by every instance; -1 means nothing is selected, and
     * deleting a level or pressing back resets it to -1.
     */
    public static int selectedLevelIndex = -1;

    private TextView titleView;
    private ProgressBar progressBar;
    /**
     * Static, so the field holds the grid of whichever instance was inflated most recently.
     */
    private static GridView levelsGrid;

    LevelPreviewAdapter levelsAdapter;

    private ImageView backCircle;
    private ImageView backButton;
    private MyLevelPreviewView previewView;

    private TextView noLevelsView;

    /**
     * Written just before a message with arg1 == 1 is posted, and read by the handler when that
     * message runs.
     */
    private String errorMessage = "";
    private final Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // arg1 == 1 is the only code handled; messages with any other value are ignored.
            if (msg.arg1 == 1) {
                // A list that failed to load stops the progress bar too.
                progressBar.setVisibility(INVISIBLE);
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    };

    public MyLevelsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        levelsGrid = findViewById(R.id.my_levels_grid_view);

        progressBar = findViewById(R.id.myLevelsProgressBar);

        backCircle = findViewById(R.id.myLevelsBackCircle);
        backButton = findViewById(R.id.myLevelsBackButton);

        titleView = findViewById(R.id.title);
        titleView.setTypeface(FontLoader.loadTypeface(getContext(), FontLoader.fontPath));

        noLevelsView = findViewById(R.id.noLevelsTextView);
        noLevelsView.setTypeface(FontLoader.loadTypeface(getContext(), FontLoader.fontPath));

        backButton.setOnClickListener(this);

        ColorFilters.setImageTint(backCircle, ContextCompat.getColor(getContext(), R.color.game_main_outline));
        ColorFilters.setImageTint(backButton, ContextCompat.getColor(getContext(), R.color.game_main_outline));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returns true for every event, so this layout consumes any touch that reaches it rather
        // than passing it on.
        final int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_SCROLL) {
            // scrolling
        }

        return true;
    }

    /**
     * The grid and title stay hidden until one of the completion paths makes them visible again.
     */
    public void loadLevels() {

        progressBar.setVisibility(VISIBLE);
        levelsGrid.setVisibility(INVISIBLE);

        titleView.setVisibility(INVISIBLE);

        new MyLevelsTask(getContext(), AppPreferences.getInstance(getContext()).getUserId()) {

            @Override
            public void onTaskCompleted(final String result) {

                // Any response that contains "No" anywhere is taken as the empty case; the grid is
                // still shown and levelsLoaded set, so the screen counts as loaded with no tiles.
                if (result.contains("No")) {

                    noLevelsView.setVisibility(VISIBLE);
                    progressBar.setVisibility(INVISIBLE);
                    levelsGrid.setVisibility(VISIBLE);
                    titleView.setVisibility(VISIBLE);
                    levelsLoaded = true;
                }
                else {
                    noLevelsView.setVisibility(INVISIBLE);
                    // Clearing both lists first keeps a reload from appending new previews after
                    // the old ones.
                    levels.clear();
                    levelViews.clear();

                    // Parsing and preview building run on this thread; the visibility changes and
                    // adapter setup are posted back with runOnUiThread.
                    new Thread() {
                        // start a new thread

                        @Override
                        public void run() {

                            Type listType = new TypeToken<ArrayList<LevelRecord>>() {
                            }.getType();

                            try {
                                // Replaces the list object rather than filling the cleared one, so
                                // levels now refers to Gson's result.
                                levels = new Gson().fromJson(result, listType);
                            }
                            catch (Exception e) {
                                // if the deserialization fails, then show an error
                                levelsLoaded = false;
                                errorMessage = "Couldn't load levels. Please try again.";

                                Message msg = messageHandler.obtainMessage();
                                msg.arg1 = 1;

                                messageHandler.sendMessage(msg);

                                // Returning here leaves levelViews empty and the grid invisible;
                                // only the handler's toast and hidden progress bar reach the user.
                                return;
                            }

                            // add a preview for each level
                            for (int i = 0; i < levels.size(); i++) {
                                addLevelPreview(levels.get(i), i);
                            }

                            // stop the progress bar on the ui thread so we can update ui element
                            ((GameActivity)getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(INVISIBLE);
                                    levelsGrid.setVisibility(VISIBLE);
                                    titleView.setVisibility(VISIBLE);
                                    
                                    levelsLoaded = true;

                                    // A new adapter is built on every successful load, wrapping
                                    // the same levelViews list that deleteLevel later edits.
                                    levelsAdapter = new LevelPreviewAdapter(getContext(), MyLevelsLayout.this, levelViews);
                                    levelsGrid.setAdapter(levelsAdapter);
                                }
                            });
                        }
                    }.start();
                }
            }
        }.execute();
    }

    /**
     * levelIndex is the record's position in levels, which lets the preview refer back to this
     * layout's lists; previewView ends up holding the last preview built.
     */
    public void addLevelPreview(LevelRecord record, int levelIndex) {
        previewView = new MyLevelPreviewView(getContext(), null);
        previewView.levelsLayout = this;
        previewView.levelIndex = levelIndex;
        layoutPreview(previewView);
        previewView.setLevel(record);

        levelViews.add(previewView);
    }

    /**
     * Each tile is a square of side screenWidth/2 - screenWidth/20; on a 1080-pixel-wide screen
     * that is 540 - 54 = 486. The preview is measured exactly at full screen size, then given the
     * square as layout params and bounds. onSizeChanged is called directly so it sizes its
     * contents before it is attached to the grid.
     */
    private void layoutPreview(final MyLevelPreviewView previewView) {
        final int screenWidth = ScreenMetrics.getWidth(getContext());
        final int screenHeight = ScreenMetrics.getHeight(getContext());

        previewView.measure(
                View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.EXACTLY));

        previewView.setLayoutParams(new LayoutParams(
                screenWidth / 2 - screenWidth / 20,
                screenWidth / 2 - screenWidth / 20));

        previewView.layout(
                0,
                0,
                screenWidth / 2 - screenWidth / 20,
                screenWidth / 2 - screenWidth / 20);

        previewView.onSizeChanged(
                screenWidth / 2 - screenWidth / 20,
                screenWidth / 2 - screenWidth / 20,
                0,
                0);

        previewView.requestLayout();
    }

    public void refreshLevels() {
        // Needs levelsAdapter, which is only set after a successful non-empty load.
        levelsAdapter.notifyDataSetChanged();
    }

    public void deleteLevel(final int position) {

        // position indexes levels here, before the task runs, and is reused unchanged on
        // completion to remove from both lists.
        new DeleteLevelTask(getContext(), AppPreferences.getInstance(getContext()).getUserId(), levels.get(position).getLevelId()) {

            @Override
            public void onTaskCompleted(String result) {

                if (result != null) {
                    // Only the exact string "Success" counts; any other reply, or null, gives the
                    // same network-error toast.
                    if (result.equals("Success")) {
                        levels.remove(position);
                        levelViews.remove(position);
                        selectedLevelIndex = -1;

                        // Removing the last tile brings back the empty-state text.
                        if (levelViews.size() == 0) {
                            noLevelsView.setVisibility(VISIBLE);
                        }

                        levelsAdapter.notifyDataSetChanged();
                    }
                    else {
                        errorMessage = "Network Error. Please try again.";

                        Message msg = messageHandler.obtainMessage();
                        msg.arg1 = 1;

                        messageHandler.sendMessage(msg);
                    }
                }
                else {
                    errorMessage = "Network Error. Please try again.";

                    Message msg = messageHandler.obtainMessage();
                    msg.arg1 = 1;

                    messageHandler.sendMessage(msg);
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.myLevelsBackButton: {
                // Clearing the selection before leaving means the next visit starts with nothing
                // selected.
                selectedLevelIndex = -1;
                ((GameActivity)getContext()).showMainMenu();
                break;
            }
        }
    }
}
