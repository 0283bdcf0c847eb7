/*
 * Plays system sound effects for D-pad and Enter key presses through the platform AudioManager.
 * When the audio service cannot be obtained, the player stays disabled and every call does
 * nothing.
 */
package com.jalronor.android;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

public final class SoundEffectPlayer
{
  /**
   * Can only become true while an AudioManager exists, so playKeySound never uses a null manager.
   */
  private boolean enabled;
  private AudioManager audioManager;

  public SoundEffectPlayer(Context context)
  {
    try
    {
      this.audioManager = ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE));
    }
    catch (Throwable e)
    {
      this.audioManager = null;
    }
    setEnabled(true);
  }

  /**
   * Ignored when there is no AudioManager, so enabled then stays false.
   */
  public final synchronized void setEnabled(boolean enabled)
  {
    if (this.audioManager != null) {
      this.enabled = enabled;
    }
  }

  /**
   * Center and Enter play the key click. Each D-pad direction plays one fixed navigation effect,
   * and all other key codes play nothing.
   */
  public final void playKeySound(int keyCode)
  {
    if ((this.audioManager == null) || (!this.enabled)) {
      return;
    }
    if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER))
    {
      this.audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
      return;
    }
    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
    {
      this.audioManager.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_UP);
      return;
    }
    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
    {
      this.audioManager.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_LEFT);
      return;
    }
    if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
    {
      this.audioManager.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_DOWN);
      return;
    }
    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
      this.audioManager.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_RIGHT);
    }
  }
}
