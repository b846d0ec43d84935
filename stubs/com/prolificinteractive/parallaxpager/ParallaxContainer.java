// Stand-in for the parallax pager library (com.prolificinteractive.parallaxpager), which no
// registry serves: a ViewPager whose pages are the given layouts, all kept attached so their
// views can be found from the root; with looping off it stops at the last page.
package com.prolificinteractive.parallaxpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ParallaxContainer extends ViewPager {

    private final List<View> pages = new ArrayList<View>();
    private boolean looping = true;

    public ParallaxContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setupChildren(LayoutInflater inflater, int... layoutIds) {
        pages.clear();
        for (int layoutId : layoutIds) {
            pages.add(inflater.inflate(layoutId, this, false));
        }
        setOffscreenPageLimit(Math.max(1, pages.size()));
        setAdapter(new PageAdapter());
    }

    private class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return looping && pages.size() > 1 ? Integer.MAX_VALUE : pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pages.get(position % pages.size());
            if (page.getParent() == null) {
                container.addView(page);
            }
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
