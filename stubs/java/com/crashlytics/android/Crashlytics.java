// Stand-in for the Crashlytics class of the same name: a kit that reports no crashes.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
