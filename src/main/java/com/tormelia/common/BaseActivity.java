/*
 * Base activity whose getActivity and getContext both return the activity itself.
 */
package com.tormelia.common;

import android.app.Activity;
import android.content.Context;

/**
 * 普通activity的基类
 */
public class BaseActivity extends Activity {

    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }
}
