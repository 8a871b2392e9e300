/*
 * Plays a one-second slide-and-fade on a view. load moves it in from an offset to its laid-out
 * place while fading from transparent to opaque, and reLoad does the reverse.
 */
package com.drarorel.android.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {

    public static void load(View view) {
        //向左移动的动画
        float xValue = view.getWidth();
        float yValue = view.getHeight();
        // Passing true makes both child animations share the set's interpolator, so the slide and
        // the fade run in step over the same 1000 ms.
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, xValue, Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, yValue, Animation.ABSOLUTE, 0f);
        translateAnimation.setDuration(1000);
        animationSet.addAnimation(translateAnimation);

        //添加渐变动画   
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1000);
        animationSet.addAnimation(alphaAnimation);

        //启动动画
        view.startAnimation(animationSet);
    }

    public static void reLoad(View view) {
        //向右移动的动画
        float xValue = view.getWidth();
        float yValue = view.getHeight();
        AnimationSet animationSet_restore = new AnimationSet(true);
        TranslateAnimation translateAnimation_restore = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, xValue,
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, yValue);

        translateAnimation_restore.setDuration(1000);
        animationSet_restore.addAnimation(translateAnimation_restore);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);

        alphaAnimation.setDuration(1000);
        animationSet_restore.addAnimation(alphaAnimation);

        //启动动画
        view.startAnimation(animationSet_restore);

    }

}
