/*
 * Lazily created singleton that runs the score-increase animation on an IntegralIncreaseAnimView.
 * The single-score entry wraps one score and one text into one-element lists and forwards them to
 * the list entry. The list entry shows the view, starts its delayed animation, and hides the view
 * again once the animator reports its end.
 */
package com.galbemex.client.activity.fragment.view.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.galbemex.client.activity.fragment.view.IntegralIncreaseAnimView;

import java.util.ArrayList;
import java.util.List;

public class ScoreUtils {
    private static ScoreUtils instance = null;

    private ScoreUtils() {
    }

    public static ScoreUtils getInstance() {

        if (null == instance) {
            synchronized (ScoreUtils.class) {
                instance = new ScoreUtils();
            }
        }
        return instance;
    }

    /**
     * 执行积分动画
     *
     * @param mIntegralView
     * @param score         积分值
     */
    public void startIntegralAnimatorSingle(final IntegralIncreaseAnimView mIntegralView,
                                            Integer score, String text) {
        List<Integer> list = new ArrayList<>();
        list.add(score);
        List<String> texts = new ArrayList<>();
        texts.add(text);
        startIntegralAnimatorList(mIntegralView, list,texts);
    }

    /**
     * 执行积分动画
     *
     * @param mIntegralView
     * @param list  积分值集合(需要同时显示多个积分效果)
     */
    public void startIntegralAnimatorList(final IntegralIncreaseAnimView mIntegralView,
                                          List<Integer> list,List<String> texts){
        // The view is made visible before the animation starts, and the end listener sets it to
        // GONE, so it takes no layout space between animations.
        mIntegralView.setVisibility(View.VISIBLE);
        mIntegralView.startAnimatorDelay(list, texts,new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mIntegralView.setVisibility(View.GONE);
            }
        });
    }
}
