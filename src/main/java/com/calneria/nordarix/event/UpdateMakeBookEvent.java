package com.calneria.nordarix.event;

/**
 * 制作绘本UI更新
 *
 */
public class UpdateMakeBookEvent {
}
