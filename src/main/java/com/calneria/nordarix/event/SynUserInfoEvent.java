package com.calneria.nordarix.event;

/**
 * 同步用户信息
 *
 */
public class SynUserInfoEvent {

}
