package com.tormelia.message;

import android.media.MediaPlayer;

/**
 * Rewinds the player to the start when playback completes.
 */
final class RewindOnCompletionListener implements MediaPlayer.OnCompletionListener {

  final CaptureActivity activity;

  RewindOnCompletionListener(CaptureActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCompletion(MediaPlayer mediaPlayer) {
    // Seeking to 0 leaves the player positioned to replay from the start.
    mediaPlayer.seekTo(0);
  }

}
