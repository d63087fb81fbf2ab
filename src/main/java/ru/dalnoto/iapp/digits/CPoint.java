/*
 * Mutable pair of int coordinates; the empty constructor leaves both zero.
 */
package ru.dalnoto.iapp.digits;

public class CPoint {
    public int x;
    public int y;
    public CPoint(){}
    public CPoint(int x, int y){
        this.x = x;
        this.y = y;
    }
}
