/*
 * Singleton holding each mode's level progress, saved in the "loops" SharedPreferences, plus the
 * hue of each mode's current board. Boards come from level tables read from raw resources, keyed
 * by level number as text, or from LevelGenerator when a number has no entry. Hues come from the
 * table or from the shared LehmerRandom. The current level changes through setCurrentLevel, which
 * raises the highest reached level with it; changeLevel clamps moves to between 0 and that highest
 * level. The ad and purchase rules also read the current level.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldarex.loop.GameActivity;
import com.meldarex.loop.R;
import com.meldarex.loop.data.parser.Level;
import com.meldarex.loop.data.parser.LevelData;

import java.util.Map;

public class LevelManager {
    /**
     * Built once from the application context, so it outlives any activity passed in later.
     */
    private static LevelManager instance;

    private final SharedPreferences prefs;
    private final LehmerRandom random;
    private final LevelGenerator generator;

    /**
     * Hue in whole degrees, either copied from the level table or drawn at random; read through
     * getHue.
     */
    private int lightHue;
    private int darkHue;
    /**
     * Level indices start at 0, and each highest value is kept at or above its current one.
     */
    private int currentLightLevel;
    private int currentDarkLevel;
    private int highestLightLevel;
    private int highestDarkLevel;
    /**
     * Keyed by the level number as a decimal string, e.g. "12"; key "-1" holds the board shown
     * when dark mode must be bought.
     */
    private Map<String, Level> lightLevels;
    private Map<String, Level> darkLevels;

    public static LevelManager getInstance(Context context) {
        if (instance == null) {
            instance = new LevelManager(context.getApplicationContext());
        }
        return instance;
    }

    private LevelManager(Context context) {
        prefs = context.getSharedPreferences("loops", Context.MODE_PRIVATE);
        random = LehmerRandom.getInstance();
        generator = new LevelGenerator();
        lightLevels = LevelData.loadFromResources(context, R.raw.levels_light);
        darkLevels = LevelData.loadFromResources(context, R.raw.levels_dark);
        currentLightLevel = prefs.getInt("current_level", 0);
        // Taking the max keeps highest >= current even when the stored highest is missing or
        // smaller.
        highestLightLevel = Math.max(currentLightLevel, prefs.getInt("highest_level", currentLightLevel));
        currentDarkLevel = prefs.getInt("current_level_dark", 0);
        highestDarkLevel = Math.max(currentDarkLevel, prefs.getInt("highest_level_dark", currentDarkLevel));
    }

    public void setCurrentMode(GameMode mode) {
        // Null is stored as -1, which getCurrentMode turns back into null.
        prefs.edit().putInt("current_mode", mode != null ? mode.ordinal() : -1).apply();
        if (mode == GameMode.DARK) {
            // This class only ever sets the flag and never clears it.
            prefs.edit().putBoolean("dark_mode_tried", true).apply();
        }
    }

    public GameMode getCurrentMode() {
        // With nothing stored, the game opens in light mode rather than the menu.
        int modeIndex = prefs.getInt("current_mode", GameMode.LIGHT.ordinal());
        return modeIndex != -1 ? GameMode.values()[modeIndex] : null;
    }

    public Board loadBoard(GameActivity activity, GameMode mode) {
        Board board;
        int currentLevel = getCurrentLevel(mode);
        // The purchase check comes first, so a locked dark level never loads its own entry.
        if (needsPurchase(activity, mode)) {
            board = new Board(findLevel(mode, -1), mode);
        } else {
            Level level = findLevel(mode, currentLevel);
            if (level != null) {
                // findLevel already copied any hue from the table, so only entries without one get
                // a random hue.
                if (level.hue == null) {
                    randomizeHue(mode);
                }
                board = new Board(level, mode);
            } else {
                // Numbers missing from the table are generated and always get a random hue.
                board = generator.generate(currentLevel, mode);
                randomizeHue(mode);
            }
        }
        return board;
    }

    public boolean needsPurchase(GameActivity activity, GameMode mode) {
        // Dark levels from index 100 on need the dark-mode purchase; light levels never do.
        return mode == GameMode.DARK && getCurrentLevel(mode) >= 100 && !AppPreferences.getInstance(activity).isDarkModePurchased();
    }

    public boolean shouldShowAd(GameActivity activity, GameMode mode, boolean countLaunch) {
        boolean showAd = false;
        if (!AppPreferences.getInstance(activity).isRemoveAdsPurchased()) {
            // Launch counting: the shared counter gives an ad on every fourth counted call and
            // then resets, e.g. calls 1, 2 and 3 show none and call 4 shows one.
            if (countLaunch) {
                GameActivity.launchCount++;
                if (GameActivity.launchCount > 3) {
                    GameActivity.launchCount = 0;
                    showAd = true;
                }
            } else if (mode == GameMode.LIGHT) {
                // Light mode: ads at level 10 and then at 13, 16, 19 and so on, where (level - 1)
                // % 3 == 0.
                if (getCurrentLevel(mode) == 10 || getCurrentLevel(mode) > 10 && (getCurrentLevel(mode) - 1) % 3 == 0) {
                    showAd = true;
                }
            } else if (mode == GameMode.DARK) {
                // Dark mode uses the same levels, but the ternary is true only when dark mode was
                // not bought and the level is 10, or above 10 with (level - 1) % 3 == 0.
                showAd = AppPreferences.getInstance(activity).isDarkModePurchased() || getCurrentLevel(mode) != 10 && (getCurrentLevel(mode) <= 10 || (getCurrentLevel(mode) - 1) % 3 != 0) ? false : true;
            }
        }
        return showAd;
    }

    public int getHue(GameMode mode) {
        return mode == GameMode.LIGHT ? lightHue : darkHue;
    }

    public void seedRandom(GameMode mode) {
        if (mode == GameMode.LIGHT) {
            // Seeds differ between modes for the same level; e.g. level 5 seeds 5005 in light and
            // 57861990 in dark.
            random.setSeed(currentLightLevel * 1000L + currentLightLevel);
        } else {
            random.setSeed(currentDarkLevel * 11572397L + currentDarkLevel);
        }
    }

    private void randomizeHue(GameMode mode) {
        if (mode == GameMode.LIGHT) {
            // Scales nextFloat from [0, 1] to whole degrees.
            lightHue = (int) (random.nextFloat() * 360.0f);
        } else {
            darkHue = (int) (random.nextFloat() * 360.0f);
        }
    }

    public Board createBoard(Level level, GameMode mode) {
        return new Board(level, mode);
    }

    public int getHighestLevel(GameMode mode) {
        return mode == GameMode.LIGHT ? highestLightLevel : highestDarkLevel;
    }

    public int getCurrentLevel(GameMode mode) {
        return mode == GameMode.LIGHT ? currentLightLevel : currentDarkLevel;
    }

    public void advanceLevel(GameActivity activity, GameMode mode, int delta) {
        // Unlike changeLevel, the delta is applied without clamping, so this can go past the
        // highest level and raise it. Scores are then sent with both highest values.
        setCurrentLevel(mode, mode == GameMode.LIGHT ? currentLightLevel + delta : currentDarkLevel + delta);
        activity.getProgressManager().submitScores(highestLightLevel, highestDarkLevel);
    }

    public void setCurrentLevel(GameMode mode, int level) {
        if (mode == GameMode.LIGHT) {
            currentLightLevel = level;
            prefs.edit().putInt("current_level", currentLightLevel).apply();
            // With >=, an equal value is written again; the highest value only grows here.
            if (currentLightLevel >= highestLightLevel) {
                highestLightLevel = currentLightLevel;
                prefs.edit().putInt("highest_level", highestLightLevel).apply();
            }
        } else {
            currentDarkLevel = level;
            prefs.edit().putInt("current_level_dark", currentDarkLevel).apply();
            if (currentDarkLevel >= highestDarkLevel) {
                highestDarkLevel = currentDarkLevel;
                prefs.edit().putInt("highest_level_dark", highestDarkLevel).apply();
            }
        }
    }

    public void changeLevel(GameMode mode, int delta) {
        if (mode == GameMode.LIGHT) {
            // Clamp example: current 23 and highest 25 with delta 10 give min(25, 33) = 25; delta
            // -30 gives max(0, -7) = 0.
            setCurrentLevel(GameMode.LIGHT, Math.max(0, Math.min(highestLightLevel, currentLightLevel + delta)));
        } else {
            setCurrentLevel(GameMode.DARK, Math.max(0, Math.min(highestDarkLevel, currentDarkLevel + delta)));
        }
    }

    public boolean hasNextLevel(GameMode mode) {
        boolean hasNext = true;
        if (mode == GameMode.LIGHT) {
            // There is no next level at or above the highest reached.
            if (currentLightLevel >= highestLightLevel) {
                hasNext = false;
            }
        } else if (currentDarkLevel >= highestDarkLevel) {
            hasNext = false;
        }
        return hasNext;
    }

    public boolean hasPreviousLevel(GameMode mode) {
        boolean hasPrevious = true;
        if (mode == GameMode.LIGHT) {
            if (currentLightLevel <= 0) {
                hasPrevious = false;
            }
        } else if (currentDarkLevel <= 0) {
            hasPrevious = false;
        }
        return hasPrevious;
    }

    public boolean wasDarkModeTried() {
        return prefs.getBoolean("dark_mode_tried", false);
    }

    /**
     * Side effect: a table entry with its own hue sets that mode's hue, including the purchase
     * board looked up with -1.
     */
    private Level findLevel(GameMode mode, int levelNumber) {
        String key = String.valueOf(levelNumber);
        Level level;
        if (mode == GameMode.LIGHT) {
            level = lightLevels.get(key);
        } else {
            level = darkLevels.get(key);
        }
        if (level != null && level.hue != null) {
            if (mode == GameMode.LIGHT) {
                lightHue = level.hue;
            } else {
                darkHue = level.hue;
            }
        }
        return level;
    }

    /**
     * Reads the stored highest values again, keeping the max with the current levels as the
     * constructor does.
     */
    public void reloadHighest() {
        highestLightLevel = Math.max(currentLightLevel, prefs.getInt("highest_level", currentLightLevel));
        highestDarkLevel = Math.max(currentDarkLevel, prefs.getInt("highest_level_dark", currentDarkLevel));
    }

    public void refreshLevelDisplay(GameActivity activity) {
        // Sends the highest levels, not the current ones.
        activity.getProgressManager().submitScores(highestLightLevel, highestDarkLevel);
    }
}
