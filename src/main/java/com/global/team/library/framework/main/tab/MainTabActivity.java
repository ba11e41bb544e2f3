/*
 * Abstract subclass of BasicActivity whose only override, onCreate, just calls the parent, so it
 * behaves exactly like BasicActivity.
 */
package com.global.team.library.framework.main.tab;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.global.team.library.base.BasicActivity;

public abstract class MainTabActivity extends BasicActivity {

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
