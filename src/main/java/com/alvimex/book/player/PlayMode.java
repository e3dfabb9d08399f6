package com.alvimex.book.player;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 音频播放的播放方式
 */

@Retention(RetentionPolicy.SOURCE)  //只保留在代码里面 像@override
public @interface PlayMode {
    /**
     * These are checked only at compile time; at runtime they are plain ints.
     */
    int TOUCH  = 0;   //点读播放模式 播放过程中点其他读点后不在响应点读请求
    int LOOP   = 1;   //循环播放模式 从第一个开始依次循环连续播放
    int REPEAT = 2;   //重复播放模式 自动在一句话的范围内重复播放 播完后显示成绩排行榜
}
