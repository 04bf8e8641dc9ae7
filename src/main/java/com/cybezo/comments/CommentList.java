package com.cybezo.comments;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cybezo.CybezoDialogFactory;
import com.cybezo.R;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.BackgroundTask;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.popwindowcallback.SimplePopDialogCallBack;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Review;
import com.cybezo.network.NetworkManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A comment list with its input row: loads the comments (loadNextPage, a
 * DataTypes.CommentItemBundle), shows them oldest first with the newest at the bottom, and hands a
 * typed or recorded comment to sendTextComment / sendVoiceComment. Rows carry the swipe menu of
 * SwipeItemMenuBuilder: delete removes the comment, report is the screen's (onReport).
 */
public abstract class CommentList extends BaseFragment implements SwipeItemMenuBuilder.OnReviewOperatorListener {

    protected SwipeMenuListView list;
    protected View layout_input;
    protected EditText msgInput;
    protected CommentListAdapter mAdapter;
    /**
     * The last answer of loadNextPage.
     */
    protected DataTypes.CommentItemBundle mComments;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The header's line saying there are no comments.
     */
    private View mEmptyView;
    private MediaRecorder mRecorder;
    private File mVoiceFile;
    private long mRecordStart;

    /**
     * Sets up the @-member watcher on msgInput (where the screen has one).
     */
    protected abstract void setAtListener();

    /**
     * Shows or hides layout_input after what the user may do.
     */
    protected abstract void setPermissions();

    /**
     * Sends the typed comment, in "content" of params as it is sent.
     */
    protected abstract void sendTextComment(Bundle params);

    /**
     * Sends a recording: "voice_path" (the file) and "voice_length" (seconds) in params.
     */
    protected abstract void sendVoiceComment(Bundle params);

    /**
     * The list's header, or null; usually getCommentHeader(...).
     */
    protected abstract View getHeaderView();

    public abstract CommentListAdapter initPageAdapter();

    @Override
    public abstract void onReport(int position);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.comment_list, container, false);
        list = (SwipeMenuListView) view.findViewById(R.id.list);
        layout_input = view.findViewById(R.id.layout_input);
        msgInput = (EditText) view.findViewById(R.id.msg_input);
        view.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgInput.getText().toString().trim().length() > 0) {
                    Bundle params = new Bundle();
                    params.putString("content", convertTransportString());
                    sendTextComment(params);
                    msgInput.setText("");
                }
            }
        });
        view.findViewById(R.id.voice).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    startRecording();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    stopRecording(true);
                } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    stopRecording(false);
                }
                return true;
            }
        });
        View header = getHeaderView();
        if (header != null) {
            list.addHeaderView(header, null, false);
        }
        mAdapter = initPageAdapter();
        list.setAdapter(mAdapter);
        list.setMenuCreator(SwipeItemMenuBuilder.getSwipeMenuCreator(getActivity()));
        list.setOnMenuItemClickListener(SwipeItemMenuBuilder.getCommentReviewListener(getActivity(), this));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setPermissions();
        setAtListener();
        initData();
    }

    @Override
    public void onDestroyView() {
        stopRecording(false);
        super.onDestroyView();
    }

    @Override
    protected void displayNextPage(Object data) {
        if (data instanceof DataTypes.CommentItemBundle) {
            mComments = (DataTypes.CommentItemBundle) data;
            mAdapter.setListSource(mComments.comments);
            onScrollerListToBottom();
        }
        if (mEmptyView != null) {
            mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reloads the comments after a comment was sent.
     */
    protected void onPageRefresh() {
        hideSending();
        initData();
    }

    protected void onScrollerListToBottom() {
        if (list != null && list.getCount() > 0) {
            list.setSelection(list.getCount() - 1);
        }
    }

    protected void showSending() {
        CybezoDialogFactory.createTipsDialog(getActivity(), getString(R.string.comment_sending));
    }

    protected void hideSending() {
        CybezoDialogFactory.dismissLoading();
    }

    /**
     * The typed text as it is sent (see AtTextWatcher.getOriginText).
     */
    protected String convertTransportString() {
        return AtTextWatcher.toTransport(getString(R.string.all_collaber), msgInput.getText().toString());
    }

    /**
     * The given header (may be null) with a line under it that shows while there is no comment.
     */
    protected View getCommentHeader(View header, String emptyText) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        if (header != null) {
            if (header.getParent() != null) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            layout.addView(header);
        }
        View empty = LayoutInflater.from(getActivity()).inflate(R.layout.comment_empty, layout, false);
        ((TextView) empty.findViewById(R.id.empty_text)).setText(emptyText);
        empty.setVisibility(View.GONE);
        layout.addView(empty);
        mEmptyView = empty;
        return layout;
    }

    /**
     * Tells the user which receivers (and groups) the server left out: they cannot reach the item
     * and get no notice.
     */
    protected void handleAccessException(ArrayList<Contact> receivers, ArrayList<Contact> groups) {
        StringBuilder names = new StringBuilder();
        List<Contact> all = new ArrayList<Contact>();
        if (receivers != null) {
            all.addAll(receivers);
        }
        if (groups != null) {
            all.addAll(groups);
        }
        for (Contact contact : all) {
            names.append(names.length() > 0 ? "、" : "").append(contact.getName());
        }
        if (names.length() > 0 && isAdded()) {
            MessageBoxFactory.createSimpleTips(getString(R.string.tips), getString(R.string.ok),
                    getString(R.string.comment_receivers_no_access, names.toString()))
                    .show(getFragmentManager(), "AccessException");
        }
    }

    /**
     * Puts "@name " of the picked members into the input.
     */
    public void appendAtMember(ArrayList<Contact> members, AtTextWatcher watcher) {
        if (watcher != null) {
            watcher.appendMembers(members);
        } else {
            AtTextWatcher.insertMembers(msgInput, -1, members);
        }
    }

    /**
     * Addresses the comment's author: "@name " goes into the input.
     */
    protected void reportMember(AtTextWatcher watcher, Contact user) {
        if (user != null) {
            appendAtMember(new ArrayList<Contact>(Collections.singletonList(user)), watcher);
            msgInput.requestFocus();
        }
    }

    /**
     * Deletes the comment after the user confirms, then reloads the list.
     */
    @Override
    public void onDelete(int position) {
        final Review review = mAdapter.getItem(position);
        mActivity.showPopDialog(getString(R.string.confirm_delete_comment), getString(R.string.delete),
                getString(R.string.cancel), new SimplePopDialogCallBack(new Bundle()) {
                    @Override
                    public void OnItemClickListener(int which, String text) {
                        if (which == 1) {
                            new BackgroundTask(CommentList.this, 1) {
                                @Override
                                protected Object doInBackground(Bundle bundle) {
                                    return NetworkManager.getInstance(mActivity).deleteComment(review.id, CommentList.this);
                                }

                                @Override
                                protected void onPostExecute(Object result) {
                                    if (Boolean.TRUE.equals(result)) {
                                        initData();
                                    }
                                }
                            }.start(mBundle);
                        }
                    }
                });
    }

    /**
     * Records from the microphone while the voice button is held.
     */
    private void startRecording() {
        stopRecording(false);
        mVoiceFile = new File(getActivity().getCacheDir(), "comment_voice.amr");
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mVoiceFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
            mRecordStart = SystemClock.elapsedRealtime();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Ends a recording; with send, one of a second or more goes to sendVoiceComment.
     */
    private void stopRecording(boolean send) {
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            send = false;
        }
        mRecorder.release();
        mRecorder = null;
        int seconds = (int) ((SystemClock.elapsedRealtime() - mRecordStart) / 1000);
        if (send && seconds > 0) {
            Bundle params = new Bundle();
            params.putString("voice_path", mVoiceFile.getAbsolutePath());
            params.putInt("voice_length", seconds);
            sendVoiceComment(params);
        }
    }
}
