/*
 * Supplies three fixed intro pages to a ViewPager, each an inflated layout with its own image and
 * background color. Each page gets its position as its view id when it is created, and destroyItem
 * removes the first child of the container that carries that id.
 */
package com.ralbemex.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaldedor.credit.R;

public class IntroAdapter extends PagerAdapter {

    int mImgRes[] = {R.drawable.bg_intro_p1, R.drawable.bg_intro_p2, R.drawable.bg_intro_p3};
    int mBgColor[] = {0xFFFFFF, 0xFFFFFF, 0xFFFFFF};
    private LayoutInflater mInflater;

    public IntroAdapter(LayoutInflater inflater) {
        mInflater = inflater;
    }

    @Override
    public int getCount() {
        return mImgRes.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so the key and the view are the same
        // object.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Scans the children in order and stops at the first match, so only one page is removed
        // per call.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getId() == position) {
                container.removeViewAt(i);
                break;
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View rootView = mInflater.inflate(R.layout.intro_page, container, false);
        rootView.setBackgroundColor(mBgColor[position]);
        ((ImageView) rootView.findViewById(R.id.intro_img)).setImageResource(mImgRes[position]);
        // The page id is the position so destroyItem can find it again
        rootView.setId(position);
        container.addView(rootView);
        return rootView;
    }
}
