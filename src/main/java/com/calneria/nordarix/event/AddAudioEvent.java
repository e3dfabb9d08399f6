package com.calneria.nordarix.event;

/**
 * 添加点读音频
 *
 */
public class AddAudioEvent {
}
