/*
 * Runs a live TV screen that lists channel categories and channels, plays the chosen channel's
 * stream in an IjkVideoView, and switches the video between a windowed and a full-screen layout.
 * Choosing a channel goes through playChannel. It starts a worker thread that probes the URL for
 * one HTTP redirect, then hands the result to playStream on the UI thread; a request counter drops
 * results that arrive after a newer choice or a pause. A category change refills the shared
 * channels and allChannels vectors. Rows 0 and 1 map to favourites and recently played entries,
 * and adult categories sit behind a PIN dialog. Overlays are hidden by self-reposting Runnables
 * that wait for a quiet period measured with SystemClock.uptimeMillis. Player errors, completions
 * and long buffering schedule retryPlayTask on the shared handler, while separate timers refresh a
 * clock every 20 seconds and the programme progress bar every 8 seconds until onDestroy sets
 * destroyed.
 */
package com.dalvaria.meplayerib4k.LiveTv;

import androidx.core.content.ContextCompat;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.util.StringHelper;
import app.util.LocaleHelper;
import app.core.adapters.EpgAdapter2;
import app.core.adapters.EpgAdapterTv;
import app.core.ChannelRepository;
import app.core.AppConstants;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.core.HttpHelper;
import app.core.listeners.SearchClickListener;
import app.core.listeners.M3uLiveTvScreen;
import app.core.listeners.FavouriteButtonListener;
import app.core.ProgressCalculator;
import app.core.channellist.ChannelAdapter;
import app.core.model.Channel;
import app.core.model.ChannelCategory2;
import app.core.model.EpgEntry;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.zara.play1.R;
import com.bumptech.glide.Glide;

import androidx.appcompat.app.AppCompatActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Implements M3uLiveTvScreen and passes itself to SearchClickListener and FavouriteButtonListener.
 * Nearly every field is public, and the anonymous listeners and Runnables below read and write
 * them directly, so a field's meaning is spread across many methods. Everything that touches views
 * runs on the UI thread; the only code on another thread is StreamUrlResolver.run, and it posts
 * back before playing.
 */
public class M3uTvBoxIjkNormalTvPlayerActivity extends AppCompatActivity implements M3uLiveTvScreen {

    /**
     * Static, so they outlive this activity instance. onCreate reads them from the default display
     * and snaps near values to common sizes: a height between 1001 and 1399 becomes 1080, one
     * between 651 and 799 becomes 720, a width between 1851 and 1999 becomes 1920 and one between
     * 1201 and 1349 becomes 1280.
     */
    public static int screenWidth , screenHeight;
    /**
     * Static and created in onCreate only when still null, so one FavouritesStore is shared by
     * later instances in the same process. Its entries are channel names prefixed with
     * AppConstants.channelPrefix, and category row 0 and the favourite button label both read it.
     */
    public static FavouritesStore favourites;
    public IjkVideoView videoView;
    public ListView categoryList;
    public ListView epgListView;
    public ListView channelList;
    /**
     * The one handler that retryPlayTask is posted to. playChannel, onPause and the
     * rendering-start callback cancel the retry with removeCallbacks on this handler. The other
     * timers post through fresh Handler instances, so this call does not affect them.
     */
    public Handler handler = new Handler();
    /**
     * Set by enterFullScreen and cleared by exitFullScreen. D-pad up and down zap channels only
     * while it is true; it also changes what the back key does and stops category reloads.
     */
    public boolean fullScreen ;
    public ImageView playingSampleImage , epgSampleImage , channelLogo;
    public TextView clockText ,  viewingChannelText , channelsCountText , categoryText ,resolutionView , channelNameView;
    public View channelInfoLayout;
    public ChannelAdapter channelAdapter;
    public RelativeLayout videoViewLayout , topLayout;
    /**
     * Cleared in onCreate and in onActivityResult for request 12219. While it is true, onRestart
     * does not replay the channel, which leaves the replay to onActivityResult.
     */
    public boolean activityResultPending;
    /**
     * HistoryStore of played channels, despite its name. addFavourite appends each channel
     * playChannel starts, and category row 1 lists these entries in reverse order.
     */
    public HistoryStore favouritesStore;
    /**
     * Read once by playChannel, which goes full screen when it is set and then clears it on every
     * call, even when the channel passed in is null.
     */
    public boolean startFullScreenOnPlay;
    /**
     * The channel most recently passed to playChannel; retryPlayTask and the lifecycle callbacks
     * replay it. Its channelMap also resolves stored favourite and history names back into Channel
     * objects.
     */
    public Channel currentChannel;
    public boolean isTablet ;
    /**
     * Holds "width x height" of the prepared video, for example "1920 x 1080", written in
     * onPrepared before it is shown in resolutionView.
     */
    public String resolutionText ;
    public DisplayMetrics displayMetrics;
    public UiModeManager uiModeManager;

    static {
        new LinkedList<>();
    }

    public static String dateFormatPattern = "yyyy-MM-dd";
    public static String timeFormatPattern = "HH:mm";
    /**
     * Set in onCreate only on API 26 and above, because java.time is not available on older
     * Android versions; both stay null below that.
     */
    public ZoneId serverZone;
    public ZoneId localZone;
    /**
     * Parses and formats the "HH:mm" start and end strings in epgUpdateTask. onCreate declares a
     * local with the same name, so this field is the one the EPG timer uses.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat(timeFormatPattern);

    /**
     * The list the channel ListView shows through channelAdapter, so a row position is an index
     * into it. Code here changes its contents in place with clear, add and addAll and then calls
     * notifyDataSetChanged, instead of assigning a new Vector.
     */
    public Vector<Channel> channels = new Vector<>();
    /**
     * The full, unfiltered channel list for the current category, filled alongside channels.
     * filterChannels rebuilds channels from it, so a second search looks at the whole category and
     * not at the previous results.
     */
    public Vector<Channel> allChannels = new Vector<>();

    /**
     * Returns currentChannel, which is null until the first playChannel call with a channel.
     */
    public Channel playingChannel() {
        return currentChannel;
    }

    /**
     * Request counter for stream starts. Each StreamUrlResolver takes ++playRequest when it is
     * built, and onPause increments it too. A resolver plays only if its number still equals the
     * counter. Example: zapping to A and then B gives requests 1 and 2; if A's probe ends last, it
     * sees 1 != 2 and is dropped.
     */
    private int playRequest;
    /**
     * Set by onPause. onResume uses it to replay after a pause alone, and onRestart clears it so a
     * stop and restart replays only once.
     */
    private boolean replayOnResume;


    /**
     * Runnable run on a new thread by playChannel. It resolves one redirect off the UI thread,
     * then posts playback back to it.
     */
    public class StreamUrlResolver implements Runnable {
        public M3uTvBoxIjkNormalTvPlayerActivity owner;
        public String url;
        /**
         * The field initializer runs when the object is built, which happens in playChannel on the
         * UI thread, so the counter is bumped there and not on the worker thread.
         */
        private final int request = ++playRequest;

        public StreamUrlResolver(M3uTvBoxIjkNormalTvPlayerActivity owner, String url) {
            this.owner = owner;
            this.url = url;
        }

        @Override
        public void run() {
            // Blocking network call: it can take up to the 5 second connect and 5 second read
            // timeouts set in resolveRedirect before it returns.
            final String resolved = M3uTvBoxIjkNormalTvPlayerActivity.this.resolveRedirect(url);
            // The player view must be driven from the UI thread, so the result is handed back with
            // runOnUiThread instead of calling playStream here.
            owner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Compared on the UI thread, where playChannel and onPause also change
                    // playRequest, so the check and any change to the counter never run at the
                    // same time.
                    if (request == playRequest)
                        M3uTvBoxIjkNormalTvPlayerActivity.this.playStream(resolved);
                }
            });
        }
    }

    /**
     * Static entry point that forwards to filterChannels; the search dialog's OK button calls it
     * with the typed text.
     */
    public static void searchChannels(M3uTvBoxIjkNormalTvPlayerActivity activity, String query) {
        activity.filterChannels(query);
    }

    /**
     * Static entry point that forwards straight to playStream, so it plays the URL as given,
     * without the redirect probe or the request check.
     */
    public static void startStream(M3uTvBoxIjkNormalTvPlayerActivity activity, String url) {
        activity.playStream(url);
    }

    /**
     * Starts a channel and updates everything tied to it: progress bar, retry state, the sample
     * overlay, history, favourite label, name line and logo. Each UI step sits in its own try
     * block, so one failing view does not stop the steps after it. Callers set currentIndex first,
     * because the displayed number comes from it.
     */
    public void playChannel(Channel channel) {
        if (channel != null) {
            // Resets the programme bar to 0 so the old channel's progress does not linger;
            // epgUpdateTask sets the new value on its next run.
            SeekBar bar = epgProgressBar;
            if (bar != null) {
                bar.setProgress(0);
            }
            // Displayed number is currentIndex plus one, read before anything else changes.
            // Example: currentIndex 4 shows "5. " before the channel name.
            int channelNumber = currentIndex + 1;
            // Clears the error flag so a completion on the new stream can schedule a retry again,
            // and removes any retry still pending for the old stream so it cannot restart playback
            // a second time.
            errorOccurred = false;
            handler.removeCallbacks(retryPlayTask);
            String streamUrl = channel.url;
            // The redirect probe does network I/O, so it runs off the UI thread. Each call starts
            // its own thread and posts playStream back when done; only the most recent request
            // starts playback, so with rapid zapping the last channel chosen is the one that plays.
            new Thread(new StreamUrlResolver(this, streamUrl)).start();
            Log.d("PlayerDebug", "ijkVideoView Actually Starts ");
            // Assigned before the stream has resolved, so a retry, the favourite label and the
            // history all refer to the new channel at once.
            currentChannel = channel;
            try {
                // Debounce: if the sample image is already showing, only the timestamp moves
                // forward. Otherwise a single hidePlayingSampleTask chain starts, checking every
                // 100 ms and hiding the image once 500 ms pass with no new zap.
                if (playingSampleImage.getVisibility() == View.VISIBLE) {
                    lastSampleShownTime = SystemClock.uptimeMillis();
                } else {
                    sampleHidden = false;
                    new Handler().postDelayed(hidePlayingSampleTask, 100);
                    lastSampleShownTime = SystemClock.uptimeMillis();
                    playingSampleImage.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Records the channel in the history store; despite its name, addFavourite writes
                // to favouritesStore, the HistoryStore.
                addFavourite(channel.name);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The favourite button shows "remove" when the prefixed name is in the favourites
                // store and "add" otherwise; with no store loaded the label is left as it is.
                if (currentChannel != null && favourites != null) {
                    if (favourites.getAll().contains(AppConstants.channelPrefix + currentChannel.name)) {
                        favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                    } else {
                        favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Builds "N. " from channelNumber and appends the channel name into channelNameView.
            StringHelper.appendAndSetText(new StringBuilder().append(channelNumber).append(". "), channel.name, channelNameView);
            // An empty logo string loads the bundled placeholder drawable; otherwise Glide loads
            // the logo URL, showing the same drawable while loading and if loading fails. A null
            // logo throws on isEmpty and only reaches the catch below, leaving the previous logo
            // in place.
            try {
                (channel.logo.isEmpty() ? Glide.with(this).load(Integer.valueOf(R.drawable.placefinal2))
                        : Glide.with(this).load(channel.logo).placeholder(R.drawable.placefinal2)
                        .error(R.drawable.placefinal2)).into(channelLogo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Full screen is entered only when a caller asked for it by setting
            // startFullScreenOnPlay before this call.
            if (startFullScreenOnPlay) {
                enterFullScreen();
            }
            Log.d("PlayerDebug", "at the end of play LiveChannels ");
        }
        // Reset outside the null check, so the request is used up by this call whether or not a
        // channel was passed.
        startFullScreenOnPlay = false;
    }


    /**
     * Moves one row down the current list and plays it. At the last row the index does not move
     * and currentChannel is replayed, so there is no wrap-around. Example: with 10 channels and
     * currentIndex 9, the channel at index 9 restarts. In full screen the info overlay is shown or
     * kept open.
     */
    public void playNextChannel() {
        try {
            Channel channel = currentChannel;
            if (currentIndex + 1 < channels.size()) channel = channels.get(++currentIndex);
            playChannel(channel);
            if (fullScreen) {
                // Same debounce as the sample image, but slower: hideInfoTask checks once a second
                // and hides the overlay only after 5 s with no refresh of lastInfoTime.
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInfoTime = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoTask, 1 * 1000);
                    lastInfoTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Moves one row up and plays it. At index 0 the index stays and currentChannel is replayed. In
     * full screen the info overlay is shown or its timer restarted.
     */
    public void playPreviousChannel() {
        try {
            Channel channel = currentChannel;
            if (currentIndex - 1 >= 0) channel = channels.get(--currentIndex);
            playChannel(channel);
            if (fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInfoTime = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoTask, 1 * 1000);
                    lastInfoTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the channel info overlay, or only pushes its timeout back when it is already visible.
     * The seek timer calls it after applying a seek.
     */
    public final void showChannelInfo() {
        try {
            if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                lastInfoTime = SystemClock.uptimeMillis();
            } else {
                infoHidden = false;
                // First check runs 1 s after showing; later checks repost every second until 5 s
                // have passed since lastInfoTime.
                new Handler().postDelayed(hideInfoTask, 1 * 1000);
                lastInfoTime = SystemClock.uptimeMillis();
                channelInfoLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a search dialog. When HomeActivity.isTvDevice returns true the TV layout is inflated,
     * otherwise the regular one. Blank input shows a toast and keeps the dialog open; anything
     * else closes it and filters the current channel list.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            View layout = null;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                layout = getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
            } else {
                layout = getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            }
            final EditText searchEt = (EditText) layout.findViewById(R.id.search_et);
            Button okButton = (Button) layout.findViewById(R.id.search_ok_button);
            Button cancelButton = (Button) layout.findViewById(R.id.search_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            try {
                // The window background is made transparent so only the inflated layout's own
                // background shows; a failure here is printed and the dialog still opens.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchEt != null && StringHelper.isBlank(searchEt)) {
                        Toast.makeText(M3uTvBoxIjkNormalTvPlayerActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing()) dialog.dismiss();
                        // The search runs over allChannels of the category now loaded, not over
                        // every category.
                        searchChannels(M3uTvBoxIjkNormalTvPlayerActivity.this, searchEt.getText().toString());
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PIN gate for a category. Empty or blank input and a wrong PIN only show a toast and keep the
     * dialog open. A match with AppConstants.parentalPin appends the category's channels to the
     * already cleared lists and closes the dialog.
     */
    public void showLockDialog(final ChannelCategory2 c) {
        try {
            final Dialog dialog = new Dialog(this);
            View layout = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText lockEt = (EditText) layout.findViewById(R.id.lock_et);
            Button okButton = (Button) layout.findViewById(R.id.lock_ok_button);
            Button cancelButton = (Button) layout.findViewById(R.id.lock_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both an empty string and blank text count as missing, so whitespace alone
                    // never reaches the PIN comparison.
                    if (StringHelper.textEquals(lockEt, "") || StringHelper.isBlank(lockEt)) {
                        Toast.makeText(M3uTvBoxIjkNormalTvPlayerActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else {
                        if (StringHelper.textEquals(lockEt, AppConstants.parentalPin)) {
                            // Both lists get the category's channels, so a later search in
                            // filterChannels covers them too.
                            channels.addAll(c.channels);
                            allChannels.addAll(c.channels);
                            // The caller computed channelCount while the lists were still empty,
                            // so it is set again here from the filled list.
                            channelCount = channels.size();
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                            if (dialog.isShowing()) dialog.dismiss();
                        } else {
                            Toast.makeText(M3uTvBoxIjkNormalTvPlayerActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling leaves channels and allChannels empty, so the channel list stays
                    // blank until another category is chosen.
                    if (dialog.isShowing()) dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the prefixed name to the history store only when it is not already there, so each
     * channel is stored once and keeps the position of its first play. Category row 1 walks the
     * store in reverse, so channels appear newest first by that first play.
     */
    public final void addFavourite(String channelName) {
        try {
            if (favouritesStore != null) {
                if (!favouritesStore.getAll().contains(AppConstants.channelPrefix + channelName)) {
                    favouritesStore.add(AppConstants.channelPrefix + channelName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Probes the URL once and returns where a 301, 302 or 303 points, or the input URL for any
     * other status or any failure. Only one hop is taken: if the Location target redirects again,
     * the player receives that URL unresolved.
     */
    public String resolveRedirect(String url) {
        HttpURLConnection con = null;
        try {
            URL urlObj = new URL(url);
            con = (HttpURLConnection) urlObj.openConnection();
            // The same User-Agent header playStream sends, so the probe and the playback request
            // present the same client string.
            con.setRequestProperty("User-Agent", "cardimumtea");
            // Automatic following is turned off so the 3xx status and its Location header are seen
            // here instead of being followed by HttpURLConnection.
            con.setInstanceFollowRedirects(false);
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            con.connect();
            // getResponseCode sends the request and waits for the status line within the read
            // timeout; a timeout or connection failure jumps to the catch and the input URL is
            // returned.
            int resCode = con.getResponseCode();
            Log.v("IjkClassicTvPlayerAct", " - Status: " + resCode);
            switch (resCode) {
                case HttpURLConnection.HTTP_OK:
                    break;
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    // A missing Location header gives null, so startsWith throws, the catch prints
                    // it and the original URL is returned.
                    String newUrl = con.getHeaderField("Location");
                    // A root-relative Location such as "/live/1.ts" is prefixed with the request's
                    // protocol, "://", host and port. Other values are used as given.
                    if (newUrl.startsWith("/")) {
                        newUrl = urlObj.getProtocol() + "://" + urlObj.getAuthority() + newUrl;
                    }
                    url = newUrl;
                    break;
                default:
                    Log.d("IjkClassicTvPlayerAct", "- default call...");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Disconnects in every case, including after an exception, so the probe connection is
            // closed before the player opens its own.
            if (con != null) con.disconnect();
        }
        return url;
    }

    /**
     * Plays a URL directly. If the view reports it is playing, videoView.d() is called first; the
     * URL is then passed to videoView.a with a header map holding the same User-Agent as the
     * probe, and start() is called. Exceptions are printed and not rethrown.
     */
    public final void playStream(String url) {
        try {
            if (videoView.isPlaying()) {
                videoView.d();
            }
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", "cardimumtea");
            videoView.a(Uri.parse(url), headers);
            videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only request code 12219 is handled: it clears activityResultPending and replays
     * currentChannel. Other codes are only logged.
     */
    @Override
    public void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        StringHelper.logIntPair("onActivityResult req=", req, ", res=", res, "IjkClassicTvPlayerAct");
        if (req == 12219) {
            activityResultPending = false;
            playChannel(currentChannel);
        }
    }

    /**
     * Set first in onDestroy. clockUpdateTask and epgUpdateTask check it before reposting
     * themselves, so their chains end after the activity is destroyed.
     */
    public boolean destroyed;
    /**
     * Set by onError and cleared by playChannel. When a completion arrives after an error, this
     * flag stops onCompletion from queuing a second retry next to the 4 s one onError already
     * posted.
     */
    public boolean errorOccurred;

    /**
     * destroyed is set before super.onDestroy so timers that fire afterwards see it and stop
     * rescheduling; the player view is handed videoView.d() when it exists.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        if (videoView != null)
            videoView.d();
        super.onDestroy();
    }



    /**
     * In full screen, D-pad up plays the next row and down the previous one. Back in full screen
     * first hides a visible info overlay; the next back leaves full screen. Both back cases return
     * true. Outside full screen back finishes the activity and still falls through to super. Every
     * other key, and up or down outside full screen, goes only to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullScreen) {
            playNextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullScreen) {
            playPreviousChannel();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullScreen();
                }
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Playback stops when the activity leaves the foreground, and a redirect probe still
        // running is dropped; onRestart, or onResume after a pause alone, replays currentChannel.
        handler.removeCallbacks(retryPlayTask);
        playRequest++;
        replayOnResume = true;
        try {
            if (videoView != null)
                videoView.d();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Android calls onRestart before onStart and onResume, so clearing replayOnResume here makes a
     * stop and restart replay once. Example: home and back runs onPause (flag true), onStop,
     * onRestart (flag false, replay) and onResume (nothing). The replay is skipped while a result
     * is pending and currentChannel is null-checked first.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        replayOnResume = false;

        if (!activityResultPending) {
            if (currentChannel != null)
                playChannel(currentChannel);
            Log.d("IjkClassicTvPlayerAct", "onRestart: called");
        }
    }

    /**
     * Replays only after a pause without a stop, such as a dialog or another window covering the
     * screen. On first launch the flag is false, so the play started by loadDefaultChannels in
     * onCreate is not doubled.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (replayOnResume) {
            replayOnResume = false;
            playChannel(currentChannel);
        }
    }

    /**
     * Expands the video view and its container to MATCH_PARENT with zero left, top and right
     * margins, and gives the video view focus. The category and channel lists are made unfocusable
     * so D-pad moves cannot land in them behind the video. The info overlay is then shown, or its
     * timer restarted, and the system UI is hidden.
     */
    public void enterFullScreen() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        videoView.setLayoutParams(params);
        videoView.setFocusable(true);
        videoView.requestFocus();
        // The container gets the same full-size parameters; resizing only the inner view would
        // keep it inside the windowed container's bounds.
        params = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        videoViewLayout.setLayoutParams(params);
        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        fullScreen = true;
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastInfoTime = SystemClock.uptimeMillis();
        } else {
            infoHidden = false;
            new Handler().postDelayed(hideInfoTask, 1 * 1000);
            lastInfoTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        hideSystemUi();
    }

    /**
     * Restores the windowed layout and moves focus back to the channel list. The list selection
     * jumps to the playing row unless skipSelectionRestore is set. That flag works once and is
     * cleared here on every call.
     */
    public void exitFullScreen() {
        if (!skipSelectionRestore) {
            try {
                // Guards against the list having shrunk, for example after a search, since
                // channels can be shorter than the index recorded when the channel started.
                if (currentIndex < channels.size())
                    channelList.setSelection(currentIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        skipSelectionRestore = false;
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        RelativeLayout.LayoutParams params = null;
        // When HomeActivity.isTvDevice returns true the window is 515 x 290 dp, otherwise 622 x
        // 350 dp, both multiplied by density. Example: density 2.0 gives 1030 x 580 px on TV and
        // 1244 x 700 px otherwise.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            params.width = (int) (515 * metrics.density);
            params.height = (int) (290 * metrics.density);
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            params.width = (int) (622 * metrics.density);
            params.height = (int) (350 * metrics.density);
        }
        // The info overlay belongs to full screen, so it is hidden at once rather than waiting for
        // hideInfoTask.
        channelInfoLayout.setVisibility(View.GONE);
        videoView.setLayoutParams(params);
        videoView.clearFocus();
        videoView.setFocusable(false);
        // The container's size uses the displayMetrics field filled in onCreate, while the video
        // view above used metrics read just now.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            params = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            params.width = (int) (515 * displayMetrics.density);
            params.height = (int) (290 * displayMetrics.density);
        } else {
            params = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            params.width = (int) (622 * displayMetrics.density);
            params.height = (int) (350 * displayMetrics.density);
        }
        videoViewLayout.setLayoutParams(params);
        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        fullScreen = false;
        // Focus goes to the channel list, so the D-pad next moves through channels instead of
        // reaching the video view, which was made unfocusable just above.
        channelList.requestFocus();
        hideSystemUi();
    }


    /**
     * Delegates to HomeActivity.hideSystemUi with this activity; full-screen entry and exit and
     * the error path call it.
     */
    public void hideSystemUi() {
        HomeActivity.hideSystemUi(this);
    }

    /**
     * Row of the playing channel in channels, -1 until loadDefaultChannels sets 0. It changes on a
     * channel click and in next/previous, but not when channels is refilled, so after a category
     * change next/previous step from the same number in the new list.
     */
    public int currentIndex = -1;
    /**
     * While true, taps on channel rows are ignored, except that a tap in full screen still leaves
     * full screen.
     */
    public boolean clickBlocked = false;
    /**
     * Marks the favourites pseudo-category, row 0, as the one shown; showingRecent marks row 1. A
     * real category clears both.
     */
    public boolean showingFavourites = false;
    public boolean showingRecent;
    /**
     * One-based row of the highlighted channel, shown as "(selectedPosition / channelCount)"; row
     * 0 gives "(1 / 25)" in a list of 25.
     */
    public int selectedPosition = 0;
    /**
     * Category list row last chosen: 0 is favourites, 1 is recently played, and any row n from 2
     * up maps to ChannelRepository.categories.get(n - 2).
     */
    public int selectedCategory;
    public Channel selectedChannel;
    /**
     * Count shown in the "( / )" label; it is updated whenever a category loads or the PIN dialog
     * accepts.
     */
    public int channelCount;
    /**
     * False until the first category selection event has run. That first event only updates the
     * header text, and later ones schedule a channel reload.
     */
    public boolean categorySelectionReady;

    /**
     * Debounced category load. onItemSelected refreshes lastCategoryTime on every highlight move;
     * this task checks every 100 ms and, after 500 ms without movement, hides the sample image and
     * loads channels for selectedCategory. Example: moving across five categories 200 ms apart
     * loads only the fifth, about half a second after the last move.
     */
    public Runnable hideCategorySampleTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastCategoryTime > 500) {
                    categorySampleHidden = true;
                    categorySampleImage.setVisibility(View.GONE);
                    try {
                        // In full screen the image is hidden but the lists are left untouched, so
                        // the video keeps its current list.
                        if (fullScreen) return;
                        channelsLoading = true;
                        channels.clear();
                        allChannels.clear();
                        if (selectedCategory == 0) {
                            ChannelRepository.favouriteNames.clear();
                            showingFavourites = true;
                            showingRecent = false;
                            // Favourites resolve through currentChannel.channelMap; while no
                            // channel has played, currentChannel is null and each lookup ends in
                            // the per-entry catch, so the list stays empty.
                            Vector<String> favs = favourites.getAll();
                            for (String favName : favs) {
                                try {
                                    if (favName.startsWith(AppConstants.channelPrefix)) {
                                        // Stored names carry FAVOURITE_PREFIX. The prefix is
                                        // stripped and the rest looked up in
                                        // currentChannel.channelMap, so entries resolve only
                                        // once a channel has been played, and names not found
                                        // there are skipped.
                                        if (currentChannel.channelMap.get(favName.substring(AppConstants.channelPrefix.length())) != null) {
                                            channels.add(currentChannel.channelMap.get(favName.substring(AppConstants.channelPrefix.length())));
                                            allChannels.add(currentChannel.channelMap.get(favName.substring(AppConstants.channelPrefix.length())));
                                            ChannelRepository.favouriteNames.add(currentChannel.channelMap.get(favName.substring(AppConstants.channelPrefix.length())).name);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Notify, invalidate and select row 0 so the list redraws from the top
                            // with the refilled vector.
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else {
                            if (selectedCategory == 1) {
                                showingFavourites = false;
                                showingRecent = true;
                                Vector<String> recents = favouritesStore.getAll();
                                // Reverse walk so the last stored entry comes first. Example: a
                                // store holding A, B, C, in that order, lists C, B, A.
                                for (int i = recents.size() - 1; i >= 0; --i) {
                                    String name = recents.get(i);
                                    if (name.startsWith(AppConstants.channelPrefix)) {
                                        if (currentChannel.channelMap.get(name.substring(AppConstants.channelPrefix.length())) != null) {
                                            channels.add(currentChannel.channelMap.get(name.substring(AppConstants.channelPrefix.length())));
                                            allChannels.add(currentChannel.channelMap.get(name.substring(AppConstants.channelPrefix.length())));
                                        }
                                    }
                                }
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            } else {
                                showingFavourites = false;
                                showingRecent = false;
                                Log.d("IjkClassicTvPlayerAct", "run: else called...");
                                // Rows 0 and 1 are the pseudo-categories, so row 5 reads
                                // categories.get(3).
                                ChannelCategory2 c = ChannelRepository.categories.get(selectedCategory - 2);
                                // Case-insensitive name test; any name containing "adult" matches,
                                // which already covers "adults", and "top xxx" matches too.
                                // Matching categories load nothing until the PIN dialog accepts.
                                if (c.name.toLowerCase().contains("adults") || c.name.toLowerCase().contains("adult") || c.name.toLowerCase().contains("top xxx")) {
                                    // Notifies with the emptied lists so the previous category's
                                    // channels disappear while the PIN dialog is open.
                                    channelAdapter.notifyDataSetChanged();
                                    showLockDialog(c);
                                } else {
                                    channels.addAll(c.channels);
                                    allChannels.addAll(c.channels);
                                    channelAdapter.notifyDataSetChanged();
                                    channelList.invalidate();
                                    channelList.setSelection(0);
                                }
                            }
                        }
                        try {
                            // The first row becomes selectedChannel; an empty list keeps the
                            // previous value.
                            if (!channels.isEmpty()) {
                                selectedChannel = channels.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // selectedPosition still holds the last row the channel list reported,
                            // so the label can show an old position until the list fires its own
                            // selection event.
                            channelCount = channels.size();
                            if (channelsCountText != null) {
                                channelsCountText.setText("(" + selectedPosition + " / " + channelCount + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Reposts only while the image is not yet hidden; once it is hidden, the chain
                    // ends.
                    if (!categorySampleHidden) {
                        new Handler().postDelayed(hideCategorySampleTask, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Fills both lists with the first real category, builds the channel adapter for the device
     * type, attaches it and plays the first channel with currentIndex 0. If
     * ChannelRepository.categories is empty, get(0) throws, the catch prints it, and no adapter is
     * attached.
     */
    public final void loadDefaultChannels() {
        try {
            channels.clear();
            allChannels.clear();
            Animation defaultCategoryAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
            Animation defaultChannelAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            categoryList.requestFocus();
            // the first two entries are favourites and recently watched
            categoryList.setSelection(2);
            // Row 2 maps to categories.get(0) under the minus-two offset, so the highlighted row
            // and the loaded channels agree.
            ChannelCategory2 category = ChannelRepository.categories.get(0);
            channels.addAll(category.channels);
            allChannels.addAll(category.channels);
            channelCount = category.channels.size();
            // A new ChannelAdapter is built over the channels vector on every call, with the TV
            // row layout when HomeActivity.isTvDevice returns true. notifyDataSetChanged elsewhere
            // needs this adapter to exist, so this method must run before any category or search
            // change.
            channelAdapter = HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi) ?
                    new ChannelAdapter(this, R.layout.text_item_androidtv, channels) :
                    new ChannelAdapter(this, R.layout.text_item7, channels);
            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);
            if (category.channels != null && !category.channels.isEmpty()) {
                // currentIndex is set before playChannel so the name line reads "1. " for the
                // first channel.
                currentIndex = 0;
                playChannel(category.channels.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Case-insensitive substring search of allChannels into channels. An empty query leaves the
     * list unchanged. Example: "news" matches "BBC News HD". Lowercasing uses the default locale,
     * and currentIndex is not adjusted, so it keeps the row number it had before the filter.
     */
    public final void filterChannels(String query) {
        try {
            if (query.length() != 0) {
                channels.clear();
                for (Channel ch : allChannels) {
                    if (ch.name.toLowerCase().contains(query.toLowerCase())) {
                        channels.add(ch);
                    }
                }
                channelAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds ChannelRepository.favouriteNames from the favourites store, keeping only names that
     * resolve through currentChannel.channelMap. A doNotify of "yes", in any case, also
     * refreshes the channel list; any other value does not.
     */
    public final void refreshFavourites(String doNotify) {
        try {
            // With no favourites store, favouriteNames is neither cleared nor rebuilt and only the
            // notify step below can run.
            if (favourites != null) {
                ChannelRepository.favouriteNames.clear();
                Log.d("IjkClassicTvPlayerAct", "updateFavouriteChNameList: clear...");
                for (String favName : favourites.getAll()) {
                    try {
                        if (favName.startsWith(AppConstants.channelPrefix)) {
                            // Stored names are kept only when currentChannel.channelMap knows
                            // them. Without a current channel each lookup throws inside the
                            // per-entry catch, so that entry is skipped and the loop goes on.
                            if (currentChannel.channelMap.get(favName.substring(AppConstants.channelPrefix.length())) != null) {
                                ChannelRepository.favouriteNames.add(currentChannel.channelMap.get(favName.substring(AppConstants.channelPrefix.length())).name);
                                Log.d("IjkClassicTvPlayerAct", "updateFavouriteChNameList: please...");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            // onCreate passes "no" because channelAdapter is not yet built then; only "yes" in any
            // case touches the adapter and list.
            if (doNotify.equalsIgnoreCase("yes")) {
                Log.d("IjkClassicTvPlayerAct", "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteNames.size());
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from a boolean resource, so the value depends on the resource qualifiers that match
        // the device.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        // Debug logging of display values only; displayMetrics is filled inside
        // StringHelper.displayMetricsBuilder before its fields are appended here.
        StringBuilder sb = new StringBuilder();
        sb.append(StringHelper.displayMetricsBuilder(display, displayMetrics, "onCreate 11: "));
        sb.append(isTablet);
        sb.append(" ");
        sb.append(displayMetrics.densityDpi);
        sb.append(" ");
        sb.append(displayMetrics.density);
        sb.append(" ");
        sb.append(displayMetrics.widthPixels);
        sb.append(" ");
        sb.append(displayMetrics.heightPixels);
        String s =sb.toString();
        Log.d("IjkClassicTvPlayerAct", s);

        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // The same HomeActivity.isTvDevice test picks the TV layout here and the TV adapters and
        // sizes elsewhere, so all of them follow one answer.
        boolean androidTV = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi);
        setContentView(androidTV ? R.layout.activity_m3u_tv_box_ijk_normal_tv_player_tv : R.layout.activity_m3u_tv_box_ijk_normal_tv_player);
        // Tablets also hide the action bar and the system UI; both branches keep the screen on and
        // request a full-screen window.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(0x00000008);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            hideSystemUi();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Background colour from resources. The catch repeats the call, which only succeeds if the
        // failure happened after topLayout was found.
        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            topLayout.setBackgroundColor(ContextCompat.getColor(M3uTvBoxIjkNormalTvPlayerActivity.this, R.color.colorSettingBackground));

        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(M3uTvBoxIjkNormalTvPlayerActivity.this, R.color.colorSettingBackground));

            e.printStackTrace();
        }


        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);

        Log.d("IjkClassicTvPlayerAct", "metrics density: " + metrics.density);


        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Raw pixel height before snapping. Example: 1200 becomes 1080 and 700 becomes 720, while
        // 1500 stays 1500 because it is in neither range.
        screenHeight = wm.getDefaultDisplay().getHeight();

        StringHelper.logWithValue(StringHelper.messageBuilder("Height: "), screenHeight, "IjkClassicTvPlayerAct");

        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        // Same snapping for width. Example: 1900 becomes 1920 and 1300 becomes 1280.
        screenWidth = wm.getDefaultDisplay().getWidth();

        StringHelper.logWithValue(StringHelper.messageBuilder("Width: "), screenWidth, "IjkClassicTvPlayerAct");

        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }


        epgListView = (ListView) findViewById(R.id.short_epg);

        ListView epgLV = null;
        ArrayAdapter adapter = null;

        // Both EPG adapters wrap the epgPrograms vector, so changes to that vector are what the
        // EPG list shows.
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
            epgAdapterTv = new EpgAdapterTv(epgPrograms, this);
            epgLV = epgListView;
            adapter = epgAdapterTv;


        } else {
            epgAdapter = new EpgAdapter2(epgPrograms, this);
            epgLV = epgListView;
            adapter = epgAdapter;

        }

        epgLV.setAdapter(adapter);
        // The EPG list is made unfocusable so D-pad movement stays on the category and channel
        // lists.
        epgLV.setFocusable(false);


        playingSampleImage = findViewById(R.id.playing_sample_img);
        epgSampleImage = findViewById(R.id.epg_sample_img);
        try {
            searchButton = (Button) findViewById(R.id.search_button);
            favouriteButton = (Button) findViewById(R.id.favourite_button);
            // The listener is given this activity; search is reached through the static
            // searchChannels path from the dialog.
            searchButton.setOnClickListener(new SearchClickListener(this));
            // In a new instance currentChannel is still null here, so the label is set later by
            // playChannel.
            if (currentChannel != null) {
                if (favourites != null) {
                    if (favourites.getAll().contains(AppConstants.channelPrefix + currentChannel.name)) {
                        favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));

                    } else {
                        favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                    }
                }

            }
            favouriteButton.setOnClickListener(new FavouriteButtonListener(this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        TextView viewingChannelProgram = (TextView) findViewById(R.id.viewing_channel_program);
        TextView viewingChannelDesc = (TextView) findViewById(R.id.viewing_channel_desc);
        viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        channelsCountText = (TextView) findViewById(R.id.channels_count);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = (ImageView) findViewById(R.id.channel_full_logo);

        channelNameView = (TextView) findViewById(R.id.channel_full_name);
        TextView channelFullProgram = (TextView) findViewById(R.id.channel_full_program);

        categoryText = (TextView) findViewById(R.id.channels_category);
        TextView currentProgramDateTime = (TextView) findViewById(R.id.current_program_date_time);
        TextView nextFullProgram = (TextView) findViewById(R.id.channel_next_full_program);
        TextView nextProgramDateTime = (TextView) findViewById(R.id.next_program_date_time);
        // Both bars run from 0 to 100; epgProgressBar receives ProgressCalculator results in
        // epgUpdateTask.
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        epgProgressBar = (SeekBar) findViewById(R.id.progressBar2);
        epgProgressBar.setProgress(0);
        epgProgressBar.setMax(100);
        progressCalculator = new ProgressCalculator();
        // Seek state starts cleared so seekTask has nothing to apply until new seek input arrives.
        seekForwardSeconds = 0;
        seekBackwardSeconds = 0;
        seekForwardPending = false;
        seekBackwardPending = false;
        secondsForwardText = (TextView) findViewById(R.id.sec_forward);


        forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        // Hidden until a seek is in progress; seekTask hides it again after applying the seek.
        forwardBackwardLayout.setVisibility(View.GONE);
        try {
            skipSelectionRestore = false;
            activityResultPending = false;

            showingFavourites = false;
            categorySelectionReady = false;


            // Created only once per process because the field is static; later instances reuse it.
            if (favourites == null) {
                favourites = new FavouritesStore(this);
            }

            favouritesStore = new HistoryStore(this);
            // "no" keeps refreshFavourites away from channelAdapter, which loadDefaultChannels has
            // not created yet.
            refreshFavourites("no");

            videoView = (IjkVideoView) findViewById(R.id.video_window);

            // The video view starts unfocusable in the windowed layout; enterFullScreen makes it
            // focusable and exitFullScreen reverses that.
            videoView.clearFocus();
            videoView.setFocusable(false);
            // Runs per prepared stream: it writes the resolution text and installs a fresh info
            // listener on that player.
            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    try {
                        if (resolutionView != null) {
                            resolutionText = mp.getVideoWidth() + " x " + mp.getVideoHeight();
                            resolutionView.setText(resolutionText);
                        }
                        try {
                            String videoResolution = HttpHelper.resolutionLabel(mp.getVideoWidth());
                            if (currentChannel.name.contains("HEVC")) videoResolution += "  HEVC";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The listener is replaced on each prepare, so only the current player's
                    // events drive the retry timer.
                    mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(IMediaPlayer player, int what, int extra) {
                            // Buffering started: retry if it lasts too long
                            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                                M3uTvBoxIjkNormalTvPlayerActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // If buffering lasts 20 s without a rendering or
                                        // buffering-end event, retryPlayTask replays the channel.
                                        // Handler.removeCallbacks removes every pending post of
                                        // that Runnable, so repeated buffering starts are all
                                        // cleared together.
                                        handler.postDelayed(retryPlayTask, 20 * 1000);
                                    }
                                });
                            // Rendering started or buffering ended
                            } else if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START || what == IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START || what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                                M3uTvBoxIjkNormalTvPlayerActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Once frames or audio render, or buffering ends, the view
                                        // with id video_view_rl is hidden and any pending retry is
                                        // removed from the shared handler.
                                        RelativeLayout layout = videoViewLayout;
                                        if (layout != null) {
                                            layout.setVisibility(View.GONE);
                                        }
                                        M3uTvBoxIjkNormalTvPlayerActivity.this.handler.removeCallbacks(retryPlayTask);
                                    }
                                });
                            }
                            StringHelper.logIntPair("\n\n========= onInfo what=", what, " extra=", extra, "CHANNEL");
                            // Returning false leaves the info event unconsumed by this listener.
                            return false;
                        }
                    });
                }
            });

            // On a player error: mark errorOccurred, retry in 4 s, show the info overlay for 2 s
            // when it is hidden, and hide the system UI again 3 s later.
            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    errorOccurred = true;
                    M3uTvBoxIjkNormalTvPlayerActivity.this.handler.postDelayed(M3uTvBoxIjkNormalTvPlayerActivity.this.retryPlayTask, 4 * 1000);
                    // The overlay is shown only when fully gone, so an overlay already visible
                    // keeps its own hideInfoTask timing.
                    if (channelInfoLayout.getVisibility() == View.GONE) {
                        channelInfoLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                channelInfoLayout.setVisibility(View.GONE);
                                onInfoTimeout();
                            }
                        }, 2 * 1000);
                    }
                    StringHelper.logIntPair("\n\n========= onError what=", what, " extra=", extra, "CHANNEL");

                    M3uTvBoxIjkNormalTvPlayerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    HomeActivity.hideSystemUi(M3uTvBoxIjkNormalTvPlayerActivity.this);
                                }
                            }, 3 * 1000);
                        }
                    });
                    return false;
                }
            });
            // A live stream that ends without an error is restarted 200 ms later through
            // retryPlayTask.
            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    Log.d("CHANNEL", StringHelper.messageBuilder("\n\n========= onCompletion ").append(errorOccurred).toString());
                    if (!M3uTvBoxIjkNormalTvPlayerActivity.this.errorOccurred) {
                        M3uTvBoxIjkNormalTvPlayerActivity.this.handler.postDelayed(M3uTvBoxIjkNormalTvPlayerActivity.this.retryPlayTask, 200);
                    }
                }
            });
            // Tapping the video toggles between windowed and full-screen layouts.
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!fullScreen) {
                        enterFullScreen();
                    } else {
                        exitFullScreen();
                    }
                }
            });


            categoryList = (ListView) findViewById(R.id.cat_list);
            channelList = (ListView) findViewById(R.id.chan_list);
            categorySampleImage = (ImageView) findViewById(R.id.sample_img);

            resolutionView = (TextView) findViewById(R.id.channel_resolution);
            videoViewLayout = (RelativeLayout) findViewById(R.id.video_view_rl);
            try {

                // The clock shows HH:mm now and then every 20 s through clockUpdateTask, so it can
                // trail the real minute by up to 20 s.
                clockText = (TextView) findViewById(R.id.vod_date_time);
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                String formattedDate = df.format(c.getTime());
                clockText.setText(formattedDate);
                new Handler().postDelayed(clockUpdateTask, 20000);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // These formatters and DateTimeFormatters are local and go unused after this block;
            // only the zone fields keep their values.
            SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatPattern);
            SimpleDateFormat timeFormat = new SimpleDateFormat(timeFormatPattern);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serverZone = ZoneId.of(AppConstants.serverTimeZone);
                localZone = ZoneId.of(TimeZone.getDefault().getID());
                DateTimeFormatter dtf2 = DateTimeFormatter.ofPattern(timeFormatPattern);
                DateTimeFormatter dtf = DateTimeFormatter.ofPattern(dateFormatPattern);
                Log.d("IjkClassicTvPlayerAct", "onCreate: " + AppConstants.serverTimeZone + " " + serverZone + " " + localZone);
            }
            // Right on the category list jumps to the top of the channel list. The search and
            // favourite buttons are made unfocusable for 500 ms so focus moves to the channel list
            // and not to them. Returning false lets the list still handle the key.
            categoryList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if (i == KeyEvent.KEYCODE_DPAD_RIGHT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            searchButton.setFocusable(false);
                            favouriteButton.setFocusable(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    searchButton.setFocusable(true);
                                    favouriteButton.setFocusable(true);
                                }
                            }, 500);
                            Log.d("IjkClassicTvPlayerAct", "onKey: calls");
                            channelList.setSelection(0);
                            channelList.requestFocus();
                            Animation moveOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                            Animation moveDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    return false;
                }
            });

            // Left returns focus to the category list. Down and up record the direction in
            // pendingKeyMarker and show the EPG sample image, hidden by epgSampleHideTask after
            // 500 ms without movement. Returning false lets the list still move its selection.
            channelList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if (i == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            categoryList.requestFocus();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (i == KeyEvent.KEYCODE_DPAD_DOWN && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            pendingKeyMarker = keyDownMarker;
                            if (epgSampleImage.getVisibility() == View.VISIBLE) {
                                lastEpgInteraction = SystemClock.uptimeMillis();
                            } else {
                                epgTimedOut = false;
                                new Handler().postDelayed(epgSampleHideTask, 100);
                                lastEpgInteraction = SystemClock.uptimeMillis();
                                epgSampleImage.setVisibility(View.VISIBLE);

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (i == KeyEvent.KEYCODE_DPAD_UP && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            pendingKeyMarker = keyUpMarker;
                            if (epgSampleImage.getVisibility() == View.VISIBLE) {
                                lastEpgInteraction = SystemClock.uptimeMillis();
                            } else {
                                epgTimedOut = false;
                                new Handler().postDelayed(epgSampleHideTask, 100);
                                lastEpgInteraction = SystemClock.uptimeMillis();
                                epgSampleImage.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    return false;
                }
            });

            channels.clear();
            allChannels.clear();
            ListView catLV;
            ArrayAdapter<String> listAdapter;
            // The category adapter is chosen by the same device test; its rows come from
            // ChannelRepository.getCategoryNames.
            if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
                catLV = categoryList;
                listAdapter = new app.core.adapters.CategoryAdapterTv(this, ChannelRepository.getCategoryNames());
            } else {
                catLV = categoryList;

                listAdapter =  new app.core.adapters.CategoryAdapter2(this, ChannelRepository.getCategoryNames());

            }

            catLV.setAdapter(listAdapter);

            Log.d("IjkClassicTvPlayerAct", "Fresh Load: 5");
            loadDefaultChannels();
            // EPG progress first runs 3 s after start, then reposts itself every 8 s.
            new Handler().postDelayed(epgUpdateTask, 3 * 1000);

            categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        Log.d("IjkClassicTvPlayerAct", "onItemSelected: catlist...");
                        TextView catText = view.findViewById(R.id.cat_name);
                        if (catText != null && categoryText != null) {
                            if (position == 0) {
                                // Row 0 shows the fixed header "Favourite"; other rows copy the
                                // row's cat_name text.
                                categoryText.setText("Favourite");
                            } else {
                                categoryText.setText("" + catText.getText().toString());
                            }
                        }

                        // Skipped on the first event so the initial selection does not trigger a
                        // second load on top of loadDefaultChannels.
                        if (categorySelectionReady) {
                            selectedCategory = position;
                            if (categorySampleImage.getVisibility() == View.VISIBLE) {
                                lastCategoryTime = SystemClock.uptimeMillis();
                            } else {
                                categorySampleHidden = false;
                                new Handler().postDelayed(hideCategorySampleTask, 100);
                                lastCategoryTime = SystemClock.uptimeMillis();
                                categorySampleImage.setVisibility(View.VISIBLE);

                            }
                        }
                        categorySelectionReady = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {

                        // In full screen a tap only leaves full screen; it does not change
                        // channel.
                        if (fullScreen) {
                            exitFullScreen();
                            return;
                        }

                        if (clickBlocked) return;
                        Channel ch = channels.get(position);
                        // Tapping the channel already on air does not restart it: it goes
                        // fullscreen if playing, or resumes otherwise. Names match
                        // case-insensitively.
                        if (ch != null && currentChannel != null && currentChannel.name.equalsIgnoreCase(ch.name)) {
                            if (videoView.isPlaying()) {
                                enterFullScreen();
                            } else videoView.start();
                            return;
                        }

                        Log.d("PlayerDebug", "ijkVideoView Starts ");
                        // currentIndex is updated before playChannel so the name line shows this
                        // row's number.
                        currentIndex = position;
                        Channel channel = channels.get(position);
                        playChannel(channel);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Highlight changes update selectedChannel, the one-based position label
                        // and the channel name text, but do not change playback.
                        Channel ch = channels.get(position);
                        selectedChannel = ch;
                        try {
                            selectedPosition = position + 1;
                            if (channelsCountText != null) {
                                channelsCountText.setText("(" + selectedPosition + " / " + channelCount + ")");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        viewingChannelText.setText(ch.name);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Returning true consumes the long press, so it is not also handled as a click.
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    return true;
                }
            });

            // Immediate load of the tapped category, the same as hideCategorySampleTask but
            // without the delay, using the tapped position directly. It does nothing in full
            // screen.
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        if (fullScreen) return;
                        selectedCategory = position;
                        channelsLoading = true;
                        channels.clear();
                        allChannels.clear();
                        if (position == 0) {
                            ChannelRepository.favouriteNames.clear();
                            showingFavourites = true;
                            showingRecent = false;
                            Vector<String> favs = favourites.getAll();
                            for (String favName : favs) {
                                try {
                                    if (favName.startsWith(AppConstants.channelPrefix)) {
                                        if (currentChannel.channelMap.get(favName.substring(AppConstants.channelPrefix.length())) != null) {
                                            channels.add(currentChannel.channelMap.get(favName.substring(AppConstants.channelPrefix.length())));
                                            allChannels.add(currentChannel.channelMap.get(favName.substring(AppConstants.channelPrefix.length())));
                                            ChannelRepository.favouriteNames.add(currentChannel.channelMap.get(favName.substring(AppConstants.channelPrefix.length())).name);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else {
                            if (position == 1) {
                                showingFavourites = false;
                                showingRecent = true;
                                Vector<String> recents = favouritesStore.getAll();
                                for (int i = recents.size() - 1; i >= 0; --i) {
                                    String name = recents.get(i);
                                    if (name.startsWith(AppConstants.channelPrefix)) {
                                        if (currentChannel.channelMap.get(name.substring(AppConstants.channelPrefix.length())) != null) {
                                            channels.add(currentChannel.channelMap.get(name.substring(AppConstants.channelPrefix.length())));
                                            allChannels.add(currentChannel.channelMap.get(name.substring(AppConstants.channelPrefix.length())));
                                        }
                                    }
                                }
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            } else {
                                showingFavourites = false;
                                showingRecent = false;
                                Log.d("IjkClassicTvPlayerAct", "run: else called...");
                                // Position 2 and up map to categories.get(position - 2); for
                                // example, row 3 loads categories.get(1).
                                ChannelCategory2 c = ChannelRepository.categories.get(position - 2);

                                if (c.name.toLowerCase().contains("adults") || c.name.toLowerCase().contains("adult") || c.name.toLowerCase().contains("top xxx")) {
                                    channelAdapter.notifyDataSetChanged();
                                    showLockDialog(c);
                                } else {
                                    channels.addAll(c.channels);
                                    allChannels.addAll(c.channels);
                                    channelAdapter.notifyDataSetChanged();
                                    channelList.invalidate();
                                    channelList.setSelection(0);
                                }
                            }
                        }
                        try {
                            if (!channels.isEmpty()) {
                                selectedChannel = channels.get(0);

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            channelCount = channels.size();
                            if (channelsCountText != null) {
                                channelsCountText.setText("(" + selectedPosition + " / " + channelCount + ")");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Shows the current time as HH:mm and reposts itself every 20 s through a new Handler until
     * destroyed is true.
     */
    public Runnable clockUpdateTask = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                if (clockText != null) {
                    clockText.setText(df.format(c.getTime()));
                }
                if (!destroyed)
                    new Handler().postDelayed(clockUpdateTask, 20000);
            } catch (Exception ex) {
                Log.d("PlayerDebug", "Exception in setTime");
            }
        }
    };
    /**
     * Uptime of the last zap, read by hidePlayingSampleTask; sampleHidden ends its polling chain
     * once the image is hidden.
     */
    public long lastSampleShownTime;
    public boolean sampleHidden;
    /**
     * Uptime of the last category highlight move, read by hideCategorySampleTask to decide when
     * scrolling has stopped.
     */
    public long lastCategoryTime;
    public boolean categorySampleHidden;

    /**
     * Hides the playing sample image 500 ms after the last zap, checking every 100 ms. Example: a
     * zap at t=0 hides it at the first check past 500 ms, about t=600; another zap at t=300 moves
     * that to about t=900. playChannel starts a chain only while the image is hidden, so one chain
     * runs at a time.
     */
    public Runnable hidePlayingSampleTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastSampleShownTime > 500) {
                    sampleHidden = true;
                    playingSampleImage.setVisibility(View.GONE);
                    try {
                        int sdkVersion = Build.VERSION.SDK_INT;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!sampleHidden) {
                        new Handler().postDelayed(hidePlayingSampleTask, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Marks that hideInfoTask has hidden the overlay, which stops its one-second chain; the show
     * paths reset it to false.
     */
    public boolean infoHidden = false;
    /**
     * Uptime when the info overlay was last shown or refreshed; hideInfoTask measures the 5 s
     * timeout from it.
     */
    public long lastInfoTime;
    public ImageView categorySampleImage;
    public boolean channelsLoading;

    /**
     * Hides the info overlay once more than 5000 ms pass since lastInfoTime, checking every
     * second. Example: shown at t=0, checks at 1 to 5 s find 5000 not greater than 5000, so it
     * hides at about 6 s. It then calls onInfoTimeout.
     */
    public Runnable hideInfoTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastInfoTime > 5000) {
                    infoHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                    onInfoTimeout();
                } else {
                    if (!infoHidden) {
                        new Handler().postDelayed(hideInfoTask, 1000);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Called after the info overlay hides, from hideInfoTask and from the error path's 2 s timer;
     * its body is empty.
     */
    public final void onInfoTimeout() {
    }

    public TextView secondsForwardText;
    public boolean seekTimerDone;
    /**
     * Pending seek amounts in seconds; seekTask converts the forward amount to milliseconds and
     * both are reset after each run.
     */
    public int seekForwardSeconds;
    public int seekBackwardSeconds;
    public boolean seekForwardPending;
    public boolean seekBackwardPending;
    public LinearLayout forwardBackwardLayout;

    /**
     * Applies a pending forward seek after 1 s without new seek input, checking every 100 ms.
     * Forward seconds become milliseconds and are added to the position, clamped to the duration.
     * Example: position 60000 ms and 10 s forward seek to 70000 when the duration allows. The
     * counters and flags are then cleared and the info overlay is shown.
     */
    public Runnable seekTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastSeekTime > 1000) {
                    seekTimerDone = true;

                    // Nothing is applied while secondsForwardText is null, and the counters stay
                    // as they are.
                    if (secondsForwardText != null) {
                        if (seekForwardPending && videoView != null) {
                            long curPos = videoView.getCurrentPosition();
                            if (curPos + seekForwardSeconds * 1000L <= videoView.getDuration()) {
                                seekForwardSeconds *= 1000;
                                videoView.seekTo((int) (curPos + seekForwardSeconds));
                            } else {
                                videoView.seekTo(videoView.getDuration());
                            }
                        }
                        if (seekBackwardPending && videoView != null) {
                            long curPos = videoView.getCurrentPosition();
                            if (curPos + seekBackwardSeconds <= videoView.getDuration()) {
                                seekBackwardSeconds *= 1000;
                                videoView.seekTo((int) (curPos + seekBackwardSeconds));
                            } else {
                                videoView.seekTo(videoView.getDuration());
                            }
                        }
                        seekForwardSeconds = 0;
                        seekBackwardSeconds = 0;
                        seekForwardPending = false;
                        seekBackwardPending = false;
                        forwardBackwardLayout.setVisibility(View.GONE);
                        showChannelInfo();
                    }
                } else {
                    if (!seekTimerDone) {
                        new Handler().postDelayed(seekTask, 100);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Uptime of the last seek input; seekTask waits until 1 s has passed since it.
     */
    public long lastSeekTime;
    public String currentTimeText;
    public String programStartText;
    public String programEndText;
    /**
     * EPG entries shared with whichever EPG adapter was built; epgUpdateTask treats entry 0 as the
     * programme now on air.
     */
    public Vector<EpgEntry> epgPrograms = new Vector<>();
    public SeekBar progressBar;
    public SeekBar epgProgressBar;
    /**
     * Latest programme length in milliseconds as passed to ProgressCalculator.
     */
    public long programDurationMillis;
    public ProgressCalculator progressCalculator;
    public boolean epgTimedOut;
    public long lastEpgInteraction;
    public EpgAdapter2 epgAdapter;
    public EpgAdapterTv epgAdapterTv;
    /**
     * One-shot flag read and cleared by exitFullScreen; when set, that call leaves the channel
     * list selection where it is.
     */
    public boolean skipSelectionRestore = false;
    public Button searchButton;
    public Button favouriteButton;

    /**
     * Direction markers compared by value with equals; the channel list's key listener copies one
     * of them into pendingKeyMarker.
     */
    public String keyUpMarker = "keyUpPress";
    public String keyDownMarker = "keyDownPress";
    public String pendingKeyMarker = "";



    /**
     * Hides the EPG sample image once 500 ms pass since the last up or down key on the channel
     * list, checking every 100 ms; the epgTimedOut flag ends the chain.
     */
    public Runnable epgSampleHideTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastEpgInteraction > 500) {
                    epgTimedOut = true;
                    epgSampleImage.setVisibility(View.GONE);
                    try {
                        if (pendingKeyMarker.equals(keyDownMarker)) {
                            if (channelList != null) {
                                channelList.getSelectedItemPosition();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (channels != null && !channels.isEmpty()) {
                                        channels.size();
                                    }
                                } else if (channels != null && !channels.isEmpty()) {
                                    channels.size();
                                }
                            }
                        } else {
                            if (channelList != null) {
                                channelList.getSelectedItemPosition();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (channels != null) {
                                        channels.isEmpty();
                                    }
                                } else if (channels != null) {
                                    channels.isEmpty();
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!epgTimedOut) {
                        new Handler().postDelayed(epgSampleHideTask, 100);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    /**
     * Updates the programme bar from entry 0's start and end times. Every run reposts itself 8 s
     * later until destroyed, because the repost sits outside the try, so a parse failure does not
     * stop the chain. Nothing happens without a current channel or EPG entries.
     */
    public Runnable epgUpdateTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (currentChannel != null && epgPrograms != null && !epgPrograms.isEmpty()) {
                    Calendar c = Calendar.getInstance();
                    if (epgPrograms.get(0).end.equalsIgnoreCase(timeFormat.format(c.getTime()))) {
                        Log.d("IjkClassicTvPlayerAct", "run: update please...");
                        int sdkVersion = Build.VERSION.SDK_INT;
                    }
                    if (!epgPrograms.isEmpty()) {
                        programStartText = String.valueOf(epgPrograms.get(0).start);
                        currentTimeText = timeFormat.format(c.getTime());
                        programEndText = String.valueOf(epgPrograms.get(0).end);

                        long mills = 0;

                        // All three strings are parsed with the HH:mm format, so they land on the
                        // same day in the default time zone and only their differences matter.
                        // Example: start 20:30, now 21:00 and end 22:00 give 1800 s elapsed of a
                        // 90 min programme.
                        Date d1 = timeFormat.parse(programStartText), d2 = timeFormat.parse(currentTimeText), d3 = timeFormat.parse(programEndText);

                        // programme started before midnight and it is now after midnight
                        if ((programStartText.contains("PM") || programStartText.contains("pm")) && (currentTimeText.contains("AM") || currentTimeText.contains("am"))) {
                            // Here the gap is start minus now, and StringHelper.secondsWithinDay
                            // converts it within a day of 86400 s before it is used as elapsed
                            // time.
                            mills = d1.getTime() - d2.getTime();
                            int hours = (int) (mills / (1000 * 60 * 60));
                            int mins = (int) (mills / (1000 * 60)) % 60;
                            long secs = (int) (mills / 1000) % 60;
                            long progDuration = StringHelper.secondsWithinDay(TimeUnit.HOURS.toSeconds(hours), TimeUnit.MINUTES.toSeconds(mins), secs, 86400L);

                            mills = d3.getTime() - d1.getTime();
                            hours = (int) (mills / (1000 * 60 * 60));
                            mins = (int) (mills / (1000 * 60)) % 60;
                            secs = (int) (mills / 1000) % 60;
                            long programDuration = StringHelper.secondsWithinDayScaled(TimeUnit.HOURS.toSeconds(hours), TimeUnit.MINUTES.toSeconds(mins), secs, 86400L, 1000L);
                            programDurationMillis = programDuration;
                            int progress = progressCalculator.calculate(progDuration * 1000, programDuration);
                            epgProgressBar.setProgress(progress);
                        } else {
                            mills = d2.getTime() - d1.getTime();
                            // Start before midnight and now after it: count across midnight.
                            if (mills < 0 && d3.before(d1)) mills += TimeUnit.DAYS.toMillis(1);
                            // Splits the milliseconds into hours, minutes and seconds, then
                            // rebuilds whole seconds. Example: 2700000 ms gives 0 h, 45 min, 0 s,
                            // so 2700 s.
                            int hours = (int) (mills / (1000 * 60 * 60));
                            int mins = (int) (mills / (1000 * 60)) % 60;
                            long secs = (int) (mills / 1000) % 60;
                            long progDuration = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(mins) + secs;

                            mills = d3.getTime() - d1.getTime();
                            hours = (int) (mills / (1000 * 60 * 60));
                            mins = (int) (mills / (1000 * 60)) % 60;
                            secs = (int) (mills / 1000) % 60;
                            long programDurationSec = StringHelper.totalMillis(TimeUnit.HOURS.toSeconds(hours), TimeUnit.MINUTES.toSeconds(mins), secs, 1000L);
                            int progress;
                            // programme runs past midnight
                            if (programDurationSec < 0) {
                                // SimpleDateFormat is lenient by default, so "24:00" parses as
                                // midnight at the end of the same day. Example: a programme from
                                // 23:30 to 00:45 gives 30 min to midnight plus 45 min after it,
                                // 4500000 ms in total.
                                Date date1 = timeFormat.parse("24:00");
                                Date date2 = timeFormat.parse("00:00");
                                long maxDuration = date1.getTime() - d1.getTime();
                                long tempProgDuration = d3.getTime() - date2.getTime();
                                long programDuration = maxDuration + tempProgDuration;
                                programDurationMillis = programDuration;
                                // Elapsed seconds are turned into milliseconds so both values
                                // passed to ProgressCalculator share the same unit; the result is
                                // written to the 0 to 100 bar.
                                progress = progressCalculator.calculate(progDuration * 1000, programDuration);
                            } else {
                                programDurationMillis = programDurationSec;
                                progress = progressCalculator.calculate(progDuration * 1000, programDurationSec);
                            }
                            epgProgressBar.setProgress(progress);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (!destroyed) new Handler().postDelayed(epgUpdateTask, (long) 8000) ;
        }
    };
    /**
     * Replays currentChannel through playChannel. It is posted on the shared handler 20 s into
     * buffering, 4 s after an error and 200 ms after a completion, and playChannel, onPause and
     * the rendering-start callback remove it.
     */
    public Runnable retryPlayTask = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };

    /**
     * The context handed to the superclass is the one LocaleHelper.wrap returns, so strings and
     * resources this activity loads come from that wrapped context.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrap(base));
    }
}
