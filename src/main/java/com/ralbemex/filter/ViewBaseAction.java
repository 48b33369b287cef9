/*
 * Hooks that FilterTabView calls on a panel as its popup opens and closes.
 */
package com.ralbemex.filter;

public interface ViewBaseAction {
	public void hide();
	public void show();
}
