package ru.zenrenix.www.misc;

import java.util.ArrayList;

/**
 * The stops of a route, in order.
 */
public class RoutePoints extends ArrayList<RoutePoint> {
    public RoutePoints(int count) {
        super(count);
    }
}
