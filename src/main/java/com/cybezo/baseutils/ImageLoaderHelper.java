/*
 * Loads user pictures, file thumbnails and local image files into ImageViews through the shared
 * Universal Image Loader singleton. A single ImageLoaderHelper lives in a static field:
 * getInstance creates it on first use, the constructor reads the current server address once, and
 * every call to getInstance updates the stored Context. Each load path calls initBitmapCache first
 * if the loader is not yet inited, so the loader is configured lazily on the first request.
 * Methods that take a key build the address with key2url from the server address, a ConstValues
 * path, an id and the key, and then hand it to the loader.
 */
package com.cybezo.baseutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.cybezo.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cybezo.model.DataTypes;
import com.cybezo.utils.SettingProvider;

import java.io.File;

public class ImageLoaderHelper {

    private Context mContext;
    /**
     * This address is read once in the constructor, and getInstance does not refresh it, so after
     * a server change close must run before getInstance picks up the new address.
     */
    private DataTypes.ServerAddr addr;
    private static ImageLoaderHelper mHelper;

    /**
     * When the instance already exists, the constructor is skipped, but the passed Context still
     * replaces the stored one, and the stored Context is what the load methods later hand to
     * initBitmapCache.
     */
    public static ImageLoaderHelper getInstance(Context aContext) {
        if (mHelper == null) {
            mHelper = new ImageLoaderHelper(aContext);
        }
        mHelper.mContext = aContext;
        return mHelper;
    }

    /**
     * This clears only the static reference; the ImageLoader singleton stays initialized with its
     * configuration and its caches.
     */
    public static void close() {
        mHelper = null;
    }

    private ImageLoaderHelper(Context aContext) {
        mContext = aContext;
        addr = SettingProvider.getCurrentService(aContext);
    }

    public void loadUserPhotoThumber(final ImageView imageview, String profile_key, Long userID) {
        if (!ImageLoader.getInstance().isInited()) {
            //如果没有初始化图片缓存
            initBitmapCache(mContext);
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.contacts_figure_default)
                .showImageOnFail(R.drawable.contacts_figure_default)
                .showImageForEmptyUri(R.drawable.contacts_figure_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // A null or empty key skips the loader entirely and shows the default contact drawable at
        // once.
        if(profile_key != null && !"".equals(profile_key)) {
            String url = key2url(profile_key, userID);
            // loadImage only fetches and decodes the image, so the listener has to set the bitmap
            // itself. The requested size is the view's measured width and height at the moment of
            // the call, which are 0 if the view has not been measured yet.
            ImageLoader.getInstance().loadImage(url, new ImageSize(imageview.getMeasuredWidth(), imageview.getMeasuredHeight()), options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (imageview != null) {
                        if (loadedImage != null) {
                            imageview.setImageBitmap(loadedImage);
                        } else {
                            imageview.setImageResource(R.drawable.contacts_figure_default);
                        }
                    }
                }
            });
        } else{
            imageview.setImageResource(R.drawable.contacts_figure_default);
        }

    }

    /**
     * This overload takes a ready-made address, sets no view tag and makes no tag check, so the
     * bitmap goes into the view whenever the load completes.
     */
    public void loadFileItemThumber(final ImageView imageview, String url, int defaultRes) {
        if (!ImageLoader.getInstance().isInited()) {
            //如果没有初始化图片缓存
            initBitmapCache(mContext);
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageOnFail(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoader.getInstance().loadImage(url, new ImageSize(imageview.getMeasuredWidth(), imageview.getMeasuredHeight()), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (imageview != null) {
                    if (loadedImage != null) {
                        imageview.setImageBitmap(loadedImage);
                    } else {
                        imageview.setImageResource(defaultRes);
                    }
                }
            }
        });
    }

    public void loadFileItemThumber(final ImageView imageview, String profile_key, Long file_id, int defaultRes) {
        // Uses image_64 when no kind is given.
        loadFileItemThumber(imageview, profile_key, file_id, defaultRes, IMAGE_KIND.image_64);
    }

    public void loadFileItemThumber(final ImageView imageview, String profile_key, final Long file_id, final int defaultRes, IMAGE_KIND kind) {
        if (!ImageLoader.getInstance().isInited()) {
            //如果没有初始化图片缓存
            initBitmapCache(mContext);
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageOnFail(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // kind.name() puts the enum constant's name into the kind parameter, so image_128 yields
        // &kind=image_128 at the end of the address.
        String url = key2url(profile_key, file_id, kind.name());
        // Tagging the view with file_id lets the callback see whether a later call has since bound
        // the view to another file, because that later call overwrites the tag.
        imageview.setTag(file_id);
        ImageLoader.getInstance().loadImage(url, new ImageSize(imageview.getMeasuredWidth(), imageview.getMeasuredHeight()), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (imageview != null) {
                    // If the tag no longer matches file_id, the view is left alone; if decoding
                    // gave no bitmap, the default resource is shown instead.
                    if (imageview.getTag() != null && file_id.equals((Long) imageview.getTag())) {
                        if (loadedImage != null) {
                            imageview.setImageBitmap(loadedImage);
                        } else {
                            imageview.setImageResource(defaultRes);
                        }
                    }
                }
            }
        });
    }

    /**
     * Passes no size and no display options, so the loader's defaults apply and the bitmap goes
     * only to the caller's listener.
     */
    public void loadFileItemThumber(String profile_key, Long file_id, String kind, SimpleImageLoadingListener listener) {
        if (!ImageLoader.getInstance().isInited()) {
            //如果没有初始化图片缓存
            initBitmapCache(mContext);
        }
        String url = key2url(profile_key, file_id, kind);
        ImageLoader.getInstance().loadImage(url, listener);
    }

    public void loadFormDisk(ImageView imageview, String path) {
        if (!ImageLoader.getInstance().isInited()) {
            //如果没有初始化图片缓存
            initBitmapCache(mContext);
        }
        File aFile = new File(path);
        // A missing file leaves the view untouched, still showing whatever image it had.
        if (aFile.exists()) {
            Uri aUri = Uri.fromFile(new File(path));
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.outWidth = 100;
            opts.outHeight = 80;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).decodingOptions(opts).build();
            String filepath = "file://" + aUri.getPath();
            ImageLoader.getInstance().displayImage(filepath, imageview, options);
        }
    }

    /**
     * Returns false instead of throwing if any step fails. The load methods ignore this result and
     * go on to call the loader anyway.
     */
    public boolean initBitmapCache(Context context) {
        try {
            File cacheLocation = null;
            // External storage is used only when its state string is exactly "mounted"; otherwise
            // the cache goes under the app's files directory.
            if ("mounted".equals(Environment.getExternalStorageState())) {
                cacheLocation = new File(Environment.getExternalStorageDirectory()
                        + ConstValues.IMAGE_CACHE_DIR);
            } else {
                cacheLocation = new File(context.getFilesDir() + ConstValues.IMAGE_CACHE_DIR);
            }
            cacheLocation.mkdirs();
            // Three loader threads below normal priority take queued tasks last in, first out, so
            // the newest request is served first. The in-memory FIFO cache gets 1024 * 1024 * 20 =
            // 20971520 bytes, and the disk cache is an UnlimitedDiskCache at cacheLocation with
            // MD5 file names.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    context.getApplicationContext())
                    .threadPoolSize(3)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCacheExtraOptions(100, 80)
                    .diskCacheExtraOptions(100, 80, null)
                    .discCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .memoryCache(new FIFOLimitedMemoryCache(1024 * 1024 * 20))
                    .memoryCacheSize(1024 * 1024 * 2)
                    .discCacheFileCount(500)
                    .diskCacheSize(1024 * 1024 * 20).memoryCacheSizePercentage(13)
                    .diskCache(new UnlimitedDiskCache(cacheLocation))
                    .build();
            ImageLoader.getInstance().init(config);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds a user picture address from the server address, GETPICS, a slash, the user id and
     * then the key as the profile_pic_key value. A null userID becomes the text null in the
     * address.
     */
    private String key2url(String key, Long userID) {
        return addr.getServerAddr() + ConstValues.GETPICS + "/" + userID + "?" + ConstValues.profile_picture_key + "=" + key;
    }

    private String key2url(String key, Long file_id, String kind) {
        return addr.getServerAddr() + ConstValues.REPRESENTATION_DOWNLOAD + "/" + file_id + "?file_version_key=" + key + "&kind=" + kind;
    }

    /**
     * The address of a file's picture of the given kind as seen through a review.
     */
    public String buildThumbnailUrl(String key, long fileId, long reviewId, String kind) {
        // Appends the review id as one more query parameter, for example
        // &kind=image_256&from_review_id=5 for review 5.
        return key2url(key, fileId, kind) + "&from_review_id=" + reviewId;
    }

    /**
     * Each constant's name is sent verbatim as the kind query value, so renaming a constant
     * changes the addresses it produces.
     */
    public static enum IMAGE_KIND {
        image_64, image_128, image_256, image_video_720;
    }
}
