package com.calneria.nordarix.event;

/**
 * 更新成就事项
 *
 */
public class UpdateUserDataEvent {

}
