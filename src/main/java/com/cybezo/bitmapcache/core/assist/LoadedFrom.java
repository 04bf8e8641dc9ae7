package com.cybezo.bitmapcache.core.assist;

/**
 * Image load from
 *
 */
public enum LoadedFrom {
	/**
	 * Where a bitmap came from; passed to BitmapDisplayer.display as loadedFrom.
	 */
	NETWORK, DISC_CACHE, MEMORY_CACHE
}
