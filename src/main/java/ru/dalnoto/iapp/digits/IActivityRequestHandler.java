/*
 * Declares calls to show, enable, lay out, scale, position and add margins to ads, plus queries
 * for screen and ad sizes returned as CPoint, with layouts given as Android RelativeLayout
 * parameters.
 */
package ru.dalnoto.iapp.digits;

import android.widget.RelativeLayout;

 public interface IActivityRequestHandler
 {
	public abstract void showAds(boolean paramBoolean);
	public abstract CPoint getScreenSize();
	public abstract CPoint advSize();
	public abstract void showAdMob(int id, RelativeLayout.LayoutParams rll, int margin, int[] margins);
	public abstract void changeAdEnabled2(boolean enabled);
	public abstract void changeAdsLayout(RelativeLayout.LayoutParams p);
	public abstract void changeAdsLayout();
	public abstract void changeAdsScale(float scale);
	public abstract void changeAdsGravity(int g);
	public abstract void changeMargin(int left, int top, int right, int bottom);
}
