/*
 * Stand-in for the game's server data: players, shared levels, likes, solves, reports and
 * progress error reports, kept in memory for the life of the process. GameServer hands each
 * request's parameters here; every method returns the reply text in the form the app's callers
 * parse (see the unnamed/*Task.java classes and the screens that run them).
 */
package com.meldarex.loop.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class LevelStore {

    /** The reply SubmitLevelTask's caller takes for a failed save. */
    static final String CANNOT_SUBMIT = "cannot submit";
    /** Replies without a level: texts, not JSON, so the callers' JSON parsing rejects them. */
    static final String NO_LEVELS = "No levels available";
    static final String NO_SUCH_LEVEL = "No such level";
    static final String SUCCESS = "Success";

    private final Map<String, Player> playersById = new HashMap<>();
    private final Map<Integer, Player> users = new HashMap<>();
    /** In submit order, which is id order. */
    private final Map<Integer, StoredLevel> levels = new LinkedHashMap<>();
    private final List<String> progressErrors = new ArrayList<>();
    private int lastUserId;
    private int lastLevelId;

    /** Login: the user id of this games-services player, made on the first login. */
    synchronized String userLogin(Map<String, String> params) {
        String playerId = params.get("playerId");
        if (playerId == null || playerId.isEmpty()) {
            return "No playerId";
        }
        Player player = playersById.get(playerId);
        if (player == null) {
            player = new Player(++lastUserId, playerId);
            playersById.put(playerId, player);
            users.put(player.userId, player);
        }
        player.displayName = params.get("playerDisplayName");
        player.versionCode = intParam(params, "versionCode");
        player.countryCode = params.get("countryCode");
        return String.valueOf(player.userId);
    }

    synchronized String updateFcm(Map<String, String> params) {
        Player player = users.get(intParam(params, "userid"));
        if (player == null) {
            return "No such user";
        }
        player.fcmToken = params.get("fcm");
        return SUCCESS;
    }

    /** The new level's id; the same level data stored before gives "Level already exists". */
    synchronized String submitLevel(Map<String, String> params) {
        Player creator = users.get(intParam(params, "userId"));
        String data = params.get("levelData");
        if (creator == null || data == null) {
            return CANNOT_SUBMIT;
        }
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(data);
        } catch (JsonParseException e) {
            return CANNOT_SUBMIT;
        }
        if (!parsed.isJsonObject()) {
            return CANNOT_SUBMIT;
        }
        for (StoredLevel level : levels.values()) {
            if (level.parsed.equals(parsed)) {
                return "Level already exists";
            }
        }
        StoredLevel level = new StoredLevel(++lastLevelId, creator, intParam(params, "levelMode"), data, parsed);
        levels.put(level.id, level);
        return String.valueOf(level.id);
    }

    /** The user's levels as a JSON array of level records; "No levels" when there are none. */
    synchronized String myLevels(Map<String, String> params) {
        int userId = intParam(params, "userId");
        JsonArray records = new JsonArray();
        for (StoredLevel level : levels.values()) {
            if (level.creator.userId == userId) {
                records.add(level.record(userId));
            }
        }
        return records.isEmpty() ? "No levels" : records.toString();
    }

    synchronized String deleteLevel(Map<String, String> params) {
        StoredLevel level = levels.get(intParam(params, "levelid"));
        if (level == null || level.creator.userId != intParam(params, "userid")) {
            return NO_SUCH_LEVEL;
        }
        levels.remove(level.id);
        return SUCCESS;
    }

    /** The oldest level the user neither made nor solved, with its creator. */
    synchronized String nextGlobalLevel(Map<String, String> params) {
        int userId = intParam(params, "userid");
        for (StoredLevel level : levels.values()) {
            if (level.creator.userId != userId && !level.solvedBy.contains(userId)) {
                return level.withCreator(userId).toString();
            }
        }
        return NO_LEVELS;
    }

    synchronized String levelById(Map<String, String> params) {
        StoredLevel level = levels.get(intParam(params, "levelID"));
        return level == null ? NO_SUCH_LEVEL : level.withCreator(-1).toString();
    }

    /** The creator's games-services player id, or -1. */
    synchronized String levelCreator(Map<String, String> params) {
        StoredLevel level = levels.get(intParam(params, "levelid"));
        return level == null ? "-1" : level.creator.playerId;
    }

    /** Flips the user's like of the level; replies the new isLiked, 1 or 0. */
    synchronized String likeLevel(Map<String, String> params) {
        StoredLevel level = levels.get(intParam(params, "levelid"));
        if (level == null) {
            return NO_SUCH_LEVEL;
        }
        int userId = intParam(params, "userid");
        if (!level.likedBy.remove(userId)) {
            level.likedBy.add(userId);
        }
        return String.valueOf(level.isLiked(userId));
    }

    synchronized String levelSolved(Map<String, String> params) {
        StoredLevel level = levels.get(intParam(params, "levelId"));
        if (level == null) {
            return NO_SUCH_LEVEL;
        }
        level.solvedBy.add(intParam(params, "userId"));
        return SUCCESS;
    }

    synchronized String reportLevel(Map<String, String> params) {
        StoredLevel level = levels.get(intParam(params, "levelId"));
        if (level == null) {
            return NO_SUCH_LEVEL;
        }
        level.reportedBy.add(intParam(params, "userId"));
        return SUCCESS;
    }

    synchronized String progressError(Map<String, String> params) {
        progressErrors.add("user " + params.get("userid") + ", light " + params.get("current_light")
                + ", dark " + params.get("current_dark") + ": " + params.get("error_description"));
        return SUCCESS;
    }

    /**
     * Up to five levels, most liked first (older first on a tie), each as a string holding its
     * JSON array of record and creator; the text null when there is no level.
     */
    synchronized String top5Levels(Map<String, String> params) {
        int userId = intParam(params, "userid");
        List<StoredLevel> sorted = new ArrayList<>(levels.values());
        sorted.sort((a, b) -> a.likedBy.size() != b.likedBy.size()
                ? b.likedBy.size() - a.likedBy.size() : a.id - b.id);
        JsonArray top = new JsonArray();
        for (StoredLevel level : sorted.subList(0, Math.min(5, sorted.size()))) {
            top.add(level.withCreator(userId).toString());
        }
        return top.isEmpty() ? "null" : top.toString();
    }

    /** The parameter as an int; -1, which names no user and no level, when absent or not a number. */
    private static int intParam(Map<String, String> params, String key) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static final class Player {
        final int userId;
        final String playerId;
        String displayName;
        int versionCode;
        String countryCode;
        String fcmToken;

        Player(int userId, String playerId) {
            this.userId = userId;
            this.playerId = playerId;
        }
    }

    private static final class StoredLevel {
        final int id;
        final Player creator;
        final int mode;
        final String data;
        final JsonElement parsed;
        final Set<Integer> likedBy = new HashSet<>();
        final Set<Integer> solvedBy = new HashSet<>();
        final Set<Integer> reportedBy = new HashSet<>();

        StoredLevel(int id, Player creator, int mode, String data, JsonElement parsed) {
            this.id = id;
            this.creator = creator;
            this.mode = mode;
            this.data = data;
            this.parsed = parsed;
        }

        int isLiked(int userId) {
            return likedBy.contains(userId) ? 1 : 0;
        }

        /** The LevelRecord fields, isLiked as seen by the user. */
        JsonObject record(int userId) {
            JsonObject record = new JsonObject();
            record.addProperty("levelId", id);
            record.addProperty("levelData", data);
            record.addProperty("levelMode", mode);
            record.addProperty("isLiked", isLiked(userId));
            return record;
        }

        /** [record, {"playerId": creator}] */
        JsonArray withCreator(int userId) {
            JsonObject creatorObject = new JsonObject();
            creatorObject.addProperty("playerId", creator.playerId);
            JsonArray pair = new JsonArray();
            pair.add(record(userId));
            pair.add(creatorObject);
            return pair;
        }
    }
}
