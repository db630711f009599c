/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.misc.IjkTrackInfo: one track of a stream,
 * as declared by the provider stand-in (type and language). It decodes nothing.
 */
package tv.danmaku.ijk.media.player.misc;

public class IjkTrackInfo {

    public static final int MEDIA_TRACK_TYPE_VIDEO = 1;
    public static final int MEDIA_TRACK_TYPE_AUDIO = 2;
    public static final int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;

    private final int trackType;
    private final String language;

    public IjkTrackInfo(int trackType, String language) {
        this.trackType = trackType;
        this.language = language;
    }

    public int getTrackType() {
        return trackType;
    }

    public String getLanguage() {
        return language;
    }

    public String getInfoInline() {
        String type = trackType == MEDIA_TRACK_TYPE_VIDEO ? "VIDEO"
                : trackType == MEDIA_TRACK_TYPE_AUDIO ? "AUDIO" : "TIMEDTEXT";
        return type + ", " + language;
    }
}
