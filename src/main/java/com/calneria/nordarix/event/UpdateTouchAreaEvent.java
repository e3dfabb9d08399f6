package com.calneria.nordarix.event;

/**
 * 更新延伸阅读的点击区域
 *
 */
public class UpdateTouchAreaEvent {
}
