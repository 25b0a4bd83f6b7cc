/*
 * Wraps a Flash array as Data without copying it; copy hands back this same object, and hashCode
 * is one constant for every instance.
 */
package com.aws.me.lib.data.lightning;

import com.aws.me.lib.data.Data;

public class Flashes extends Data {

    private Flash[] flashes;

    public Flashes(Flash[] flashes) {
        this.flashes = flashes;
    }

    public Flash[] getFlashes() {
        return flashes;
    }


    @Override
    public Data copy() {
        return this;
    }


    public int hashCode() {
        return "Flashes".hashCode();
    }
}
