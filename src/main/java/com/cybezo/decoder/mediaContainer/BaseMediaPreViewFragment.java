/*
 * Shared base for media preview pages. It holds a spinner, status text, thumbnail and play button
 * that subclasses look up in onCreateView, and switches them between states. loadMedia, run from
 * setParams, shows the thumbnail and play button; showError hides them and shows the message;
 * showProgress(String, int) shows text in place of the spinner. These post to the activity's UI
 * thread and need the fragment attached with its views created, and openFullscreen hands the
 * params and media type to MediaActivity.
 */
package com.cybezo.decoder.mediaContainer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybezo.decoder.Previewable;
import com.cybezo.decoder.R;
import com.cybezo.decoder.common.PreviewParams;

public abstract class BaseMediaPreViewFragment extends Previewable {
    protected ProgressBar progressBar;
    protected TextView statusText;
    protected ImageView thumbImage;
    protected ImageView playButton;
    protected String mediaType;

    final void hideProgress(){
        progressBar.setVisibility(View.GONE);
    }

    final void hideStatus(){
        statusText.setVisibility(View.GONE);
    }

    final void showThumb(){
        thumbImage.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
    }

    final void hideThumb(){
        thumbImage.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
    }

    @Override
    public void setParams(PreviewParams params) {
        super.setParams(params);
        loadMedia();
    }

    @Override
    public void showError(final String errorString) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                hideThumb();
                statusText.setText(errorString);
                showStatus();
            }
        });
    }

    @Override
    public void showProgress( final String initString,final int percent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the text is displayed. The percent argument is not shown, and the spinner
                // is hidden.
                hideProgress();
                showStatus();
                statusText.setText(initString);
            }
        });
    }

    public void loadMedia(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                hideStatus();
                showThumb();
            }
        });
    }

    /**
     * Runs on the calling thread and only reveals the spinner, unlike the two-argument variant,
     * which hides it.
     */
    protected void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    protected void showStatus() {
        statusText.setVisibility(View.VISIBLE);
    }

    protected void openFullscreen(){
        Intent intent = new Intent(getActivity(), MediaActivity.class);
        Bundle bundle = new Bundle();
        // Uses the same "preview_params" key as Previewable's saved state and adds the media type
        // set by the subclass.
        bundle.putParcelable("preview_params",params);
        bundle.putString("media_type",mediaType);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }
}
