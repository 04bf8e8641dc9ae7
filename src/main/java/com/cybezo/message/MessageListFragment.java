/*
 * Shows the messages of one MessageType, taken from the fragment arguments, in a list with
 * pull-to-refresh, a loading view and an empty page. Loading runs through
 * MessageTaskGroupExecuter. startLoading sets its refresh and load flags, and getPageResult can
 * first push stored messages from LibraryService to the screen. fetchPage requests each page from
 * NetworkManager, and onLoadFinished merges the pages, replaces the stored messages, and re-reads
 * them onto the list on the UI thread. A long press offers delete, then a confirmation handled by
 * MessageDeleteDialogCallback, which deletes on the server and removes the row. The adapter's list
 * is saved with the instance state and restored in onActivityCreated.
 */
package com.cybezo.message;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.anim.CybezoAnimationUtils;
import com.cybezo.common.Blankpage;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.popwindowcallback.PopDialogCallBack;
import com.cybezo.framework.popwindowcallback.SimplePopDialogCallBack;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Message;
import com.cybezo.model.messagetype.MessageType;
import com.cybezo.network.NetworkManager;
import com.cybezo.orm.LibraryService;
import com.cybezo.taskpoll.PageResultBundle;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.taskpoll.TaskGroupExecuter;
import com.cybezo.widget.view.CustomRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MessageListFragment extends BaseFragment {

    ListView listView;
    MessageListAdapter adapter;
    /**
     * Default only; onCreate overwrites it from the arguments.
     */
    MessageType messageType = MessageType.all;
    private FrameLayout emptyPageLayout;
    private CustomRefreshLayout refreshLayout;
    /**
     * Created with the fragment, before any views exist; its UI callbacks check that the fragment
     * and activity are still usable.
     */
    MessageTaskGroupExecuter taskExecuter = new MessageTaskGroupExecuter(this);
    private View loadingView;

    /**
     * position is an adapter position but getChildAt takes an index among visible children. For
     * example, position 20 with row 17 first visible gives child 3. Rows scrolled off screen
     * return null and are skipped.
     */
    private void setItemBackground(int position, int res) {
        View v = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (v != null && v.getTag() != null && v.getTag() instanceof MessageInfoHolder) {
            MessageInfoHolder holder = (MessageInfoHolder) v.getTag();
            holder.setBackgroundRes(res);
        }
    }

    /**
     * A null list clears the adapter. When the list ends up empty, the empty page appears only if
     * notify is set; otherwise the loading view stays up.
     */
    private void showMessages(List<Message> messages, boolean notify) {
        if (listView != null && adapter != null) {
            adapter.setMessages(messages);
        }
        if (adapter != null && adapter.getCount() > 0) {
            hideEmptyPage();
            // loadingView and refreshLayout are used without checks, so this requires onCreateView
            // to have run.
            loadingView.setVisibility(View.GONE);
            refreshLayout.finishRefresh();
        } else {
            if (notify) {
                showEmptyPage();
                loadingView.setVisibility(View.GONE);
                refreshLayout.finishRefresh();
            }
        }
    }

    /**
     * Does nothing before the views exist. Both flags are set, so stored messages show first and
     * network pages replace them.
     */
    public void refresh() {
        if (listView != null) {
            refreshLayout.finishRefresh();
            taskExecuter.startLoading(true, true);
        }
    }

    /**
     * Replaces the row with the same id in place; an unmatched message only triggers a redraw.
     */
    public void updateMessage(Message message) {
        if (adapter != null) {
            adapter.replaceMessage(message);
        }
    }

    public class MessageItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            parent.clearAnimation();
            // Bounds check against the list's count; an index past the adapter's list would throw
            // in getMessageAt.
            if (position < listView.getCount() && position >= 0) {
                Message message = adapter.getMessageAt(position);
                if (message != null) {
                    CybezoRedirector.openMessage(getActivity(), message);
                }
            }
        }
    }

    public void showEmptyPage() {
        if (emptyPageLayout != null) {
            emptyPageLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideEmptyPage() {
        if (emptyPageLayout != null) {
            emptyPageLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void scrollToTop() {
        super.scrollToTop();
        if (listView != null && listView.getAdapter() != null) {
            // For a long list scrolled past row 15, it first jumps to row 16 so the 150 ms smooth
            // scroll covers at most 16 rows. For example, with row 40 first visible it jumps to
            // 16, then glides to 0.
            if (listView.getAdapter().getCount() > 16) {
                if (listView.getFirstVisiblePosition() > 15) {
                    listView.setSelection(16);
                }
            }
            listView.smoothScrollToPositionFromTop(0, 0, 150);
        }
    }

    /**
     * Finds the first unread row after the first visible one and scrolls it to the top. If no
     * later row is unread, or the last row is already visible, newPosition ends at 0 and the list
     * scrolls to the top. Example: row 5 first visible of 30, rows 6–7 read, row 8 unread gives 8.
     */
    public void scrollToNextUnread() {
        if (listView != null && listView.getAdapter() != null) {
            final int first_position = listView.getFirstVisiblePosition();
            final int count = listView.getAdapter().getCount();
            int newPosition = 0;
            if (first_position < count - 1 && listView.getLastVisiblePosition() < count - 1) {
                final int start = first_position + 1;
                for (int i = start; i < count; i++) {
                    if (adapter.getMessageAt(i).getUnread_count() > 0) {
                        newPosition = i;
                        break;
                    }
                    newPosition = first_position;
                }
                if (newPosition <= first_position) {
                    newPosition = 0;
                }
            }
            listView.smoothScrollToPositionFromTop(newPosition, 0, 150);
        }
    }

    @Override
    protected String getPageName() {
        // For example, the comment type gives "MessageListcomment".
        return "MessageList" + messageType.name();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<Message> messages = null;
        // Reads back the ArrayList stored under "messageList" by onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.containsKey("messageList")) {
            messages = (List<Message>) savedInstanceState.getSerializable("messageList");
        }
        // Shows the saved messages, which may be null, when the saved list has rows, the adapter
        // is missing or the adapter already has rows. Only when nothing was saved and the adapter
        // is empty, as on a first start, does it load.
        if ((messages != null && messages.size() > 0)
                || adapter == null || adapter.getCount() > 0) {
            showMessages(messages, true);
        } else {
            refreshLayout.finishRefresh();
            taskExecuter.startLoading(true, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when no arguments were set, so the fragment must be created
        // with a "messageType" entry.
        messageType = (MessageType) getArguments().getSerializable("messageType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.comments_main, null);
        listView = (ListView) view.findViewById(R.id.xListView);
        loadingView = view.findViewById(R.id.loading);
        // Stays visible until showMessages gets rows or is told to notify.
        loadingView.setVisibility(View.VISIBLE);
        refreshLayout = (CustomRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe passes refreshing false, so stored messages aren't re-read first; only
                // the network pages update the list.
                taskExecuter.startLoading(false, true);
            }
        });

        listView.setOnItemClickListener(new MessageItemClickListener());
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                                           long id) {
                // The delete label is kept so the chosen value can be matched against it below.
                final String deleteText = getActivity().getString(R.string.delete);
                final String cancelText = getActivity().getString(R.string.cancel);
                // The pressed row stays highlighted while the dialog is open; cancel restores
                // the normal background.
                setItemBackground(position, R.color.list_view_item_press);

                ((BaseActivity) getActivity()).showPopDialog(null, deleteText, cancelText, new PopDialogCallBack() {
                    @Override
                    public void onCancleClick() {
                        setItemBackground(position, R.drawable.listview_item_bg);
                    }

                    @Override
                    public void OnItemClickListener(int result, String value) {
                        // Only the delete entry proceeds; position is the row captured when the
                        // long press began.
                        if (deleteText.equals(value)) {
                            Message message = adapter.getMessageAt(position);
                            if (message != null) {
                                // The id goes under "message_ids", the key the delete task reads
                                // back.
                                long[] ids = new long[]{message.getId()};
                                Bundle bundle = new Bundle();
                                bundle.putLongArray("message_ids", ids);
                                MessageDeleteDialogCallback callback = new MessageDeleteDialogCallback(MessageListFragment.this, bundle, position);

                                ((BaseActivity) getActivity()).showPopDialog(
                                        getString(R.string.confirm_del_msg_or_not_and_cant_restore),
                                        getActivity().getString(R.string.ok), cancelText, callback);
                            }
                        }
                    }
                });
                // Returning true consumes the long press so the normal item click doesn't also
                // fire.
                return true;
            }
        });

        adapter = new MessageListAdapter(this, getActivity());
        listView.setAdapter(adapter);
        emptyPageLayout = (FrameLayout) view.findViewById(R.id.emptypage);
        emptyPageLayout.addView(Blankpage.createEmptyPage(getActivity(), getString(R.string.empty_message)));
        return view;
    }

    /**
     * Keeps its own list copy; static, so it holds the fragment only through the explicit field.
     */
    static class MessageListAdapter extends BaseAdapter {
        private ArrayList<Message> messages = new ArrayList<Message>();
        private Context context;
        final MessageListFragment fragment;

        public MessageListAdapter(MessageListFragment fragment, Context context) {
            this.fragment = fragment;
            this.context = context;
        }

        public Message getMessageAt(int position) {
            return messages.get(position);
        }

        public ArrayList<Message> getMessages() {
            return messages;
        }

        /**
         * A visible row fades out and is removed when the animation ends; without a view the item
         * is removed at once.
         */
        public void removeItemAnimated(final View view, final int position) {
            if (view != null) {
                CybezoAnimationUtils.removeWithAnimation(context, view, new CybezoAnimationUtils.FadeListener() {
                    @Override
                    public void onAnimationEnd() {
                        removeItem(position);
                    }
                });
            } else {
                removeItem(position);
            }
        }

        /**
         * Ids are compared with equals and null ids are skipped; only the first match is replaced.
         */
        public void replaceMessage(Message message) {
            for (int i = 0; i < getCount(); i++) {
                Message msg = getMessageAt(i);
                if (msg != null && msg.getId() != null && msg.getId().equals(message.getId())) {
                    messages.set(i, message);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Clears first and copies in, so null leaves an empty list and later changes to the given
         * list don't reach the adapter.
         */
        public void setMessages(List<Message> messages) {
            this.messages.clear();
            if (messages != null)
                this.messages.addAll(messages);
            notifyDataSetChanged();

        }

        public void removeItem(int position) {
            messages.remove(position);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return getMessageAt(position);
        }

        @Override
        public long getItemId(int position) {
            long id;
            String object_typed_id = messages.get(position).getObject_typed_id();
            if (object_typed_id != null) {
                // the numeric id follows the last underscore of the typed id
                try {
                    // For example, "file_123" gives 123. With no underscore, lastIndexOf is -1, so
                    // the whole string is parsed. Text that isn't a number, or a value beyond int
                    // range, falls back to the position.
                    id = Integer.parseInt(object_typed_id.substring(object_typed_id.lastIndexOf("_") + 1));
                } catch (Exception e) {
                    id = position;
                }
            } else {
                // The id is unboxed to long here, so a message without a typed id needs a non-null
                // id.
                id = messages.get(position).getId();
            }
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Message message = messages.get(position);
            // New rows are inflated once and tagged with a holder; recycled rows reuse that tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.message_item, null);
                convertView.setTag(new MessageInfoHolder(context, convertView));
            }

            MessageInfoHolder messageInfoHolder = (MessageInfoHolder) convertView.getTag();
            messageInfoHolder.bindMessage(message);

            return convertView;
        }
    }

    /**
     * Handles the delete confirmation; the bundle given to super is the mBundle later passed to
     * the delete task.
     */
    static class MessageDeleteDialogCallback extends SimplePopDialogCallBack {
        int position;
        final MessageListFragment fragment;

        public MessageDeleteDialogCallback(MessageListFragment fragment, Bundle data, int position) {
            super(data);
            this.fragment = fragment;
            this.position = position;
        }

        @Override
        public void onCancleClick() {
            super.onCancleClick();
            fragment.setItemBackground(position, R.drawable.listview_item_bg);
        }

        @Override
        public void OnItemClickListener(int result, String value) {
            fragment.setItemBackground(position, R.drawable.listview_item_bg);
            // Any result other than 1 just restores the background.
            if (result == 1) {
                TaskBuilder.getInstance().start(new BaseHandleTask((BaseActivity) fragment.getActivity()) {
                    @Override
                    protected Object process(Bundle bundle) throws Exception {
                        // Deletes on the server using the ids put in the bundle at long-press
                        // time.
                        return NetworkManager.getInstance(fragment.getActivity()).deleteMessages(bundle.getLongArray("message_ids"));
                    }

                    @Override
                    protected void onSuccess(Object data) {
                        super.onSuccess(data);
                        if (fragment != null) {
                            fragment.setItemBackground(position, R.drawable.listview_item_bg);
                            // Removes the row by the position captured at long-press time. If that
                            // row is scrolled off screen, getChildAt gives null and it is removed
                            // without animation.
                            fragment.adapter.removeItemAnimated(fragment.listView.getChildAt(position
                                    - fragment.listView.getFirstVisiblePosition()), position);
                        }
                    }
                }, mBundle);
            }
        }
    }

    static class MessageTaskGroupExecuter extends TaskGroupExecuter<DataTypes.MessageBundle> {
        final MessageListFragment fragment;
        /**
         * refreshing decides whether stored messages are re-read first; loadMore decides whether
         * finished pages are merged and shown.
         */
        private boolean refreshing = false;
        boolean loadMore = false;

        public MessageTaskGroupExecuter(MessageListFragment fragment) {
            super(2, 100);
            this.fragment = fragment;
        }

        private void notifyMessages(final List<Message> messages) {
            // UI work is posted only while the fragment is attached and its activity is not
            // finishing.
            if (refreshing && !fragment.isDetached() && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                fragment.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Passes !loadMore as notify, so an empty stored list shows the empty page
                        // only when no network merge will follow.
                        fragment.showMessages(messages, !loadMore);
                    }

                });
            }
        }

        @Override
        protected PageResultBundle<DataTypes.MessageBundle> getPageResult(int groupOrder) {
            if (refreshing) {
                List<Message> messages = LibraryService.getInstance(fragment.getActivity()).getMessages(
                        fragment.messageType);
                notifyMessages(messages);
            }
            // The two results differ only in their first two arguments, chosen by loadMore.
            if (loadMore) {
                return new PageResultBundle<DataTypes.MessageBundle>(200, 100, null, true);
            }
            return new PageResultBundle<DataTypes.MessageBundle>(0, -1, null, true);
        }

        public void startLoading(boolean refreshing, boolean loadMore) {
            this.refreshing = refreshing;
            this.loadMore = loadMore;
            super.startTasks();

        }

        @Override
        protected Object loadPage(int page, int pageSize) {
            return fetchPage(page, pageSize);
        }

        @Override
        protected void onLoadFinished(boolean changed, HashMap<Integer, DataTypes.MessageBundle> data) {
            // changed false only stops the refresh spinner; changed true with loadMore false does
            // nothing.
            if (changed) {
                if (loadMore) {
                    final List<Message> messageList = new ArrayList<Message>();
                    final ArrayList<Integer> pages = new ArrayList<Integer>();
                    pages.addAll(data.keySet());
                    // Keys are sorted because HashMap order is undefined, so messages merge in
                    // page order. The unread count comes from the last non-null page.
                    Collections.sort(pages);
                    int count = 0;
                    for (Integer page : pages) {
                        DataTypes.MessageBundle list = data.get(page);
                        if (list != null && list.messages != null) {
                            messageList.addAll(list.messages);
                            count = list.unread_message_count;
                        }
                    }
                    final int unread = count;
                    // Replaces the stored messages for this type, then re-reads them, so the list
                    // shows what the store returns rather than the raw merge.
                    LibraryService.getInstance(fragment.getActivity()).replaceMessages(messageList, fragment.messageType.name());
                    final List<Message> list = LibraryService.getInstance(fragment.getActivity()).getMessages(
                            fragment.messageType);

                    if (!fragment.isDetached() && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                        fragment.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                fragment.showMessages(list, true);
                                CybezoRedirector.notifyUnreadCount(fragment.getActivity(), unread);
                            }

                        });
                    }

                }
            } else if (!fragment.isDetached() && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                fragment.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        fragment.refreshLayout.finishRefresh();
                    }

                });
            }
        }

        /**
         * Pages here are zero-based and the request is one-based: page 0 asks for 1. Any exception
         * is printed and null is returned; onLoadFinished skips null pages.
         */
        protected DataTypes.MessageBundle fetchPage(int page, int pageSize) {
            DataTypes.MessageBundle list = null;
            try {
                // The four listed types request themselves; any other type, including all,
                // requests all.
                if (fragment.messageType == MessageType.share_link) {
                    list = NetworkManager.getInstance(fragment.getActivity()).getMessages(MessageType.share_link, page + 1, fragment);
                } else if (fragment.messageType == MessageType.comment) {
                    list = NetworkManager.getInstance(fragment.getActivity()).getMessages(MessageType.comment, page + 1, fragment);
                } else if (fragment.messageType == MessageType.collab) {
                    list = NetworkManager.getInstance(fragment.getActivity()).getMessages(MessageType.collab, page + 1, fragment);
                } else if (fragment.messageType == MessageType.review) {
                    list = NetworkManager.getInstance(fragment.getActivity()).getMessages(MessageType.review, page + 1, fragment);
                } else {
                    list = NetworkManager.getInstance(fragment.getActivity()).getMessages(MessageType.all, page + 1, fragment);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The adapter's list is stored under "messageList", the key onActivityCreated reads back.
        if (adapter != null) {
            outState.putSerializable("messageList", adapter.getMessages());
        }
        super.onSaveInstanceState(outState);
    }

}
