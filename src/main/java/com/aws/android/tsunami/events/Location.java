/*
 * Declares an empty public class with no fields or methods.
 */
package com.aws.android.tsunami.events;

public class Location {
}
