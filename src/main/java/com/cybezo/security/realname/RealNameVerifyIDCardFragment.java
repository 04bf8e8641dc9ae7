/*
 * Reads the face verification passed in through its arguments, sends it with the typed name and ID
 * number on a background task, and finishes the hosting activity once the server reports success.
 * Both text fields are read and trimmed on the UI thread before the task starts.
 */
package com.cybezo.security.realname;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cybezo.R;
import com.cybezo.faceverify.FaceVerify;
import com.cybezo.framework.BackgroundTask;
import com.cybezo.framework.BaseFragment;
import com.cybezo.network.NetworkManager;

/**
 * Last step of real-name verification: the user types the name and ID card number, which go to
 * the server with the face image of the step before. Once taken, the verification is under review
 * and the hosting activity finishes with RESULT_OK.
 */
public class RealNameVerifyIDCardFragment extends BaseFragment {
    private static final String ARG_FACE_VERIFY = "face_verify";

    private EditText nameInput;
    private EditText idNumberInput;

    /**
     * Creates the arguments submit later reads; the fragment must be given them, or submit has no
     * face image to send.
     */
    static Bundle buildArguments(FaceVerify faceVerify) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_FACE_VERIFY, faceVerify);
        return bundle;
    }

    @Override
    protected String getTagName() {
        return RealNameVerifyIDCardFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied from a
        // container.
        View root = inflater.inflate(R.layout.fragment_realname_verify_idcard, null);
        nameInput = (EditText) root.findViewById(R.id.et_real_name);
        idNumberInput = (EditText) root.findViewById(R.id.et_id_number);
        root.findViewById(R.id.btn_operate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return root;
    }

    private void submit() {
        // Read on each tap, so a repeated submit sends the same face image again.
        final FaceVerify faceVerify = (FaceVerify) getArguments().getSerializable(ARG_FACE_VERIFY);
        final String name = nameInput.getText().toString().trim();
        final String idNumber = idNumberInput.getText().toString().trim();
        new BackgroundTask(this) {
            @Override
            protected Object doInBackground(Bundle bundle) {
                // Runs off the UI thread; the fragment itself is handed to the network call along
                // with the values.
                return NetworkManager.getInstance(mContext).submitRealNameIdentity(name, idNumber,
                        faceVerify.getFaceImageString(), RealNameVerifyIDCardFragment.this);
            }

            @Override
            protected void onPostExecute(Object result) {
                // Only a result equal to Boolean.TRUE counts as success; the activity check covers
                // a fragment detached while the request ran. On any other result the screen stays
                // open.
                if (Boolean.TRUE.equals(result) && getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
        }.start(null);
    }
}
