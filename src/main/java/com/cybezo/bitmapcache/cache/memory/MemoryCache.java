package com.cybezo.bitmapcache.cache.memory;

import android.graphics.Bitmap;

import java.util.Collection;

/**
 * Interface for memory cache
 * 
 */
public interface MemoryCache {
	/**
	 * 把key-value添加到缓存中
	 * 
	 * @return True - 如果value映射到key;Flase- 否则
	 */
	boolean put(String key, Bitmap value);

	/** 通过key获得value, 或者返回null */
	Bitmap get(String key);

	/** 从缓存中移除key对应的item */
	Bitmap remove(String key);

	/** 获得缓存元素所有的keys */
	Collection<String> keys();

	/** Clear Bitmap cache */
	void clear();
}
