package com.ss.union.gamecommon.floatUtil;

import android.view.View;

/**
 * A view shown in its own window over the activity.
 */
abstract class FloatBase {

    abstract void setSize(int width, int height);

    abstract void setPosition(int gravity, int x, int y);

    abstract void setView(View view);

    abstract void show();

    abstract void dismiss();
}
