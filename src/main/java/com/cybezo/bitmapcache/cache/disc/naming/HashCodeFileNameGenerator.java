/*
 * Turns an image URI into a file name: its decimal String.hashCode.
 */
package com.cybezo.bitmapcache.cache.disc.naming;

public class HashCodeFileNameGenerator implements FileNameGenerator {

	@Override
	public String generate(String imageUri) {
		return String.valueOf(imageUri.hashCode());
	}
}
