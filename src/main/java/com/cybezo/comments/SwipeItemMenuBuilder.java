/*
 * Turns the relation between the logged-in user and a comment or review row into an integer view
 * type, then builds that type's swipe buttons and sends taps on them to a listener. The three get
 * methods are meant to be returned from an adapter's getItemViewType, so that
 * SwipeMenu.getViewType hands the same value to the creator. Taps are matched to actions by
 * comparing a button's title with the delete and report strings.
 */
package com.cybezo.comments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cybezo.R;
import com.cybezo.baseutils.SystemHelper;
import com.cybezo.model.Review;

public class SwipeItemMenuBuilder {

    /**
     * Distinct values 0 to 7 serve as adapter view types. 0 is also the fallback for expired or
     * complete reviews and gets no buttons.
     */
    public final static int TYPE_COMMENT_USER=0;
    public final static int TYPE_COMMENT_ME=1;
    public final static int TYPE_COMMENT_OWNER=2;
    public final static int TYPE_COMMENT_OTHERS=3;
    public final static int TYPE_REVIEW_ME=4;
    public final static int TYPE_REVIEW_INVITER_NOTME=5;
    public final static int TYPE_REVIEW_USER=6;
    public final static int TYPE_REVIEW_INVITER=7;

    /**
     * Own comments get TYPE_COMMENT_ME, which gives delete; any other comment gets
     * TYPE_COMMENT_USER, which gives no buttons.
     */
    public static  int getCommentMenuItemType(Context context,Review review) {
        int type=0;
        if (SystemHelper.isLoginUsered(context, review.user)) {
            //评论者是登录用户
            type=TYPE_COMMENT_ME;
        } else {
            type=TYPE_COMMENT_USER;
        }
        return type;
    }

    /**
     * Order: the author check wins, then ownership. A row by someone else on an owned file gives 2
     * (report and delete); on someone else's file it gives 3 (report only).
     */
    public static  int getCommentDetailMenuItemType(Context context,Review review,boolean isOwner) {
        int type=0;
        if (SystemHelper.isLoginUsered(context, review.user)) {
            //评论者是登录用户
            type=TYPE_COMMENT_ME;
        } else if (!SystemHelper.isLoginUsered(context, review.user)&&isOwner) {
            //登录用户是所有者
            type=TYPE_COMMENT_OWNER;
        }else{
            //owner不是登录用户，评论者也不是登录用户： others、user
            type=TYPE_COMMENT_OTHERS;
        }
        return type;
    }

    /**
     * The author check comes first only for non-inviters, so an author who is not the inviter gets
     * TYPE_REVIEW_ME even when the review is complete. For an author who is the inviter of a
     * complete review, the first four checks all fail, giving 0 and no buttons.
     */
    public static  int getReviewCommentMenuItemType(Context context,Review review,boolean isInviter,boolean isComplete,boolean isExpired) {
        int type=0;
        if (SystemHelper.isLoginUsered(context, review.user)&&!isInviter) {
            //评论者是登录用户
            type=TYPE_REVIEW_ME;
        }else if (SystemHelper.isLoginUsered(context, review.user)&&isInviter&&!isComplete&&!isExpired) {
            //已完成的投票不需要进行删除和举报操作
            //评论者是登录用户，且登录用户是邀请者
            type=TYPE_REVIEW_INVITER;
        } else if (!SystemHelper.isLoginUsered(context, review.user)&&isInviter&&!isComplete&&!isExpired) {
            //登录用户是邀请者，评论者不是登录用户
            type=TYPE_REVIEW_INVITER_NOTME;
        }else if (!isExpired&&!isComplete){
            //邀请者不是登录用户，评论者也不是登录用户
            type=TYPE_REVIEW_USER;
        }else{
            //过期和完成状态的删除都只有空
            type=0;
        }
        return type;
    }


    public static SwipeMenuCreator getSwipeMenuCreator(final Context context){
        SwipeMenuCreator creator=new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // A type outside these cases, including 0, adds nothing and leaves the menu empty.
                switch (menu.getViewType()){
                    case TYPE_COMMENT_OWNER:
                        //report, delete
                        menu.addMenuItem(createSwipeMenuItem(context, context.getResources().getString(R.string.report)));
                        menu.addMenuItem(createSwipeMenuItem(context, context.getResources().getString(R.string.delete)));
                        break;
                    case TYPE_REVIEW_USER:
                        //user
                    case TYPE_COMMENT_OTHERS:
                        //user
                        menu.addMenuItem(createSwipeMenuItem(context, context.getResources().getString(R.string.report)));
                        break;
                    case TYPE_COMMENT_USER:
                        break;
                    case TYPE_REVIEW_INVITER_NOTME:
                        //inviter
                        menu.addMenuItem(createSwipeMenuItem(context, context.getResources().getString(R.string.report)));
                        break;
                    case TYPE_COMMENT_ME:
                        //me
                        menu.addMenuItem(createSwipeMenuItem(context, context.getResources().getString(R.string.delete)));
                        break;
                    case TYPE_REVIEW_INVITER:
                        //me
                    case TYPE_REVIEW_ME:
                        //me
                        menu.addMenuItem(createSwipeMenuItem(context, context.getResources().getString(R.string.delete)));
                        break;
                }
            }
        };
        return creator;
    }


    public static SwipeMenuListView.OnMenuItemClickListener getCommentReviewListener(final Context context,final OnReviewOperatorListener operatorListener){
        SwipeMenuListView.OnMenuItemClickListener listener=new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                SwipeMenuItem item = menu.getMenuItems().get(index);
                // Buttons are matched by their title, so delete and report buttons must keep
                // exactly these resource strings. Any tap returns true.
                if (context.getResources().getString(R.string.delete).equals(item.getTitle())) {
                    operatorListener.onDelete(position);
                } else if (context.getResources().getString(R.string.report).equals(item.getTitle())) {
                    operatorListener.onReport(position);
                }
                return true;
            }
        };
        return listener;
    }

    private static SwipeMenuItem createSwipeMenuItem(Context context,String name){
        SwipeMenuItem openItem = new SwipeMenuItem(
                context.getApplicationContext());
        // Delete buttons get one background colour and every other title gets another.
        if(context.getResources().getString(R.string.delete).equals(name)) {
            openItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                    0x3F, 0x25)));
        }else{
            openItem.setBackground(new ColorDrawable(Color.rgb(0x07,
                    0x9C, 0xDA)));
        }
        // The width is 90 dp, turned into pixels for the device's screen density.
        openItem.setWidth(SystemHelper.dip2px(context, 90));
        openItem.setTitle(name);
        openItem.setTitleSize(18);
        openItem.setTitleColor(Color.WHITE);
        return openItem;
    }

    public interface OnReviewOperatorListener{
        void onDelete(int position);
        void onReport(int position);
    }

}
