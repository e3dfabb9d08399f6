/*
 * Int constants for the touch, ordered and single play modes. @IntDef lets lint flag any other int
 * wherever the annotation marks a value.
 */
package com.calneria.nordarix.model;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({PlayMode.TOUCH,PlayMode.ORDER, PlayMode.SINGLE})
@Retention(RetentionPolicy.SOURCE)
public @interface PlayMode {
    int TOUCH=0;
    /**
     * 循环播放
     */
    int ORDER=1;
    /**
     * 单个播放
     */
    int SINGLE=2;
}
