/*
 * Each nested class binds through @Implements to one framework class and overrides nothing, so
 * calls reach the real implementation while the activity-group and view-group shadows they extend
 * still apply.
 */
package torobot.rios.android;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Empty shadows in place of Robolectric's own TabActivity, TabHost and TabSpec shadows, which never build a
 * real tab host: with these the framework's own tab code runs (named in robolectric.properties).
 */
public class RealTabs {
	@Implements(TabActivity.class)
	public static class Activity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
