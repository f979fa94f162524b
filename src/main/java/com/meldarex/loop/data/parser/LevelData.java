/*
 * Reads a raw resource as one JSON string, parses it with Gson into a map from string keys to
 * Level objects, and returns only that map.
 */
package com.meldarex.loop.data.parser;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.RawRes;

import java.io.InputStream;
import java.util.Map;
import java.util.Scanner;

import com.google.gson.Gson;

public final class LevelData
{
    public final Map<String, Level> levels;

    private LevelData(Map<String, Level> levels)
    {
        this.levels = levels;
    }

    public static Map<String, Level> loadFromResources(Context context, @RawRes int resId)
    {
        Resources res = context.getResources();
        InputStream is = res.openRawResource(resId);
        // The "\A" delimiter matches only at the start of input, so next() returns the whole
        // stream as one token; an empty resource has no token and yields "".
        Scanner s = new Scanner(is).useDelimiter("\\A");
        String json = s.hasNext() ? s.next() : "";
        // Closing the scanner closes the resource stream too.
        s.close();
        LevelData levelData = new Gson().fromJson(json, LevelData.class);

        // Gson returns null for empty JSON, so an empty resource ends here as an exception.
        if (levelData == null)
        {
            throw new IllegalStateException("Level data is null");
        }

        return levelData.levels;
    }
}
