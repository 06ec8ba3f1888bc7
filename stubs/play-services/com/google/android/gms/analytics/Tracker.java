/*
 * Stand-in for Google Play services' analytics Tracker, which no registry here serves. The app
 * only creates and keeps one.
 */
package com.google.android.gms.analytics;

public class Tracker {
}
