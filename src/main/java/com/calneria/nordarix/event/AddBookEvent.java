package com.calneria.nordarix.event;

/**
 * 添加绘本
 *
 */
public class AddBookEvent {
}
