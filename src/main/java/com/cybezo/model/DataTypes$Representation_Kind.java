package com.cybezo.model;

/**
 * 预览表示类型
 */
public enum DataTypes$Representation_Kind {
	/**
	 * Names are lower case. Renaming a constant changes what name() and valueOf() accept.
	 */
	pdf, image, image_128, image_256, image_1024, image_2048, video, audio;
}
