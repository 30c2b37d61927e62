package com.quanerel.audioengine.mobile;

/**
 * States of QuanerelMediaPlayer, following MediaPlayer's life cycle, plus BUFFERING while the
 * player waits for data.
 */
public enum PlayerState {
    IDLE,
    INITIALIZED,
    PREPARING,
    PREPARED,
    PLAYING,
    PAUSED,
    BUFFERING,
    STOPPED,
    ERROR,
    RELEASED
}
