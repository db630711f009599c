/*
 * Holds a live category's id, name and channels; findById searches the shared
 * ChannelRepository.liveCategories list by id.
 */
package app.core.model;

import java.util.Vector;

import app.core.ChannelRepository;

/** A live category of an account playlist with its channels. */
public class ChannelCategory {

    public String id;
    public String name;
    public Vector<ChannelItem> channels = new Vector<>();

    public static ChannelCategory findById(String id) {
        for (ChannelCategory category : ChannelRepository.liveCategories) {
            if (category.id.equals(id)) {
                return category;
            }
        }
        // Null when no category in the list has the id, which is also the result when the list is
        // empty.
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
