/*
 * Hosts a paged message screen. A custom view pager holds one list fragment per message category,
 * a dropdown menu picks the page, and each page change updates the action bar title and refreshes
 * the newly shown list. Mark-all-read first asks for confirmation and then runs a background
 * request; on success it refreshes the current list, cancels notifications and reports an unread
 * count of zero. The types array, filled in onCreateView, sets the page count, the titles and the
 * MessageType each page gets, so onCreateView must run before the adapter or title lookups are
 * used.
 */
package com.cybezo.message;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.actionbar.ActionBarHelper;
import com.cybezo.anim.DropdownMenuMaker;
import com.cybezo.framework.BackgroundTask;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.popwindowcallback.SimplePopDialogCallBack;
import com.cybezo.getui.NotifyCationSender;
import com.cybezo.model.Message;
import com.cybezo.model.messagetype.MessageType;
import com.cybezo.network.NetworkManager;
import com.cybezo.ui.view.NoScrollViewPager;

public class MessageFragment extends BaseFragment {

    private PopupWindow mMsgpopWindow;
    private MarAllMessageReaderTask mMarReaderTask;

    /**
     * Exposes the listener that opens the category dropdown so callers can attach it to a view;
     * nothing in this class attaches it itself.
     */
    public View.OnClickListener getPopMessageType() {
        return mPopMessageType;
    }

    private View.OnClickListener mPopMessageType = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openMessageTypePopWindow(v);
        }
    };
    private View.OnClickListener mMarkAllReader = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            markAllReader();
        }
    };
    private ActionBar actionBar;


    private NoScrollViewPager pager;
    private MessagePagerAdapter mAdapter;
    /**
     * Index of the selected page, changed only by onPageSelected; it indexes both types and
     * MessageType.values(), and 0 is the first category.
     */
    private int mCurrentType = 0;
    protected String[] types = null;


    public MessageFragment() {

    }


    @Override
    protected String getFragmentTag() {
        return "MessageTab";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Page i shows MessageType.values()[i] under the title types[i], so this order must follow
        // the enum order; five entries give five pages, so the enum needs at least five constants
        // or getItem throws.
        types = new String[]{getString(R.string.menu_all_message), getString(R.string.menu_review_message), getString(R.string.menu_send_message), getString(R.string.menu_comment_message), getString(R.string.menu_share_message)};
        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.layout_viewpager, null);
        pager = (NoScrollViewPager) view.findViewById(R.id.pager);
        // The child fragment manager is used because the page fragments are nested inside this
        // fragment.
        mAdapter = new MessagePagerAdapter(getChildFragmentManager());
        pager.setAdapter(mAdapter);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Example: picking the third dropdown entry calls setCurrentItem(2), which arrives
                // here with position 2, so the title becomes types[2] and that page's list
                // reloads.
                mCurrentType = position;
                ActionBarHelper.setOnSpinnerText((BaseActivity) getActivity(), types[position]);
                refersh();
            }
        });
        // A single task instance is reused for every confirmed mark-all-read.
        mMarReaderTask = new MarAllMessageReaderTask();
        return view;
    }


    public String getCurrentTitle() {
        // Before onCreateView fills types, a fixed all-messages title is returned instead.
        if (types != null)
            return types[mCurrentType];
        return "全部消息";
    }

    /**
     * FragmentPagerAdapter.instantiateItem returns the fragment already attached for the current
     * page when there is one, so the refresh reaches the visible list; nothing happens until the
     * view exists.
     */
    public void refersh() {

        if (mAdapter != null && pager != null) {
            MessageListFragment msgFragment = ((MessageListFragment) mAdapter.instantiateItem(pager, pager.getCurrentItem()));
            if (msgFragment != null)
                msgFragment.refresh();

        }
    }

    public void updateMessage(Message message) {
        // Needs onCreateView to have run, since mAdapter and pager are used without checks; the
        // isAdded test skips a page fragment that is not attached yet.
        MessageListFragment fragment = ((MessageListFragment) mAdapter.instantiateItem(pager, pager.getCurrentItem()));
        if (fragment != null && fragment.isAdded())
            fragment.updateMessage(message);
    }


    private void openMessageTypePopWindow(View v) {
        // The menu position is used directly as the page index, so menu entries must follow the
        // order of types.
        DropdownMenuMaker.getInstance().showMessageFilterMenu(((BaseActivity) getActivity()), new DropdownMenuMaker.OnMenuItemClickedListener() {
            @Override
            public void onItemClicked(View view, int position, String name) {
                pager.setCurrentItem(position);
                DropdownMenuMaker.getInstance().hideMenu();
            }
        });
    }

    public void markAllReader() {

        ((BaseActivity) getActivity()).showPopDialog("确定要将所有的消息标记为已读吗?", "确定", "取消", new SimplePopDialogCallBack(new Bundle()) {
            @Override
            public void OnItemClickListener(int position, String msg) {
                // Only position 1, the confirm choice, starts the task; any other position starts
                // nothing.
                if (position == 1) {
                    mMarReaderTask.start(new Bundle());
                }
            }
        });
    }


    /**
     * 消息标记为已读
     */
    class MarAllMessageReaderTask extends BackgroundTask {

        public MarAllMessageReaderTask() {
            super(MessageFragment.this);
        }

        @Override
        protected Object doInBackground(Bundle bundle) {
            // onPostExecute casts this result to boolean, so it must stay a Boolean.
            return NetworkManager.getInstance(getActivity()).markMessageAllRead(MessageFragment.this);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The getActivity check skips all UI work once the fragment is no longer attached; the
            // unread count is set to 0 because every message is now read.
            if ((boolean) o && getActivity() != null) {
                refersh();
                NotifyCationSender.cancelAll(getActivity());
                CybezoRedirector.actionUnreadCountChange(getActivity(), 0);
            }
            // The loader is released on both success and failure.
            destroyLoader();
        }
    }

    class MessagePagerAdapter extends FragmentPagerAdapter {

        public MessagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return types.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so pages are rebuilt rather than reused.
            return PagerAdapter.POSITION_NONE;
        }


        @Override
        public Fragment getItem(int position) {
            MessageListFragment msgFragment = new MessageListFragment();
            Bundle bundle = new Bundle();
            // Position 0 gets the first enum constant, which matches the title in types[0].
            bundle.putSerializable("messageType", MessageType.values()[position]);
            msgFragment.setArguments(bundle);
            return msgFragment;
        }
    }
}
