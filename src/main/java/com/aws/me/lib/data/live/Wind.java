package com.aws.me.lib.data.live;

/**
 * One entry of a station's recent wind history. {@link Live} passes the list on as it was parsed;
 * the live feed this app reads has no such history, so its parser gives none.
 */
public class Wind {
}
