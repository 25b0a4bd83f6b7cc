/*
 * Weather data for one Location holding an array of UV readings; copy builds a new UVData that
 * shares the same array, and every instance returns the same hash code.
 */
package com.aws.me.lib.data.uv;

import com.aws.me.lib.data.Data;
import com.aws.me.lib.data.Location;
import com.aws.me.lib.data.WeatherData;

public class UVData extends WeatherData {
    private UV[] uv;
    
    public UVData(Location loc, UV[] uv) {
        super(loc);
        this.uv = uv;
    }
    
    public UV[] getUvReadings() {
        return uv;
    }
    
    public Data copy() {
        return new UVData(location, uv);
    }

    public int hashCode() {
        return "UVData".hashCode();
    }
}
