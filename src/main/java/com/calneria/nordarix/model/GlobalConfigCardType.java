/*
 * String keys for the kinds of card a global config can hold: banner, textbook, video, audio and
 * module, plus vertical variants of video and audio. @StringDef limits annotated values to these
 * seven.
 */
package com.calneria.nordarix.model;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@StringDef({GlobalConfigCardType.BANNER, GlobalConfigCardType.TEXTBOOK, GlobalConfigCardType.VIDEO, GlobalConfigCardType.AUDIO, GlobalConfigCardType.MODULE,GlobalConfigCardType.VIDEO_VERTICAL,GlobalConfigCardType.AUDIO_VERTICAL})
public @interface GlobalConfigCardType {
    String VIDEO_VERTICAL="video_vertical";
    String AUDIO_VERTICAL="audio_vertical";
    String TEXTBOOK="textbook";
    String BANNER="banner";
    String VIDEO="video";
    String AUDIO="audio";
    String MODULE="module";
}
