/*
 * Public float coordinates for a left point, a right point and a pic position, all starting at 0.
 */
package com.calneria.nordarix.model.textbook;

public class PointSimple {
    public float pointLeft_x;
    public float pointLeft_y;

    public float pointRight_x;
    public float pointRight_y;

    public float pic_x;
    public float pic_y;

}
