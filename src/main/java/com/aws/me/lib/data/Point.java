package com.aws.me.lib.data;

/**
 * An immutable pair of coordinates. Which axis is latitude is up to the caller: Location keeps the
 * latitude in x, Flash keeps the longitude in x.
 */
public class Point {

    private final double x;
    private final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    /**
     * The point halfway between a and b on both axes.
     */
    public static Point getCenter(Point a, Point b) {
        return new Point((a.x + b.x) / 2.0, (a.y + b.y) / 2.0);
    }

    public boolean equals(Object obj) {
        return obj instanceof Point && ((Point) obj).x == x && ((Point) obj).y == y;
    }

    public int hashCode() {
        return Double.valueOf(x).hashCode() * 31 + Double.valueOf(y).hashCode();
    }

    public String toString() {
        return x + "," + y;
    }
}
