// Stand-in for the app's own ui.MainActivity until issue "Start" brings MainActivity.java into
// the build (delete this file then; the build fails on a duplicate class until it is): a plain
// Activity with the tab lock that Fragment1 sets while a panel is open, so that Fragment1 builds
// and can be hosted before the tab screen exists. It lies under stubs/standin/ because pom.xml's
// exclude of com/solrefen/antithunder/ui/MainActivity.java holds in every source folder.
package com.solrefen.antithunder.ui;

import android.app.Activity;

public class MainActivity extends Activity {

	boolean tabLock = false;

	public void setTabLock(boolean tabLock) {
		this.tabLock = tabLock;
	}
}
