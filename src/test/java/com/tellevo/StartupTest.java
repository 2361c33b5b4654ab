/*
 * Checks that the splash screen shows its version and, only after three seconds, opens the
 * three-page intro and finishes itself. It also checks that the intro's dots mark the current
 * page.
 */
package com.tellevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

public class StartupTest extends AppTestBase {

	@Test
	public void splashShowsVersionThenLoginOrRegister() throws Exception {
		StartupActivity splash = start(StartupActivity.class);
		assertEquals("版本号: V1.0", ((TextView) splash.findViewById(R.id.version_info_txt)).getText().toString());
		// Nothing has started yet, because the splash waits on the clock.
		assertEquals(null, shadowOf(splash).getNextStartedActivity());

		idleFor(3000);
		LoginOrRegsiter intro = next(splash);
		assertTrue(splash.isFinishing());
		assertEquals(3, ((ViewPager) intro.findViewById(R.id.vp)).getAdapter().getCount());
	}

	@Test
	public void introDotsFollowThePage() {
		LoginOrRegsiter intro = start(LoginOrRegsiter.class);
		ViewPager pager = (ViewPager) intro.findViewById(R.id.vp);
		pager.setCurrentItem(2);
		// On the last of the three pages, the first dot shows next_vp and the third shows vp_sel.
		assertEquals(R.drawable.next_vp, drawable(intro, R.id.img1));
		assertEquals(R.drawable.vp_sel, drawable(intro, R.id.img3));
	}

	private static int drawable(LoginOrRegsiter a, int id) {
		// getCreatedFromResId gives the resource the drawable was loaded from, so the test can
		// compare resource ids.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
