/*
 * Holds a mutable pair of float x and y coordinates.
 */
package com.alvimex.book.view;

/**
 * 浮点坐标点
 */
public class FloatPoint {
        public float x, y;

        public FloatPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

}
