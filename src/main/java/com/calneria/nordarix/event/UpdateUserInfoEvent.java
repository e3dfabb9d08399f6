package com.calneria.nordarix.event;

/**
 * 更新用户信息
 *
 */
public class UpdateUserInfoEvent {

}
