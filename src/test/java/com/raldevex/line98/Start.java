package com.raldevex.line98;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts Line98 as its launcher does, MainActivity under Robolectric, and prints what the menu
 * shows. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Host.setUp();
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("Line98 menu: " + Host.describe(menu.getWindow().getDecorView()).trim());
	}
}
