package com.calneria.nordarix.event;

/**
 * 转换年级
 *
 */
public class ChangeGradeEvent {
}
