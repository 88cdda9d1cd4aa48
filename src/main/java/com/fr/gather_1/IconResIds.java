/*
 * Shares the three splash welcome drawables as one array, in array order.
 */
package com.fr.gather_1;

public class IconResIds {

	public static final int[] icons = new int[] {
			R.drawable.splash_welcome1,
			R.drawable.splash_welcome2,
			R.drawable.splash_welcome3,
	};

}
