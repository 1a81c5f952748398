package ru.zenrenix.www.misc;

/**
 * A point of a route: its name, its coordinates and, for a stop, its time.
 */
public class RoutePoint {
    public String name;
    public double lat;
    public double lon;
    public long time;
}
