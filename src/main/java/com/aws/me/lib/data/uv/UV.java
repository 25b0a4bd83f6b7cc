package com.aws.me.lib.data.uv;

import com.aws.me.lib.data.Location;

/**
 * One day's UV forecast for a place: the index, its description and colour.
 */
public class UV {

    private final Location location;
    private final int color;
    private final String desc;
    private final int index;
    private final long time;

    public UV(Location location, UVParser parser) {
        this.location = location;
        color = parser.getColor();
        desc = parser.getDesc();
        index = parser.getIndex();
        time = parser.getTime();
    }
}
