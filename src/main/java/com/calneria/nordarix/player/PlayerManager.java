/*
 * Keeps one shared player front end that starts and binds PlaybackService, forwards playback
 * commands to it and fans its events out to registered listeners, while also running a sleep
 * timer. start or connect starts and binds the service, and the ServiceConnection callback stores
 * the bound service as the player and registers this manager as its event listener. Most commands
 * check connected, bound and player first and return false, 0, null or a default until the
 * callback has run, so calls made right after start are dropped. Timer state lives in timerMode
 * and countDownTimer, changes are reported to timerListeners, and an expired timer pauses
 * playback.
 */
package com.calneria.nordarix.player;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.nordarix.model.PlayerTimerMode;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.player.model.XMLYTrackList;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 播放器管理者
 *
 */
public class PlayerManager implements PlayerControl.PlayerEventListener {
    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    public static PlayerManager instance;
    /**
     * Zero-length array used only as the monitor for the creation check in getInstance.
     */
    private static final byte[] LOCK = new byte[0];

    /**
     * Holds the application context taken from whatever context was passed, so the singleton never
     * keeps the caller's context.
     */
    private final Context appContext;
    private PlaybackService service;
    private PlayerControl player;
    private CountDownTimer countDownTimer;
    /**
     * Set only by the ServiceConnection callbacks; true between onServiceConnected and
     * onServiceDisconnected.
     */
    private boolean connected = false;
    /**
     * Stays null until setTimerMode is first called; the timer paths reset it to
     * PlayerTimerMode.getDefault() when a timer ends.
     */
    private PlayerTimerMode timerMode;
    private boolean bound = false;
    /**
     * Copy-on-write lists let a listener add or remove itself while a dispatch loop is iterating,
     * without a ConcurrentModificationException.
     */
    private final List<PlayerControl.PlayerEventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<PlayerControl.PlaybackStateListener> timerListeners = new CopyOnWriteArrayList<>();

    private PlayerManager(Context appContext) {
        this.appContext = appContext.getApplicationContext();
    }

    /**
     * Only the context of the very first call is used; later arguments are ignored once the
     * instance exists.
     */
    public static PlayerManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new PlayerManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 启动并且绑定PlaybackService
     */
    private void startAndBindService(boolean needPlay) {
        try {
            // On Android O and later, startService can throw when the app is in the background;
            // the inner catch lets binding still be attempted after such a failure.
            if (appContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    appContext.startService(PlaybackService.createStartIntent(appContext));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                appContext.startService(PlaybackService.createStartIntent(appContext));
            }
            Intent intent = PlaybackService.createStartIntent(appContext);
            // bindService only returns whether the request was accepted; player stays null until
            // onServiceConnected arrives, and any exception above leaves bound unchanged.
            bound = appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isServiceReady() {
        return connected && player != null;
    }

    private void notifyTimerReset() {
        for (PlayerControl.PlaybackStateListener listener : timerListeners) {
            listener.onTimerReset();
        }
    }

    private void notifyTimerTick(int mode, long remaining) {
        for (PlayerControl.PlaybackStateListener listener : timerListeners) {
            listener.onTimerTick(mode, remaining);
        }
    }

    private void notifyTimerStarted() {
        for (PlayerControl.PlaybackStateListener listener : timerListeners) {
            listener.onTimerStarted();
        }
    }

    /**
     * Unlike isServiceReady, this also checks service, though both fields are set and cleared
     * together in the connection callbacks.
     */
    private boolean isReady() {
        return connected && player != null && service != null;
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.i("PlayerManager", "--onServiceConnected progress:" + android.os.Process.myPid());
            connected = true;
            bound = true;
            // The cast works only while the binder is PlaybackService.LocalBinder; the same object
            // then serves as both service and player.
            PlayerManager.this.service = ((PlaybackService.LocalBinder) service).getService();
            player = PlayerManager.this.service;
            // Registering here makes the service's events arrive at the on* methods of this class,
            // which relay them to listeners.
            player.addListener(PlayerManager.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.i("PlayerManager", "--onServiceDisconnected--");
            connected = false;
            bound = false;
            // The listener is removed before the references are cleared so the service stops
            // calling into this manager.
            player.removeListener(PlayerManager.this);
            player = null;
            service = null;
        }
    };

    public long getProgress2() {
        return connected && bound && player != null ? player.getProgress() : 0;
    }

    @Override
    public void onNextTrack(@NonNull XMLYTrack track) {
        for (PlayerControl.PlayerEventListener listener : listeners) {
            listener.onNextTrack(track);
        }
    }

    public PlayerTimerMode getTimerMode() {
        return timerMode;
    }

    public XMLYTrackList getPlaylist() {
        return connected && bound && player != null ? player.getPlaylist() : null;
    }

    public void start() {
        startAndBindService(true);
    }

    public boolean isConnected() {
        LogUtils.e("DEV", "" + connected);
        return connected;
    }

    public boolean isPlaying2() {
        if (!isServiceReady()) {
            return false;
        }
        try {
            return player.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean pause4() {
        // Short-circuit evaluation means player.pause() is called only when all three connection
        // checks pass.
        return connected && bound && player != null && player.pause();
    }

    public boolean play3() {
        // Returns false without calling play() if the player already reports that it is playing.
        return connected && bound && player != null && !player.isPlaying() && player.play();
    }

    public boolean playIndex(int index) {
        return connected && bound && player != null && player.playIndex(index);
    }

    /**
     * 播放指定track
     */
    public boolean playTrack(XMLYTrack track) {
        return connected && bound && player != null && player.playTrack(track);
    }

    /**
     * 播放指定list
     */
    public boolean playPlaylist(XMLYTrackList track) {
        return connected && bound && player != null && player.setPlaylistAndPlay(track);
    }

    /**
     * 播放指定list
     */
    public boolean playPlaylistAt(XMLYTrackList trackList, int index) {
        return connected && bound && player != null && player.playPlaylistAt(trackList, index);
    }

    public boolean playPrevious() {
        return connected && bound && player != null && player.playPrevious();
    }

    public boolean playNext() {
        return connected && bound && player != null && player.playNext();
    }

    public void removeListener(PlayerControl.PlayerEventListener listener) {
        // The listeners null check can never fail because the field is final and initialised at
        // declaration.
        if (listener != null && listeners != null) {
            listeners.remove(listener);
        }
    }

    public void removeTimerListener(PlayerControl.PlaybackStateListener listener) {
        if (listener != null && timerListeners != null) {
            timerListeners.remove(listener);
        }
    }

    public void seekTo2(int progress) {
        if (connected && bound && player != null) {
            player.seekTo(progress);
        }
    }

    public void seekToFraction(float position) {
        if (connected && bound && player != null) {
            // The position is a fraction of the track; for example 0.25 with a duration of 200000
            // seeks to 50000, and the cast truncates any remainder.
            player.seekTo((int) (position * player.getDuration()));
        }
    }

    public void updatePlaylist(XMLYTrackList list) {
        if (connected && bound && player != null) {
            player.setPlaylist(list);
        }
    }

    public void setSpeed(float speed) {
        if (connected && bound && player != null) {
            player.setSpeed(speed);
        }
    }

    public void setTimerMode(PlayerTimerMode mode) {
        if (mode != null) {
            // The caller's object is stored before the switch, so a mode 1 count is later
            // decremented in place by onTrackComplete through setTimerValue.
            timerMode = mode;
            // This local shadows the field; the cases below use this.timerMode when they mean the
            // field. A value outside 0 to 3 is stored without starting, cancelling or notifying
            // anything.
            int timerMode = mode.getMode();
            switch (timerMode) {
                case 0:
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Mode 0 replaces the stored mode with the default after cancelling any
                    // running countdown.
                    this.timerMode = PlayerTimerMode.getDefault();
                    notifyTimerReset();
                    break;
                case 1:
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Mode 1 uses no CountDownTimer; the track count is counted down in
                    // onTrackComplete, so this only cancels a timed countdown and reports the
                    // starting count.
                    notifyTimerStarted();
                    notifyTimerTick(timerMode, mode.getTimerValue());
                    break;
                case 2:
                case 3:
                    // For modes 2 and 3 the timer value is a duration in milliseconds, counted
                    // down in one-second ticks.
                    long duration = mode.getTimerValue();
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Any previous countdown is cancelled first so that only one timer can fire
                    // onFinish.
                    countDownTimer = new CountDownTimer(duration, 1000) {
                        @Override
                        @SuppressLint("SetTextI18n")
                        public void onTick(long currentValue) {
                            // Receives the milliseconds left; for a 600000 duration, ticks start
                            // near 600000 and drop about 1000 each second.
                            notifyTimerTick(timerMode, currentValue);
                        }

                        @Override
                        public void onFinish() {
                            // On expiry the mode returns to the default, listeners are told, and
                            // playback is paused if the service is still connected.
                            PlayerManager.this.timerMode = PlayerTimerMode.getDefault();
                            notifyTimerReset();
                            pause4();
                        }
                    };
                    notifyTimerStarted();
                    countDownTimer.start();
                    break;
            }
        }
    }

    /**
     * Checks only player, not connected or bound; without a player nothing changes and the default
     * mode is returned.
     */
    public PlayMode switchPlayMode() {
        PlayMode mode;
        if (player != null) {
            mode = PlayMode.switchNextMode(player.getPlayMode());
            player.setPlayMode(mode);
        } else {
            mode = PlayMode.getDefault();
        }
        return mode;
    }

    @Override
    public void onProgressChanged(int position, int duration) {
        for (PlayerControl.PlayerEventListener listener : listeners) {
            listener.onProgressChanged(position, duration);
        }
    }

    @Override
    public void onTrackComplete(@NonNull XMLYTrack track) {
        for (PlayerControl.PlayerEventListener listener : listeners) {
            listener.onTrackComplete(track);
        }
        // Mode 1 counts down the remaining number of tracks
        if (timerMode != null && timerMode.getMode() == 1) {
            // With a value of 3, the first two completions report 2 and then 1, and the third
            // gives 0, which resets the mode and pauses.
            long count = timerMode.getTimerValue() - 1;
            if (count < 1) {
                timerMode = PlayerTimerMode.getDefault();
                notifyTimerReset();
                pause4();
            } else {
                notifyTimerTick(timerMode.getMode(), count);
                timerMode.setTimerValue(count);
            }
        }
    }

    @Override
    public void onPreviousTrack(@NonNull XMLYTrack track) {
        for (PlayerControl.PlayerEventListener listener : listeners) {
            listener.onPreviousTrack(track);
        }
    }

    public void addListener(PlayerControl.PlayerEventListener listener) {
        if (listener != null) {
            // Adding a listener that is already registered does nothing, so each listener receives
            // every event at most once.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public void onSpeedChanged(float speed) {
        for (PlayerControl.PlayerEventListener listener : listeners) {
            listener.onSpeedChanged(speed);
        }
    }

    public void addTimerListener(PlayerControl.PlaybackStateListener listener) {
        if (listener != null) {
            if (!timerListeners.contains(listener)) {
                timerListeners.add(listener);
            }
        }
    }

    @Override
    public void onTrackStarted(@NonNull XMLYTrack track, String albumTitle) {
        for (PlayerControl.PlayerEventListener listener : listeners) {
            listener.onTrackStarted(track, albumTitle);
        }
    }

    public void loadPlaylist(List<XMLYTrack> tracks) {
        // Uses isReady, which does not look at bound, unlike most commands here.
        if (isReady()) {
            player.setTrackList(tracks);
        }
    }

    public void fastForward() {
        if (connected && bound && player != null) {
            player.fastForward();
        }
    }

    public void fastReverse() {
        if (connected && bound && player != null) {
            player.fastReverse();
        }
    }

    public XMLYTrack getCurrentTrack() {
        return connected && bound && player != null ? player.getCurrentTrack() : null;
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        for (PlayerControl.PlayerEventListener listener : listeners) {
            listener.onPlayStateChanged(isPlaying);
        }
    }

    public long getDuration2() {
        return connected && bound && player != null ? player.getDuration() : 0;
    }

    public PlayMode getPlayMode() {
        // Like switchPlayMode, this reads the player whenever it exists, without checking
        // connection flags.
        return player != null ? player.getPlayMode() : PlayMode.getDefault();
    }

    public float getSpeed() {
        // Returns 1, normal speed, when no player is connected.
        return connected && bound && player != null ? player.getSpeed() : 1;
    }

    /**
     * These unsuffixed methods delegate directly to the numbered versions above and keep the same
     * connection checks.
     */
    public void connect() { start(); }
    public boolean isPlaying() { return isPlaying2(); }
    public boolean play() { return play3(); }
    public boolean pause() { return pause4(); }
    public void seekTo(int progress) { seekTo2(progress); }
    public long getProgress() { return getProgress2(); }
    public long getDuration() { return getDuration2(); }
    public XMLYTrackList getTrackList() { return getPlaylist(); }
    public XMLYTrack getCurrTrack() { return getCurrentTrack(); }
}
