/*
 * Stand-in for LeanCloud's SaveCallback (com.avos.avoscloud), not the real library: told on the main
 * looper when a stand-in AVObject save is done (always with null, no error).
 */
package com.avos.avoscloud;

public abstract class SaveCallback {
	public abstract void done(AVException e);
}
