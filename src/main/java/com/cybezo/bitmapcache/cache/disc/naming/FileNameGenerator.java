package com.cybezo.bitmapcache.cache.disc.naming;

/**
 * @see HashCodeFileNameGenerator
 */
public interface FileNameGenerator {

	/** Generates unique file name for image defined by URI */
	String generate(String imageUri);
}
