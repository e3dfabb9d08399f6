/*
 * Supplies a guide tip for a binioter guideview overlay. getView inflates guide_search_fuction,
 * and the other methods anchor the tip below the target, centered, with a vertical offset of 10.
 */
package com.calneria.nordarix.widget.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.binioter.guideview.Component;
import com.calneria.nordarix.R;

/**
 * 搜索功能引导
 */
public class ComponentSearchFuction implements Component {



    public ComponentSearchFuction() {

    }


    @Override
    public View getView(LayoutInflater inflater) {

         // The layout's root must be a LinearLayout for this cast. A null root drops the root's
         // XML layout params.
         LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.guide_search_fuction, null);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return ll;
    }

    @Override
    public int getAnchor() {
        return Component.ANCHOR_BOTTOM;
    }

    @Override
    public int getFitPosition() {
        return Component.FIT_CENTER;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {

        return 10;
    }
}
