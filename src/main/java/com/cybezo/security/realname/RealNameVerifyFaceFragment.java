/*
 * Runs the face-capture step of the real-name flow. Tapping the operate button asks for camera
 * permission and, if it is granted, starts a FaceVerify capture. Verify results that arrive while
 * the fragment is not resumed are held in pendingVerify or pendingFailDialog and replayed in
 * onResume, so the step change and the dialog wait until the fragment is resumed. A success is
 * passed to the parent RealNameVerifyFragment after a 300 ms delay, which switches the flow to the
 * ID-card step. A failure shows a dialog: retry starts capture again, cancel finishes the
 * activity, and back returns the parent to the agreement step.
 */
package com.cybezo.security.realname;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.R;
import com.cybezo.baseutils.SystemPermissionHelper;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.faceverify.FaceVerify;
import com.cybezo.framework.BaseFragment;

public class RealNameVerifyFaceFragment extends BaseFragment {
    /**
     * Holds the fail dialog being shown, so a later failure can dismiss it before replacing it and
     * the retry handler can close it.
     */
    BaseMessageBox messageBox;

    /**
     * Set true in onResume and false in onPause; the verify callbacks read it to choose between
     * acting now and deferring.
     */
    boolean resumed;
    /**
     * Only the latest deferred success is kept, because a second success while paused overwrites
     * the first; onResume forwards it and clears it.
     */
    FaceVerify pendingVerify;
    boolean pendingFailDialog;

    @Override
    public boolean isSwipeBackEnabled() {
        return super.isSwipeBackEnabled();
    }

    @Override
    protected String getTagName() {
        return RealNameVerifyFaceFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_realname_verify_face, null);
        root.findViewById(R.id.btn_operate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFaceCapture();
            }
        });
        return root;
    }

    final void startFaceCapture() {
        // On a denied permission the callback does nothing, so the user can tap the button again.
        SystemPermissionHelper.requestCameraPermission(mActivity, new SystemPermissionHelper.RequestResultListener() {
            @Override
            public void onRequestResult(boolean success) {
                if (success) {
                    FaceVerify faceVerify = new FaceVerify(new FaceVerify.VerifyResultListener() {
                        @Override
                        public void onVerifyRetry() {

                        }

                        @Override
                        public void onVerifySucceeded(FaceVerify faceVerify) {
                            // results arriving while paused are delivered again in onResume
                            if (resumed) {
                                forwardVerifyToParent(faceVerify);
                            } else {
                                pendingVerify = faceVerify;
                            }
                        }

                        @Override
                        public void onVerifyFailed(String msg) {
                            if (resumed) {
                                showCaptureFailDialog();
                            } else {
                                pendingFailDialog = true;
                            }
                        }
                    });

                    faceVerify.doFaceImageCapture(getActivity());
                }
            }
        });
    }

    private void forwardVerifyToParent(final FaceVerify faceVerify) {
        // The parent is looked up when the delayed runnable runs, not when the success arrived; if
        // the parent is not a RealNameVerifyFragment at that moment, the result is dropped.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Fragment parent = getParentFragment();
                if (parent != null && parent instanceof RealNameVerifyFragment) {
                    ((RealNameVerifyFragment) parent).showIdCardStep(faceVerify);
                }
            }
        }, 300);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // If a success and a failure both arrived while paused, both are replayed: the success is
        // forwarded first and the fail dialog is shown after it.
        if (pendingVerify != null) {
            forwardVerifyToParent(pendingVerify);
            pendingVerify = null;
        }
        if (pendingFailDialog) {
            showCaptureFailDialog();
            pendingFailDialog = false;
        }
    }

    final void showCaptureFailDialog() {
        // Dismissing with state loss allowed means an old dialog is removed even after the
        // activity's state has been saved.
        if (messageBox != null) {
            messageBox.dismissAllowingStateLoss();
        }
        messageBox = MessageBoxFactory.createMessageBox("验证失败，请重试", "重试", getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFaceCapture();
                if (messageBox != null) {
                    messageBox.dismiss();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        }, R.layout.view_real_name_tips);

        // Back on the dialog does more than close it: it sends the whole flow back to the
        // agreement step.
        messageBox.setOnClickBackListener(new BaseMessageBox.OnClickBackListener() {
            @Override
            public void onClickBack() {
                RealNameVerifyFragment fragment = (RealNameVerifyFragment) getParentFragment();
                fragment.showAgreementStep();
            }
        });
        messageBox.show(getFragmentManager(), "face_capture_fail");
    }
}
