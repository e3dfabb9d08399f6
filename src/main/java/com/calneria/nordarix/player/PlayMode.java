package com.calneria.nordarix.player;

/**
 * How the audio player moves on after a track: repeat it, loop the list, stop at the list's end,
 * or pick at random.
 */
public enum PlayMode {
    SINGLE,
    LOOP,
    LIST,
    SHUFFLE;

    public static PlayMode getDefault() {
        return LOOP;
    }

    /**
     * The mode the play-mode button switches to: LOOP, LIST, SHUFFLE, SINGLE, then LOOP again.
     */
    public static PlayMode switchNextMode(PlayMode current) {
        if (current == null) {
            return getDefault();
        }
        switch (current) {
            case LOOP:
                return LIST;
            case LIST:
                return SHUFFLE;
            case SHUFFLE:
                return SINGLE;
            default:
                return LOOP;
        }
    }
}
