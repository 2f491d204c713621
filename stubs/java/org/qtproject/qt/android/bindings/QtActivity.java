package org.qtproject.qt.android.bindings;

import android.app.Activity;

/**
 * Stand-in for Qt for Android's QtActivity (not served): a plain Activity. The real one loads and
 * starts the Qt native side; here the start example and the tests make the Qt side's calls.
 */
public class QtActivity extends Activity
{
}
