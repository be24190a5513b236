package com.renronor.stub.shadow;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-in for Robolectric's own shadow of android.widget.TabHost, which keeps the tabs in a list,
 * adds their indicators to the TabHost itself and neither builds nor hides the tabs' contents.
 * This shadow and its TabSpec shadow implement nothing, so TabHost runs its real code: indicators
 * in the TabWidget, which switch tabs on a click, and only the current tab's content shown.
 * Register both with {@code @Config(shadows = { ShadowTabHost.class, ShadowTabHost.ShadowTabSpec.class })}.
 */
@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class ShadowTabSpec {
	}
}
