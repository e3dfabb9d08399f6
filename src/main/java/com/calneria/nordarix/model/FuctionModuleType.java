/*
 * String keys for function modules such as the textbook, dictionaries, listening, VIP, invite,
 * collect and video. @StringDef lets lint accept only these exact strings wherever the annotation
 * marks a value.
 */
package com.calneria.nordarix.model;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@StringDef({FuctionModuleType.TEXTBOOK, FuctionModuleType.JUNIOR_MIDDLE_SCHOOL, FuctionModuleType.VIDEO_CATEGORY, FuctionModuleType.CN_DICTIONARY, FuctionModuleType.EN_DICTIONARY, FuctionModuleType.LISTENER, FuctionModuleType.OUTSIDE_CLASS_VIDEO, FuctionModuleType.VIP, FuctionModuleType.INVITE, FuctionModuleType.COLLECT, FuctionModuleType.VIDEO})
public @interface FuctionModuleType {
    String TEXTBOOK="textbook";
    String JUNIOR_MIDDLE_SCHOOL=" juniorMiddleSchool";
    // The value is "classify", not the constant's name, so compare against the constant rather
    // than spelling out the name.
    String VIDEO_CATEGORY="classify";
    String CN_DICTIONARY="cnDictionary";
    String EN_DICTIONARY="enDictionary";
    String LISTENER="listener";
    String OUTSIDE_CLASS_VIDEO=" outsideClassVideo";
    String VIP="vip";
    String INVITE="invite";
    String COLLECT="collect";
    String VIDEO="video";
}
