/*
 * Fragment page that shows a local still image or an animated GIF, picking the renderer from the
 * file extension of the Uri's encoded path. onCreateView inflates a layout with a ViewSwitcher
 * (child 0 for content, child 1 for the error), a donut progress indicator and a content frame.
 * setParams adds a GifImageView or a SubsamplingScaleImageView into that frame, then calls
 * showContent on success or showError on failure. Those state methods post to the UI thread and
 * report the outcome to the source-loaded listener, and onDestroy stops the animation and releases
 * the image view.
 */
package com.cybezo.decoder.imageContainer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cybezo.decoder.Previewable;
import com.cybezo.decoder.R;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.decoder.gifimageview.GifImageView;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.cybezo.decoder.utils.DocPreviewUtils;
import com.cybezo.utils.FileTypeCheck;
import com.cybezo.ui.view.DonutProgress;

public class ImageDecoderFragment extends Previewable{
    protected ViewSwitcher switcher;
    protected TextView errorText;
    protected DonutProgress progress;
    protected FrameLayout contentFrame;
    protected SubsamplingScaleImageView imageView;
    protected GifImageView gifView;

    @Override
    public void setParams(PreviewParams params) {
        super.setParams(params);
        Log.d(getLogTag(), " =====================================>>>>>>>>>> show image");
        // Before onCreateView, contentFrame is null and this returns early. The base
        // onActivityCreated calls setParams again after the views are assigned, so the params are
        // applied then.
        if (contentFrame == null) {
            return;
        }
        // The GIF test runs before the generic image test, so a .gif is animated rather than
        // decoded as a still bitmap. The extension comes from the encoded path, while the decoders
        // receive the decoded path.
        String fileName = params.getUri().getEncodedPath();
        if (FileTypeCheck.isGif(FileTypeCheck.getExtension(fileName))) {
            if (showGif(params.getUri().getPath())){
                showContent();
            }
        }else if (FileTypeCheck.isImage(FileTypeCheck.getExtension(fileName))) {
            if(showImage(params.getUri().getPath())){
                showContent();
            };
        }else {
            // Any extension that is neither GIF nor image is reported as an open failure.
            showError(getString(R.string.decoder_document_open_failed));
        }
    }

    @Override
    public void showError(final String errorString) {
        // Does nothing when the fragment is detached or finishing, or before onCreateView has run,
        // since progress stays null until then.
        if (getActivity() == null || getActivity().isFinishing() || progress == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errorText != null) {
                    errorText.setText(errorString);
                }
                // Shows the switcher's second child, which holds the error text. Progress is then
                // hidden and the listener is told the load failed.
                if (switcher != null) {
                    switcher.setVisibility(View.VISIBLE);
                    switcher.setDisplayedChild(1);
                }
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
                if(sourceLoadedListener!=null){
                    sourceLoadedListener.onSourceLoaded(false);
                }
            }
        });
    }

    @Override
    public void showProgress(final String unused,final int percent) {
        if (getActivity() == null || getActivity().isFinishing() || progress == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progress != null) {
                    int current = progress.getProgress();
                    // never move backwards: a lower value advances the remaining part instead
                    if(current>percent){
                        // For example, with current 60 and percent 50 this sets 60 + 40*50/100 =
                        // 80. Integer division truncates any fraction.
                        progress.setProgress(current + (100-current)*percent/100);
                    }else {
                        progress.setProgress(percent);
                    }
                }

                // Hides the switcher only while no still-image view has been created. Once
                // imageView exists, progress updates leave the switcher visible.
                if (switcher != null&&imageView==null) {
                    switcher.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Attaches or reuses the GIF view in contentFrame, loads the file at path and starts the
     * animation. Returns true on success; on an exception it calls showError and returns false.
     */
    protected boolean showGif(String path){
        // The GIF view is created once per content frame, fills contentFrame, and is reused on later calls.
        if(gifView==null||gifView.getParent()!=contentFrame){
            // A GIF view still attached to an earlier frame, for example one from before
            // onCreateView ran again, has its animation stopped before a new view replaces it.
            if(gifView!=null){
                gifView.stopAnimation();
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            gifView = new GifImageView(getActivity());
            gifView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(touchPageListener!=null){
                        touchPageListener.onTouchPage(v);
                    }
                }
            });
            contentFrame.addView(gifView,lp);
        }
        boolean success = false;
        try {
            gifView.setBytes(path);
            gifView.startAnimation();

            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            showError(getString(R.string.decoder_document_open_failed));
            success = false;
        }
        return success;
    }

    /**
     * Uses the same guard as showError. On the UI thread it shows the switcher's first child,
     * hides progress and reports success to the source-loaded listener.
     */
    public void showContent() {
        if (getActivity() == null || getActivity().isFinishing() || progress == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (switcher != null) {
                    switcher.setVisibility(View.VISIBLE);
                    switcher.setDisplayedChild(0);
                }
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
                if(sourceLoadedListener!=null){
                    sourceLoadedListener.onSourceLoaded(true);
                }
            }
        });
    }

    /**
     * Creates the subsampling view when the frame is empty or none exists, and otherwise reuses
     * it. It then installs tap and long-press handlers, decodes the bitmap with DocPreviewUtils
     * and applies the file's orientation. Returns true only when a bitmap was produced; a null
     * bitmap or an exception calls showError and returns false.
     */
    protected boolean showImage(String path){
        if(contentFrame.getChildCount()==0||imageView==null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            imageView = new SubsamplingScaleImageView(getActivity());
            contentFrame.addView(imageView, lp);
        }else {
            imageView.buildDrawingCache();
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchPageListener != null) {
                    touchPageListener.onTouchPage(v);
                }
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (touchPageListener != null) {
                    // Passes the page name and Uri so the listener can act on the file itself.
                    // This reads params at press time, so it reflects the most recent setParams
                    // call.
                    touchPageListener.onLongTouchPage(v, getPreviewName(), params.getUri());
                }
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        boolean success = false;
        try {
            Bitmap bitmap = DocPreviewUtils.decodeBitmap(path);
            imageView.setOrientation(DocPreviewUtils.getOrientation(path));
            if(bitmap!=null){
                imageView.setImage(ImageSource.bitmap(bitmap));
                success = true;
            }else {
                showError(getString(R.string.decoder_document_open_failed));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError(getString(R.string.decoder_document_open_failed));
        }
        return success;
    }

    protected String getLogTag(){return ImageDecoderFragment.class.toString();}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.layout_image_page, null);
        view.setBackgroundColor(Color.BLACK);
        switcher = (ViewSwitcher) view.findViewById(R.id.switcher);
        errorText = (TextView) view.findViewById(R.id.error_text);
        progress = (DonutProgress) view.findViewById(R.id.donut_progress);
        contentFrame = (FrameLayout) view.findViewById(R.id.imageContent);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the subsampling view's image, stops the GIF animation and nulls both references
        // before requesting a garbage collection.
        if(imageView!=null){
            imageView.recycle();
            imageView.destroyDrawingCache();
            imageView = null;
        }
        if(gifView!=null){
            gifView.stopAnimation();
            gifView = null;
        }
        System.gc();
    }
}
