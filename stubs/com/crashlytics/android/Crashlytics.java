/*
 * Stand-in for the Crashlytics kit of Fabric (not served by any registry). The app only hands it
 * to Fabric; it reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
