/*
 * Single-method callback that passes one boolean flag to a listener.
 */
package com.cybezo.doc;

public interface OnPageHitListener {
	public void onShowTitle(boolean hasHite);
}
