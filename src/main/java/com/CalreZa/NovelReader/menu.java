/*
 * Holds one constant resource id, home_menu, as a static int.
 */
package com.CalreZa.NovelReader;

final class menu {
	public static final int	home_menu	= 0x7f070000;
}
