/*
 * Android service that carries out playback by delegating each PlayerControl call to the shared
 * PlayerManager fetched in onCreate. Clients in the same process bind to it and get the service
 * object itself through LocalBinder. It subscribes to that player for its lifetime, but its own
 * event handlers are empty, so events reach clients only through listeners they pass to
 * addListener.
 */
package com.alvimex.book.player;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.alvimex.book.utils.common.Logger;

import java.util.List;

public class PlayerService extends Service implements PlayerControl, PlayerControl.PlayerListener {
    private static final String TAG = "PlayerService";

    /**
     * Returned for every bind; getService hands out this service directly, so binding works only
     * in-process.
     */
    private final Binder binder = new LocalBinder();
    // 实际播放器
    private PlayerManager player;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, PlayerService.class);
    }

    public class LocalBinder extends Binder
    {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug(TAG, "--onBind--");
        return binder;
    }

    /**
     * player is assigned here, so every delegating method assumes onCreate has already run.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "--onCreate--");
        // 单例获取下外部实现好的播放器
        player = PlayerManager.getInstance();
        // 添加进播放器的监听列表
        player.addListener(this);
    }

    /**
     * Returns Service's default start mode; the intent is not read.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "--onStartCommand--");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Only this service's own subscription is removed; the player is not released here.
     */
    @Override
    public void onDestroy() {
        Logger.debug(TAG, "--onDestroy--");
        // 从播放器的监听列表移除
        if (player != null) {
            player.removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onResourcePausing(MediaResource resource) {

    }

    @Override
    public void onNextResource(MediaResource resource) {

    }

    @Override
    public void onProgressChanged(int current, int duration) {

    }

    @Override
    public void onResourceStopped(MediaResource resource) {

    }

    @Override
    public void onPreviousResource(MediaResource resource) {

    }

    @Override
    public void onResourceStarted(MediaResource resource, int duration) {

    }

    @Override
    public void onResourceCompleted(@Nullable MediaResource resource) {

    }

    @Override
    public boolean addResource(MediaResource resource) {
        return player.addResource(resource);
    }

    @Override
    public boolean pause() {
        return player.pause();
    }

    @Override
    public boolean play() {
        return player.play();
    }



    @Override
    public boolean setPlaylist(List<MediaResource> resources, int position) {
        return player.setPlaylist(resources, position);
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        player.setRepeatMode(repeatMode);
    }

    @Override
    public boolean setLoopRange(long startPosition, long endPosition) {
        return player.setLoopRange(startPosition, endPosition);
    }

    @Override
    public MediaResource getResource(int mode) {
        return player.getResource(mode);
    }

    /**
     * Listeners are registered on the shared player, not the service, so onDestroy does not remove
     * them.
     */
    @Override
    public void removeListener(PlayerListener listener) {
        player.removeListener(listener);
    }

    @Override
    public void addListener(PlayerListener listener) {
        player.addListener(listener);
    }

    @Override
    public boolean setSpeed(float speed) {
        return player.setSpeed(speed);
    }

    @Override
    public float getSpeed() {
        return player.getSpeed();
    }

    @Override
    public int getPlayMode() {
        return player.getPlayMode();
    }

    @Override
    public boolean playPrevious() {
        return player.playPrevious();
    }

    @Override
    public boolean playNext() {
        return player.playNext();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * release calls the player's release, while releasePlayer calls its reset;
     * PlayerManager2.refresh uses releasePlayer.
     */
    @Override
    public void release() {
        player.release();
    }

    public void releasePlayer(){
        player.reset();
    }

    public boolean isPaused(){
        return player.isPaused();
    }

    public boolean resume(){
        return player.resume();
    }
}
