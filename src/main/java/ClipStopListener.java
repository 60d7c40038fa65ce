/*
 * Listens for a line's STOP event and rewinds the clip at the same index in SoundManager.sounds to
 * frame 0, so the next play starts from the beginning.
 */
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

final class ClipStopListener implements LineListener {
  
  private int index;
  
  ClipStopListener(final int index) {
    this.index = index;
  }
  
  @Override
  public final void update(LineEvent event) {
    if (event.getType() == LineEvent.Type.STOP) {
			SoundManager.sounds[index].stop();
			SoundManager.sounds[index].setFramePosition(0);
    }
  }
}
