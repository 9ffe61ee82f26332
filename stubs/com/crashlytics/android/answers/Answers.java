/*
 * Stand-in for Answers (Fabric's usage reporting, not served by any registry here): not rebuilt;
 * a kit that reports nothing.
 */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
}
