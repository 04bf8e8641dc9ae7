/*
 * Posted by triggerLoad to call the layout's onLoad listener on the UI thread shortly afterwards.
 */
package com.cybezo.widget.view;

class LoadMoreRunnable implements Runnable{
    final CustomRefreshLayout layout;

    LoadMoreRunnable(CustomRefreshLayout layout){
        this.layout = layout;
    }
    @Override
    public void run() {
        layout.onLoadListener.onLoad();
    }

}
