package app.core.model;

/** An subtitle track a libVLC player offers: its track id and the name the list shows. */
public class SubtitleTrackItem {

    public int trackId;
    public String name;

    public SubtitleTrackItem(int id, String name) {
        this.trackId = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
