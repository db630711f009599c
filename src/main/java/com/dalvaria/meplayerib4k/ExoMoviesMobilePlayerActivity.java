/*
 * Plays one movie, series episode or live item from the "url" intent extra in a full-screen view,
 * with its own controls, track dialogs and saved positions. onCreate reads the intent and wires
 * the views. prepareSource then drops any old player, builds a new one through initPlayer, and
 * picks an HLS, DASH or progressive source from the URL's file name. If that fails, the error
 * listener retries a progressive source as HLS, or an HLS source as progressive, one time.
 * Positions are stored under itemName in a PlaybackStore and offered for resume on the first
 * render callback, and m3u series chain to the next episode by restarting this activity.
 */
package com.dalvaria.meplayerib4k;

import app.util.LocaleHelper;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import b.d.a.a.a1.e_2;
import b.d.a.a.e1.c0;
import b.d.a.a.e1.d0;
import b.d.a.a.e1.l;
import b.d.a.a.g1.f_2;
import b.d.a.a.g1.k;
import b.d.a.a.i1.p;
import b.d.a.a.i1.r;
import b.d.a.a.k0;
import b.d.a.a.m0;
import b.d.a.a.n;
import b.d.a.a.t0;
import b.d.a.a.u0;
import b.d.a.a.z0.b.b_2;
import app.core.AppConstants;
import app.core.ChannelRepository;
import app.core.HttpHelper;
import app.core.ProgressCalculator;
import app.core.SessionConfig;
import app.core.TrackInfo;
import app.core.adapter.TrackSelectionAdapter;
import app.core.model.ChannelItem2;
import app.core.model.EpisodeItem;
import app.core.model.ProgramSchedule;
import app.core.storage.TimingStore;
import app.core.storage.PlaybackStore;

import c.a.a.a.a;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.warkiz.widget.IndicatorSeekBar;
import com.zara.play1.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;


public class ExoMoviesMobilePlayerActivity extends Activity {
    /**
     * Read from R.bool.isTablet in onCreate. Tablets also hide the decor view and action bar,
     * while both branches keep the screen on and full screen.
     */
    public boolean isTablet;
    /**
     * Taken from the "url" extra. playNextEpisode replaces it before restarting, and onResume and
     * both fallbacks prepare it again.
     */
    public String streamUrl;
    public ImageView vodLogo;
    public ImageView livePoster;
    public TextView vodName;
    /**
     * From the "vId" extra, 0 when absent. It is sent as a string as the first argument of
     * LoadStreamTask.
     */
    public int vodId = 0;
    public LinearLayout vodLayout;
    public SurfaceView surfaceView;
    /**
     * Null between releasePlayer and initPlayer. prepareSource, playMpegStream and playHlsStream
     * always swap it for a freshly built one, so no listener or selection survives a re-prepare.
     */
    public t0 player;
    /**
     * Rebuilt by every initPlayer, so overrides set through selectTrack apply only to the player
     * built with it.
     */
    public b.d.a.a.g1.d_2 trackSelector;
    public SubtitleView subtitleView;
    public IndicatorSeekBar progressBar;
    public LinearLayout controlsLayout, seekLayout;
    public RelativeLayout upperLayout;
    public TextView seekText;
    public ProgressCalculator timeFormatter;
    /**
     * Holds "hlsvideo", "dashvideo" or "mpegvideo" from prepareSource, or "hlsfallback" or
     * "mpegfallback" from the fallbacks, and the error listener branches on it. It is static, so
     * it is shared by every instance, but prepareSource overwrites it before each first source.
     */
    public static String streamType = "videoextractor";
    /**
     * The three lists are null until buildTrackLists first runs, and each call assigns new lists
     * instead of clearing these. An adapter made earlier therefore keeps the older list object.
     */
    public ArrayList<TrackInfo> subtitleTracks;
    public ArrayList<TrackInfo> audioTracks;
    public ArrayList<TrackInfo> textTracks;
    public TrackSelectionAdapter subtitleTrackAdapter;
    public TrackSelectionAdapter audioTrackAdapter;


    /**
     * Reports the start of playback off the main thread. execute(new String[]{...}) hands the
     * String[] itself over as the varargs array, which is why the cast below works. The returned
     * "" is not used.
     */
    public class LoadStreamTask extends AsyncTask {


        @Override
        public Object doInBackground(Object[] objects) {
            String[] args = (String[]) objects;
            try {
                // Argument order is vod id first, then the stream URL. Any failure is only
                // printed.
                HttpHelper.reportPlaybackStart(SessionConfig.portalUrl, null, SessionConfig.token, args[0], args[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Reports that playback stopped. Its parameters are ignored, and onPause passes an empty
     * Integer array.
     */
    public class StopStreamTask extends AsyncTask {


        @Override
        public Object doInBackground(Object[] objects) {
            try {
                HttpHelper.reportPlaybackStop(SessionConfig.portalUrl, null, SessionConfig.token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper before the super call, so resources this
        // activity loads come from the wrapped context.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Walks every renderer m, every group n in it and every format t, and files one TrackInfo per
     * format by player.b(m). Case 1 goes to audio with format.C, case 3 goes to subtitles with
     * format.C, and case 2 goes to textTracks with format.g as a string. Each entry stores the
     * group index n, not t, so a group holding three formats yields three entries that share one
     * index.
     */
    public final void buildTrackLists(f_2.a mappedTrackInfo) {
        subtitleTracks = new ArrayList<>();
        audioTracks = new ArrayList<>();
        textTracks = new ArrayList<>();
        // A null argument leaves all three lists empty rather than null, so the getters and the
        // empty checks in the dialogs still work.
        if (mappedTrackInfo == null) {
            return;
        } else {
            for (int m = 0; m < mappedTrackInfo.a; ++m) {
                d0 group = mappedTrackInfo.c[m];
                for (int n = 0; n < group.c; ++n) {
                    c0 fixedTrackGroup = group.d[n];
                    for (int t = 0; t < fixedTrackGroup.c; ++t) {
                        b.d.a.a.c0 format = fixedTrackGroup.d[t];
                        // renderer type: 1 audio, 2 video, 3 text
                        switch (player.b(m)) {
                            case 1:
                                audioTracks.add(new TrackInfo(n, group, m, format.C));
                                break;
                            case 3:
                                // Formats whose k field is "application/cea-608" get no entry.
                                // Renderer types other than 1, 2 and 3 are skipped by the switch.
                                if (format.k.equals("application/cea-608")) {
                                    break;
                                }
                                subtitleTracks.add(new TrackInfo(n, group, m, format.C));
                                break;
                            case 2:
                                textTracks.add(new TrackInfo(n, group, m, String.valueOf(format.g)));
                                break;
                        }
                    }
                }
            }
            // With two subtitle formats found, the list becomes [disable, A, B]. The "disable" row
            // has index -1 and null groups, which showSubtitleDialog turns into selectTrack(-1,
            // null, -1) and a hidden subtitleView. With no subtitles nothing is inserted.
            if (subtitleTracks.size() > 0) {
                subtitleTracks.add(0, new TrackInfo(-1, null, -1, "disable"));
            }
        }
    }

    public String resolution;
    public TextView resolutionText;
    public TextView dateTimeText;

    public boolean firstRender;

    public ArrayList<TrackInfo> getSubtitleTracks() {
        return subtitleTracks;
    }

    public ArrayList<TrackInfo> getAudioTracks() {
        return audioTracks;
    }

    /**
     * Reads the current parameters with trackSelector.a(), changes them, and hands them back
     * through trackSelector.a(parameters). An index of -1 calls parameters.a(rendererIndex, true)
     * and ignores trackGroups. Any other index builds an f_2 override of (trackIndex, 0) for that
     * renderer and group array.
     */
    public final void selectTrack(int trackIndex, d0 trackGroups, int rendererIndex) {
        if (trackIndex == -1) {
            b.d.a.a.g1.d_2 trackSelector = this.trackSelector;
            b.d.a.a.g1.d_2.e_2 parameters = trackSelector.a();
            parameters.a(rendererIndex, true);
            trackSelector.a(parameters);
        } else {
            b.d.a.a.g1.d_2.f_2 selectionOverride = new b.d.a.a.g1.d_2.f_2(trackIndex, 0);
            b.d.a.a.g1.d_2 trackSelector = this.trackSelector;
            b.d.a.a.g1.d_2.e_2 parameters = trackSelector.a();
            parameters.a(rendererIndex, trackGroups, selectionOverride);
            trackSelector.a(parameters);
        }
    }

    /**
     * Empty hook. The dialogs pass "-1" for a row without groups, or else field c of the chosen
     * group's first format.
     */
    public void onLanguageSelected(String languageId) {
    }

    /**
     * Index into episodes for the item playing now. It comes from the "epPos" extra and
     * playNextEpisode advances it.
     */
    public int episodePosition;

    /**
     * Shows episodeNames in the episode grid. Rows always come from series_player_listitems, and
     * textViewResourceId is only passed on to the superclass.
     */
    public class SeriesEpisodeAdapter extends ArrayAdapter<String> {
        public LayoutInflater inflater;
        public List<String> episodeNames;

        public SeriesEpisodeAdapter(Context context, int textViewResourceId, List<String> episodeNames) {
            super(context, textViewResourceId, episodeNames);
            this.episodeNames = episodeNames;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            EpisodeViewHolder viewHolder;
            // A new row is inflated once and tagged with its holder. Recycled rows reuse the
            // stored TextView without another lookup.
            if (convertView == null) {
                viewHolder =  new EpisodeViewHolder();
                convertView = inflater.inflate(R.layout.series_player_listitems, null);
                viewHolder.episodeText = (TextView) convertView.findViewById(R.id.episode_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (EpisodeViewHolder) convertView.getTag();

            }
            viewHolder.episodeText.setText("" + episodeNames.get(position).toString());
            return convertView;
        }

    }

    public class EpisodeViewHolder {
        public TextView episodeText;
    }

    /**
     * From the "isM3uSeries" extra, false when absent. It gates season loading in onCreate, the
     * end-of-playback chain and the season/episode record in saveLastTime.
     */
    public boolean isM3uSeries;
    /**
     * nextUri is only passed on as the "sFocus" extra. Nothing happens when episodes is empty.
     */
    public final void playNextEpisode(String nextUri) {
        try {
            if (episodes != null && !episodes.isEmpty()) {
                // Advances first, then checks. With 5 episodes at position 4, it becomes 5, which
                // is not below 5, so it goes back to 4 and playback simply ends.
                episodePosition++;
                if (episodePosition < episodes.size()) {
                    // Built from the AppConstants server URL, user name and password fields,
                    // followed by the next entry's id and extension.
                    streamUrl =
                            AppConstants.serverUrl
                                    + "/"
                                    + "series"
                                    + "/"
                                    + AppConstants.username
                                    + "/"
                                    + AppConstants.password
                                    + "/"
                                    + episodes.get(episodePosition).id
                                    + "."
                                    + episodes.get(episodePosition).extension;
                    // Set to the key of the episode that just played, orgName + seasonNumber +
                    // playingEpisode. For example, "Show", 2 and "5" give "Show25", so
                    // saveLastTime stores the finished episode's position under its own key.
                    itemName = orgName + seasonNumber + playingEpisode;
                    Log.d("ExoMoviesMobilePlayerA", "playNextM3uPlease: " + itemName);
                    try {
                        // saveLastTime also sets isReleased, which stops this instance's clock and
                        // progress loops before it finishes.
                        saveLastTime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Then switched to the next episode's key, which restartForEpisode sends as
                    // "name" so the new instance looks up its resume point with it.
                    itemName = orgName + seasonNumber + episodes.get(episodePosition).episodeNo;
                    Log.d("ExoMoviesMobilePlayerA", "playNextM3uPlease: " + itemName);
                    restartForEpisode(nextUri, seasonNumber);
                } else {
                    episodePosition--;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new instance of this activity with extras its onCreate reads back. "epPos" carries
     * the advanced index, and seasonName goes in as "seasonNameNumberIs", which becomes
     * seasonNumber and selects the season in ChannelRepository.seasonMap.
     */
    public final void restartForEpisode(String nextUri, int seasonName) {
        try {

            Intent i = new Intent(this, ExoMoviesMobilePlayerActivity.class);
            i.putExtra("url", streamUrl);
            i.putExtra("description", "");
            i.putExtra("logo", getIntent().getExtras().getString("logo"));
            i.putExtra("name", itemName);
            i.putExtra("orgName", orgName);
            i.putExtra("vodOrSeries", "series");
            i.putExtra("epPos", episodePosition);
            i.putExtra("seasonNameNumberIs", seasonName);
            // Always true here, so the new instance keeps chaining episodes.
            i.putExtra("isM3uSeries",true);

            i.putExtra("sFocus", nextUri);
            i.putExtra("mGenre", "movieGenre");
            i.putExtra("mYear", "movieYear");
            i.putExtra("series_stream_id", "");
            startActivityForResult(i, 1002);
            // This instance finishes right after the launch, so it does not stay beneath the new
            // one.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String playingEpisode;

    /**
     * Keeps the last watched season and episode per series name. It updates when timingStore
     * already has the name and adds otherwise. It does nothing while timingStore is null, and
     * exceptions are only printed.
     */
    public final void saveWatchTime(String orgName, String season, String episode) {
        try {
            if (timingStore != null) {
                if (timingStore.hasSeries(orgName)) {
                    Log.d("ExoMoviesMobilePlayerA", "update please..." + orgName + " " + season + " " + episode);
                    timingStore.updateSeries(orgName, season, episode);
                } else {
                    Log.d("ExoMoviesMobilePlayerA", "add please..." + orgName + " " + season + " " + episode);
                    timingStore.addSeries(orgName, season, episode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like prepareSource, this releases and rebuilds the player first. firstRender is not reset,
     * so a fallback never brings the resume dialog back. streamType marks the fallback, so a
     * later error gives up with the stream error.
     */
    public final void playMpegStream(String nextUri) {

        // Releasing first leaves player null, so the check below always builds a fresh player and
        // track selector.
        releasePlayer();

        if (player == null) {
            initPlayer();
        }

        // Each call builds its own OkHttp client and data source factory, and nothing is shared
        // with the released player.
        okhttp3.OkHttpClient.Builder x = new okhttp3.OkHttpClient.Builder();
        okhttp3.OkHttpClient okHttpClient = x.build();

        p bandwidthMeter = new p();
        r dataSourceFactory =
                new r(this, bandwidthMeter, new b_2(okHttpClient, "cardimumtea"));

        new e_2().a(9);
        streamType = "mpegfallback";
        // Built with the same arguments as the progressive branch of prepareSource.
        l mediaSource =
                new b.d.a.a.e1.w(
                        Uri.parse(nextUri),
                        dataSourceFactory,
                        new e_2(),
                        new b.d.a.a.i1.s(),
                        null,
                        1048576,
                        null);

        player.a(mediaSource);
        player.a(true);
    }

    /**
     * Reached when a source prepared as "mpegvideo" fails. It follows playMpegStream but builds an
     * HLS source from the same URL, and leaves firstRender untouched.
     */
    public final void playHlsStream(String nextUri) {


        // Same release-then-build order as prepareSource, so the player and its listeners are
        // brand new.
        releasePlayer();

        if (player == null) {
            initPlayer();
        }

        okhttp3.OkHttpClient.Builder x = new okhttp3.OkHttpClient.Builder();
        okhttp3.OkHttpClient okHttpClient = x.build();

        p bandwidthMeter = new p();
        r dataSourceFactory =
                new r(this, bandwidthMeter, new b_2(okHttpClient, "cardimumtea"));

        new e_2().a(9);
        // "hlsfallback" matches neither retry branch, so a second error shows the stream_error
        // toast instead of going back to progressive.
        streamType = "hlsfallback";
        b.d.a.a.e1.i0.f_2 extractorFactory = new b.d.a.a.e1.i0.f_2();
        HlsMediaSource mediaSource =
                new HlsMediaSource.Factory(dataSourceFactory).a(extractorFactory).createMediaSource(Uri.parse(nextUri));


        player.a(mediaSource);
        player.a(true);
    }

    /**
     * One ChannelItem2 per key of ChannelRepository.seasonMap, with that season's episodeCount. It
     * is filled only for m3u series.
     */
    public Vector<ChannelItem2> seasons = new Vector<ChannelItem2>();
    public GridView episodesGrid;
    public ImageView playButton, playPauseImage;
    /**
     * episodes and allEpisodes get the same entries of the current season in onCreate, and
     * playNextEpisode indexes episodes.
     */
    public Vector<EpisodeItem> episodes = new Vector<>();
    public Vector<EpisodeItem> allEpisodes = new Vector<>();

    /**
     * From "seasonNameNumberIs". It is the seasonMap key and part of every series itemName.
     */
    public int seasonNumber;
    public TextView totalDurationText, currentDurationText;
    /**
     * The last strings formatted by progressTicker. currentTimeText also feeds the seek bar's
     * indicator text.
     */
    public String currentTimeText = "";
    public String totalTimeText = "";

    /**
     * Each left press subtracts 10 from rewindSeconds and each right press adds 10 to
     * forwardSeconds. Pressing the other direction zeroes the opposite counter, and seekTicker
     * applies and resets both.
     */
    public int rewindSeconds, forwardSeconds;
    /**
     * gridFocused follows the episode grid's focus listener. For series content it makes left and
     * right return without seeking.
     */
    public boolean isForward, isRewind, gridFocused;
    // Applies the collected forward/rewind seconds once no seek key was pressed for a second.
    public Runnable seekTicker =
            new Runnable() {
                public void run() {
                    try {
                        // Milliseconds since the latest left or right press. Each press refreshes
                        // lastKeyTime, so the seek waits until the keys go quiet.
                        long compare = SystemClock.uptimeMillis() - lastKeyTime;

                        // With presses at 0 ms and 400 ms, the 100 ms polls keep waiting until
                        // about 1.5 s. That is the first poll more than 1000 ms after the last
                        // press, and only then is the total applied once.
                        if (compare > 1000) {
                            seekReady = true;
                            if (seekText != null) {
                                // The value passed to player.a is the position plus
                                // forwardSeconds*1000, capped at getDuration(). At 590 s of 600 s
                                // with 30 collected, 620 s exceeds the end, so 600 s is used.
                                if (isForward && player != null) {
                                    long totalDuration = player.getCurrentPosition();
                                    if ((totalDuration + forwardSeconds * 1000) <= player.getDuration()) {
                                        totalDuration =
                                                totalDuration + forwardSeconds * 1000;
                                        player.a(totalDuration);
                                    } else {
                                        player.a(player.getDuration());
                                    }
                                }
                                // rewindSeconds is already negative, so it is added. At 30 s with
                                // -50, the sum is -20 s, below zero, so 0 is used.
                                if (isRewind && player != null) {
                                    long totalDuration = player.getCurrentPosition();
                                    if ((totalDuration + rewindSeconds * 1000) >= 0) {
                                        totalDuration =
                                                totalDuration + rewindSeconds * 1000;
                                        player.a(totalDuration);
                                    } else {
                                        player.a(0);
                                    }
                                }

                                // Resetting lets the next press start a fresh count. Hiding
                                // seekLayout lets progressTicker resume redrawing the bar.
                                forwardSeconds = 0;
                                rewindSeconds = 0;
                                isForward = false;
                                isRewind = false;
                                seekLayout.setVisibility(View.GONE);
                                if (progressBar != null) {
                                    progressBar.getIndicator().l.setVisibility(View.INVISIBLE);
                                }
                                // Shows the controls and queues another 5 s hide.
                                showControls();
                                scheduleControlsHide();
                            }
                        } else {
                            // Polls again every 100 ms while the seek is pending. Once seekReady
                            // is true no further poll is queued, until a new first press clears
                            // it.
                            if (!seekReady) {
                                new Handler().postDelayed(seekTicker, 100);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

    /**
     * False while a seek poll loop is waiting, true once its total was applied.
     */
    public boolean seekReady = false;
    /**
     * SystemClock.uptimeMillis() of the latest left or right press, compared by seekTicker.
     */
    public long lastKeyTime;

    /**
     * From the "series" extra and shown in episodesGrid.
     */
    public List<String> episodeNames = new ArrayList<>();

    /**
     * Menu dialog with audio, subtitle and exit buttons. Audio and subtitle open their own dialogs
     * on top of it, and exit only dismisses this menu, not the player.
     */
    public void showPlayerMenu() {
        try {
            final Dialog dialog = new Dialog(ExoMoviesMobilePlayerActivity.this);

            LayoutInflater inflater = getLayoutInflater();
            View viewPlayerMenu = inflater.inflate(R.layout.player_mobile_menu, null);


            Button audioTrackBtn = (Button) viewPlayerMenu.findViewById(R.id.audio_track_bt);
            Button subtitleTrackBtn = (Button) viewPlayerMenu.findViewById(R.id.subtitle_track_bt);
            Button exitBtn = (Button) viewPlayerMenu.findViewById(R.id.exit_bt);


            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(viewPlayerMenu);
            try {
                // A transparent window background, so only the inflated layout's own drawing
                // shows. The same step recurs in each dialog here.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            audioTrackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showAudioTrackDialog();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            subtitleTrackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showSubtitleDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            exitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }
            });


            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a new TrackSelectionAdapter over getSubtitleTracks() each time it opens, so the list
     * is whatever buildTrackLists produced last.
     */
    public void showSubtitleDialog() {

        try {
            final Dialog dialog1 = new Dialog(this);

            LayoutInflater inflater = getLayoutInflater();
            View viewGridCategories = inflater.inflate(R.layout.subtitle_listview, null);


            ListView listView =
                    (ListView) viewGridCategories.findViewById(R.id.series_ep_listview);



            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(viewGridCategories);
            try {
                dialog1.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }


            subtitleTrackAdapter = new TrackSelectionAdapter(this, getTrackSelector(), getSubtitleTracks());
            listView.setAdapter(subtitleTrackAdapter);
            listView.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            try {
                                // Clicks do nothing while the list is null or empty.
                                if (getSubtitleTracks() == null || getSubtitleTracks().isEmpty()) {
                                    return;
                                }
                                // Stores the list position, not a track index. onCreate resets it
                                // to 0.
                                AppConstants.selectedSubtitleIndex = i;

                                TrackInfo trackInfo = getSubtitleTracks().get(i);
                                c0 fixedTrackGroup = null;
                                // Rows without trackGroups, which here is the "disable" row, lead
                                // to selectTrack(-1, null, -1) below.
                                if (trackInfo.trackGroups == null) {
                                    fixedTrackGroup = null;
                                } else {
                                    d0 trackGroup = trackInfo.trackGroups;
                                    // trackGroup.d[trackIndex] is the group the row came from. Its
                                    // first format's c field goes to onLanguageSelected.
                                    fixedTrackGroup = trackGroup.d[trackInfo.trackIndex];
                                }


                                if (fixedTrackGroup == null) {
                                    selectTrack(-1, null, -1);
                                    onLanguageSelected("-1");
                                    Log.d("ExoMoviesMobilePlayerA", "onItemClick: if called...");
                                } else {
                                    Log.d("ExoMoviesMobilePlayerA", "onItemClick: else called..." + trackInfo.trackIndex + " " + trackInfo.trackGroups + " " + trackInfo.rendererIndex);
                                    selectTrack(trackInfo.trackIndex, trackInfo.trackGroups, trackInfo.rendererIndex);

                                    onLanguageSelected(fixedTrackGroup.d[0].c);

                                }

                                // mark the clicked track as the selected one
                                trackInfo.selectedPosition = i;
                                // Every other row is set back to -1, so only the clicked row holds
                                // a non-negative selectedPosition.
                                for (int s = 0; s < getSubtitleTracks().size(); s++) {
                                    TrackInfo otherTrack = getSubtitleTracks().get(s);
                                    if (s != i) {
                                        otherTrack.selectedPosition = -1;
                                    }
                                }
                                // Row 0 is the "disable" row whenever subtitles exist, so the view
                                // is hidden for it and shown for any other row.
                                if(i == 0) {
                                    subtitleView.setVisibility(View.GONE);
                                }
                                else {
                                    subtitleView.setVisibility(View.VISIBLE);
                                }
                                // Redraws the list with the new marks.
                                if(subtitleTrackAdapter != null) {
                                    subtitleTrackAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                    });


            dialog1.show();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Same flow as the subtitle dialog over getAudioTracks(), storing
     * AppConstants.selectedAudioIndex. buildTrackLists adds no "disable" row for audio, and
     * subtitleView is left as it was.
     */
    public void showAudioTrackDialog() {

        try {
            final Dialog dialog1 = new Dialog(this);

            LayoutInflater inflater = getLayoutInflater();
            View viewGridCategories = inflater.inflate(R.layout.audio_track_listview, null);


            ListView listView =
                    (ListView) viewGridCategories.findViewById(R.id.series_ep_listview);


            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(viewGridCategories);
            try {
                dialog1.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }


            audioTrackAdapter = new TrackSelectionAdapter(this, getTrackSelector(), getAudioTracks());
            listView.setAdapter(audioTrackAdapter);
            listView.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            try {
                                if (getAudioTracks() == null || getAudioTracks().isEmpty()) {
                                    return;
                                }
                                AppConstants.selectedAudioIndex = i;

                                TrackInfo trackInfo = getAudioTracks().get(i);
                                c0 fixedTrackGroup = null;
                                if (trackInfo.trackGroups == null) {
                                    fixedTrackGroup = null;
                                } else {
                                    d0 trackGroup = trackInfo.trackGroups;
                                    fixedTrackGroup = trackGroup.d[trackInfo.trackIndex];
                                }


                                if (fixedTrackGroup == null) {
                                    selectTrack(-1, null, -1);
                                    onLanguageSelected("-1");
                                } else {


                                    selectTrack(trackInfo.trackIndex, trackInfo.trackGroups, trackInfo.rendererIndex);
                                    onLanguageSelected(fixedTrackGroup.d[0].c);

                                }

                                // mark the clicked track as the selected one
                                trackInfo.selectedPosition = i;
                                for (int s = 0; s < getAudioTracks().size(); s++) {
                                    TrackInfo otherTrack = getAudioTracks().get(s);
                                    if (s != i) {
                                        otherTrack.selectedPosition = -1;
                                    }
                                }

                                if(audioTrackAdapter != null) {
                                    audioTrackAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                    });


            dialog1.show();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Key under which positions are saved and looked up. It comes from the "name" extra or is "",
     * and playNextEpisode rewrites it per episode.
     */
    public String itemName;
    /**
     * Title from "orgName". It is shown in vodName and is the series key in timingStore.
     */
    public String orgName;
    /**
     * Last non-zero position seen by progressTicker. onResume seeks to it after rebuilding the
     * player.
     */
    public long lastPosition = 0;

    /**
     * From "vodOrSeries", "vod" by default. "series" enables the end-of-playback chain and the
     * grid guard on left and right.
     */
    public String contentType;

    /**
     * Wraps togglePlayPause, so an exception from it is printed instead of thrown.
     */
    public void bigPlayButton(View v) {
        try {
            togglePlayPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the player menu, with any exception only printed.
     */
    public void languageOptions(View v) {
        try {
            showPlayerMenu();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first text is set in onCreate, then this run redraws it every 20 s until isReleased. It
     * shows hours:minutes, then weekday, day, month name and year, in the default locale.
     */
    public Runnable clockTicker =
            new Runnable() {
                public void run() {
                    try {
                        Calendar c = Calendar.getInstance();

                        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                        SimpleDateFormat df2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");

                        if (dateTimeText != null) {
                            dateTimeText.setText(df.format(c.getTime()) + " | " + df2.format(c.getTime()));
                        }

                        if (!isReleased) {
                            new Handler().postDelayed(clockTicker, 20000);
                        }
                    } catch (Exception e) {
                        Log.d("Avery", "Exception in setTime");
                    }
                }
            };

    /**
     * Same wrapper as bigPlayButton, for the play/pause image.
     */
    public void playPause(View v) {
        try {
            togglePlayPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The loop starts 100 ms after onCreate and then repeats every 50 ms. The counter takes values
     * 0 to 5, so it runs six times over about 350 ms, hiding the seek bar indicator's l view each
     * time.
     */
    public int hideCounter = 0;
    public Runnable hideLogoTicker =
            new Runnable() {
                public void run() {
                    if (progressBar != null) {
                        progressBar.getIndicator().l.setVisibility(View.INVISIBLE);
                    }
                    if (hideCounter < 5) {
                        new Handler().postDelayed(hideLogoTicker, 50);
                    }
                    hideCounter++;
                }
            };

    /**
     * Copy of itemName taken at the first render. The start-over button removes this key.
     */
    public String currentChannelKey;

    /**
     * Acts only when the controls are hidden, then moves focus to progressBar. It does not queue a
     * hide.
     */
    public void showControls() {
        if (controlsLayout.getVisibility() == View.GONE) {
            controlsLayout.setVisibility(View.VISIBLE);
            progressBar.requestFocus();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exo_movies_mobile_player);
        // Tablets additionally hide the decor view, the action bar and, through
        // HomeActivity.hideSystemUi, the system UI.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();

            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        progressBar = (IndicatorSeekBar) findViewById(R.id.progressBar);
        playPauseImage = (ImageView) findViewById(R.id.play_pause_img);
        // Starts with the pauseplay image, the one togglePlayPause shows in its player.a(true)
        // branch, matching the player.a(true) that ends prepareSource.
        playPauseImage.setImageResource(R.drawable.pauseplay);
        upperLayout = (RelativeLayout) findViewById(R.id.player_upper_layout);
        controlsLayout = (LinearLayout) findViewById(R.id.player_controls_layout);
        playButton = (ImageView) findViewById(R.id.btnply);
        currentDurationText = (TextView) findViewById(R.id.songCurrentDurationLabel);
        totalDurationText = (TextView) findViewById(R.id.songTotalDurationLabel);


        seekLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        // Hidden at start. Its visibility is how progressTicker and the key handler tell that a
        // seek is being collected.
        seekLayout.setVisibility(View.GONE);
        seekText = (TextView) findViewById(R.id.sec_forward);
        resolutionText = (TextView) findViewById(R.id.channel_resolution);
        vodLayout = (LinearLayout) findViewById(R.id.vod_layout);
        livePoster = (ImageView) findViewById(R.id.live_poster);
        // Fresh seek state, and firstRender true so this instance's first render may offer resume.
        forwardSeconds = 0;
        rewindSeconds = 0;
        isForward = false;
        isRewind = false;
        firstRender = true;
        orgName = "";
        gridFocused = false;

        // Track choices start again at row 0 for each new item.
        AppConstants.selectedSubtitleIndex = 0;
        AppConstants.selectedAudioIndex = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("ExoMoviesMobilePlayerA", "metrics density: " + metrics.density);

        WindowManager window = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        // snap the reported display size to the nearest standard resolution
        screenHeight = window.getDefaultDisplay().getHeight();
        Log.d("ExoMoviesMobilePlayerA", "Height: " + screenHeight);
        // Heights between 1000 and 1400 snap to 1080 and those between 650 and 800 snap to 720.
        // For example, 1200 becomes 1080, while 1440 stays as it is.
        if (screenHeight > (1000) && screenHeight < (1400)) {
            screenHeight = 1080;
        } else if (screenHeight > (650) && screenHeight < (800)) {
            screenHeight = 720;
        }

        screenWidth = window.getDefaultDisplay().getWidth();
        Log.d("ExoMoviesMobilePlayerA", "Width: " + screenWidth);
        // Widths between 1850 and 2000 snap to 1920 and those between 1200 and 1350 snap to 1280.
        // For example, 1900 becomes 1920, while 1366 stays as it is.
        if (screenWidth > (1850) && screenWidth < (2000)) {
            screenWidth = 1920;
        } else if (screenWidth > (1200) && screenWidth < (1350)) {
            screenWidth = 1280;
        }
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        subtitleView = (SubtitleView) findViewById(R.id.subtitle);
        // Stays hidden until a subtitle row other than 0 is chosen.
        subtitleView.setVisibility(View.GONE);
        subtitleView.setStyle(
                new b.d.a.a.f1.a(
                        Color.WHITE,
                        0,
                        0,
                        0,
                        Color.WHITE,
                        null));
        Log.d("ExoMoviesMobilePlayerA", "onCreate: " + screenWidth * 9 / 16);

        try {
            dateTimeText = (TextView) findViewById(R.id.vod_date_time);

            Calendar c = Calendar.getInstance();

            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            SimpleDateFormat df2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeText.setText(df.format(c.getTime()) + " | " + df2.format(c.getTime()));

            // Starts the clock loop, which keeps going until isReleased is set.
            new Handler().postDelayed(clockTicker, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must exist before the first render callback reads its names.
        if (watchTimeStore == null) {
            watchTimeStore = new PlaybackStore(this);
        }

        timingStore = new TimingStore(this);
        episodesGrid = (GridView) findViewById(R.id.series_episodes_gridview);


        try {
            // Any exception in this block, such as missing extras, skips the rest of it, including
            // the isM3uSeries read.
            if (getIntent().getExtras().containsKey("vivaCatId")) {
                getIntent().getExtras().getString("vivaCatId");
            }
            if (getIntent().getExtras().containsKey("vivaChId")) {
                getIntent().getExtras().getInt("vivaChId");
            }
            if (getIntent().getExtras().containsKey("cmd")) {
                getIntent().getExtras().getString("cmd");
            }

            // Without "epPos", episodePosition keeps its default of 0.
            if (getIntent().getExtras().containsKey("epPos")) {
                episodePosition = getIntent().getExtras().getInt("epPos");
            }
            if (getIntent().getExtras().containsKey("seasonNo")) {
                getIntent().getExtras().getInt("seasonNo");
            }
            if (getIntent().getExtras().containsKey("seasonNameNumberIs")) {
                seasonNumber = getIntent().getExtras().getInt("seasonNameNumberIs");
            }

            // With an episode list, the grid gets an adapter. Clicks on it do nothing, and its
            // focus drives gridFocused.
            if (getIntent().getExtras().containsKey("series")) {
                episodeNames = getIntent().getExtras().getStringArrayList("series");

                episodeNames.size();
                SeriesEpisodeAdapter adapter = new SeriesEpisodeAdapter(this, R.layout.series_player_listitems, episodeNames);
                episodesGrid.setAdapter(adapter);
                episodesGrid.setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, final View view2, final int i, long l) {
                            }
                        });
                episodesGrid.setOnFocusChangeListener(
                        new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View view, boolean b) {

                                    // Gaining focus sets gridFocused, reselects the first item and
                                    // passes true to progressBar.a. Losing focus reverses both.
                                    if (b) {
                                        gridFocused = true;
                                        Log.d("ExoMoviesMobilePlayerA", "onFocusChange: " + b);
                                        episodesGrid.requestFocus();
                                        episodesGrid.setSelection(0);
                                        progressBar.a(true);
                                    }
                                    else {
                                        gridFocused = false;
                                        progressBar.a(false);
                                    }
                                }

                        });

            }
            // getBoolean yields false when the key is absent.
            isM3uSeries = getIntent().getExtras().getBoolean("isM3uSeries");
        } catch (Exception e) {
            e.printStackTrace();
        }


            vodLogo = (ImageView) findViewById(R.id.player_vod_logo);
            vodName = (TextView) findViewById(R.id.player_vod_name);
            streamUrl = getIntent().getStringExtra("url");
            vodId = getIntent().getIntExtra("vId", 0);
            getIntent().getStringExtra("description");
            // Without "name", itemName is "" and every such item shares that resume key.
            if (getIntent().getExtras().containsKey("name")) {
                itemName = getIntent().getStringExtra("name");
            } else {
                itemName = "";
            }
            if (getIntent().getExtras().containsKey("orgName")) {
                vodName.setText(getIntent().getStringExtra("orgName"));
                orgName = getIntent().getStringExtra("orgName");
            } else {
                vodName.setText("");
                orgName = "";
            }

            if (getIntent().getExtras().containsKey("vodOrSeries")) {

                contentType = getIntent().getStringExtra("vodOrSeries");
            } else {
                contentType = "vod";
            }


        Log.d("ExoMoviesMobilePlayerA", "onCreate: " + episodePosition);

        try {

            // Only the presence of "isTv" counts. It switches to the live poster with its own
            // placeholder, while other items use the vod layout with the logo or a placeholder
            // resource.
            if(getIntent().getExtras().containsKey("isTv")) {
                livePoster.setVisibility(View.VISIBLE);
                vodLayout.setVisibility(View.GONE);
                String logo = getIntent().getExtras().getString("logo");
                RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(logo).placeholder(R.drawable.placefinal);

                requestBuilder.into(livePoster);
            }
            else {
                livePoster.setVisibility(View.GONE);
                vodLayout.setVisibility(View.VISIBLE);
                if(getIntent().getExtras().containsKey("logo")) {
                    String logo = getIntent().getExtras().getString("logo");
                    RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(logo).placeholder(R.drawable.placeholderblue1);

                    requestBuilder.into(vodLogo);
                }
                else {
                    RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(Integer.valueOf(R.drawable.placeholderblue1));
                    requestBuilder.into(vodLogo);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // for m3u series, load the episodes of the current season and the list of seasons
        try {
            if(isM3uSeries) {
                episodes.clear();
                allEpisodes.clear();
                // The season is looked up by seasonNumber. If it is missing, the null access is
                // caught and the episode and season lists stay empty.
                ProgramSchedule ps = ChannelRepository.seasonMap.get(seasonNumber);
                for (int i = 0; i < ps.episodes.size(); i++) {
                    episodes.add(ps.episodes.get(i));
                    allEpisodes.add(ps.episodes.get(i));
                }

                seasons.clear();
                // Each season key gets one entry carrying that season's episodeCount.
                for (int seasonIterator : ChannelRepository.seasonMap.keySet()) {
                    seasons.add(new ChannelItem2(seasonIterator, ChannelRepository.seasonMap.get(seasonIterator).episodeCount));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(isM3uSeries) {
                // The episode number at episodePosition, later saved by saveWatchTime. An
                // out-of-range index is caught and leaves it null.
                playingEpisode = episodes.get(episodePosition).episodeNo;
            }
            Log.d("ExoMoviesMobilePlayerA", "onCreate playingEpisode: " + playingEpisode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reset so the hide loop runs its full six passes.
        hideCounter = 0;
        new Handler().postDelayed(hideLogoTicker, 100);
        // The sample image goes away after one second. The back key also hides it early.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
            }
        }, 1000);

        // Needed by progressTicker and the seek handlers, so it is created before the progress
        // loop is queued.
        timeFormatter = new ProgressCalculator();

        // Prepare the player with the source.
        prepareSource(streamUrl);

        // The bar runs from 0 to 100, and the forward preview sets 100 when the target passes the
        // end.
        progressBar.setProgress(0);
        progressBar.setMax(100);


        // Progress redraws every 500 ms, and the controls hide after 5 s unless the user
        // interacts.
        scheduleProgressUpdate();
        scheduleControlsHide();

        progressBar.setOnSeekChangeListener(
                new b.h.a.f_2() {
                    @Override
                    public void a(IndicatorSeekBar seekBar) {

                    }

                    @Override
                    public void a(b.h.a.k seekParams) {
                        // Acts only while seekParams.c is set. seekParams.a + 1 and the duration
                        // go through progressToTimer to give the value passed to player.a, and the
                        // labels are then reread from the player, with the current time capped at
                        // the total.
                        if (seekParams.c) {
                            long totalDuration = player.getDuration();
                            Log.d("ExoMoviesMobilePlayerA", "onProgressChanged: " + seekParams.a);
                            long currentDuration = timeFormatter.progressToTimer(seekParams.a + 1, totalDuration);
                            player.a(currentDuration);

                            totalDuration = player.getDuration();
                            currentDuration = player.getCurrentPosition();


                            totalDurationText.setText("" + timeFormatter.formatTime(totalDuration));
                            if (currentDuration > totalDuration) {
                                currentDurationText.setText("" + timeFormatter.formatTime(totalDuration));
                            } else {
                                currentDurationText.setText("" + timeFormatter.formatTime(currentDuration));
                            }
                        }
                    }

                    @Override
                    public void b(IndicatorSeekBar seekBar) {

                    }
                });


        getWindow()
                .getDecorView()
                .setOnSystemUiVisibilityChangeListener(
                        new View.OnSystemUiVisibilityChangeListener() {
                            @Override
                            public void onSystemUiVisibilityChange(int visibility) {
                                int fullscreenFlag = visibility & View.SYSTEM_UI_FLAG_FULLSCREEN;
                            }
                        });

        // Not focusable, so D-pad keys reach onKeyDown instead of moving the bar.
        progressBar.setFocusable(false);

        try {

            // Reports the start once setup is done. onResume reports it again after each rebuild.
            new ExoMoviesMobilePlayerActivity.LoadStreamTask().execute(new String[]{String.valueOf(vodId), streamUrl});
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Hides only controlsLayout. upperLayout keeps its visibility.
     */
    public Runnable hideControlsTask =
            new Runnable() {
                @Override
                public void run() {


                    controlsLayout.setVisibility(View.GONE);

                }
            };

    public void cancelControlsHide() {
        // Removes every pending hide post on handler. onUserInteraction pairs it with a new post,
        // so the 5 s count restarts on each interaction.
        handler.removeCallbacks(hideControlsTask);
    }

    public void scheduleControlsHide() {
        // Each call adds a post. Callers that do not cancel first can leave an older post that
        // fires sooner.
        handler.postDelayed(hideControlsTask, 5000);
    }

    public void scheduleProgressUpdate() {
        // Starts the progress loop. onResume removes any pending run first so only one loop is
        // active.
        handler.postDelayed(progressTicker, 500);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled, and super's result is always returned.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                try {
                    showControls();
                    scheduleControlsHide();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onUserInteraction() {
        // Called for key and touch events before they are dispatched, so every interaction
        // restarts the hide timer.
        super.onUserInteraction();
        cancelControlsHide();
        scheduleControlsHide();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // When the controls are visible, back only hides them and the sample image. Otherwise a
        // confirm dialog opens. Both paths return true, so back never finishes the activity
        // directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (controlsLayout.getVisibility() == View.VISIBLE) {
                ImageView sampleLogo = (ImageView) findViewById(R.id.sample100_img);
                sampleLogo.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                return true;
            }
            try {
                final Dialog dialog = new Dialog(this);

                LayoutInflater inflater = getLayoutInflater();
                View viewPlayerExit = inflater.inflate(R.layout.exit_player_dialog, null);


                Button exitOkButton = (Button) viewPlayerExit.findViewById(R.id.exit_ok_button);
                Button exitCancelButton = (Button) viewPlayerExit.findViewById(R.id.exit_cancel_button);


                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(viewPlayerExit);
                try {
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                exitOkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves before finishing. saveLastTime also sets isReleased, which stops
                        // the clock and progress loops.
                        saveLastTime();

                        finish();
                    }
                });
                exitCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Series content with the grid focused ignores left, leaving the seek state unchanged.
            if(gridFocused && contentType.equals("series")) {
                return true;
            }
            // Switching to rewind drops any forward count.
            forwardSeconds = 0;
            isForward = false;
            isRewind = true;
            showControls();


            if (progressBar != null) {
                progressBar.getIndicator().l.setVisibility(View.VISIBLE);
            }

            // A visible seekLayout means a poll loop is already waiting, so only lastKeyTime and
            // the preview are refreshed.
            if (seekLayout.getVisibility() == View.VISIBLE) {

                lastKeyTime = SystemClock.uptimeMillis();

                // At 100 s, three presses give -30 and a preview of 70 s. A result of zero or less
                // shows 0:00 and an empty bar.
                rewindSeconds = rewindSeconds - 10;
                long totalDuration = player.getCurrentPosition() + rewindSeconds * 1000;
                if (totalDuration > 0) {


                    seekText.setText("" + timeFormatter.formatTime(totalDuration) + " / " + timeFormatter.formatTime(player.getDuration()));
                    int progress = timeFormatter.calculate(totalDuration, player.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(totalDuration));

                    currentDurationText.setText("" + timeFormatter.formatTime(totalDuration));


                } else {
                    seekText.setText("0:00" + " / " + timeFormatter.formatTime(player.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    currentDurationText.setText("0:00");

                }
            } else {

                // On the first press, seekReady is cleared, polling starts in 100 ms and
                // seekLayout appears, which also pauses progressTicker's redraw.
                seekReady = false;
                new Handler().postDelayed(seekTicker, 100);
                lastKeyTime = SystemClock.uptimeMillis();

                seekLayout.setVisibility(View.VISIBLE);

                rewindSeconds = rewindSeconds - 10;
                long totalDuration = player.getCurrentPosition() + rewindSeconds * 1000;
                if (totalDuration > 0) {


                    seekText.setText("" + timeFormatter.formatTime(totalDuration) + " / " + timeFormatter.formatTime(player.getDuration()));
                    int progress = timeFormatter.calculate(totalDuration, player.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(totalDuration));

                    currentDurationText.setText("" + timeFormatter.formatTime(totalDuration));

                } else {
                    seekText.setText("0:00" + " / " + timeFormatter.formatTime(player.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    currentDurationText.setText("0:00");

                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if(gridFocused && contentType.equals("series")) {
                return true;
            }
            // Switching to forward drops any rewind count.
            rewindSeconds = 0;
            isForward = true;
            isRewind = false;
            showControls();


            if (progressBar != null) {
                progressBar.getIndicator().l.setVisibility(View.VISIBLE);
            }

            if (seekLayout.getVisibility() == View.VISIBLE) {
                lastKeyTime = SystemClock.uptimeMillis();
                forwardSeconds = forwardSeconds + 10;
                long totalDuration = player.getCurrentPosition() + forwardSeconds * 1000;
                // A target past the end previews the duration with the bar at 100. seekTicker
                // applies the same cap.
                if (totalDuration <= player.getDuration()) {

                    seekText.setText("" + timeFormatter.formatTime(totalDuration) + " / " + timeFormatter.formatTime(player.getDuration()));
                    int progress = timeFormatter.calculate(totalDuration, player.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(totalDuration));
                    currentDurationText.setText("" + timeFormatter.formatTime(totalDuration));
                } else {
                    seekText.setText("" + timeFormatter.formatTime(player.getDuration()) + " / " + timeFormatter.formatTime(player.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(player.getDuration()));
                    currentDurationText.setText("" + timeFormatter.formatTime(player.getDuration()));
                }
            } else {
                // The first forward press starts the poll loop the same way as rewind does.
                seekReady = false;
                new Handler().postDelayed(seekTicker, 100);
                lastKeyTime = SystemClock.uptimeMillis();

                seekLayout.setVisibility(View.VISIBLE);

                forwardSeconds = forwardSeconds + 10;
                long totalDuration = player.getCurrentPosition() + forwardSeconds * 1000;
                if (totalDuration <= player.getDuration()) {

                    seekText.setText("" + timeFormatter.formatTime(totalDuration) + " / " + timeFormatter.formatTime(player.getDuration()));
                    int progress = timeFormatter.calculate(totalDuration, player.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(totalDuration));
                    currentDurationText.setText("" + timeFormatter.formatTime(totalDuration));
                } else {
                    seekText.setText("" + timeFormatter.formatTime(player.getDuration()) + " / " + timeFormatter.formatTime(player.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(player.getDuration()));
                    currentDurationText.setText("" + timeFormatter.formatTime(player.getDuration()));
                }

            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // Centre toggles play on key down, and onKeyUp consumes its release.
            togglePlayPause();
        }
        else if(keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            Log.d("ExoMoviesMobilePlayerA", "up/down button is pressed");
            showControls();
            scheduleControlsHide();

        }
        // Left, right, centre, up and down still reach super after being handled here. Back
        // returns earlier.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d("ExoMoviesMobilePlayerA", "center button is pressed");

            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void togglePlayPause() {
        // Branches on player.h(). The first branch passes false to player.a, shows the start icon
        // and shows both layouts. The second passes true, shows the pause icon and hides them. A
        // null player changes nothing.
        if (player != null && player.h()) {
            if (player == null) {
                return;
            }
            player.a(false);
            playPauseImage.setImageResource(R.drawable.startplay);
            playButton.setBackgroundResource(R.drawable.startplay);
            upperLayout.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.VISIBLE);
        } else {
            if (player == null) {
                return;
            }


            player.a(true);
            playPauseImage.setImageResource(R.drawable.pauseplay);
            playButton.setBackgroundResource(R.drawable.pauseplay);
            upperLayout.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.GONE);
        }
    }

    public void releasePlayer() {
        // Calls c(false) and v(), then drops the reference. prepareSource and onResume rely on
        // player being null afterwards.
        if (player != null) {
            player.c(false);
            player.v();
            player = null;
        }
    }

    public final void initPlayer() {

        // trackSelector is created first because the player is built with it and the render
        // callback reads trackSelector.c from it.
        b.d.a.a.g1.b_2.d_2 trackSelectionFactory = new b.d.a.a.g1.b_2.d_2();
        trackSelector = new b.d.a.a.g1.d_2(trackSelectionFactory);

        b.d.a.a.s loadControl = new b.d.a.a.s();
        b.d.a.a.u renderersFactory =
                new b.d.a.a.u(
                        this, 2);

        player = a.a(this, renderersFactory, trackSelector, loadControl);
        player.c(1);
        // Attaches the view from onCreate, so initPlayer must run after surfaceView and
        // subtitleView are found.
        player.a(surfaceView);
        player.a(subtitleView);


        m0.b_2 eventListener =
                new m0.b_2() {
                    @Override
                    public void a() {

                    }

                    @Override
                    public void a(d0 trackGroup, k trackSelections) {

                    }

                    @Override
                    public void a(boolean isLoading) {
                    }

                    @Override
                    public void a(boolean playWhenReady, int playbackState) {
                        // Case 1 and case 4 only log idle and end, case 2 does nothing, case 3
                        // fills the resolution label, and case 4 may chain the next episode.
                        switch (playbackState) {
                            case 1:
                                Log.d("ExoMoviesMobilePlayerA", "onPlayerStateChanged: State idle called " + lastPosition + " " + player.getDuration());
                                break;
                            case 2:
                                break;
                            case 3:
                                if (player == null || resolutionText == null) {
                                    return;
                                }
                                try {
                                    Log.d("ExoMoviesMobilePlayerA", "onPlayerStateChanged: " + player.o.p);
                                    Log.d("ExoMoviesMobilePlayerA", "onPlayerStateChanged: " + player.o.q);
                                    // Shown as "width x height" from player.o, for example 1920
                                    // and 1080 give "1920 x 1080". It returns early when the
                                    // player or the label is missing.
                                    resolution = player.o.p + " x " + player.o.q;
                                    resolutionText.setText(resolution);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 4:
                                Log.d("ExoMoviesMobilePlayerA", "onPlayerStateChanged: State end called...");
                                try {
                                    // Rereads the intent extra rather than the field, and chains
                                    // only when "isM3uSeries" is present and true.
                                    if (contentType.equalsIgnoreCase("series")) {
                                        if(getIntent().getExtras().containsKey("isM3uSeries")) {
                                            isM3uSeries = getIntent().getExtras().getBoolean("isM3uSeries");
                                            if(isM3uSeries) {
                                                playNextEpisode("naturalepisode");
                                            }
                                        }
                                        getIntent().getExtras().containsKey("series");

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }

                    @Override
                    public void a(u0 timeline, Object manifest, int reason) {
                    }

                    @Override
                    public void a(k0 playbackParameters) {
                    }

                    @Override
                    public void a(b.d.a.a.v exoPlaybackException) {
                        Log.d("ExoMoviesMobilePlayerA", "onPlayerError: called " + streamType);
                        // retry with the other source type before giving up
                        if (streamType.equals("mpegvideo")) {
                            // A URL such as ".../movie.mp4" is prepared as "mpegvideo". An error
                            // sends it to playHlsStream as "hlsfallback", and a second error shows
                            // the toast. "dashvideo" goes straight to the toast.
                            playHlsStream(streamUrl);
                        } else if (streamType.equals("hlsvideo")) {
                            playMpegStream(streamUrl);

                        } else {

                            Toast.makeText(ExoMoviesMobilePlayerActivity.this, getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void c(boolean b) {

                    }

                    @Override
                    public void b(boolean b) {
                    }

                    @Override
                    public void b(int i) {
                    }

                    @Override
                    public void a(int i) {
                    }
                };
        // After player.x(), the listener above is registered on player.c.h inside an n.a wrapper,
        // through addIfAbsent.
        player.x();
        player.c.h.addIfAbsent(new n.a(eventListener));

        // This listener's b callback, logged as the first render, offers resume once per instance
        // and rebuilds the track lists on every call.
        player.f.add(
                new t0.c_2() {
                    @Override
                    public void b() {
                        Log.e("ExoMoviesMobilePlayerA", "player render first time...");
                        // firstRender is cleared after the check whatever its outcome, so the
                        // dialog is considered only once.
                        if (firstRender) {
                            currentChannelKey = itemName;
                            if (watchTimeStore.getNames().contains(currentChannelKey)) {
                                // The position is stored as a string and parsed here. It is
                                // offered only when it does not exceed the current duration.
                                final long channelTime = Long.parseLong(watchTimeStore.getPosition(currentChannelKey));


                                Log.d("Avery", "channelTime: " + channelTime + " " + player.getDuration());
                                if (channelTime <= player.getDuration()) {

                                    showControls();
                                    // Passes false to player.a and shows the start icon while the
                                    // dialog decides.
                                    player.a(false);
                                    playPauseImage.setImageResource(R.drawable.startplay);


                                    final Dialog dialog = new Dialog(ExoMoviesMobilePlayerActivity.this);

                                    LayoutInflater inflater = getLayoutInflater();
                                    View viewPlayerDialog = inflater.inflate(R.layout.app_player_dialog, null);


                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(viewPlayerDialog);
                                    try {
                                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    Button dialogResume = (Button) viewPlayerDialog.findViewById(R.id.dialog_resume);
                                    Button dialogStart = (Button) viewPlayerDialog.findViewById(R.id.dialog_start);

                                    dialog.setCancelable(true);
                                    dialogResume.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                player.a(true);
                                                upperLayout.setVisibility(View.GONE);
                                                controlsLayout.setVisibility(View.GONE);
                                                playPauseImage.setImageResource(R.drawable.pauseplay);
                                                showControls();
                                                scheduleControlsHide();
                                                // The saved value is passed unchanged, so a stored
                                                // "125000" gives 125000 to player.a, after the
                                                // controls are reset.
                                                player.a(channelTime);

                                                if(dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                    dialogStart.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                // Removing the entry means the next open of this
                                                // item offers no resume.
                                                watchTimeStore.remove(currentChannelKey);

                                                player.a(true);
                                                upperLayout.setVisibility(View.GONE);
                                                controlsLayout.setVisibility(View.GONE);
                                                playPauseImage.setImageResource(R.drawable.pauseplay);
                                                showControls();
                                                scheduleControlsHide();

                                                if(dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                    dialog.show();
                                }
                            }
                            firstRender = false;
                        }

                        // Runs on every callback, so the dialogs see the tracks from
                        // trackSelector.c as of the latest render.
                        buildTrackLists(trackSelector.c);
                    }

                    @Override
                    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    }
                });
    }

    /**
     * Chooses the source type from the URL's last path segment, records it in streamType for the
     * error listener, then hands the source to the new player.
     */
    public final void prepareSource(String nextUri) {

        // Releasing first guarantees a new player and track selector, which is also what gives
        // onResume a fresh one.
        releasePlayer();

        if (player == null) {
            initPlayer();
        }

        okhttp3.OkHttpClient.Builder x = new okhttp3.OkHttpClient.Builder();
        okhttp3.OkHttpClient okHttpClient = x.build();

        p bandwidthMeter = new p();
        r dataSourceFactory =
                new r(this, bandwidthMeter, new b_2(okHttpClient, "cardimumtea"));
        new e_2().a(9);


        Uri uri = Uri.parse(nextUri);
        String lastPathSegment = uri.getLastPathSegment();

        // pick the source type from the file name of the stream url
        l mediaSource;
        // Substring match on the listed lower- and upper-case spellings, where "m3u" also covers
        // "m3u8". For example, "index.m3u8" goes to HLS, "manifest.mpd" to DASH and "film.mkv" to
        // the progressive branch.
        if (lastPathSegment.contains("m3u8")
                || lastPathSegment.contains("m3u")
                || lastPathSegment.contains("M3U8")
                || lastPathSegment.contains("M3U")) {
            streamType = "hlsvideo";
            b.d.a.a.e1.i0.f_2 extractorFactory = new b.d.a.a.e1.i0.f_2();

            mediaSource =
                    new HlsMediaSource.Factory(dataSourceFactory)
                            .a(extractorFactory)
                            .createMediaSource(uri);
        } else if (lastPathSegment.contains("mpd") || lastPathSegment.contains("MPD")) {
            // No retry branch in the error listener handles "dashvideo".
            streamType = "dashvideo";

            mediaSource =
                    new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(nextUri));

        } else {
            // Everything else is played as a progressive source and may fall back to HLS.
            streamType = "mpegvideo";
            mediaSource =
                    new b.d.a.a.e1.w(
                            Uri.parse(nextUri),
                            dataSourceFactory,
                            new e_2(),
                            new b.d.a.a.i1.s(),
                            null,
                            1048576,
                            null);
        }

        // Prepare the player with the source.
        player.a(mediaSource);
        player.a(true);

    }


    /**
     * Shared by progressTicker and hideControlsTask. seekTicker, clockTicker and hideLogoTicker
     * post through their own new Handler objects, so cancelControlsHide cannot remove them.
     */
    public Handler handler = new Handler();

    public Runnable progressTicker =
            new Runnable() {
                public void run() {
                    try {
                        // Skipped while seekLayout shows, so the seek preview is not overwritten.
                        if (seekLayout.getVisibility() != View.VISIBLE) {

                            long totalDuration = player.getDuration();
                            long currentDuration = player.getCurrentPosition();
                            // A negative duration is shown and computed as 0.
                            if (player.getDuration() < 0) {
                                totalDuration = 0;
                            }
                            currentTimeText = timeFormatter.formatTime(currentDuration);
                            totalTimeText = timeFormatter.formatTime(totalDuration);
                            totalDurationText.setText("" + totalTimeText);
                            // A position beyond the total shows the total.
                            if (currentDuration > totalDuration) {
                                currentDurationText.setText("" + totalTimeText);
                            } else {
                                currentDurationText.setText("" + currentTimeText);
                            }
                            try {
                                // Only non-zero positions are kept, so a fresh or reset player
                                // does not wipe the point onResume seeks to.
                                if (player.getCurrentPosition() != 0) {
                                    lastPosition = player.getCurrentPosition();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Updating progress bar

                            int progress = timeFormatter.calculate(currentDuration, totalDuration);
                            progressBar.setProgress(progress);


                            progressBar.setIndicatorTextFormat("${PROGRESS}" + currentTimeText);


                        }
                        // The loop ends once isReleased is set. An exception earlier in the run
                        // also skips this repost and ends it.
                        if (!isReleased) {
                            // run again after 500 milliseconds
                            handler.postDelayed(this, 500);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

    public b.d.a.a.g1.d_2 getTrackSelector() {
        return this.trackSelector;
    }




    /**
     * Sets isReleased first, ending the clock and progress loops. It stores a position only when
     * the duration is not negative and the position exceeds 60000 ms. An exit at 45 s leaves any
     * older entry untouched, while 5 minutes stores "300000", updating an existing key or adding
     * one together with the duration.
     */
    public final void saveLastTime() {
        try {
            isReleased = true;
            String itemKey = null;
            itemKey = itemName;


            // This local shadows the field and reads the live position instead of progressTicker's
            // copy.
            long lastPosition = player.getCurrentPosition() ;
            Log.d("ExoMoviesMobilePlayerA", "back: " + itemKey + " " + lastPosition + " " + player.getDuration());

            if(player.getDuration() < 0) {
                Log.d("ExoMoviesMobilePlayerA", "saveMovieLastTime: do nothing...");

            }
            else {
                if(watchTimeStore.getNames().contains(itemKey)) {
                    Log.d("ExoMoviesMobilePlayerA", "onKeyDown: update timing " + lastPosition);
                    if(lastPosition > 60000) {
                        watchTimeStore.updatePosition(itemKey, String.valueOf(lastPosition));
                    }
                }
                else {
                    if(lastPosition > 60000) {

                        watchTimeStore.addTime(itemKey, String.valueOf(lastPosition), String.valueOf(player.getDuration()));
                        Log.d("ExoMoviesMobilePlayerA", "onKeyDown: add timing " + String.valueOf(lastPosition) + " " + String.valueOf(player.getDuration()));
                    }
                }
            }
            // m3u series also record their season and episode by title in timingStore.
            if(isM3uSeries) {
                saveWatchTime(orgName, String.valueOf(seasonNumber), playingEpisode);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Releases the player and reports stop. lastPosition is kept for onResume, and nothing is
        // written to watchTimeStore here.
        super.onPause();
        try {
            Log.d("ExoMoviesMobilePlayerA", "onPause: called");
            releasePlayer();

            new StopStreamTask().execute(new Integer[0]);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // True only after a release such as onPause, since onCreate already built a player for
            // the first resume. The position is captured, the source prepared again and the
            // position passed to player.a, then the progress loop is restarted and start reported
            // again.
            if (player == null) {
                long resumePosition = lastPosition;
                prepareSource(streamUrl);
                player.a(resumePosition);
                handler.removeCallbacks(progressTicker);
                scheduleProgressUpdate();
                new LoadStreamTask().execute(new String[]{String.valueOf(vodId), streamUrl});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Set before the release so the clock and progress loops stop reposting.
        isReleased = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Static and snapped to standard sizes in onCreate, so the latest instance's values are
     * visible to every instance.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Set by saveLastTime and onDestroy. It is checked by clockTicker and progressTicker before
     * they repost.
     */
    public boolean isReleased;

    /**
     * Saved positions keyed by itemName. It is created in onCreate only when still null.
     */
    public PlaybackStore watchTimeStore = null;
    public TimingStore timingStore;
}
