/*
 * Stand-in for ExoPlayer's Player (b.d.a.a.m0), of which the code names only the event listener
 * interface; it decodes nothing. Every callback has an empty default, as in ExoPlayer 2.10.
 */
package b.d.a.a;

import b.d.a.a.e1.d0;
import b.d.a.a.g1.k;

public interface m0 {

    /** Player.EventListener. */
    interface b_2 {
        /** onTimelineChanged(timeline, manifest, reason). */
        default void a(u0 timeline, Object manifest, int reason) {}

        /** onTracksChanged(trackGroups, trackSelections). */
        default void a(d0 trackGroups, k trackSelections) {}

        /** onLoadingChanged(isLoading). */
        default void a(boolean isLoading) {}

        /** onPlayerStateChanged(playWhenReady, playbackState): 1 idle, 2 buffering, 3 ready, 4 ended. */
        default void a(boolean playWhenReady, int playbackState) {}

        /** onRepeatModeChanged(repeatMode). */
        default void a(int repeatMode) {}

        /** onShuffleModeEnabledChanged(enabled). */
        default void b(boolean shuffleModeEnabled) {}

        /** onIsPlayingChanged(isPlaying). */
        default void c(boolean isPlaying) {}

        /** onPositionDiscontinuity(reason). */
        default void b(int reason) {}

        /** onPlaybackParametersChanged(parameters). */
        default void a(k0 playbackParameters) {}

        /** onPlayerError(error). */
        default void a(v error) {}

        /** onSeekProcessed(). */
        default void a() {}
    }
}
