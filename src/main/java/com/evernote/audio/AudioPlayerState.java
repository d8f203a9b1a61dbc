/*
 * Immutable snapshot of the player's state that is passed to listeners; a state without a track is
 * the shared EMPTY value.
 */
package com.evernote.audio;

public class AudioPlayerState {
   /**
    * Trackless state: no title, not playing, position and duration -1.
    */
   public static final AudioPlayerState EMPTY = new AudioPlayerState(false, (String)null, false, -1, -1);
   public final String title;
   public final boolean hasTrack;
   public final boolean playing;
   /**
    * Seconds, as the player service produces them from millisecond values.
    */
   public final int position;
   public final int duration;

   /**
    * Every state built through this public constructor has a track.
    */
   public AudioPlayerState(String title, boolean playing, int position, int duration) {
      this.hasTrack = true;
      this.title = title;
      this.playing = playing;
      this.position = position;
      this.duration = duration;
   }

   private AudioPlayerState(boolean hasTrack, String title, boolean playing, int position, int duration) {
      this.hasTrack = hasTrack;
      this.title = null;
      this.playing = playing;
      this.position = position;
      this.duration = duration;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder("AudioPlayerState{");
      String details;
      if(!this.hasTrack) {
         details = "no track";
      } else {
         StringBuilder trackBuilder = new StringBuilder("title=");
         trackBuilder.append(this.title);
         trackBuilder.append(",playing=");
         trackBuilder.append(this.playing);
         trackBuilder.append(",position=");
         trackBuilder.append(this.position);
         trackBuilder.append(",duration=");
         trackBuilder.append(this.duration);
         details = trackBuilder.toString();
      }

      return builder.append(details).append("}").toString();
   }
}
