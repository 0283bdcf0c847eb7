package com.jalronor.android;

import android.content.Context;
import android.media.AudioManager;

public final class SoundEffectPlayer
{
  private boolean enabled;
  private AudioManager audioManager;

  public SoundEffectPlayer(Context context)
  {
    try
    {
      this.audioManager = ((AudioManager)context.getSystemService("audio"));
    }
    catch (Throwable e)
    {
      this.audioManager = null;
    }
    setEnabled(true);
  }

  public final synchronized void setEnabled(boolean enabled)
  {
    if (this.audioManager != null) {
      this.enabled = enabled;
    }
  }

  public final void playKeySound(int keyCode)
  {
    if ((this.audioManager == null) || (!this.enabled)) {
      return;
    }
    if ((keyCode == 23) || (keyCode == 66))
    {
      this.audioManager.playSoundEffect(0);
      return;
    }
    if (keyCode == 21)
    {
      this.audioManager.playSoundEffect(1);
      return;
    }
    if (keyCode == 22)
    {
      this.audioManager.playSoundEffect(3);
      return;
    }
    if (keyCode == 19)
    {
      this.audioManager.playSoundEffect(2);
      return;
    }
    if (keyCode == 20) {
      this.audioManager.playSoundEffect(4);
    }
  }
}
