package com.cybezo.bitmapcache.core.decode;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * <ol>
 * <li>去网络或者硬盘缓存中下载Image</li>
 * <li>把数据源转换成Image对象</li>
 * </ol>
 *
 */
public interface ImageDecoder {

	/**
	 *
	 * @param imageDecodingInfo
	 *            Image decoding information (Uri and Origin
	 *            image size)
	 * @return Decoded bitmap
	 * @throws IOException
	 */
	Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws IOException;
}
