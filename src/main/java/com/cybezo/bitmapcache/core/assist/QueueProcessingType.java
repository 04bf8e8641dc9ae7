/*
 * Names the two orders in which queued image-loading tasks can be taken: first-in-first-out or
 * last-in-first-out.
 */
package com.cybezo.bitmapcache.core.assist;

/**此功能的目的是提供加载图像的速度，最重要的是把图像加载任务及时地提交到远到临。
 * 操作后进先出（LIFO）时,FIFO的缺陷可能最初要加载100个图像，在向上滚动期间，
 * 将提交50个图像加载任务。因为所有的任务被提交到线程池，所以可能线程已经反应开始加载从
 * 一开始的100个图像，但我们当前在UI检查第50个图像文件。LIFO可以解决这种情况下的问题，用户
 * 将被首先能看到的图像。它更符合人们的期望。
 */
public enum QueueProcessingType {
	FIFO, LIFO
}
