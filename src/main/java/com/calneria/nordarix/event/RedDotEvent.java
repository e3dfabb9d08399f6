package com.calneria.nordarix.event;

/**
 * 更新小红点
 *
 */
public class RedDotEvent {
}
