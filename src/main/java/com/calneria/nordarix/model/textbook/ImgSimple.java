/*
 * Public fields for picture size, a nullable Integer url and PointSimple entries.
 */
package com.calneria.nordarix.model.textbook;

import java.util.ArrayList;

public class ImgSimple {
    public int pic_height;
    public int pic_with;
    public Integer url;
    public ArrayList<PointSimple> pointSimples;
}
