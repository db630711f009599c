package app.core;

import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import app.core.model.ChannelCategory;
import app.core.model.ChannelCategory2;
import app.core.model.ChannelItem;
import app.core.model.ProgramSchedule;
import app.core.model.SeriesCategory;
import app.core.model.SeriesItem;
import app.core.model.VodCategory;
import app.core.model.VodItem;

/**
 * The loaded playlist, filled by CatalogueLoader: per section the categories in the server's
 * order, each with its items, and the lists of names the category lists show, which begin with
 * the pseudo rows the screens expect. The favourite lists are rebuilt by the screens.
 */
public class ChannelRepository {

    // An account playlist.
    public static Vector<ChannelCategory> liveCategories = new Vector<>();
    public static Vector<ChannelItem> allChannels = new Vector<>();
    public static Vector<VodCategory> vodCategories = new Vector<>();
    public static Vector<VodItem> allMovies = new Vector<>();
    public static Vector<SeriesCategory> seriesCategories = new Vector<>();
    public static Vector<SeriesItem> allSeries = new Vector<>();

    // An M3U playlist: live channels, films and series.
    public static Vector<ChannelCategory2> categories = new Vector<>();
    public static Vector<ChannelCategory2> m3uVodCategories = new Vector<>();
    public static Vector<ChannelCategory2> m3uSeriesCategories = new Vector<>();

    public static Vector<String> favouriteNames = new Vector<>();
    public static Vector<String> favouriteIds = new Vector<>();

    // The seasons of the series last opened (get_series_info), by season number.
    public static TreeMap<Integer, ProgramSchedule> seasonMap = new TreeMap<>();

    /** Keeps a season under its number; the key is the season's key in the reply's "episodes". */
    public static void putSeason(String season, ProgramSchedule schedule) {
        seasonMap.put(Integer.parseInt(season), schedule);
    }

    public static Vector<String> categoryNames() {
        return names(liveCategories, "Favourite", "History");
    }

    public static Vector<String> vodCategoryNames() {
        return names(vodCategories, "All", "Favourites", "History");
    }

    public static Vector<String> seriesCategoryNames() {
        return names(seriesCategories, "All", "Favourites", "History");
    }

    public static Vector<String> getCategoryNames() {
        return names(categories, "Favourite", "History");
    }

    public static Vector<String> m3uVodCategoryNames() {
        return names(m3uVodCategories, "Favourite", "History");
    }

    public static Vector<String> m3uSeriesCategoryNames() {
        return names(m3uSeriesCategories, "Favourite", "History");
    }

    private static Vector<String> names(List<?> categories, String... pseudoRows) {
        Vector<String> names = new Vector<>(Arrays.asList(pseudoRows));
        for (Object category : categories) {
            names.add(category.toString());
        }
        return names;
    }
}
