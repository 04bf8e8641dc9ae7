/*
 * Parcelable value object holding a preview's content Uri, display name, optional thumbnail Uri
 * and optional MIME type. The create factories are the only way to build an instance: the shorter
 * overloads chain into the four-argument one and leave the omitted fields null, and setters allow
 * later changes. writeToParcel and the Parcel constructor must keep the same field order (uri,
 * name, thumbUri, mimeType), because CREATOR rebuilds an object by reading the fields back in that
 * sequence.
 */
package com.cybezo.decoder.common;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class PreviewParams implements Parcelable {

    private Uri uri;
    private String name;
    private Uri thumbUri;
    private String mimeType;

    /**
     * Private so that callers must go through create.
     */
    private PreviewParams() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them. Changing one order without
     * the other would put values in the wrong fields.
     */
    protected PreviewParams(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        name = in.readString();
        thumbUri = in.readParcelable(Uri.class.getClassLoader());
        mimeType = in.readString();
    }

    public static final Creator<PreviewParams> CREATOR = new Creator<PreviewParams>() {
        @Override
        public PreviewParams createFromParcel(Parcel in) {
            return new PreviewParams(in);
        }

        @Override
        public PreviewParams[] newArray(int size) {
            return new PreviewParams[size];
        }
    };

    public static PreviewParams create(Uri uri){
        return create(uri,null,null);
    }

    public static PreviewParams create(Uri uri, String name){
        return create(uri,name,null);
    }

    public static PreviewParams create(Uri uri,String name,Uri thumbUri){
        return create(uri,name,thumbUri,null);
    }

    public static PreviewParams create(Uri uri, String name, Uri thumbUri, String mimeType) {
        PreviewParams params = new PreviewParams();
        params.uri = uri;
        params.name = name;
        params.thumbUri = thumbUri;
        params.mimeType = mimeType;
        return params;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Compares the scheme case-sensitively against "http" and "https". It needs a non-null uri; a
     * Uri without a scheme, or one written as "HTTP", yields false.
     */
    public boolean isRemote(){
        return "http".equals(uri.getScheme())||"https".equals(uri.getScheme());
    }

    public String getName() {
        return name;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public void setThumbUri(Uri thumbUri) {
        this.thumbUri = thumbUri;
    }

    public Uri getThumbUri() {
        return thumbUri;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(name);
        dest.writeParcelable(thumbUri, flags);
        dest.writeString(mimeType);
    }

    public String getMimeType() {
        return mimeType;
    }
}
