/*
 * Describes one preview load: the file item, the representation kind, and whether it is a
 * thumbnail, original-file, review-file or plain cached preview. The static factories set the mode
 * flags and pick the kind. toString builds a string key from item id, file version key, kind and
 * mode, and equals and hashCode both use that key, so two requests with the same key count as the
 * same load. parseKeyPart reads the file version key back out of such a key.
 */
package com.cybezo.fileload;

import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.model.DataTypes.FileVersion;
import com.cybezo.model.DataTypes.Representation_Kind;
import com.cybezo.model.item.FileItem;

/**
 * 提交预览缩略图加载请求。
 */
public class LoadPreviewRequest {

	/**
	 * 文件项对象。
	 */
	public FileItem item;
	/**
	 * 文件预览缓存文件大小类型。
	 */
	public Representation_Kind kind;
	/**
	 * 是否从缓存中读取。
	 */
	public boolean useCache;
	/**
	 * 是否加载缩略图形式的文件。
	 */
	public boolean thumb;
	/**
	 * 加载文件原图。
	 */
	public boolean origin;
	public long originFileId;
	/**
	 * 是否加载审阅文件。
	 */
	public boolean review;
	public long reviewFileId;

	/**
	 * 私有构造器
	 */
	private LoadPreviewRequest() {
	}

	/**
	 * Builds an original-file request for a file version: the cache is skipped, originFileId is
	 * the version id, and the kind comes from resolveKind.
	 */
	public static final LoadPreviewRequest fromFileVersion(FileVersion fv) {
		LoadPreviewRequest r = new LoadPreviewRequest();
		r.item = fv.convertFileItem();
		r.useCache = false;
		r.origin = true;
		r.kind = resolveKind(r.item);
		r.originFileId = fv.id;
		return r;
	}

	public static final LoadPreviewRequest forReview(FileItem item, long reviewFileId) {
		return forReviewKind(item, reviewFileId, null, false);
	}

	public static final LoadPreviewRequest forReviewKind(FileItem item,
			long reviewFileId, Representation_Kind oveverideKind,
			boolean isThumb) {
		LoadPreviewRequest r = new LoadPreviewRequest();
		r.item = item;
		r.useCache = false;
		r.review = true;
		r.thumb = isThumb;
		// An explicit kind wins over resolveKind, but a plain image kind is raised to image_1024;
		// review requests never choose image_2048.
		if (oveverideKind != null) {
			r.kind = oveverideKind;
			if (Representation_Kind.image.equals(oveverideKind)) {
				r.kind = Representation_Kind.image_1024;
			}
		} else {
			r.kind = resolveKind(item);
		}

		r.reviewFileId = reviewFileId;
		return r;
	}

	public static final LoadPreviewRequest forPreview(FileItem item,
			Representation_Kind kind) {
		return forPreviewKind(item, kind, false);
	}

	public static final LoadPreviewRequest forPreviewKind(FileItem item,
			Representation_Kind oveverideKind, boolean isThumb) {
		LoadPreviewRequest r = new LoadPreviewRequest();
		r.item = item;
		r.useCache = true;

		if (oveverideKind != null) {
			r.kind = oveverideKind;
			if (Representation_Kind.image.equals(oveverideKind)) {
				// A plain image kind becomes image_2048 only when a large cached image already
				// exists for the item, otherwise image_1024.
				if(CybezoFileCache.hasLargeImageCache(item, true)) {
					r.kind = Representation_Kind.image_2048;
				} else {
					r.kind = Representation_Kind.image_1024;
				}
			}
		} else {
			r.kind = resolveKind(item);
		}
		r.thumb = isThumb;

		return r;
	}

	/**
	 * Checks image, then video, then audio, and the first match wins; anything else maps to pdf.
	 * For an image item the result is image_1024.
	 */
	public static Representation_Kind resolveKind(FileItem item) {
		String defaultEnum = Representation_Kind.pdf.name();
		if (CybezoFileCache.isImageItem(item)) {
			defaultEnum = Representation_Kind.image_1024.name();
		} else if (CybezoFileCache.isVideoItem(item)) {
			defaultEnum = Representation_Kind.video.name();
		} else if (CybezoFileCache.isAudioItem(item)) {
			defaultEnum = Representation_Kind.audio.name();
		}

		return Representation_Kind.valueOf(defaultEnum);
	}

	/**
	 * Example: key "preview:42_abc_pdf" with prefix "preview:" splits on ':' into "preview" and
	 * "42_abc_pdf", the prefix matches, and the second '_' part "abc" is returned. It returns null
	 * when the prefix differs or when the split throws, for example because the key has too few
	 * parts; the stack trace is printed first.
	 */
	public static String parseKeyPart(String key, String prefix) {
		try {
			String[] p = key.split(":");
			if (prefix.equals(p[0] + ":")) {
				p = p[1].split("_");
				return p[1];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public long getItemId() {
		return item.getId();
	}

	public String getFileVersionKey() {
		return item.getFile_version_key();
	}

	public String getItemName() {
		return item.getName();
	}

	public String getCacheKey() {
		return toString();
	}

	/**
	 * Precedence is thumb, then origin, then review, then plain preview. It must match the branch
	 * order in toString so that each key carries the right prefix.
	 */
	public String getPrefix() {
		String prx = "preview:";
		if (thumb) {
			prx = "thumb:";
		} else if (origin) {
			prx = "origin:";
		} else if (review) {
			prx = "review:";
		}

		return prx;
	}

	/**
	 * Equality uses only the key, so fields missing from it, such as useCache, do not make two
	 * requests differ.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof LoadPreviewRequest) {
			return getCacheKey().equals(((LoadPreviewRequest) o).getCacheKey());
		}

		return false;
	}

	@Override
	public int hashCode() {
		return getCacheKey().hashCode();
	}

	/**
	 * Example: item 42, version key "abc", kind pdf, origin with originFileId 7 gives
	 * "origin:42_abc_pdforiginFile_7". There is no separator between the kind and "originFile".
	 * Thumb requests never append a file id.
	 */
	@Override
	public String toString() {
		StringBuilder key = new StringBuilder();
		key.append(getItemId()).append("_").append(getFileVersionKey())
				.append("_").append(kind.name());

		StringBuilder keyBuilder = new StringBuilder(getPrefix());
		if (thumb) {
			keyBuilder.append(key.toString());
		} else if (origin) {
			keyBuilder.append(key.toString()).append("originFile").append("_")
					.append(originFileId);
		} else if (review) {
			keyBuilder.append(key.toString()).append("reviewFile").append("_")
					.append(reviewFileId);
		} else {
			keyBuilder.append(key.toString());
		}

		return keyBuilder.toString();
	}

}
