/*
 * Tracks which sub-sentence of a Sentence is playing on the shared PlayerManager and reports it to
 * a SentenceListener. play, playFrom and resume start the whole sentence through playSentence and
 * then start a main-thread poll every POLL_INTERVAL_MS. Each poll reads the playback position and
 * passes it to syncIndex. In MODE_ALL, syncIndex maps the position to a sub-sentence index; in
 * MODE_SINGLE, it seeks back to the start of the current sub-sentence. An adapter registered with
 * PlayerManager reports the finish when the current Sentence stops, unless stop() has set the
 * stopped flag. setSentence must be called before play or playFrom can do anything.
 */
package com.alvimex.book.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alvimex.book.bean.Sentence;
import com.alvimex.book.bean.SubSentence;

import java.util.List;

/**
 * 句子播放器
 *
 * 播放模式：
 * - MODE_ALL: 连续播放整段下的所有子句（定时器检测边界）
 * - MODE_SINGLE: 单句循环（通过 Seek 到句首实现循环）
 */
public class SentencePlayer {

    /**
     * Gap between position checks, so onProgress fires at most about twenty times a second.
     */
    private static final long POLL_INTERVAL_MS = 50;
    /**
     * Minimum gap between two loop seeks in MODE_SINGLE, e.g. a poll 300 after the last seek that
     * still reads a position past the end does not seek again.
     */
    private static final long REPEAT_GUARD_MS = 500;

    public static final int MODE_ALL = 0;
    public static final int MODE_SINGLE = 1;

    // region 私有方法

    private int mode = MODE_ALL;
    /**
     * Index into subSentences; setSentence resets it to 0, and play, playFrom and updateIndex pull
     * it back into range.
     */
    private int index = 0;
    private List<SubSentence> subSentences;
    private Sentence sentence;
    /**
     * Gates the poll task: every poll returns at once while this is false.
     */
    private boolean playing = false;
    /**
     * Set only by stop(); cleared by setSentence, play and playFrom. While set, resume() and
     * onResourceStopped do nothing.
     */
    private boolean stopped = false;

    /**
     * SystemClock.uptimeMillis of the last seek, compared against REPEAT_GUARD_MS.
     */
    private long lastSeekTime = 0;
    /**
     * Tells registerListener whether the adapter is currently added, so it is added again only
     * after stop() removed it.
     */
    private boolean listenerRegistered = false;

    /**
     * Bound to the main looper, so polls run on the main thread whichever thread calls play.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SentenceListener listener;

    private final PlayerControl.PlayerListener playerEventListener = new SentencePlayerEventAdapter();

    /**
     * Registers the adapter at once, so finish events are seen even before play() is called.
     */
    public SentencePlayer() {
        PlayerManager pm = PlayerManager.getInstance();
        pm.addListener(playerEventListener);
        listenerRegistered = true;
    }

    private void registerListener() {
        if (!listenerRegistered) {
            PlayerManager.getInstance().addListener(playerEventListener);
            listenerRegistered = true;
        }
    }

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // Ends the chain without reposting; only schedulePoll starts it again.
            if (stopped || !playing || subSentences == null || subSentences.isEmpty()) {
                return;
            }
            PlayerManager pm = PlayerManager.getInstance();
            if (!pm.isPlaying()) {
                // Clears every pending message on this handler, so polling stays off until play,
                // playFrom or resume calls schedulePoll again.
                handler.removeCallbacksAndMessages(null);
                return;
            }
            int pos = pm.getCurrentPosition();
            syncIndex(pos);
            if (listener != null) {
                listener.onProgress(index, pos);
            }
            handler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };

    private void schedulePoll() {
        // Removing first keeps repeated play or resume calls from running two poll chains at once.
        handler.removeCallbacks(pollTask);
        handler.postDelayed(pollTask, POLL_INTERVAL_MS);
    }

    /**
     * MODE_ALL clamps positions before the first sub-sentence to 0 and past the last to the last
     * index, and otherwise finds the sub-sentence whose [begin, end) holds pos. With [0,1000) and
     * [1200,2500), pos 1100 falls in the gap and keeps the index, 1300 gives 1, and 2600 gives 1.
     */
    private void syncIndex(int pos) {
        if (subSentences == null || subSentences.isEmpty()) return;
        if (mode == MODE_SINGLE) {
            // Precondition: index is within subSentences, which setSentence, play and playFrom
            // keep.
            SubSentence curr = subSentences.get(index);
            if (pos >= curr.getEndTime()) {
                long now = SystemClock.uptimeMillis();
                // A seek less than REPEAT_GUARD_MS ago blocks another loop seek, so the player is
                // not sent back to the start on every poll.
                if (now - lastSeekTime > REPEAT_GUARD_MS) {
                    lastSeekTime = now;
                    seekToCurrent();
                    return;
                }
            }
            return;
        }
        SubSentence first = subSentences.get(0);
        SubSentence last = subSentences.get(subSentences.size() - 1);
        if (pos >= last.getEndTime()) {
            setCurrentIndex(subSentences.size() - 1);
            return;
        }
        if (pos < first.getBeginTime()) {
            setCurrentIndex(0);
            return;
        }
        for (int i = 0; i < subSentences.size(); i++) {
            SubSentence s = subSentences.get(i);
            if (pos >= s.getBeginTime() && pos < s.getEndTime()) {
                setCurrentIndex(i);
                return;
            }
        }
    }

    private void setCurrentIndex(int newIndex) {
        // Notifies only on a real change, so polls that stay in the same sub-sentence stay silent.
        if (newIndex == index) return;
        index = newIndex;
        if (listener != null) {
            listener.onIndexChanged(index);
        }
    }

    /**
     * Resumes if possible, otherwise queues the whole sentence. A failure from addResource clears
     * playing.
     */
    private void playSentence() {
        PlayerManager pm = PlayerManager.getInstance();
        // Already playing means nothing is queued or resumed again, so a repeated play() does not
        // restart the sentence.
        if (pm.isPlaying()) return;
        if (!pm.resume()) {
            try {
                pm.addResource(sentence);
            } catch (Throwable ignored) {
                playing = false;
            }
        }
    }

    /**
     * Uses the same mapping as the MODE_ALL branch of syncIndex but only returns the result. It
     * gives -1 for an empty list or a gap, e.g. pos 1100 between [0,1000) and [1200,2500).
     */
    private int indexAt(int pos) {
        if (subSentences == null || subSentences.isEmpty()) return -1;
        SubSentence first = subSentences.get(0);
        SubSentence last = subSentences.get(subSentences.size() - 1);
        if (pos < first.getBeginTime()) return 0;
        if (pos >= last.getEndTime()) return subSentences.size() - 1;
        for (int i = 0; i < subSentences.size(); i++) {
            SubSentence s = subSentences.get(i);
            if (pos >= s.getBeginTime() && pos < s.getEndTime()) return i;
        }
        return -1;
    }

    private void notifyFinished() {
        playing = false;
        // Polls are cleared before onFinished, so a listener that calls play() from the callback
        // keeps its new poll.
        handler.removeCallbacksAndMessages(null);
        if (listener != null) {
            listener.onFinished();
        }
    }

    private void seekToCurrent() {
        if (subSentences == null || index < 0 || index >= subSentences.size()) return;
        // Recording the time here makes the MODE_SINGLE guard also cover seeks made by playFrom
        // and toggleMode.
        lastSeekTime = SystemClock.uptimeMillis();
        SubSentence target = subSentences.get(index);
        PlayerManager.getInstance().seekTo((int) target.getBeginTime());
    }

    // endregion 私有方法

    // region 公开方法

    /**
     * 设置播放模式
     *
     * @param mode 播放模式，可选值为 MODE_ALL（连播）或 MODE_SINGLE（单句循环）
     */
    public void setMode(int mode) {
        // Any other value is ignored and the mode stays as it was.
        if (mode == MODE_ALL || mode == MODE_SINGLE) {
            this.mode = mode;
        }
    }
    /**
     * 设置要播放的句子资源
     *
     * @param sentence 要播放的句子对象
     */
    public void setSentence(Sentence sentence) {
        this.sentence = sentence;
        this.subSentences = (sentence != null) ? sentence.getChildren() : null;
        this.index = 0;
        // Playback itself is not stopped here; a poll already queued sees playing false and ends
        // its chain.
        this.playing = false;
        this.stopped = false;
    }
    /**
     * 切换播放模式
     * 在 MODE_ALL（全部播放）和 MODE_SINGLE（单句循环）之间切换
     * 如果当前正在播放单句循环模式，会立即更新到对应位置
     */
    public void toggleMode() {
        // Only a switch into MODE_SINGLE while playing moves the index to the current position and
        // seeks. A switch to MODE_ALL leaves the next poll to resync the index.
        mode = (mode == MODE_ALL) ? MODE_SINGLE : MODE_ALL;
        if (playing && mode == MODE_SINGLE) {
            int pos = PlayerManager.getInstance().getCurrentPosition();
            int idx = indexAt(pos);
            // A -1 from indexAt, for a gap, keeps the old index.
            if (idx >= 0 && idx != index) {
                index = idx;
                if (listener != null) {
                    listener.onIndexChanged(index);
                }
            }
            // Seeks even when the index did not change, so the loop starts from the beginning of
            // the sub-sentence.
            seekToCurrent();
        }
    }
    /**
     * 获取当前播放的子句索引
     */
    public int getCurrentIndex() {
        return index;
    }
    /**
     * 获取当前播放模式
     */
    public int getMode() {
        return mode;
    }

    public List<SubSentence> getSubSentences() {
        return subSentences;
    }

    /**
     * 是否正在播放
     */
    public boolean isPlaying() {
        return playing;
    }

    /**
     * 停止
     */
    public void stop() {
        // stopped blocks resume() and finish events; play() and playFrom() clear it. The event
        // listener is re-added by play() and playFrom().
        stopped = true;
        playing = false;
        handler.removeCallbacksAndMessages(null);
        // If removeListener throws, listenerRegistered stays true, and registerListener will not
        // add the adapter again.
        try {
            PlayerManager.getInstance().removeListener(playerEventListener);
            listenerRegistered = false;
        } catch (Throwable ignored) {
        }
    }
    /**
     * 开始播放（从当前 index 开始）
     */
    public void play() {
        if (subSentences == null || subSentences.isEmpty() || sentence == null) return;
        registerListener();
        stopped = false;
        // An index set out of range falls back to 0, e.g. by updateIndex on an empty list.
        if (index < 0 || index >= subSentences.size()) {
            index = 0;
        }
        // Set before playSentence so that an addResource failure can clear it again.
        playing = true;
        playSentence();
        schedulePoll();
    }

    /**
     * 播放指定子句索引
     * 更新当前播放索引并跳转到对应句首
     */
    public void playFrom(int idx) {
        if (subSentences == null || subSentences.isEmpty()) return;
        if (idx < 0) idx = 0;
        // Clamps the request, e.g. with 5 sub-sentences idx 9 becomes 4 and idx -2 becomes 0.
        if (idx >= subSentences.size()) idx = subSentences.size() - 1;
        index = idx;
        registerListener();
        playing = true;
        stopped = false;
        playSentence();
        // Seeks after the sentence is resumed or queued, so the seek applies to that playback.
        seekToCurrent();
        schedulePoll();
        // Fires even when the index did not change, unlike setCurrentIndex.
        if (listener != null) {
            listener.onIndexChanged(index);
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        // Pausing drops back to MODE_ALL, so a paused single-sentence loop resumes as continuous
        // play.
        setMode(MODE_ALL);
        playing = false;
        handler.removeCallbacksAndMessages(null);
        PlayerManager.getInstance().pause();
    }

    /**
     * 恢复（暂停后继续）
     */
    public void resume() {
        // Refuses after stop(); only play or playFrom start again, and this method does not
        // register the adapter.
        if (subSentences == null || subSentences.isEmpty() || stopped) return;
        if (index < 0 || index >= subSentences.size()) return;
        playing = true;
        playSentence();
        schedulePoll();
    }

    /**
     * 供外部直接设置当前播放 index
     * 仅更新索引，不自动播放。
     */
    public void updateIndex(int idx) {
        if (subSentences == null) return;
        if (idx < 0) idx = 0;
        // On an empty list any idx ends as -1, because idx is first raised to 0 and then lowered
        // to size - 1.
        if (idx >= subSentences.size()) idx = subSentences.size() - 1;
        index = idx;
    }

    /**
     * 设置回调
     */
    public void setListener(SentenceListener l) {
        this.listener = l;
    }

    // endregion 公开方法

    // region 回调接口

    public interface SentenceListener {
        /** 每 POLL_INTERVAL_MS 毫秒回调一次当前子句索引 + 当前播放位置 */
        void onProgress(int index, int position);
        /** 当前播放的子句索引发生变化 */
        void onIndexChanged(int index);
        /** 整段句子播放完成 */
        void onFinished();
    }

    // endregion 回调接口

    // region 事件适配器

    private class SentencePlayerEventAdapter implements PlayerControl.PlayerListener {
        @Override
        public void onResourcePausing(MediaResource resource) {
        }
        @Override
        public void onResourceStarted(MediaResource resource, int duration) {
        }
        @Override
        public void onProgressChanged(int position, int duration) {
        }
        @Override
        public void onResourceCompleted(MediaResource resource) {
            // A completed SubSentence clears playing, so the next poll ends the chain; completions
            // of other resources are ignored.
            if (resource instanceof SubSentence) {
                playing = false;
            }
        }
        @Override
        public void onPreviousResource(MediaResource resource) {
        }
        @Override
        public void onResourceStopped(MediaResource resource) {
            // After stop() no finish is reported, even if the manager still reports a stop.
            if (stopped) return;
            if (resource instanceof Sentence) {
                // Reports the finish when no sentence is set, or when the stopped resource equals
                // the current one.
                if (sentence == null || sentence.equals(resource)) {
                    notifyFinished();
                }
            }
        }
        @Override
        public void onNextResource(MediaResource resource) {

        }
    }

    // endregion 事件适配器
}
