/*
 * Hosts the three-step real-name verification flow. A child container holds the agreement, face or
 * ID-card fragment, and three ProgressItemHolders mark each step as pending, current or done. Each
 * show method is one transition: it replaces the child fragment and then sets all three
 * indicators, so no step keeps a stale state. The face fragment calls showIdCardStep and
 * showAgreementStep on this parent. onCreateView must create the holders before any transition
 * runs. When a child fragment already exists, onCreateView only rebuilds the indicators from that
 * child's type.
 */
package com.cybezo.security.realname;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.CybezoApplication.ScreenParams;
import com.cybezo.faceverify.FaceVerify;
import com.cybezo.framework.BaseFragment;

public class RealNameVerifyFragment extends BaseFragment {
    /**
     * These holders are null until initProgressItems runs, so the show methods must not be called
     * before onCreateView.
     */
    private ProgressItemHolder agreementStep;
    private ProgressItemHolder faceStep;
    private ProgressItemHolder idCardStep;

    private void initProgressItems(View root) {
        // 同意协议
        agreementStep = new ProgressItemHolder(root.findViewById(R.id.progress_0), "同意协议", 1);
        faceStep = new ProgressItemHolder(root.findViewById(R.id.progress_1), "人脸验证", 2);
        idCardStep = new ProgressItemHolder(root.findViewById(R.id.progress_2), "身份证验证", 3);

        View lineView = root.findViewById(R.id.progress_divider);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
        // New params are built only when the divider has none; they fill the width and take their
        // height from a dimension resource.
        if (params == null) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.real_name_progress_name_line));
        }
        // The margin is a sixth of the usable width on each side, where usable width is the screen
        // minus twice the container margin. For example, a 1080 px screen with a 30 px margin
        // gives (1080 − 60) / 6 = 170 px of inset on each side.
        params.rightMargin = params.leftMargin = (ScreenParams.ScreenWidth - getResources().getDimensionPixelOffset(R.dimen.real_name_progress_container_margin) * 2) / 6;
        lineView.setLayoutParams(params);
    }

    void showAgreementStep() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Unlike the other two transitions, this one sets no slide animation; it is also the
        // target when the user presses back on the face-step fail dialog.
        ft.replace(R.id.verify_container, new RealNameVerifyAgreementFragment());
        ft.commit();

        agreementStep.setCurrent();
        faceStep.setPending();
        idCardStep.setPending();
    }

    void showFaceStep() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
        ft.replace(R.id.verify_container, new RealNameVerifyFaceFragment());
        ft.commit();

        agreementStep.setDone();
        faceStep.setCurrent();
        idCardStep.setPending();
    }

    void showIdCardStep(FaceVerify faceVerify) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        RealNameVerifyIDCardFragment frag = new RealNameVerifyIDCardFragment();
        // The captured FaceVerify reaches the ID-card step only through the arguments that
        // buildArguments builds from it.
        frag.setArguments(RealNameVerifyIDCardFragment.buildArguments(faceVerify));
        ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
        ft.replace(R.id.verify_container, frag);
        ft.commit();

        agreementStep.setDone();
        faceStep.setDone();
        idCardStep.setCurrent();
    }

    @Override
    public boolean isSwipeBackEnabled() {
        Fragment child = getChildFragmentManager().findFragmentById(R.id.verify_container);
        boolean back;
        // If the current child allows swipe back, this returns true. Otherwise it sets
        // RESULT_CANCELED on the activity as a side effect of the query, then returns the base
        // class answer.
        if (child != null && child instanceof BaseFragment && ((BaseFragment) child).isSwipeBackEnabled()) {
            back = true;
        } else {
            getActivity().setResult(Activity.RESULT_CANCELED);
            back = super.isSwipeBackEnabled();
        }
        return back;
    }

    @Override
    protected String getTagName() {
        return RealNameVerifyFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_real_name_verify, null);
        initProgressItems(root);
        // After recreation the child manager already holds the earlier child. Only the indicators
        // are restored, so the user's step is kept and not reset to the start.
        Fragment child = getChildFragmentManager().findFragmentById(R.id.verify_container);
        if (child == null) {
            showAgreementStep();
        } else if (child instanceof RealNameVerifyIDCardFragment) {
            agreementStep.setDone();
            faceStep.setDone();
            idCardStep.setCurrent();
        } else if (child instanceof RealNameVerifyFaceFragment) {
            agreementStep.setDone();
            faceStep.setCurrent();
            idCardStep.setPending();
        } else {
            agreementStep.setCurrent();
            faceStep.setPending();
            idCardStep.setPending();
        }
        return root;
    }

    /**
     * An inner class, so its state methods can call the fragment's getResources. step is the
     * number shown in the circle while the item is pending or current.
     */
    class ProgressItemHolder {
        View itemView;
        ImageView progressBg;
        TextView nameView;
        TextView progressText;
        int step;

        ProgressItemHolder(View itemView, String name, int step) {
            this.itemView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.name);
            progressBg = (ImageView) itemView.findViewById(R.id.progress_bg);
            progressText = (TextView) itemView.findViewById(R.id.progress_text);
            nameView.setText(name);
            this.step = step;
        }

        void setPending() {
            // Pending state: the step number shows in the normal color and the circle background
            // is hidden.
            progressText.setText(String.valueOf(step));
            progressText.setVisibility(View.VISIBLE);
            progressText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.real_progress_name_normal, null));

            progressBg.setVisibility(View.GONE);
            nameView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.real_progress_name_normal, null));
        }

        void setCurrent() {
            // Current state: the circle drawable is set as the background with a transparent image
            // over it, so the white step number shows on top.
            progressBg.setBackgroundResource(R.drawable.realname_progress_completed);
            progressBg.setImageResource(R.color.transparent);
            progressBg.setVisibility(View.VISIBLE);

            progressText.setVisibility(View.VISIBLE);
            progressText.setText(String.valueOf(step));
            progressText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
            nameView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.real_progress_name_current, null));
        }

        void setDone() {
            // Done state reverses current: the number is hidden, the done vector becomes the
            // image, and the background is made transparent.
            progressText.setVisibility(View.GONE);
            progressBg.setVisibility(View.VISIBLE);
            progressBg.setImageResource(R.drawable.vector_real_name_progress_done);
            progressBg.setBackgroundResource(R.color.transparent);
            nameView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.real_progress_name_normal, null));
        }
    }
}
