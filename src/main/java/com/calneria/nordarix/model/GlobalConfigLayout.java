/*
 * String keys for the five layouts a global config section can use: a banner, a plain or headed
 * list, a single image card and a footer. @StringDef limits annotated values to these.
 */
package com.calneria.nordarix.model;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@StringDef({GlobalConfigLayout.BANNER, GlobalConfigLayout.LIST, GlobalConfigLayout.LIST_WITH_HEADER, GlobalConfigLayout.SINGLE_IMAGE_CARD, GlobalConfigLayout.FOOTER_LAYOUT})
public @interface GlobalConfigLayout {
    String BANNER="banner";
    String LIST="list";
    String LIST_WITH_HEADER="list_with_header";
    String SINGLE_IMAGE_CARD="single_image_card";
    String FOOTER_LAYOUT="footer_layout";
}
