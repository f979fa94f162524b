/*
 * Serializable record of one level: an int id, the level data as a string, and int fields for mode
 * and liked state. Gson fills the package-private fields from JSON keys of the same names.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LevelRecord implements Serializable {

    @SerializedName(value = "levelId")
    int levelId;

    @SerializedName(value = "levelData")
    String levelData;

    @SerializedName(value = "levelMode")
    int levelMode;

    @SerializedName(value = "isLiked")
    int isLiked;

    public int getLevelId() {
        return levelId;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public String getLevelData() {
        return levelData;
    }

    public void setLevelData(String levelData) {
        this.levelData = levelData;
    }

    public void setLevelMode(int levelMode) {
        this.levelMode = levelMode;
    }

    public int getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(int isLiked) {
        this.isLiked = isLiked;
    }
}
