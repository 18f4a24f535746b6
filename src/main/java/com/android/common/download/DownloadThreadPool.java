/*
 * Holds only the PollingType enum, choosing last-in-first-out or first-in-first-out order.
 */
package com.android.common.download;

/**
 * 下载线程池
 */
public class DownloadThreadPool {


    public enum  PollingType{
        LIFO,//last in first out 后进先出
        FIFO//first in first out 先进先出
    }


}
