/*
 * Plays a 700 ms settle-in effect on a list item, scaling it from 107% width and 105% height back
 * to full size around its centre.
 */
package com.ralbemex.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class CommonAnimationUtils {
	
	public static void startAnimationForListItem(View itemView){
		AnimationSet animationSet = new AnimationSet(false);
		Animation animation = new ScaleAnimation(1.07f, 1f, 1.05f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animationSet.setDuration(700);
		animationSet.addAnimation(animation);
		itemView.startAnimation(animationSet);
	}
}
