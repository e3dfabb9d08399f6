package com.alvimex.book.view.guideview;

import android.view.LayoutInflater;
import android.view.View;

 /**
  * Placement contract for a guide view: an anchor (ANCHOR_*) and a fit (FIT_*).
  */
 public interface Component {

    //Rect或Circle
    int ROUNDRECT = 0;
    int CIRCLE = 1;


    //FIT_end 包含在目标范围内,FIT_XXX可以联用,如FIT_END|FIT_CENTER
    int FIT_START = 0x0010;
    int FIT_END = 0x0030;
    int FIT_CENTER = 0x0020;


    //Target为Rect时,锚点(anchor)只能为目标的上下左右
    int ANCHOR_LEFT = 0x0001;
    int ANCHOR_TOP = 0x0002;
    int ANCHOR_RIGHT = 0x0003;
    int ANCHOR_BOTTOM = 0x0004;
    //锚点(anchor)在任意位置
    int ANCHOR_OVER = 0x0005;


    //获得组件的View
    View getView(LayoutInflater inflater);

    //获得锚点
    int getAnchor();

    //获得Fit Mode
    int getFitPosition();

    int getXOffset();

    int getYOffset();
}
