/*
 * Each Bitmap is wrapped in a WeakReference, so the garbage collector may reclaim a cached value
 * once nothing else holds it strongly.
 */
package com.cybezo.bitmapcache.cache.memory.impl;

import android.graphics.Bitmap;

import com.cybezo.bitmapcache.cache.memory.BaseMemoryCache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * 新增Bitmap使用弱引用保存，基于GC Policy随时可能回收 value值；
 */
public class WeakMemoryCache extends BaseMemoryCache {
	@Override
	protected Reference<Bitmap> createReference(Bitmap value) {
		return new WeakReference<>(value);
	}
}
