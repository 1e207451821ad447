/*
 * A single shared holder of the list video that is playing. stopPlayback stops that video and
 * forgets it, and does nothing when none is held.
 */
package com.drabetro.listvideoplayer;

import android.widget.VideoView;

/**
 * Plays the videos inside news lists, one at a time.
 */
public class ListVideoPlayerManager {
    private static final ListVideoPlayerManager instance = new ListVideoPlayerManager();
    private VideoView playingView;

    public static ListVideoPlayerManager getInstance() {
        return instance;
    }

    public void stopPlayback() {
        if (playingView != null) {
            playingView.stopPlayback();
            // Clearing the reference makes a second call do nothing.
            playingView = null;
        }
    }
}
