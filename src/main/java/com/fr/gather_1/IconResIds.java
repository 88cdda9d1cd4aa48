package com.fr.gather_1;

public class IconResIds {

	public static final int[] icons = new int[] {
			R.drawable.bottom_item_first_on,
			R.drawable.bottom_item_second_on,
	};

}
