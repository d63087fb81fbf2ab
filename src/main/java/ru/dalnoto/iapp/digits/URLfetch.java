/*
 * Declares platform services the game needs: links, parameters, purchases, mp3 length and sizes.
 */
package ru.dalnoto.iapp.digits;

public interface URLfetch 
{
    public void openURL(String url);
    public String getParameter(String param);
    public void  onBuyButtonClicked();
    int getMp3Duration(String url);
    CPoint advSize();
    CPoint getScreenSize();
    boolean isPremium();
}
