package com.calneria.nordarix.event;

/**
 * 更新UI
 *
 */
public class UpdateUIEvent {
}
