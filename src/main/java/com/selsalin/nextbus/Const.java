/*
 * String keys for route and stop ids, plus fragment ids numbered from 1 (favorite 1, nearby 2,
 * search 3).
 */
package com.selsalin.nextbus;

public class Const {
	public static final String ROUTE_ID = "ROUTE_ID";
	public static final String STOP_ID = "STOP_ID";

    public static final int FAVORITE_FRAGMENT_ID = 1;
    public static final int NEARBY_FRAGMENT_ID = FAVORITE_FRAGMENT_ID +1;
    public static final int SEARCH_FRAGMENT_ID = NEARBY_FRAGMENT_ID +1;
}
