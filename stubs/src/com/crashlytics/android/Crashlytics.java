/* Stand-in for the Crashlytics crash reporting kit, which no registry serves: handed to Fabric.with, reports nothing. */
package com.crashlytics.android;

public class Crashlytics {
}
