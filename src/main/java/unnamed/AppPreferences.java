/*
 * Stores the app's settings in one SharedPreferences file named LoopPrefs, opened in private mode:
 * ids, purchase flags, sound and cross-promo state, the top-5 date and data, and assorted strings.
 * getInstance must be called first, because it both creates the single instance and opens the
 * static prefs that the getters and setters read. Each setter writes one key and commits it, and
 * each getter returns a fixed default when its key is absent.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class AppPreferences {

	/**
	 * Only ever assigned in getInstance, and only while it is still null.
	 */
	private static AppPreferences instance = null;
	/**
	 * Static, so all callers share it; it is bound to the context passed to the first getInstance
	 * call that finds it null.
	 */
	private static SharedPreferences prefs;
	private final String prefsPrefix = "ApplicationPrefs::";

	private Context context;

	private AppPreferences(Context context) {
		this.context = context;

	}

	/**
	 * Once both fields are set, the context passed to later calls is ignored, so the instance
	 * keeps the context and file opened by the first call.
	 */
	public static AppPreferences getInstance(Context context) {
		// Check if instance of this session exist then pass this
		// instance or else create an instance and pass it back.

		if (instance == null) {
			instance = new AppPreferences(context);
		}

		if (prefs == null) {
			prefs = context.getSharedPreferences("LoopPrefs", Context.MODE_PRIVATE);
		}

		return instance;
	}
    /**
     * Returns -1 when no user id has been stored.
     */
    public int getUserId(){
        return prefs.getInt("user_id",-1);
    }
    public void setUserId (int user_id){
        SharedPreferences.Editor editor = prefs.edit();
        // commit() writes to disk before returning and reports success as a boolean, which this
        // setter and every other setter here ignores.
        editor.putInt("user_id",user_id).commit();
    }

    public String getFcmId(){
        return prefs.getString("fcm_id","");
    }
    public void setFcmId(String id){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("fcm_id",id).commit();
    }

	public boolean isRemoveAdsPurchased(){
		return prefs.getBoolean("IsRemoveAdsPurchased",false);
	}
	public void setRemoveAdsPurchased(boolean IsRemoveAdsPurchased){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("IsRemoveAdsPurchased",IsRemoveAdsPurchased).commit();
	}

	public boolean isDarkModePurchased(){
		return prefs.getBoolean("IsDarkModePurchased",false);
	}
	public void setDarkModePurchased(boolean IsDarkModePurchased){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("IsDarkModePurchased",IsDarkModePurchased).commit();
	}
    public int getSoundSettings(){
        return prefs.getInt("sound_settings", 0);
    }
    public void setSoundSettings (int status){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("sound_settings", status).commit();
    }
    public long getLastCrossPromoDisplayed(){
        return prefs.getLong("last_time_cross_promo_displayed",0);
    }
    public void setLastCrossPromoDisplayed(long milis){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_time_cross_promo_displayed",milis).commit();
    }
    public int getCrossPromoDisplayedCount(){
        return prefs.getInt("crossPromoDisplayedCount",0);
    }
    public void setCrossPromoDisplayedCount(int count){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("crossPromoDisplayedCount",count).commit();
    }
    public boolean isApiConnected(){
        return prefs.getBoolean("api_connected",false);
    }
    public void setApiConnected(boolean status){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("api_connected",status).commit();
    }
    /**
     * True only when the stored day of month and month both equal today's. Calendar.MONTH counts
     * January as 0, so saveTop5Date must be given a zero-based month for this to match. The year
     * is not compared, so a value saved on the same date a year earlier also matches. Before any
     * save both stored values are 0, and the day of month is never 0, so the result is then false.
     */
    public boolean isTop5DateToday(){

        int previousDay = prefs.getInt("savedTop5DateDay", 0);
        int previousMonth = prefs.getInt("savedTop5DateMonth",0);
        int currentDay = Calendar.getInstance().get(Calendar.DATE);
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        return (currentDay == previousDay && previousMonth == currentMonth );
    }
    /**
     * Expects the day of month and the zero-based month, matching the Calendar fields read by
     * isTop5DateToday; the two keys are committed separately.
     */
    public void saveTop5Date(int date, int month){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("savedTop5DateDay",date).commit();
        editor.putInt("savedTop5DateMonth",month).commit();
    }
    /**
     * Returns -1 when no level has been recorded.
     */
    public int getLatestTop5LevelPlayed(){
        return prefs.getInt("latestTop5LevelPlayed", -1);
    }
    public void setLatestTop5LevelPlayed(int level){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("latestTop5LevelPlayed", level).commit();
    }
    public void setCrossPromoConf(String data){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("crossPromoConf", data).commit();
    }
    public String getCrossPromoConf(){
        return prefs.getString("crossPromoConf", "");
    }
	public void setCrossPromoUrlConf(String data){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("crossPromoUrlConf", data).commit();
	}
	public String getCrossPromoUrlConf(){
		return prefs.getString("crossPromoUrlConf", "");
	}
    public void setTop5LevelsData(String data){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("top5LevelsData", data).commit();
    }
    public String getTop5LevelsData(){
        return prefs.getString("top5LevelsData", "");
    }
	public void setLevelsUpdatedUsingNotification(boolean status){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isLevelsUpdatedUsingNotification",status).commit();
	}
	public boolean isLevelsUpdatedUsingNotification(){
		return	prefs.getBoolean("isLevelsUpdatedUsingNotification",false);
	}

    /**
     * Defaults to -1, where getLastCrossPromoDisplayed defaults to 0.
     */
    public long getLastCrossPromoTimingUpdated(){
        return prefs.getLong("last_time_cross_promo_timing_updated",-1);
    }
    public void setLastCrossPromoTimingUpdated(long data){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_time_cross_promo_timing_updated",data).commit();
    }
	public void setFirstImageString(String data){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("firstImageString",data).commit();
	}
	public String getFirstImageString(){
		return prefs.getString("firstImageString","");
	}
}
