/*
 * Abstract subclass of BasicActivity that adds no members of its own.
 */
package com.global.team.library.framework.main.drawer;

import com.global.team.library.base.BasicActivity;

public abstract class MainDrawerActivity extends BasicActivity {
}
