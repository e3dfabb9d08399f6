/*
 * Carries the current audio item with its playing flag, position and duration. It implements
 * Parcelable so it can be written to and rebuilt from an Android Parcel. Only the three primitive
 * fields travel through the Parcel; audio is not written, so an instance built by CREATOR has a
 * null audio.
 */
package com.calneria.nordarix.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.calneria.nordarix.model.AudioModel;

public class UpdatePlayingUIEvent implements Parcelable {
    public static final Creator<UpdatePlayingUIEvent> CREATOR = new Creator<UpdatePlayingUIEvent>() {
        @Override
        public UpdatePlayingUIEvent createFromParcel(Parcel in) {
            return new UpdatePlayingUIEvent(in);
        }

        @Override
        public UpdatePlayingUIEvent[] newArray(int size) {
            return new UpdatePlayingUIEvent[size];
        }
    };

    private AudioModel audio;
    private boolean playing;
    private int position;
    private int duration;

    public UpdatePlayingUIEvent() {
    }

    public UpdatePlayingUIEvent(AudioModel audio, boolean playing) {
        this.audio = audio;
        this.playing = playing;
    }

    /**
     * Reads in the order writeToParcel writes: one byte for playing, where any non-zero value
     * means true, then position, then duration. Changing the order on one side only would mix up
     * the values.
     */
    protected UpdatePlayingUIEvent(Parcel in) {
        playing = in.readByte() != 0;
        position = in.readInt();
        duration = in.readInt();
    }

    public AudioModel getAudio() {
        return audio;
    }

    public void setAudio(AudioModel audio) {
        this.audio = audio;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (playing ? 1 : 0));
        dest.writeInt(position);
        dest.writeInt(duration);
    }
}
