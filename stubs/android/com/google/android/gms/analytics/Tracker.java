// Stand-in for Google Analytics' Tracker (Google Play services, not served here): Application only keeps it in a map,
// no member of it is called.
package com.google.android.gms.analytics;

public class Tracker {
}
