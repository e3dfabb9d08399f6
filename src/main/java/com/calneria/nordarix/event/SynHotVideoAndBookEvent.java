package com.calneria.nordarix.event;

/**
 * 同步推荐视频和绘本数据–成就事项
 *
 */
public class SynHotVideoAndBookEvent {
}
