package torobot.rios.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
	private SharedPreferences share;

	@Before
	public void setUp() {
		share = RuntimeEnvironment.getApplication().getSharedPreferences("perference", 0);
		MyTab.btSocket = null;
	}

	/** Starts MyTab as its host does; an activated start first seeds the licence key, as an earlier activation would. */
	private MyTab start(boolean activated) {
		if (activated)
			share.edit().putString("Imei", "seeded").commit();
		return Robolectric.setupActivity(MyTab.class);
	}

	@Test
	public void startShowsTabsAndRestoresWhatWasSaved() {
		share.edit().putString("servo2", "9").putInt("seekBar2v", 1500).commit();
		MyTab tab = start(false);
		assertEquals(3, tab.getTabWidget().getTabCount());
		assertEquals("One", tab.getTabHost().getCurrentTabTag());
		assertEquals(R.drawable.back_red, shadowOf(tab.getTabWidget().getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.back_green, shadowOf(tab.getTabWidget().getChildAt(2).getBackground()).getCreatedFromResId());
		assertTrue(((TextView) tab.findViewById(R.id.version)).getText().toString().startsWith("版本号：20111025\nImei:"));
		assertEquals("请激活！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.btnEnable).getVisibility());
		assertEquals("9", tab.btn2.getText().toString());
		assertEquals(1500, tab.seekBar2.getProgress());
		assertEquals(View.GONE, start(true).findViewById(R.id.btnEnable).getVisibility());
	}
}
