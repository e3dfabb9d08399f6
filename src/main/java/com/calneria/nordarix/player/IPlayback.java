/*
 * Declares the contract for an audio player. It covers starting playback by track, index, track
 * list or list and index, stepping, pausing and seeking, and reading state, speed and mode. It
 * also covers managing the play list and registering listeners. Callback carries playback events
 * out to listeners; TimerCallback carries the start, progress and end of a countdown.
 */
package com.calneria.nordarix.player;

import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.player.model.XMLYTrackList;

import java.util.List;

public interface IPlayback {

  /*
   * 播放控制相关
   * */

  boolean play();

  boolean play(XMLYTrack track);

  boolean play(int index);

  boolean play(XMLYTrackList list);

  boolean play(XMLYTrackList list, int index);

  boolean playNext();

  boolean playLast();

  boolean pause();


  boolean seekTo(int mesc);


  void fastForward();

  void fastReverse();

  /*
   * 播放状态相关
   * */

  boolean isPlaying();

  XMLYTrack getPlayingTrack();

  int getProgress();

  /*
   * 获取音频总长度
   * */

  long getDuration();

  float getPlaySpeed();

  void setPlaySpeed(float speed);

  void setPlayMode(PlayMode mode);

  PlayMode getPlayMode();



  void setPlayList(XMLYTrackList list);

  void addPlayList(List<XMLYTrack> tracks);

  XMLYTrackList getPlayList();

  void resetPlayList();



  void registerCallback(Callback callback);

  void unregisterCallback(Callback callback);

  void removeCallbacks();

  void releasePlayer();


  /**
   * Objects of this type are what registerCallback and unregisterCallback take; removeCallbacks
   * takes no argument.
   */
  interface Callback {

    void onComplete(XMLYTrack track);

    void onPlayStart(XMLYTrack track, String url);

    void onPlayStatusChanged(boolean isPlaying);



    void onPlayProgress(int currentProgress, int total);

    void onChangePlaySpeed(float speed);

    void onSwitchNext(XMLYTrack track);

    void onSwitchLast(XMLYTrack track);
  }


  interface TimerCallback {

    void onTimerStart();

    void onTimerFinish();

    void onTimerProgress(int second, long leftTime);
  }

}
