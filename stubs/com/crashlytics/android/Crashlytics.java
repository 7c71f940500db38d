/*
 * Stand-in for the Crashlytics kit, which no registry serves: MyApplication hands it to the
 * Fabric stand-in. It reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
