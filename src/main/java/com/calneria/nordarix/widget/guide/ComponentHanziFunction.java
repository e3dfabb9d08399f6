/*
 * Supplies a guide tip for a binioter guideview overlay, with caller-chosen text and horizontal
 * fit. getView inflates guide_xiezi_fuction and puts the text into tv_text. The tip sits below the
 * target with a vertical offset of 10.
 */
package com.calneria.nordarix.widget.guide;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.binioter.guideview.Component;
import com.calneria.nordarix.R;

/**
 * 汉字功能引导
 */
public class ComponentHanziFunction implements Component {

    private int fitPosition=Component.FIT_END;
    private final String text;

    /**
     * fitPosition should be a Component.FIT_ constant such as FIT_CENTER or FIT_END;
     * getFitPosition returns it unchanged.
     */
    public ComponentHanziFunction(String text,int fitPosition) {
        this.text = text;
        this.fitPosition=fitPosition;
    }


    @Override
    public View getView(LayoutInflater inflater) {

         View ll = inflater.inflate(R.layout.guide_xiezi_fuction, null);
        TextView tvText=ll.findViewById(R.id.tv_text);

        // Null or empty text, or a layout without tv_text, keeps the layout's default wording.
        if (tvText!=null && !TextUtils.isEmpty(text)){
            tvText.setText(text);
        }
        // The empty listener makes the tip clickable, so taps on it are consumed here.
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return ll;
    }

    @Override
    public int getFitPosition() {
        return fitPosition;

    }
    @Override
    public int getAnchor() {
        return Component.ANCHOR_BOTTOM;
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
