package app.core.model;

/** An audio track a libVLC player offers: its track id and the name the list shows. */
public class AudioTrackItem {

    public int trackId;
    public String name;

    public AudioTrackItem(int id, String name) {
        this.trackId = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
