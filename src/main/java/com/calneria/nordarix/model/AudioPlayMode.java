/*
 * Int constants for audio play modes. @IntDef lets lint flag any other int wherever this
 * annotation marks a value.
 */
package com.calneria.nordarix.model;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({AudioPlayMode.CYCLE, AudioPlayMode.RANDOM, AudioPlayMode.SINGLE})
public @interface AudioPlayMode {
    public int CYCLE = 0;
    public int RANDOM = 1;
    public int SINGLE = 2;
}
