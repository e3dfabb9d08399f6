package com.calneria.nordarix.event;

/**
 * 不添加点读音频
 *
 */
public class NoAddAudioEvent {

}
