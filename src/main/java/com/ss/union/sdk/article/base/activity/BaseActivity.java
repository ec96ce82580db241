package com.ss.union.sdk.article.base.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Activity base: onCreate calls init, whose base form sets the layout named by getLayoutId, so a
 * subclass's init runs after super.init() with its views in place.
 */
public abstract class BaseActivity extends FragmentActivity {

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the window exists before setContentView.
        init();
    }

    /**
     * Overrides must call super.init() first, or no layout is set before they look up views.
     */
    public void init() {
        setContentView(getLayoutId());
    }
}
