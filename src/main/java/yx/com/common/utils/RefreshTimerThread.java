/*
 * Counts down on a background thread. It calls onCount once a second with the remaining count,
 * then onFinish with whether setStop ended it early. The thread starts itself only when a listener
 * is given.
 */
package yx.com.common.utils;

/**
 * 定时刷新
 */
public class RefreshTimerThread extends Thread {
    public interface OnTimerRefresh{
        /**
         * 定时刷新函数
         */
         void onCount(int count);

         void onFinish(boolean stop);
    }

    private OnTimerRefresh mListener;
    private volatile boolean mStop = false;
    private String mSrcTitle;
    private int mCount;

    public RefreshTimerThread(int count,OnTimerRefresh listener){
        mListener = listener;
        mCount = count;
        if(mListener != null){
            start();
        }
    }

    public void setStop(){
        mStop = true;
    }

    @Override
    public void run() {
        // With a count of 3 the listener sees 3, 2, 1. An interrupt during the sleep skips that
        // tick's onCount and moves on.
        for(int i = 0 ; i < mCount ;i++) {
            try {
                if(mStop){
                    break;
                }
                Thread.sleep(1000);
                mListener.onCount(mCount - i);
            } catch (InterruptedException e) {

            }
        }
        mListener.onFinish(mStop);
    }
}
