/*
 * Android service, both started and bound, that implements PlayerControl by forwarding to the
 * TrackPlayer singleton taken in onCreate and also listens to that player's events. Track and
 * play-state events go through updateTrackInfo to showNotification, which posts a foreground
 * notification built from custom RemoteViews whose buttons send action intents back to
 * onStartCommand. The notification is only built on API 26 and later. Clients in the same process
 * reach the instance through LocalBinder. Most forwarding methods use playerEngine without a null
 * check, so they rely on onCreate having run.
 */
package com.calneria.nordarix.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.player.model.XMLYTrackList;
import com.calneria.nordarix.ui.activity.MainActivity;
import com.calneria.nordarix.ui.activity.SplashActivity;
import com.calneria.nordarix.ui.activity.audio.AlbumDetailActivity2;
import com.calneria.nordarix.ui.activity.audio.AudioPlayerActivity;

import java.util.List;

/**
 * 后台播放服务
 */
public class PlaybackService extends Service implements PlayerControl, PlayerControl.PlayerEventListener {
    private static final String TAG = "PlaybackService";

    /**
     * service id for use in starting this service in foreground.
     */
    private static final int FOREGROUND_NOTIFICATION_ID = 1;
    /**
     * toggle between play and pause.
     */
    private static final String ACTION_PLAY_TOGGLE = "com.zhuiling.tingshu.ACTION.PLAY_TOGGLE";

    /**
     * play previous sound in playlist.
     */
    private static final String ACTION_PLAY_LAST = "com.zhuiling.tingshu.ACTION.PLAY_LAST";

    /**
     * skip to next sound in playlist.
     */
    private static final String ACTION_PLAY_NEXT = "com.zhuiling.tingshu.ACTION.PLAY_NEXT";

    /**
     * 关闭Service
     */
    private static final String ACTION_STOP_SERVICE = "com.zhuiling.tingshu.ACTION.STOP_SERVICE";


    /**
     * Handed out by onBind; getService gives clients direct access to this instance.
     */
    private final Binder binder = new LocalBinder();


    /**
     * Each is rebuilt for every notification, since reused views keep every action ever set on
     * them.
     */
    private RemoteViews smallRemoteViews, bigRemoteViews;
    private PendingIntent unusedPendingIntentA, unusedPendingIntentB,
            unusedPendingIntentC, unusedPendingIntentD;
    /**
     * Set in onCreate to the shared TrackPlayer.
     */
    private TrackPlayer playerEngine;

    /**
     * Carries no action, so onStartCommand runs none of the action branches for it and just
     * returns START_STICKY.
     */
    public static Intent createStartIntent(Context context) {
        return new Intent(context, PlaybackService.class);
    }

    /**
     * All four actions share request code 0, and they stay distinct PendingIntents because their
     * action strings differ; each is delivered to onStartCommand.
     */
    private PendingIntent createActionPendingIntent(String action) {
        Intent intent = new Intent(action);
        intent.setClass(this, PlaybackService.class);
        return PendingIntent.getService(this,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The layout is inflated and wired when no views are held. Every call refreshes the title,
     * artist, cover and play toggle icon.
     */
    private RemoteViews buildSmallRemoteViews(XMLYTrack track) {
        if (smallRemoteViews == null) {
            smallRemoteViews = new RemoteViews(getPackageName(), R.layout.remote_view_music_player_small);
            setupRemoteViews(smallRemoteViews);
        }

        fillRemoteViews(smallRemoteViews, track);

        return smallRemoteViews;
    }

    /**
     * Same as buildSmallRemoteViews but with the larger layout.
     */
    private RemoteViews buildBigRemoteViews(XMLYTrack track) {
        if (bigRemoteViews == null) {
            bigRemoteViews = new RemoteViews(getPackageName(), R.layout.remote_view_music_player);
            setupRemoteViews(bigRemoteViews);
        }

        fillRemoteViews(bigRemoteViews, track);

        return bigRemoteViews;
    }

    /**
     * Sets the fixed icons and binds the close, previous, next and toggle buttons; only called
     * when a views object is newly inflated.
     */
    private void setupRemoteViews(RemoteViews remoteViews) {
        remoteViews.setImageViewResource(R.id.image_view_close, R.drawable.ic_remote_view_close);
        remoteViews.setImageViewResource(R.id.image_view_play_last, R.drawable.ic_remote_view_play_last);
        remoteViews.setImageViewResource(R.id.image_view_play_next, R.drawable.ic_remote_view_play_next);

        remoteViews.setOnClickPendingIntent(R.id.button_close, createActionPendingIntent(ACTION_STOP_SERVICE));
        remoteViews.setOnClickPendingIntent(R.id.button_play_last, createActionPendingIntent(ACTION_PLAY_LAST));
        remoteViews.setOnClickPendingIntent(R.id.button_play_next, createActionPendingIntent(ACTION_PLAY_NEXT));
        remoteViews.setOnClickPendingIntent(R.id.button_play_toggle, createActionPendingIntent(ACTION_PLAY_TOGGLE));
    }


    /**
     * Does nothing for a null track, and also nothing for the track already in currentTrack unless
     * update is true. onPlayStateChanged passes true, so pausing the same track still refreshes
     * the toggle icon.
     */
    private void updateTrackInfo(int flag, boolean update) {
        XMLYTrack track = playerEngine.getCurrentTrack();
        if (track != null && (update || ! track.equals(currentTrack))) {
            this.currentTrack = track;
            final String coverUrl = track.getCoverUrl();
            if (!TextUtils.isEmpty(coverUrl)) {
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(coverUrl).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // The bitmap is kept on the track, so later notifications for this track
                        // reuse it through fillRemoteViews.
                        track.setTrackCoverBitmap(resource);
                        // Guards against a slow cover load for an earlier track overwriting the
                        // notification of the track now playing.
                        if (track.equals(currentTrack)) {
                            showNotification(track);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }
            // Posts right away with whatever cover the track already has; the Glide callback posts
            // again once the bitmap arrives.
            showNotification(track);
        }
    }


    private void showNotification(XMLYTrack track) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with this id on every call keeps a single channel rather than
            // adding new ones.
            String id = "com.zhuiling.tingshu";
            NotificationChannel notificationChannel = new NotificationChannel(id, "Channel One"
                    , NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(notificationChannel);
            }

            Intent splash = new Intent(this, SplashActivity.class);
            Intent home = new Intent(this, MainActivity.class);
            Intent album = new Intent(this, AlbumDetailActivity2.class);
            Intent player = new Intent(this, AudioPlayerActivity.class);
            Bundle bundle = new Bundle();
            long albumId = track.getAlbumId();
            long trackId = track.getId();
            // Ids are only put in the extras when positive, so a track without an album gets no
            // album id.
            if(albumId > 0) {
                bundle.putLong("com.zhuiling.tingshu.intent_extra_param_album_id", albumId);
            }
            if(trackId > 0) {
                bundle.putLong("com.zhuiling.tingshu.intent_extra_param_track_id", trackId);
            }


            player.putExtras(bundle);
            album.putExtras(bundle);
            // getActivities builds a back stack, so a tap opens the player on top of album detail,
            // home and splash; only album and player get the id extras.
            PendingIntent ACTIVITY_PENDING_INTENT= PendingIntent.getActivities(this, 0, new
                    Intent[]{splash,home,album,player}, PendingIntent.FLAG_IMMUTABLE);

            // Clearing both makes the build methods inflate and wire new views for this
            // notification.
            smallRemoteViews = null;
            bigRemoteViews = null;
            Notification notification = new Notification.Builder(this, id)
                    .setSmallIcon(R.drawable.logo)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(ACTIVITY_PENDING_INTENT)
                    .setCustomContentView(buildSmallRemoteViews(track))
                    .setCustomBigContentView(buildBigRemoteViews(track))
                    .setOngoing(true)
                    .build();
            // Reusing the same id replaces the previous notification instead of adding another.
            startForeground(FOREGROUND_NOTIFICATION_ID, notification);
        }
    }

    /**
     * The toggle icon reflects isPlaying() at the moment of filling, so the notification must be
     * rebuilt after a play-state change. A null track shows the logo as cover.
     */
    private void fillRemoteViews(RemoteViews remoteViews, XMLYTrack track) {
        if(track != null) {
            remoteViews.setTextViewText(R.id.text_view_name, track.getTrackTitle());
            remoteViews.setTextViewText(R.id.text_view_artist, track.getSourceDesc());

        }
        remoteViews.setImageViewResource(R.id.image_view_play_toggle, isPlaying() ? R.drawable.ic_remote_view_pause : R.drawable.ic_remote_view_play);
        if(track != null) {
            remoteViews.setImageViewBitmap(R.id.image_view_album, track.getTrackCoverBitmap());
        } else {
            remoteViews.setImageViewResource(R.id.image_view_album, R.drawable.logo);
        }
    }


    @Override
    public boolean setPlaylistAndPlay(XMLYTrackList data) {
        return playerEngine.setPlaylistAndPlay(data);
    }


    @Override
    public boolean playIndex(int playIndex) {
        return playerEngine.playIndex(playIndex);
    }

    @Override
    public PlayMode getPlayMode() {
        return playerEngine.getPlayMode();
    }

    @Override
    public float getSpeed() {
        // Reports normal speed 1.0 when there is no engine.
        return playerEngine != null ? playerEngine.getSpeed() : 1.0f;
    }

    @Override
    public boolean playPrevious() {
        return playerEngine.playPrevious();
    }

    @Override
    public void addListener(PlayerEventListener callback) {
        playerEngine.addListener(callback);
    }

    @Override
    public void onProgressChanged(int position, int duration) {

    }

    @Override
    public long getDuration() {
        return playerEngine.getDuration();
    }

    @Override
    public int getProgress() {
        return playerEngine.getProgress();
    }

    @Override
    public void clearListeners() {
        playerEngine.clearListeners();
    }

    @Override
    public boolean playNext() {
        return playerEngine.playNext();
    }

    @Override
    public boolean isPlaying() {
        return playerEngine.isPlaying();
    }

    @Override
    public void setSpeed(float speed) {
        // setSpeed, fastReverse and fastForward do nothing when there is no engine.
        if (playerEngine != null) {
            playerEngine.setSpeed(speed);
        }
    }

    @Override
    public void setPlaylist(XMLYTrackList list) {
        playerEngine.setPlaylist(list);
    }

    @Override
    public void fastReverse() {
        if (playerEngine != null) {
            playerEngine.fastReverse();
        }
    }

    @Override
    public XMLYTrack getCurrentTrack() {
        return playerEngine.getCurrentTrack();
    }

    @Override
    public boolean pause() {
        return playerEngine.pause();
    }

    @Override
    public boolean play() {
        return playerEngine.play();
    }

    @Override
    public void fastForward() {
        if (playerEngine != null) {
            playerEngine.fastForward();
        }
    }

    @Override
    public void setPlayMode(PlayMode playMode) {
        playerEngine.setPlayMode(playMode);
    }

    /**
     * Releases the shared engine; onDestroy calls this.
     */
    @Override
    public void release() {
        playerEngine.release();
        super.onDestroy();
    }


    @Override
    public boolean seekTo(int ms) {
        return playerEngine.seekTo(ms);
    }

    /**
     * Leaves the foreground and detaches from engine events before stopping.
     */
    @Override
    public boolean stopService(Intent name) {
        stopForeground(true);
        removeListener(this);
        return super.stopService(name);
    }

    @Override
    public void clearPlaylist() {
        playerEngine.clearPlaylist();
    }

    @Override
    public void setTrackList(List<XMLYTrack> tracks) {
        playerEngine.setTrackList(tracks);
    }

    @Override
    public void onSpeedChanged(float speedChange) {

    }

    @Override
    public void onNextTrack(@Nullable XMLYTrack track) {
        // Track-change events pass update=false, so a repeat of the current track posts nothing.
        updateTrackInfo(3, false);
    }

    @Override
    public void onPreviousTrack(@Nullable XMLYTrack track) {
        updateTrackInfo(4, false);
    }

    @Override
    public XMLYTrackList getPlaylist() {
        return playerEngine.getPlaylist();
    }

    @Override
    public void onTrackComplete(@Nullable XMLYTrack track) {
        updateTrackInfo(2, false);
    }

    @Override
    public void onTrackStarted(@Nullable XMLYTrack track, String albumTitle) {
        updateTrackInfo(1, false);
    }

    @Override
    public void onPlayStateChanged(boolean playWhenReady) {
        // Forces a rebuild because only the play state changed, not the track.
        updateTrackInfo(5, true);
    }

    @Override
    public boolean playPlaylistAt(XMLYTrackList playlist, int playIndex) {
        return playerEngine.playPlaylistAt(playlist, playIndex);
    }

    @Override
    public boolean playTrack(XMLYTrack track) {
        return playerEngine.playTrack(track);
    }


    @Override
    public void removeListener(PlayerEventListener callback) {
        playerEngine.removeListener(callback);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class LocalBinder extends Binder {
        public PlaybackService getService() {
            return PlaybackService.this;
        }
    }


    /**
     * Registering here is what lets player events drive the notification.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        playerEngine = TrackPlayer.getInstance();
        playerEngine.addListener(this);
    }

    /**
     * Last track shown in the notification; compared in updateTrackInfo and in the Glide callback.
     */
    XMLYTrack currentTrack;

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
        LogUtils.e("DEV", "---releasePlayer---");
    }


    /**
     * The intent can be null when the system restarts the service after START_STICKY; then no
     * action runs.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_PLAY_TOGGLE.equals(action)) {
                if (isPlaying()) {
                    pause();
                } else {
                    play();
                }
            }

            if (ACTION_PLAY_NEXT.equals(action)) {
                playNext();
            }

            if (ACTION_PLAY_LAST.equals(action)) {
                playPrevious();
            }
            // Stop pauses, drops the notification and stops listening so later events no longer
            // repost it. It does not stop the service itself.
            if (ACTION_STOP_SERVICE.equals(action)) {
                if (isPlaying()) {
                    pause();
                }
                stopForeground(true);
                removeListener(this);
            }
        }

        return Service.START_STICKY;
    }
}
