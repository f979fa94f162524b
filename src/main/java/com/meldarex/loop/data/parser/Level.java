/*
 * Holds one level's width, height, hue and a three-deep nested list of tile integers, in final
 * fields set once by the constructor.
 */
package com.meldarex.loop.data.parser;

import java.util.List;

public final class Level
{
    public final int width, height;

    public final List<List<List<Integer>>> tiles;

    public final Integer hue;

    public Level(int width, int height, int hue, List<List<List<Integer>>> tiles)
    {
        this.width = width;
        this.height = height;
        this.hue = hue;
        this.tiles = tiles;
    }
}
