// Stand-in for cn.zero's BannerAdapter: gives SliderBanner its page count and the view of each page.
package cn.zero.android.common.view.banner;

import android.view.LayoutInflater;
import android.view.View;

public abstract class BannerAdapter {

    public abstract View getView(LayoutInflater layoutInflater, int position);

    public abstract int getCount();
}
