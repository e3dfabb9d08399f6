package com.calneria.nordarix.event;

/**
 * 更新延伸阅读的点击提示
 *
 */
public class UpdateTouchHintEvent {

}
