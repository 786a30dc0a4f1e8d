// Stand-in for the ironSource SDK's banner size (see IronSource): a width and a height in dp.
package com.ironsource.mediationsdk;

public class ISBannerSize
{
    public static final ISBannerSize BANNER = new ISBannerSize(320, 50);
    public static final ISBannerSize LARGE = new ISBannerSize(320, 90);
    public static final ISBannerSize RECTANGLE = new ISBannerSize(300, 250);
    /** Takes the screen's width, so it sets none. */
    public static final ISBannerSize SMART = new ISBannerSize(0, 0);

    public final int width;
    public final int height;

    public ISBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
