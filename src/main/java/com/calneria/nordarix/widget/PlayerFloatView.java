/*
 * Implements a floating mini-player bar inflated from layout_player_float. It shows cover, title
 * and author, hosts a PlayButtonView and a close icon, and forwards their events and its own
 * clicks to PlayerStatusListener. After the owner sets albumId and trackId, loadTracks parses both
 * as longs and fetches a track list off the main thread, delivering it on the main thread to a
 * TrackLoadListener. Playback state and progress flow into the button through applyPlayState and
 * updateProgress. Requests collect in a CompositeDisposable disposed on detach.
 */
package com.calneria.nordarix.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.net.HttpManager;
import com.calneria.nordarix.net.ResultFunction;
import com.calneria.nordarix.player.model.XMLYTrackList;
import com.calneria.nordarix.util.AppConstants;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class PlayerFloatView extends FrameLayout {
    /**
     * Held for Glide, which is given the application context.
     */
    private final Context context;
    private ImageView coverView;//封面

    public ImageView getCoverView() {
        return coverView;
    }

    private TextView titleView;//标题
    private TextView authorView;//作者
    private PlayButtonView playButton;//播放按钮
    private ImageView closeView;//关闭按钮
    private String albumId;//专辑
    private String trackId;//声音
    /**
     * Last values passed to updateProgress, in whatever units the caller uses.
     */
    private long position;
    public long getPosition() {
        return position;
    }

    private long duration;

    public long getDuration() {
        return duration;
    }

    /**
     * Once disposed on detach, a CompositeDisposable disposes anything added later at once, so
     * later loads deliver nothing.
     */
    private CompositeDisposable disposables;
    private boolean detached;
    private PlayerStatusListener statusListener;

    public PlayerFloatView(@NonNull Context context) {
        this(context, null);
    }

    public PlayerFloatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerFloatView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        disposables = new CompositeDisposable();
        // Inflating with this as root attaches the layout's children here, so findViewById on the
        // returned view finds them.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_player_float, this);
        //绑定视图
        bindViews(view);
    }

    private void bindViews(View view) {
        this.coverView = view.findViewById(R.id.iv_cover);
        this.titleView = view.findViewById(R.id.tv_title);
        this.authorView = view.findViewById(R.id.tv_author);
        this.playButton = view.findViewById(R.id.playButton);
        this.closeView = view.findViewById(R.id.iv_close);

        //播放按钮状态监听
        playButton.setOnStatusChangeListener(new PlayButtonView.StatusChangeListener() {

            @Override
            public void onPlayRequested(int flag) {
                // Forwards only when the button is playing and not loading, which is the state in
                // which the button itself sends 1 or 2.
                if (playButton.isPlaying() && !playButton.isLoading()) {
                    if (statusListener != null) {
                        statusListener.onPlayRequested(flag);
                    }
                }
            }

            @Override
            public void onPlayStart() {
                if (statusListener != null) {
                    statusListener.onPlayStart();
                }
            }

            @Override
            public void pause() {
                if (statusListener != null) {
                    statusListener.pause();
                }
            }
        });

        //关闭按钮
        closeView.setOnClickListener(v -> {
            if (statusListener != null) {
                statusListener.onCloseClick();
            }
        });

        //悬浮按钮点击监听
        setOnClickListener(v -> {
            // Clicks on the bar outside its children; the play button consumes its own touches, so
            // taps on it do not land here.
            if (statusListener != null) {
                statusListener.onFloatClick();
            }
        });
    }

    /**
     * 加载声音信息
     */
    public void loadTracks(TrackLoadListener listener) {
        if (!TextUtils.isEmpty(albumId) && !TextUtils.isEmpty(trackId)) {
            // Both ids must be non-empty; a non-numeric id makes Long.parseLong throw to the
            // caller, not through onError.
            long albumIdValue = Long.parseLong(albumId);
            long trackIdValue = Long.parseLong(trackId);
            //请求声音
            Disposable d = HttpManager.getInstance().getApiService().getTrackList(albumIdValue, trackIdValue, 20, AppConstants.SORT_ORDER)
                    .map(new ResultFunction<>()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(xmlyTrackList -> {
                        //界面还存在时，回调监听
                        if (!detached) {
                            // Success is delivered only while the view is still attached.
                            if (listener != null) listener.onTracksLoaded(xmlyTrackList);
                        }
                    }, throwable -> {
                        // Uses a fixed fallback text when the throwable has a null or empty
                        // message.
                        if (listener != null)
                            listener.onError(TextUtils.isEmpty(throwable.getMessage()) ? "加载声音失败" : throwable.getMessage());
                    });
            disposables.add(d);
        }
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getTrackId() {
        return trackId;
    }

    /**
     * 同步相关播放状态
     */
    public void applyPlayState(boolean isPlaying, boolean isLoading) {
        // The button's setState also enables or disables it and may fire onPlayRequested(2) back
        // through the listener above.
        if (playButton != null) {
            playButton.setState(isPlaying, isLoading);
        }
    }

    /**
     * 更新播放进度
     */
    public void updateProgress(long position, long duration) {
        this.position = position;
        this.duration = duration;
        if (playButton != null) {
            // Position 30000 of duration 120000 gives 25.0. A zero duration with a positive
            // position gives Infinity, which setProgress clamps to 100.
            float percent = (float) (position) / (float) (duration) * 100;
            LogUtils.e("CHAI", "setProgress----" + ">" + percent);
            playButton.setProgress(percent);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        // Set before disposal so any success callback checks a flag that is already true.
        detached = true;
        super.onDetachedFromWindow();
        if (disposables != null) disposables.dispose();
    }

    /**
     * 设置专辑id
     */
    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setAuthor(String author) {
        // Null or empty input leaves the previous text in place; setTitle and setCover follow the
        // same rule.
        if (!TextUtils.isEmpty(author) && authorView != null) authorView.setText(author);
    }

    public void setCover(String cover) {
        if (!TextUtils.isEmpty(cover))
            Glide.with(context.getApplicationContext()).load(cover).into(coverView);
    }

    public void setOnStatusListener(PlayerStatusListener listener) {
        this.statusListener = listener;
    }

    /**
     * 设置播放状态
     */
    public void setPlaying(boolean isPlaying) {
        // setPlaying(true) marks the button ready, so it fires onPlayRequested(2), which passes
        // the filter above to statusListener.
        applyPlayState(isPlaying, false);

    }

    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title) && titleView != null) titleView.setText(title);
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }


    /**
     * Owner-side callbacks: close icon, bar click, and play, start and pause relayed from the
     * button.
     */
    public interface PlayerStatusListener {

        void onCloseClick();

        void onFloatClick();

        void onPlayRequested(int flag);

        void onPlayStart();

        void pause();

    }

    /**
     * Result of loadTracks: the track list, or an error message.
     */
    public interface TrackLoadListener {
        void onError(String msg);

        void onTracksLoaded(XMLYTrackList trackList);
    }
}
