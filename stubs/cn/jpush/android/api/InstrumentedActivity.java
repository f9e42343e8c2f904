package cn.jpush.android.api;

import android.app.Activity;

/**
 * Stand-in for the JPush client SDK's InstrumentedActivity (a push service that can't be had
 * here): a plain Activity.
 */
public class InstrumentedActivity extends Activity {
}
