/*
 * Pages through a fixed list of prebuilt views. instantiateItem adds the view at a position to the
 * container and returns that same view as its key. isViewFromObject matches by identity, and
 * destroyItem removes the view again, so no page is ever recreated.
 */
package com.lordavia.electrodrumpad.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter
{
	private List<View> pages;

	public ViewPagerAdapter(List<View> pages)
	{
		this.pages=pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages.get(position));
		return pages.get(position);
	}
	@Override
	public void destroyItem(ViewGroup container, int position,
			Object object) {
		container.removeView(pages.get(position));
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
