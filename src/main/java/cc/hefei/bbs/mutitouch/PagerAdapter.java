package cc.hefei.bbs.mutitouch;

/**
 * The support library's pager adapter, as taken by this package's ViewPager.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
