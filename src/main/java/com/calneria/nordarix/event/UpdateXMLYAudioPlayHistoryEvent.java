package com.calneria.nordarix.event;

/**
 * 更新喜马拉雅音频最后一集历史
 *
 */
public class UpdateXMLYAudioPlayHistoryEvent {
}
