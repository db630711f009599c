package app.core.model;

import java.util.Vector;

/** A film category of an account playlist with its films. */
public class VodCategory {

    public String name;
    public Vector<VodItem> movies = new Vector<>();

    @Override
    public String toString() {
        return name;
    }
}
