/*
 * Holds labels, icons, cursor and item sizing for one menu.
 */
package tallavex;

class MenuItems {
	int widthPx, heightPx, spacing;
	int cursor;
	String labels[];
	javax.microedition.lcdui.Image icons[];
}
