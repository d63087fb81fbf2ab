package ru.dalnoto.iapp.digits;

/**
 * Float pair; TrainScreen keeps each animal's starting place in one.
 */
public class Point {
    public float x;
    public float y;
    public Point(float x, float y){
        this.x = x;
        this.y = y;
    }
}
