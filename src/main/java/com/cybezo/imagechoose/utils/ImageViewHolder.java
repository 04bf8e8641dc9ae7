package com.cybezo.imagechoose.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * The views of one grid cell, looked up once and kept in the cell's tag.
 */
public class ImageViewHolder {

    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;
    private final Context mContext;

    private ImageViewHolder(Context context, ViewGroup parent, int layoutId) {
        mContext = context;
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * The holder of a recycled cell, or a new cell's.
     */
    public static ImageViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ImageViewHolder(context, parent, layoutId);
        }
        return (ImageViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    /**
     * Shows the picture stored at the local path in the ImageView.
     */
    public ImageViewHolder setImageByUrl(int viewId, String path) {
        Glide.with(mContext).load(new File(path)).centerCrop().into((ImageView) getView(viewId));
        return this;
    }
}
