package app.core.model;

import java.util.Vector;

/** A series category of an account playlist with its series. */
public class SeriesCategory {

    public String name;
    public Vector<SeriesItem> series = new Vector<>();

    @Override
    public String toString() {
        return name;
    }
}
