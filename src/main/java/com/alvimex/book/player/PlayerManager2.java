/*
 * Gives the app one entry point to playback: bind starts PlayerService and binds to it, and once
 * the connection delivers the service, commands are forwarded to it. Most commands act only while
 * connected, bound and holding a control, and otherwise return false, null or 0. The manager also
 * subscribes to the service and re-broadcasts each player event to its own listener list, and
 * keeps the speed locally so it is applied on every connection.
 */
package com.alvimex.book.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.alvimex.book.utils.TextbookSdk;
import com.alvimex.book.utils.common.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayerManager2 implements PlayerControl.PlayerListener {
    private static final String TAG = "j";
    /**
     * Empty array used only as the lock for singleton creation.
     */
    private static final byte[] LOCK = new byte[0];
    public static volatile PlayerManager2 instance;
    /**
     * Both flags are set and cleared by the service connection; bound is also set from
     * bindService's return value in bind.
     */
    private boolean connected = false;
    private boolean bound = false;
    private final List<PlayerControl.PlayerListener> listeners = new ArrayList();
    private final Context appContext;
    private PlayerControl control;
    private PlayerService service;
    /**
     * Last requested speed; 1.0f at start and after clearCache.
     */
    private float speed = 1.0f;

    /**
     * Double-checked creation on the volatile field; only the first caller's context is used,
     * reduced to its application context.
     */
    public static PlayerManager2 getInstance(Context context) {
        if (instance == null) {
            synchronized(LOCK) {
                if (instance == null) {
                    instance = new PlayerManager2(context);
                }
            }
        }

        return instance;
    }

    private PlayerManager2(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public boolean play() {
        /*当播放器未链接或者没有绑定的时候不开始播放*/

        if (connected && bound && control != null) {
            return control.play();
        }
        return false;
    }

    public boolean playResource(MediaResource resource) {
        Logger.error("CHAI","MediaPlayer---error---play(IResource resource)---00--"+Thread.currentThread().getName());

        if (connected && bound && control != null) {
            return control.addResource(resource);
        }
        return false;
    }

    public boolean setPlaylist(List<MediaResource> resources, int startIndex) {
        /*当播放器未链接或者没有绑定的时候不开始播放*/
        if (connected && bound && control != null) {
            return control.setPlaylist(resources, startIndex);
        }
        return false;
    }

    /**
     * Works only while something is playing, since it goes through isPlayingNow.
     */
    public boolean seekRange(int startPosition, int endPosition) {
        if (isPlayingNow()) {
            return control.setLoopRange(startPosition, endPosition);
        }
        return false;
    }

    /**
     * Unlike most commands, this and getPlayMode check only for a control, not the connection
     * flags.
     */
    public void setRepeatMode(int repeatMode) {
        if (control != null) {
            control.setRepeatMode(repeatMode);
        }
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        // Before the service connects, the speed is cached and sent to the player on connect.
        if (control != null) {
            control.setSpeed(speed);
        }
    }

    public float getSpeed() {
        return speed;
    }


    public int getPlayMode() {
        if (control != null) {
            return control.getPlayMode();
        }
        return 0;
    }

    public MediaResource getResource(int mode) {
        if (connected && bound && control != null) {
            return control.getResource(mode);
        }
        return null;
    }

    public boolean playPrevious() {
        if (connected && bound && control != null) {
            return control.playPrevious();
        }
        return false;
    }

    public boolean playNext() {
        if (connected && bound && control != null) {
            return control.playNext();
        }
        return false;
    }

    public boolean isPlayingNow() {
        if (connected && bound && control != null) {
            return control.isPlaying();
        }
        return false;
    }

    public boolean pausePlayback() {
        if (connected && bound && control != null) {
            return control.pause();
        }
        return false;
    }

    /**
     * Skips null and listeners already registered, so a listener is never called twice for one
     * event.
     */
    public void addListener(PlayerControl.PlayerListener listener) {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(PlayerControl.PlayerListener listener) {
        if (listener != null)
            listeners.remove(listener);
    }

    /**
     * Returns the live list, not a copy; changes made through it decide who gets events.
     */
    public List<PlayerControl.PlayerListener> getListeners() {
        return listeners;
    }

    /**
     * bindService with BIND_AUTO_CREATE delivers the binder to connection later, so commands
     * return false until onServiceConnected has run. Exceptions from either call are printed and
     * swallowed.
     */
    public void bind() {
        try {
            appContext.startService(PlayerService.getStartIntent(appContext));
            bound = appContext.bindService(PlayerService.getStartIntent(appContext), connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * resume, isPaused and refresh need the concrete PlayerService, because these calls are not
     * part of PlayerControl.
     */
    public boolean resume() {
        if (connected && bound && control instanceof PlayerService) {
            return ((PlayerService) control).resume();
        }
        return false;
    }

    public boolean isPaused() {
        if (connected && bound && control instanceof PlayerService) {
            return ((PlayerService) control).isPaused();
        }
        return false;
    }

    public boolean isConnected() {
        Logger.debug(TAG, "mConnected-->" + connected);
        return connected;
    }

    public void refresh() {

        if (connected && bound && control instanceof PlayerService) {
            ((PlayerService) control).releasePlayer();
        }
    }
    /**
     * Resets speed to 1.0 and deletes files directly in the cache directory whose names end in
     * m4a; subdirectories are not searched and failed deletes are ignored.
     */
    public void clearCache(){
        setSpeed(1.0f);
        File cacheDir = TextbookSdk.getAppContext().getCacheDir();
        if (cacheDir != null && cacheDir.isDirectory()) {
            String[] children = cacheDir.list();
            if (null != children && children.length > 0) {
                for (String file : children) {
                    if (file.endsWith("m4a")) {
                        new File(cacheDir + File.separator + file).delete();
                    }

                }
            }
        }
    }
    /**
     * The binder cast works only for a service in this process, where LocalBinder returns the
     * service object itself. On connect the manager subscribes and pushes the cached speed; on
     * disconnect it unsubscribes and drops its references.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Logger.info(TAG, "--onServiceConnected progress:" + android.os.Process.myPid());
            connected = true;
            bound = true;
            service = ((PlayerService.LocalBinder) binder).getService();
            control = service;
            control.addListener(PlayerManager2.this);
            control.setSpeed(speed);
        }

        public void onServiceDisconnected(ComponentName arg0) {
            Logger.info(TAG, "--onServiceDisconnected--");
            connected = false;
            bound = false;
            control.removeListener(PlayerManager2.this);
            control = null;
            service = null;
        }
    };

    @Override
    public void onResourcePausing(MediaResource resource) {
        // Iterating over a copy lets a listener add or remove listeners inside its callback
        // without a ConcurrentModificationException; every event method here does the same.
        for (PlayerControl.PlayerListener listener : new ArrayList<>(listeners)) {
            listener.onResourcePausing(resource);
        }
    }

    @Override
    public void onResourceStopped(MediaResource resource) {
        for (PlayerControl.PlayerListener listener : new ArrayList<>(listeners)) {
            listener.onResourceStopped(resource);
        }
    }

    @Override
    public void onProgressChanged(int current, int duration) {
        for (PlayerControl.PlayerListener listener : new ArrayList<>(listeners)) {
            listener.onProgressChanged(current, duration);
        }
    }

    @Override
    public void onPreviousResource(MediaResource resource) {
        for (PlayerControl.PlayerListener listener : new ArrayList<>(listeners)) {
            listener.onPreviousResource(resource);
        }
    }

    @Override
    public void onResourceStarted(MediaResource resource, int duration) {
        for (PlayerControl.PlayerListener listener : new ArrayList<>(listeners)) {
            listener.onResourceStarted(resource, duration);
        }
    }

    @Override
    public void onResourceCompleted(@Nullable MediaResource resource) {
        for (PlayerControl.PlayerListener listener : new ArrayList<>(listeners)) {
            listener.onResourceCompleted(resource);
        }
    }

    @Override
    public void onNextResource(MediaResource resource) {
        for (PlayerControl.PlayerListener listener : new ArrayList<>(listeners)) {
            listener.onNextResource(resource);
        }
    }
}
