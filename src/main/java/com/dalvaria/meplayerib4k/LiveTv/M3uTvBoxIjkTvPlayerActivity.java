/*
 * Plays live channels in an IjkVideoView next to a category list, a channel list and a short EPG,
 * and switches between a windowed and a fullscreen layout. onCreate picks a TV or phone layout,
 * wires every listener, then calls loadCategory, which fills displayedChannels from the first
 * repository category and plays its first channel. playChannel updates the labels at once and
 * starts a ChannelUrlResolver thread; that thread follows one redirect and hands the URL back to
 * playUrl on the UI thread, but only if the channel is still current and the activity is not
 * paused. Several Runnables act as debouncers: input records a timestamp, and the runnable polls
 * itself until enough quiet time has passed. Favourites and history are both keyed as
 * AppConstants.channelPrefix plus the channel name.
 */
package com.dalvaria.meplayerib4k.LiveTv;

import app.util.LocaleHelper;
import app.util.StringHelper;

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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.core.AppConstants;
import app.core.ChannelRepository;
import app.core.HttpHelper;
import app.core.ProgressCalculator;
import app.core.adapters.CategoryAdapter2;
import app.core.adapters.CategoryAdapterTv;
import app.core.adapters.EpgAdapter2;
import app.core.adapters.EpgAdapterTv;
import app.core.channellist.ChannelAdapter;
import app.core.listeners.FavouriteButtonListener;
import app.core.listeners.M3uLiveTvScreen;
import app.core.listeners.SearchClickListener;
import app.core.listeners.SearchKeyListener;
import app.core.model.Channel;
import app.core.model.ChannelCategory2;
import app.core.model.EpgEntry;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.zara.play1.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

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
 * The listener objects built in onCreate (SearchClickListener, SearchKeyListener,
 * FavouriteButtonListener) receive this activity. Many fields are public so those helpers can
 * reach them.
 */
public class M3uTvBoxIjkTvPlayerActivity  extends AppCompatActivity implements M3uLiveTvScreen {

	private static final String TAG = "IjkClassicTvPlayerAct";

	static {
		new LinkedList<>();
	}

	public RelativeLayout topLayout;
	/**
	 * The only Handler on which retryPlayRunnable is posted. Handler.removeCallbacks cancels only
	 * what was posted through the same Handler, so every post and cancel of a retry must use this
	 * field, not a fresh Handler.
	 */
	public Handler handler = new Handler();
	/**
	 * Index into displayedChannels of the playing channel, or -1 before anything plays.
	 * playChannel shows it plus one as the on-screen number, and playNextChannel and
	 * playPreviousChannel step it.
	 */
	public int currentChannelIndex = -1;
	/**
	 * Set by playChannel. ChannelUrlResolver compares its url with this channel's url to decide
	 * whether a resolved stream is still wanted.
	 */
	public Channel currentChannel;
	/**
	 * Changes what DPAD up/down, BACK and channel-list clicks do. Only enterFullscreen and
	 * exitFullscreen change it.
	 */
	public boolean fullscreen;

	public Channel playingChannel() {
		return currentChannel;
	}

	/**
	 * Set by the error listener and cleared by playChannel. The completion listener schedules a
	 * replay only while this is false, so one failure does not queue two retries.
	 */
	public boolean playbackError;
	/**
	 * Replays currentChannel. It is posted 4 s after an error, 20 s after buffering starts and 200
	 * ms after completion. It is cancelled when rendering or buffering ends, when playChannel
	 * starts, and in onPause and onDestroy.
	 */
	public Runnable retryPlayRunnable = new Runnable() {
		
		@Override
		public void run() {
			
			playChannel(currentChannel);
		}
	};
	public UiModeManager uiModeManager;

	/**
	 * While true, clicks on the channel list outside fullscreen do nothing.
	 */
	public boolean channelClickBlocked = false;
	/**
	 * True only while category row 0 (favourites from favouritesStore) is listed.
	 */
	public boolean favouriteListShown = false;
	/**
	 * True only while category row 1 is listed; that row is built from the history store
	 * favouritesManager.
	 */
	public boolean favouriteCategorySelected;
	public String videoResolutionText;
	public boolean categoryLoadStarted;
	/**
	 * Static, so the values set in the last onCreate are shared by every instance. Heights between
	 * 1001 and 1399 are snapped to 1080, and heights between 651 and 799 to 720.
	 */
	public static int screenHeight;
	/**
	 * Widths between 1851 and 1999 become 1920, and widths between 1201 and 1349 become 1280;
	 * other widths are kept as measured.
	 */
	public static int screenWidth;
	/**
	 * When true, the next exitFullscreen leaves the channel-list selection alone; exitFullscreen
	 * always resets it to false.
	 */
	public boolean skipListSelection = false;
	public String keyUpPress = "keyUpPress";
	public String keyDownPress = "keyDownPress";
	/**
	 * Holds either keyUpPress or keyDownPress after the last vertical key on the channel list.
	 */
	public String lastKeyAction = "";
	/**
	 * False until the category list reports its first selection. That first event comes from
	 * setSelection(2) in loadCategory, so it only sets the label and does not start a second load
	 * on top of loadCategory.
	 */
	public boolean categorySelectionReady;


	/**
	 * A null channel only clears pendingFullscreen. Otherwise this updates the UI state at once
	 * and leaves the actual stream start to ChannelUrlResolver, which calls playUrl after it
	 * resolves the URL.
	 */
	public void playChannel(Channel fullChannel) {
		if (fullChannel != null) {
			if(epgProgressBar!=null)
			{
				epgProgressBar.setProgress(0);
			}
			// For example, currentChannelIndex 4 produces the label "5. " followed by the channel
			// name.
			final int mainInt = currentChannelIndex+1;

			playbackError = false;
			// Drops any retry queued for an earlier stream so it cannot replay over this new
			// request.
			handler.removeCallbacks(retryPlayRunnable);

			// Network I/O must stay off the UI thread on Android. currentChannel is assigned just
			// below, before the resolver's UI-thread callback can run, because that callback is
			// queued behind this method; the resolver's check therefore sees the new channel.
			new Thread(new ChannelUrlResolver(this, fullChannel.url)).start();

			Log.d("Robin","ijkVideoView Actually Starts ");
			currentChannel = fullChannel;
			try {
				// If the sample image is already showing, only its hide deadline moves. Otherwise
				// one polling chain of hideSampleRunnable starts, and it hides the image 500 ms
				// after the last channel change.
				if(playingSampleImage.getVisibility() == View.VISIBLE)
				{
					lastSampleShowTime = SystemClock.uptimeMillis();
				}
				else
				{
					sampleHidden = false;
					new Handler().postDelayed(hideSampleRunnable, 100);
					lastSampleShowTime = SystemClock.uptimeMillis();
					playingSampleImage.setVisibility(View.VISIBLE);
				}

			}
			catch (Exception e)
			{e.printStackTrace();}
			try {
				// This writes to the history store favouritesManager, not to favouritesStore.
				addToFavourites(fullChannel.name);
			}
			catch (Exception e)
			{e.printStackTrace();}

			try {

				// The button text follows favouritesStore: it reads "remove" when channelPrefix
				// plus the channel name is stored, and "add" otherwise.
				if ((currentChannel != null) && (favouritesStore != null)) {
					if (favouritesStore.getAll().contains(AppConstants.channelPrefix+currentChannel.name)) {
						favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
					} else {
						favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
					}
				}

			} catch (Exception e)
			{e.printStackTrace();}

			StringHelper.appendAndSetText(new StringBuilder().append(mainInt).append(". "), fullChannel.name, channelFullName);
			try {
				RequestBuilder requestBuilder;
				// An empty logo string loads the placeholder drawable directly. A null logo
				// throws, the exception is caught, and the previous logo stays on screen.
				if (!fullChannel.logo.isEmpty())
				{
					requestBuilder = Glide.with(this).load(fullChannel.logo).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2);
				}
				else {
					requestBuilder = Glide.with(this).load(Integer.valueOf(R.drawable.placefinal2));
				}
				requestBuilder.into(channelFullLogo);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// pendingFullscreen lasts for one call only: it is cleared below even when the channel
			// is null.
			if(pendingFullscreen) {
				enterFullscreen();
			}
			Log.d("Robin","at the end of play LiveChannels ");
		}
		pendingFullscreen = false;
	}


	public long lastSampleShowTime;
	public ImageView playingSampleImage;
	public boolean sampleHidden;

	/**
	 * Debounced hide of the EPG sample image. While less than 500 ms have passed since
	 * lastEpgTouchTime, it re-posts itself every 100 ms; once that quiet time is reached, it hides
	 * the image and sets epgHidden, which ends the chain.
	 */
	public Runnable hideEpgRunnable = new Runnable() {

		@Override
		public void run() {
			try {

				// For example, with DPAD presses at 0 ms and 300 ms, the polls before 800 ms
				// re-post, and the first poll after 800 ms hides the image.
				if(SystemClock.uptimeMillis() - lastEpgTouchTime > 500) {

					epgHidden = true;

					epgSampleImage.setVisibility(View.GONE);



					try {
						if (lastKeyAction.equals(keyDownPress)) {
							if (channelList != null) {
								channelList.getSelectedItemPosition();
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
									if (displayedChannels != null) {
										if (!displayedChannels.isEmpty()) {
											displayedChannels.size();
										}
									}
								} else {
									if (displayedChannels != null) {
										if (!displayedChannels.isEmpty()) {
											displayedChannels.size();
										}
									}
								}
							}
						} else {
							if (channelList != null) {
								channelList.getSelectedItemPosition();
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
									if (displayedChannels != null) {
										displayedChannels.isEmpty();
									}
								} else {
									if (displayedChannels != null) {
										displayedChannels.isEmpty();
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}


				}
				else
				{
					// Because of this guard, a chain stops re-posting once the image has been
					// hidden.
					if(epgHidden == false)
					new Handler().postDelayed(hideEpgRunnable, 100);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Same debounce as hideEpgRunnable, applied to playingSampleImage and keyed on
	 * lastSampleShowTime, which playChannel refreshes.
	 */
	public Runnable hideSampleRunnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				// The image disappears on the first 100 ms poll that comes more than 500 ms after
				// the latest playChannel.
				if(SystemClock.uptimeMillis() - lastSampleShowTime > 500)
				{
					sampleHidden = true;
					playingSampleImage.setVisibility(View.GONE);
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							
						} else {
							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else
				{
					if(sampleHidden == false)
					new Handler().postDelayed(hideSampleRunnable, 100);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	public long lastEpgTouchTime;
	public boolean epgHidden;

	public TextView channelsCountText;
	public TextView viewingChannelText;
	public View channelInfoLayout;
	public TextView clockText,channelResolution;

	public TextView categoryNameText;
	/**
	 * Built in the constructor with the "HH:mm" pattern. epgRefreshRunnable uses it both to format
	 * the current time and to parse EPG start and end strings.
	 */
	public SimpleDateFormat timeFormat;

	public boolean channelsLoading;

	/**
	 * One-based position of the highlighted channel row, shown as the left number of the "(n /
	 * count)" label.
	 */
	public int currentChannelNumber = 0;
	/**
	 * The size of displayedChannels after the last category load, loadCategory or PIN unlock.
	 */
	public int channelCount;

	public IjkVideoView videoView;

	public boolean seekHandled;
	public long lastSeekTime;

	/**
	 * This Vector backs channelAdapter, which loadCategory creates with it. It must therefore be
	 * changed in place and followed by notifyDataSetChanged; assigning a new Vector would leave
	 * the adapter showing the old one.
	 */
	public Vector<Channel> displayedChannels = new Vector<Channel>();
	/**
	 * The unfiltered channels of the current category. filterChannels searches this list and
	 * rebuilds displayedChannels from it.
	 */
	public Vector<Channel> allChannels = new Vector<Channel>();
	public ListView categoryList, channelList;
	public RelativeLayout categoryListLayout, videoViewLayout;
	public ChannelAdapter channelAdapter;
	public EpgAdapter2 epgAdapter;
	public EpgAdapterTv epgAdapterTv;
	

	/**
	 * Category row number: 0 is favourites, 1 is history, and any n of 2 or more is
	 * ChannelRepository.categories.get(n - 2).
	 */
	public int selectedCategoryIndex;
	/**
	 * Debounced category load. It waits until 500 ms pass without a new selection, so scrolling
	 * through categories with the DPAD loads only the row where the user stops. For example,
	 * selections at 0, 200 and 400 ms produce one load on the first poll after 900 ms.
	 */
	public Runnable categoryLoadRunnable = new Runnable() {
		
		@Override
		public void run() {
			try
			{
			if(SystemClock.uptimeMillis() - lastCategorySelectTime > 500)
			{
				categoryLoadStarted = true;
				sampleImage.setVisibility(View.GONE);
				try {
					// In fullscreen the load is abandoned. categoryLoadStarted is already true, so
					// the polling chain ends without changing the lists.
					if (fullscreen) {
						return;
					}

					channelsLoading = true;

					displayedChannels.clear();
					allChannels.clear();
					if (selectedCategoryIndex == 0) {

						// favouriteNames is rebuilt together with the list. Keys without
						// channelPrefix, and names missing from Channel.channelMap, are skipped.
						ChannelRepository.favouriteNames.clear();
						favouriteListShown = true;
						favouriteCategorySelected = false;

						Vector<String> favs = favouritesStore.getAll();
						for (String channelKey : favs) {


							try {

								if (channelKey.startsWith(AppConstants.channelPrefix)) {
									if (Channel.channelMap.get(channelKey.substring(AppConstants.channelPrefix.length())) != null) {
										displayedChannels.add(Channel.channelMap.get(channelKey.substring(AppConstants.channelPrefix.length())));
										allChannels.add(Channel.channelMap.get(channelKey.substring(AppConstants.channelPrefix.length())));
										ChannelRepository.favouriteNames.add(Channel.channelMap.get(channelKey.substring(AppConstants.channelPrefix.length())).name);
									}
								}

							} catch (Exception e)
							{e.printStackTrace();}
						}
						channelAdapter.notifyDataSetChanged();
						channelList.invalidate();
						channelList.setSelection(0);


					} else if (selectedCategoryIndex == 1) {
						favouriteListShown = false;
						favouriteCategorySelected = true;

						String channelName;
						// Keys come from the history store. A key whose name is no longer in
						// Channel.channelMap is skipped.
						Vector<String> favs = favouritesManager.getAll();
						// most recently watched first
						for (int favIndex = favs.size() - 1; favIndex >= 0; favIndex--) {
							channelName = favs.get(favIndex);
							if (channelName.startsWith(AppConstants.channelPrefix)) {
								if (Channel.channelMap.get(channelName.substring(AppConstants.channelPrefix.length())) != null) {
									displayedChannels.add(Channel.channelMap.get(channelName.substring(AppConstants.channelPrefix.length())));
									allChannels.add(Channel.channelMap.get(channelName.substring(AppConstants.channelPrefix.length())));
								}
							}
						}

						channelAdapter.notifyDataSetChanged();
						channelList.invalidate();
						channelList.setSelection(0);
					} else {
						favouriteListShown = false;
						favouriteCategorySelected = false;

						Log.d(TAG, "run: else called...");
						// The offset of 2 accounts for the favourites and history rows in front of
						// the repository categories.
						ChannelCategory2 clist = ChannelRepository.categories.get(selectedCategoryIndex - 2);

						// A category whose lower-cased name contains "adult" or "top xxx" is left
						// empty here; showLockDialog fills both vectors only after the correct
						// PIN.
						if (clist.name.toLowerCase().contains("adults") || clist.name.toLowerCase().contains("adult") || clist.name.toLowerCase().contains("top xxx")) {
							channelAdapter.notifyDataSetChanged();
							showLockDialog(clist);
						} else {
							displayedChannels.addAll(clist.channels);

							allChannels.addAll(clist.channels);
							channelAdapter.notifyDataSetChanged();
							channelList.invalidate();
							channelList.setSelection(0);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

					// For a locked category the list is still empty at this point, so
					// selectedChannel keeps its old value and the count label shows 0.
					try {
						if (!displayedChannels.isEmpty()) {
							selectedChannel = displayedChannels.get(0);
						}
					} catch (Exception e)
					{e.printStackTrace();}



					try {
						channelCount = displayedChannels.size();
						if (channelsCountText != null) {
							channelsCountText.setText("(" + currentChannelNumber + " / " + channelCount + ")");
						}
					} catch (Exception e)
					{e.printStackTrace();}


			}
			else
			{
				// Once a load has started, older chains stop re-posting. A new selection resets
				// the flag and starts a fresh chain.
				if(categoryLoadStarted == false)
				new Handler().postDelayed(categoryLoadRunnable, 100);
			}
			}
			catch (Exception e)
			{e.printStackTrace();}
		}
	};
	public Button searchButton, favouriteButton;
	/**
	 * While true, onRestart does not replay the channel; onActivityResult for request 12219 sets
	 * it back to false.
	 */
	public boolean skipRestartReload;
	/**
	 * While paused, ChannelUrlResolver does not start playback and only sets replayOnResume.
	 */
	private boolean paused;
	/**
	 * Set by onPause and by a resolver that finished during a pause; onResume then calls
	 * playChannel again. onRestart clears it so that a restart does not play twice.
	 */
	private boolean replayOnResume;

	/**
	 * Checked by the clock and EPG refresh loops before they re-post, so both loops stop at their
	 * next tick after onDestroy.
	 */
	public boolean activityDestroyed;
	public ImageView epgSampleImage;
	public Vector<EpgEntry> epgPrograms = new Vector<EpgEntry>();

	/**
	 * Static, so it survives activity recreation; onCreate creates it only when it is still null.
	 */
	public static FavouritesStore favouritesStore = null;
	public Channel selectedChannel;
	/**
	 * A HistoryStore, recreated in each onCreate. Both addToFavourites and the history row
	 * (category 1) use it.
	 */
	public HistoryStore favouritesManager;
	
	/**
	 * Redraws the HH:mm clock every 20 s, so the shown minute can lag by up to 20 s. onCreate
	 * draws the clock once and then starts this loop.
	 */
	public Runnable clockRunnable = new Runnable() {
		
		@Override
		public void run() {
			
			try {

				
				Calendar c = Calendar.getInstance();
				SimpleDateFormat cd = new SimpleDateFormat("HH:mm");

				if (clockText != null) {
					clockText.setText(cd.format(c.getTime()));
				}
				if (activityDestroyed == false)
					new Handler().postDelayed(clockRunnable, 20000);
			} catch (Exception e) {
				Log.d("Robin", "Exception in setTime");
			}
		}
	};

	public TextView channelFullName;
	public ImageView channelFullLogo;
	public SeekBar progressBar,epgProgressBar;

	/**
	 * serverZone and deviceZone are assigned only on API 26 and later; on older devices they stay
	 * null.
	 */
	public ZoneId serverZone;
	public ZoneId deviceZone;
	public static String dateFormatPattern = "yyyy-MM-dd";
	public static String timeFormatPattern = "HH:mm";
	public boolean infoHidden = false;

	public String epgStartText;
	public String currentTimeText;
	public String epgEndText;
	public ProgressCalculator epgProgressCalculator;
	public long programDuration;
	public TextView secondsForwardText;
	public int forwardSeconds,backwardSeconds;
	public boolean forwardPending;
	public boolean backwardPending;
	public LinearLayout forwardBackwardLayout;

	public ImageView sampleImage;
	public ListView epgList;
	public long lastCategorySelectTime;

	/**
	 * Every 8 s, recomputes the progress of epgPrograms.get(0), the current programme, from its
	 * "HH:mm" start and end strings and the current time. It then stores programDuration and moves
	 * epgProgressBar, whose maximum onCreate sets to 100.
	 */
	public Runnable epgRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (currentChannel != null && epgPrograms != null && !epgPrograms.isEmpty()) {
					Calendar c = Calendar.getInstance();

					// Only logs when the current time equals the programme's end text.
					if (epgPrograms.get(0).end.equalsIgnoreCase(timeFormat.format(c.getTime()))) {
						Log.d(TAG, "run: update please...");
					}
					if (!epgPrograms.isEmpty()) {
						epgStartText = String.valueOf(epgPrograms.get(0).start);
						currentTimeText = timeFormat.format(c.getTime());
						epgEndText = String.valueOf(epgPrograms.get(0).end);

						// Parsing with "HH:mm" puts all three values on the same date, so
						// differences of getTime() are offsets within one day.
						Date startTime = timeFormat.parse(epgStartText);
						Date currentTime = timeFormat.parse(currentTimeText);
						Date endTime = timeFormat.parse(epgEndText);
						int progress;
						// Taken only when epgStartText contains a PM marker and currentTimeText an
						// AM marker; both paths then pass millisecond values to
						// epgProgressCalculator.
						if (((epgStartText.contains("PM") || epgStartText.contains("pm")) && (currentTimeText.contains("AM") || currentTimeText.contains("am")))) {
							// the programme started before midnight
							long timeDiffInMilliSeconds = startTime.getTime() - currentTime.getTime();
							int elapsedHours = (int) (timeDiffInMilliSeconds / (1000 * 60 * 60));
							int elapsedMins = (int) (timeDiffInMilliSeconds / (1000 * 60)) % 60;
							long elapsedSeconds = (int) (timeDiffInMilliSeconds / 1000) % 60;
							long startSeconds = StringHelper.secondsWithinDay(TimeUnit.HOURS.toSeconds(elapsedHours), TimeUnit.MINUTES.toSeconds(elapsedMins), elapsedSeconds, 86400L);

							timeDiffInMilliSeconds = endTime.getTime() - startTime.getTime();
							int progressHours = (int) (timeDiffInMilliSeconds / (1000 * 60 * 60));
							int progressMins = (int) (timeDiffInMilliSeconds / (1000 * 60)) % 60;
							long progressSecs = (int) (timeDiffInMilliSeconds / 1000) % 60;
							long endMillis = StringHelper.secondsWithinDayScaled(TimeUnit.HOURS.toSeconds(progressHours), TimeUnit.MINUTES.toSeconds(progressMins), progressSecs, 86400L, 1000L);

							programDuration = endMillis;
							progress = epgProgressCalculator.calculate(startSeconds * 1000, endMillis);
						} else {
							// Time elapsed since the programme started. For example, start 20:00
							// and now 20:30 give 1,800,000 ms, which splits into 0 h, 30 min, 0 s,
							// so nowSeconds becomes 1800.
							long timeDiffInMilliSeconds = currentTime.getTime() - startTime.getTime();

							int progressHours = (int) (timeDiffInMilliSeconds / (1000 * 60 * 60));
							int progressMins = (int) (timeDiffInMilliSeconds / (1000 * 60)) % 60;
							long progressSecs = (int) (timeDiffInMilliSeconds / 1000) % 60;

							long nowSeconds = TimeUnit.HOURS.toSeconds(progressHours) + TimeUnit.MINUTES.toSeconds(progressMins) + progressSecs;

							// Programme length. For start 20:00 and end 21:00, this is 1 h, 0 min,
							// 0 s, handed to StringHelper.totalMillis with the factor 1000.
							timeDiffInMilliSeconds = endTime.getTime() - startTime.getTime();

							int endHours = (int) (timeDiffInMilliSeconds / (1000 * 60 * 60));
							int endMins = (int) (timeDiffInMilliSeconds / (1000 * 60)) % 60;
							long endSecs = (int) (timeDiffInMilliSeconds / 1000) % 60;
							long endMillis = StringHelper.totalMillis(TimeUnit.HOURS.toSeconds(endHours), TimeUnit.MINUTES.toSeconds(endMins), endSecs, 1000L);

							// A negative length is treated as a programme that crosses midnight,
							// since on the same date its end text comes before its start text.
							if (endMillis < 0) {
								// the programme ends after midnight
								Date dayEnd = timeFormat.parse("24:00");
								Date dayStart = timeFormat.parse("00:00");
								long beforeMidnight = dayEnd.getTime() - startTime.getTime();
								// For example, start 23:30 and end 00:30 give 1,800,000 ms before
								// midnight plus 1,800,000 ms after it, so wrappedMillis is
								// 3,600,000 ms.
								long wrappedMillis = endTime.getTime() - dayStart.getTime() + beforeMidnight;
								// At 00:10 in the example above, now minus start gives -23 h -10
								// min, so nowSeconds is -83,400. Adding one day (86,400 s) gives
								// 3,000 s, which is 50 minutes into the programme.
								if (nowSeconds < 0) {
									nowSeconds += TimeUnit.DAYS.toSeconds(1);
								}
								programDuration = wrappedMillis;
								progress = epgProgressCalculator.calculate(nowSeconds * 1000, wrappedMillis);
							} else {
								programDuration = endMillis;
								progress = epgProgressCalculator.calculate(nowSeconds * 1000, endMillis);
							}
						}
						epgProgressBar.setProgress(progress);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The re-post sits outside the try, so the loop keeps running even when parsing fails.
			if (activityDestroyed == false) {
				new Handler().postDelayed(epgRefreshRunnable, 8000);
			}
		}
	};


	public long lastInfoTouchTime;
	/**
	 * Hides the channel info panel once 5 s pass without a new touch time, polling every second,
	 * so the panel disappears between 5 and 6 s after the last refresh.
	 */
	public Runnable hideChannelInfoRunnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				if(SystemClock.uptimeMillis() - lastInfoTouchTime > 5000)
				{
					infoHidden = true;
					
					if(channelInfoLayout!=null)
					{
						channelInfoLayout.setVisibility(View.GONE);
					}

					onPlaybackTimeout();
				}
				else
				{
					if(infoHidden == false)
					new Handler().postDelayed(hideChannelInfoRunnable, 1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Applies a queued skip once 1 s has passed since lastSeekTime, then resets both counters and
	 * the pending flags, hides the skip overlay and shows the channel info.
	 */
	public Runnable seekRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				if (SystemClock.uptimeMillis() - lastSeekTime > 1000) {
					seekHandled = true;
					if (secondsForwardText != null) {

						if (forwardPending) {
							if (videoView != null) {

								int currentPosition = videoView.getCurrentPosition();
								// forwardSeconds is still in seconds here and becomes milliseconds
								// just below. For example, 30 s at position 10,000 ms seeks to
								// 40,000 ms when the duration allows it, and to the end otherwise.
								if ((currentPosition + (forwardSeconds * 1000L)) <= videoView.getDuration()) {
									forwardSeconds = 1000 * forwardSeconds;
									videoView.seekTo(currentPosition + (forwardSeconds));
								} else {
									videoView.seekTo(videoView.getDuration());
								}
							}
						}
						if (backwardPending) {
							if (videoView != null) {

								int currentPosition = videoView.getCurrentPosition();
								if ((currentPosition + (backwardSeconds)) <= videoView.getDuration()) {
									backwardSeconds  = 1000 * backwardSeconds;
									videoView.seekTo(currentPosition + (backwardSeconds));
								} else {
									videoView.seekTo(videoView.getDuration());
								}
							}
						}
						// Counters and flags are cleared after every apply, so the next skip
						// starts from zero.
						forwardSeconds = 0;
						backwardSeconds = 0;
						forwardPending = false;
						backwardPending =false;
						forwardBackwardLayout.setVisibility(View.GONE);
						showChannelInfo();
					}
				}

				else {
					if (seekHandled == false)
						new Handler().postDelayed(seekRunnable, 100);
				}
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	/**
	 * Read from a boolean resource. When true, onCreate also hides the action bar and calls
	 * applyDisplayMode.
	 */
	public boolean isTablet;
	/**
	 * The TV-or-phone checks in showSearchDialog, loadCategory and exitFullscreen use this field's
	 * densityDpi, so they agree with the layout that onCreate chose.
	 */
	public DisplayMetrics displayMetrics;

	public M3uTvBoxIjkTvPlayerActivity() {
		new SimpleDateFormat(timeFormatPattern);
		// The field is set here, before onCreate, so it exists for any runnable that formats
		// times.
		timeFormat = new SimpleDateFormat(timeFormatPattern);
	}


	/**
	 * Builds the whole screen in a fixed order: layout, window flags, views, stores, video
	 * listeners, list listeners and adapters. loadCategory comes last because it needs
	 * channelList, categoryListLayout and the displayMetrics field.
	 */
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		isTablet = getResources().getBoolean(R.bool.isTablet);
		displayMetrics = new DisplayMetrics();
		Log.d(TAG, StringHelper.displayMetricsBuilder(getWindowManager().getDefaultDisplay(), displayMetrics, "onCreate 11: ").append(isTablet).append(" ").append(displayMetrics.densityDpi).append(" ").append(displayMetrics.density).append(" ").append(displayMetrics.widthPixels).append(" ").append(displayMetrics.heightPixels).toString());
		uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

		// The same HomeActivity.isTvDevice test recurs for the EPG adapter, the category adapter,
		// the channel row layout, the search dialog and the windowed video size. All of these must
		// agree with the layout chosen here.
		if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)){
			setContentView(R.layout.activity_m3u_tv_box_ijk_tv_player_tv);

		}else{
			setContentView(R.layout.activity_m3u_tv_box_ijk_tv_player);
		}
		if (isTablet) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().getDecorView().setSystemUiVisibility(8);

			ActionBar actionBar = getActionBar();
			if (actionBar != null) {

				actionBar.hide();
			}

			applyDisplayMode();
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}


		try {
			topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);

			topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));

		}catch (Exception e)
		{
			topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
			e.printStackTrace();
		}
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Log.d(TAG, "metrics density: "+metrics.density);

		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		screenHeight = windowManager.getDefaultDisplay().getHeight();

		StringHelper.logWithValue(StringHelper.messageBuilder("Height: "), screenHeight, TAG);

		// For example, a measured height of 1200 becomes 1080, while 900 is kept unchanged because
		// it falls in neither range.
		if ((screenHeight > 1000) && (screenHeight < 1400)) {
			screenHeight = 1080;
		} else if ((screenHeight > 650) && (screenHeight < 800)) {
			screenHeight = 720;
		}


		screenWidth = windowManager.getDefaultDisplay().getWidth();
		StringHelper.logWithValue(StringHelper.messageBuilder("Width: "), screenWidth, TAG);
		if ((screenWidth > 1850) && (screenWidth < 2000)) {
			screenWidth = 1920;
		} else if ((screenWidth > 1200) && (screenWidth < 1350)) {
			screenWidth = 1280;
		}



		epgList = (ListView) findViewById(R.id.short_epg);
		if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)){
			epgAdapterTv = new EpgAdapterTv(epgPrograms, this);

			epgList.setAdapter(epgAdapterTv);

		}

		else{
			epgAdapter = new EpgAdapter2(epgPrograms, this);

			epgList.setAdapter(epgAdapter);

		}
		// Not focusable, so DPAD focus moves only between the category list and the channel list.
		epgList.setFocusable(false);
		playingSampleImage = (ImageView) findViewById(R.id.playing_sample_img);

		epgSampleImage = (ImageView) findViewById(R.id.epg_sample_img);
		try {
			searchButton = (Button) findViewById(R.id.search_button);
			favouriteButton = (Button) findViewById(R.id.favourite_button);
			searchButton.setOnClickListener(new SearchClickListener(this));
			searchButton.setOnKeyListener(new SearchKeyListener(this));
			// On a first launch currentChannel is still null, so the button keeps its layout text
			// until playChannel sets it.
			if ((currentChannel != null) && (favouritesStore != null)) {
				if (favouritesStore.getAll().contains(AppConstants.channelPrefix+currentChannel.name)) {
					favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
				} else {
					favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
				}
			}
			favouriteButton.setOnClickListener(new FavouriteButtonListener(this));
		} catch (Exception e)
		{e.printStackTrace();}
		TextView viewingChannelProgram = (TextView) findViewById(R.id.viewing_channel_program);
		TextView viewingChannelDesc = (TextView) findViewById(R.id.viewing_channel_desc);
		viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);
		channelsCountText = (TextView) findViewById(R.id.channels_count);
		channelInfoLayout = findViewById(R.id.channel_info_layout);
		channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
		channelFullName = (TextView) findViewById(R.id.channel_full_name);
		TextView channelFullProgram = (TextView) findViewById(R.id.channel_full_program);
		categoryNameText = (TextView) findViewById(R.id.channels_category);
		TextView currentProgramDateTime = (TextView) findViewById(R.id.current_program_date_time);
		TextView channelNextFullProgram = (TextView) findViewById(R.id.channel_next_full_program);
		TextView nextProgramDateTime = (TextView) findViewById(R.id.next_program_date_time);
		progressBar = (SeekBar)findViewById(R.id.progressBar);
		progressBar.setProgress(0);
		progressBar.setMax(100);

		epgProgressBar = (SeekBar)findViewById(R.id.progressBar2);
		epgProgressBar.setProgress(0);
		epgProgressBar.setMax(100);

	    epgProgressCalculator = new ProgressCalculator();

		forwardSeconds = 0;
		backwardSeconds = 0;
		forwardPending = false;
		backwardPending = false;
		secondsForwardText = (TextView) findViewById(R.id.sec_forward);

		forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
		forwardBackwardLayout.setVisibility(View.GONE);

		try {
			skipListSelection = false;
			skipRestartReload = false;

			favouriteListShown = false;
			categorySelectionReady = false;

			// The static store is kept across recreations, while the history store is rebuilt each
			// time.
			if (favouritesStore == null) {
				favouritesStore = new FavouritesStore(this);
			}
			favouritesManager = new HistoryStore(this);
			// "no" because channelAdapter is not created until loadCategory runs later in this
			// method.
			refreshFavourites("no");
			videoView = (IjkVideoView) findViewById(R.id.video_window);
			// The video view stays unfocusable while windowed, so the lists receive DPAD keys;
			// enterFullscreen makes it focusable.
			videoView.clearFocus();
			videoView.setFocusable(false);
			videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(IMediaPlayer mp) {
					try {
					if (channelResolution != null) {
						// For example, a 1920 by 1080 stream shows "1920 x 1080".
						videoResolutionText = String.valueOf(mp.getVideoWidth() + " x " + mp.getVideoHeight());
						channelResolution.setText(videoResolutionText);
					}
					try {

						String resolution = HttpHelper.resolutionLabel(mp.getVideoWidth());

						if (currentChannel.name.contains("HEVC")) {
							resolution = resolution + "  HEVC";
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					// A new info listener is installed on every prepare, that is once per stream.
					mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

						@Override
						public boolean onInfo(IMediaPlayer mediaPlayer, int what, int extra) {
							switch (what) {
								// When rendering starts or buffering ends, videoViewLayout is
								// hidden and any pending stall retry is cancelled.
								case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
								case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
								case IMediaPlayer.MEDIA_INFO_BUFFERING_END: {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if(videoViewLayout!=null) {
												videoViewLayout.setVisibility(View.GONE);
											}
											handler.removeCallbacks(retryPlayRunnable);
										}
									});
									break;
								}
								// A stall arms a 20 s retry; if buffering ends before then, the
								// retry is cancelled. A stall that lasts longer replays the
								// channel.
								case IMediaPlayer.MEDIA_INFO_BUFFERING_START: {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											handler.postDelayed(retryPlayRunnable, 20000);
										}
									});
									break;
								}

							}
							Log.d("CHANNEL", "\n\n========= onInfo what=" + what + " extra=" + extra);
							return false;
						}
					});
				}
			});
			videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(IMediaPlayer mp, int what, int extra) {
					// Sets the flag first so that a completion callback for the same failure does
					// not queue a second retry.
					playbackError = true;
					handler.postDelayed(retryPlayRunnable, 4000);
					// If the info panel is hidden, it is shown for 2 s; if it is already visible,
					// its own timer is left in charge.
					if (channelInfoLayout.getVisibility() == View.GONE) {
						channelInfoLayout.setVisibility(View.VISIBLE);
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								channelInfoLayout.setVisibility(View.GONE);
								onPlaybackTimeout();
							}
						}, 2000);
					}
					Log.d("CHANNEL", "\n\n========= onError what=" + what + " extra=" + extra);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									HomeActivity.hideSystemUi(M3uTvBoxIjkTvPlayerActivity.this);
								}
							}, 3000);

						}
					});

					return false;
				}
			});
			// Ends of live streams are replayed after 200 ms unless an error has already queued a
			// retry.
			videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(IMediaPlayer mp) {
					Log.d("CHANNEL", "\n\n========= onCompletion " + playbackError);
					if (playbackError == false)
						handler.postDelayed(retryPlayRunnable, 200);
				}
			});
			// Clicking the video toggles between the fullscreen and windowed layouts.
			videoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!fullscreen) {
						enterFullscreen();
					} else {
						exitFullscreen();
					}
				}
			});

				categoryList = (ListView) findViewById(R.id.cat_list);
				channelList = (ListView) findViewById(R.id.chan_list);
				categoryListLayout = (RelativeLayout) findViewById(R.id.cat_list_layout);
				sampleImage = (ImageView) findViewById(R.id.sample_img);
				channelResolution = (TextView) findViewById(R.id.channel_resolution);


				videoViewLayout = (RelativeLayout) findViewById(R.id.video_view_rl);
			try {
				clockText = (TextView) findViewById(R.id.vod_date_time);
				Calendar c = Calendar.getInstance();
				SimpleDateFormat cd = new SimpleDateFormat("HH:mm");

				clockText.setText(cd.format(c.getTime()));
				// The first redraw happens 20 s later; from then on clockRunnable re-posts itself.
				new Handler().postDelayed(clockRunnable, 20000);
			} catch (Exception e) {
				e.printStackTrace();
			}

				new SimpleDateFormat(dateFormatPattern);
				new SimpleDateFormat(timeFormatPattern);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
				serverZone = ZoneId.of(AppConstants.serverTimeZone);
				deviceZone =  ZoneId.of(TimeZone.getDefault().getID());
					DateTimeFormatter.ofPattern(timeFormatPattern);
					DateTimeFormatter.ofPattern(dateFormatPattern);

					Log.d(TAG, "onCreate: "+AppConstants.serverTimeZone+" "+serverZone+" "+deviceZone);
			}

			// RIGHT and LEFT both close the category panel and move focus to the first channel
			// row. Returning false lets the list handle the key as well.
			categoryList.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					try {
							if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
								// keep the header buttons from taking focus while moving to the channel list
								searchButton.setFocusable(false);
								favouriteButton.setFocusable(false);

						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								searchButton.setFocusable(true);
								favouriteButton.setFocusable(true);
							}
						}, 500);
								Log.d(TAG, "onKey: calls");
							channelList.setSelection(0);
							channelList.requestFocus();
							categoryListLayout.setVisibility(View.GONE);
							AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
							categoryListLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down));
							return false;
						} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
								Log.d(TAG, "onKey: calls");
							channelList.setSelection(0);
							channelList.requestFocus();
							categoryListLayout.setVisibility(View.GONE);
							AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
							categoryListLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down));
							return false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}
			});
			// LEFT toggles the category panel unless in fullscreen. UP and DOWN record the
			// direction and show the EPG sample image, which hideEpgRunnable removes 500 ms after
			// the last press.
			channelList.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					try {
						if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
							if (fullscreen==true) {
								return false;
							}
							if (categoryListLayout.getVisibility() == View.VISIBLE) {
								categoryListLayout.setVisibility(View.GONE);
								AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
								categoryListLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down));
								return false;
							}

							categoryListLayout.setVisibility(View.VISIBLE);
							AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
							categoryListLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up));
							categoryList.requestFocus();

							return false;
						}
						else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
							lastKeyAction = keyDownPress;

							// If the image is already showing, only its hide deadline moves, so a
							// single polling chain handles a burst of key presses.
							if(epgSampleImage.getVisibility() == View.VISIBLE)
							{
								lastEpgTouchTime = SystemClock.uptimeMillis();
								return false;
							}
							epgHidden = false;
							new Handler().postDelayed(hideEpgRunnable, 100);
							lastEpgTouchTime = SystemClock.uptimeMillis();

							epgSampleImage.setVisibility(View.VISIBLE);


						}

						else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
							lastKeyAction = keyUpPress;


							if(epgSampleImage.getVisibility() == View.VISIBLE)
							{
								lastEpgTouchTime = SystemClock.uptimeMillis();
								return false;
							}
							epgHidden = false;
							new Handler().postDelayed(hideEpgRunnable, 100);
							lastEpgTouchTime = SystemClock.uptimeMillis();

							epgSampleImage.setVisibility(View.VISIBLE);


						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}
			});

			// Both vectors start empty; loadCategory fills them from the first repository
			// category.
			displayedChannels.clear();
			allChannels.clear();

			if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)){
				categoryList.setAdapter(new CategoryAdapterTv(this, ChannelRepository.getCategoryNames()));
			}else{
				categoryList.setAdapter(new CategoryAdapter2(this, ChannelRepository.getCategoryNames()));
			}
			Log.d(TAG, "Fresh Load: 5");
			loadCategory();
			// The first EPG refresh runs 3 s after start-up; after that epgRefreshRunnable
			// re-posts itself every 8 s.
			new Handler().postDelayed(epgRefreshRunnable, 3000);
			// Updates the category label right away. From the second selection on, it loads the
			// category through the debounced categoryLoadRunnable.
			categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
					try {
						TextView tx;
						Log.d(TAG, "onItemSelected: catlist...");
						if ((tx = (TextView) view.findViewById(R.id.cat_name)) != null) {
							if (categoryNameText != null) {
								if (pos ==0){
									categoryNameText.setText("Favourite");
								}else {
									categoryNameText.setText(""+tx.getText().toString());
								}
							}
						}
					if (categorySelectionReady) {


							// Stored before the visibility check, so the pending runnable loads
							// whichever row is highlighted when it finally fires.
							selectedCategoryIndex = pos;

						// A visible sampleImage means a load is already pending; moving its
						// deadline is enough.
						if (sampleImage.getVisibility() == View.VISIBLE)
						{
							lastCategorySelectTime = SystemClock.uptimeMillis();
							return;
						}
						categoryLoadStarted = false;
						new Handler().postDelayed(categoryLoadRunnable, 100);
							lastCategorySelectTime = SystemClock.uptimeMillis();
						sampleImage.setVisibility(View.VISIBLE);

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
			// In fullscreen a click only returns to the windowed layout. Otherwise it plays the
			// clicked row unless clicks are blocked.
			channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int pos, long id) {
					try {
						if (fullscreen) {
							exitFullscreen();
							return;
						}
						if (channelClickBlocked) {
							return;
						}
						Channel chan = displayedChannels.get(pos);
						// Counts as the playing channel when the names are equal, ignoring case.
						// Clicking the playing channel therefore goes fullscreen or resumes
						// instead of switching.
						if (chan != null)
							if (currentChannel != null
									&& currentChannel.name.equalsIgnoreCase(chan.name)) {
								if (videoView.isPlaying()) {
									enterFullscreen();
								} else {
									videoView.start();
								}

								return;
							}

						Log.d("Robin","ijkVideoView Starts ");
						// The index is set before playChannel so that the on-screen number and
						// later next/previous steps follow the clicked row.
						currentChannelIndex = pos;
							chan = displayedChannels.get(pos);
							playChannel(chan);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// Tracks the highlighted row. For example, position 2 of 40 channels shows "(3 / 40)"
			// and puts that channel's name in viewingChannelText.
			channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
					try
					{
						Channel chan;

						chan = displayedChannels.get(pos);
						selectedChannel = chan;
						
					
						try {
							currentChannelNumber = pos + 1;
							
							if (channelsCountText != null) {
								channelsCountText.setText("(" + currentChannelNumber + " / " + channelCount + ")");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						viewingChannelText.setText(chan.name);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onNothingSelected(android.widget.AdapterView<?> parent) {

				}
			});

			// Returning true consumes the long press, so no click follows it.
			channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int pos, long id) {
					return true;
				}
			});


			// Loads the clicked category at once, without the debounce. The branches mirror
			// categoryLoadRunnable, so any change to one must be repeated in the other.
			categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, final int pos, long id) {
					try
					{
					if (fullscreen) {
						return;
					}
					selectedCategoryIndex = pos;
					{
						channelsLoading = true;


						displayedChannels.clear();
						allChannels.clear();
						// category always Favourite (first) and History (second)
						if (pos == 0) {

							ChannelRepository.favouriteNames.clear();


							favouriteListShown = true;
							favouriteCategorySelected = false;

							Vector<String> favs = favouritesStore.getAll();
							for (String channelId : favs) {
								try {

									if (channelId.startsWith(AppConstants.channelPrefix)) {
										if (Channel.channelMap.get(channelId.substring(AppConstants.channelPrefix.length())) != null) {
											displayedChannels.add(Channel.channelMap.get(channelId.substring(AppConstants.channelPrefix.length())));
											allChannels.add(Channel.channelMap.get(channelId.substring(AppConstants.channelPrefix.length())));
											ChannelRepository.favouriteNames.add(Channel.channelMap.get(channelId.substring(AppConstants.channelPrefix.length())).name);
										}
									}

								} catch (Exception e)
								{e.printStackTrace();}
							}

							channelAdapter.notifyDataSetChanged();
							channelList.invalidate();
							channelList.setSelection(0);

						} else if (pos == 1) {

							favouriteListShown = false;
							favouriteCategorySelected = true;

							String channelName;
							Vector<String> favs = favouritesManager.getAll();
							for (int favIndex = favs.size() - 1; favIndex >= 0; favIndex--) {
								channelName = favs.get(favIndex);
								if (channelName.startsWith(AppConstants.channelPrefix)) {
									if (Channel.channelMap.get(channelName.substring(AppConstants.channelPrefix.length())) != null) {
										displayedChannels.add(Channel.channelMap.get(channelName.substring(AppConstants.channelPrefix.length())));
										allChannels.add(Channel.channelMap.get(channelName.substring(AppConstants.channelPrefix.length())));
									}
								}
							}
							channelAdapter.notifyDataSetChanged();
							channelList.invalidate();
							channelList.setSelection(0);

						} else {
							favouriteListShown = false;
							favouriteCategorySelected = false;

							Log.d(TAG, "run: else called...");
							ChannelCategory2 clist = ChannelRepository.categories.get(pos-2);

							if (clist.name.toLowerCase().contains("adults") || clist.name.toLowerCase().contains("adult") || clist.name.toLowerCase().contains("top xxx")){
								channelAdapter.notifyDataSetChanged();
								showLockDialog(clist);
							}
							else {
								displayedChannels.addAll(clist.channels);

								allChannels.addAll(clist.channels);
								channelAdapter.notifyDataSetChanged();
								channelList.invalidate();

								channelList.setSelection(0);

							}

						}

					}
					try {

						if (!displayedChannels.isEmpty()) {
							selectedChannel = displayedChannels.get(0);
						}
					} catch (Exception e)
					{e.printStackTrace();}

					try {
						channelCount = displayedChannels.size();
						if (channelsCountText != null) {
							channelsCountText.setText("(" + currentChannelNumber + " / " + channelCount + ")");
						}
					} catch (Exception e)
					{e.printStackTrace();}

					} catch (Exception e) {
						e.printStackTrace();
					}


				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Uses the TV dialog layout or the phone dialog layout. A blank query shows a toast and keeps
	 * the dialog open; any other text closes it and filters the channel list.
	 */
	public void showSearchDialog() {
		try {
			final Dialog searchDialog = new Dialog(this);
	    	 View view;
			if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)){
				view = this.getLayoutInflater().inflate(R.layout.live_tv_search_dialog,null);
			}
			else{
				view = this.getLayoutInflater().inflate(R.layout.live_search_dialog,null);
			}

	    	 final EditText enteredText = (EditText) view.findViewById(R.id.search_et);
	    	 Button search_ok = (Button) view.findViewById(R.id.search_ok_button);
	    	 Button search_cancel = (Button) view.findViewById(R.id.search_cancel_button);
			 searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			 searchDialog.setContentView(view);
			try {
				searchDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			} catch (Exception e)
			{e.printStackTrace();}
	    	 search_ok.setOnClickListener(new View.OnClickListener() {
	    		 @Override
	    		 public void onClick(View v) {
					 if (enteredText != null && StringHelper.isBlank(enteredText)) {
						 Toast.makeText(M3uTvBoxIjkTvPlayerActivity.this, getResources().getString(R.string.no_text_found_to_search),Toast.LENGTH_SHORT).show();
					 }
					 else {
						 if (searchDialog.isShowing()) {
							 searchDialog.dismiss();
						 }
						 M3uTvBoxIjkTvPlayerActivity.applySearch(M3uTvBoxIjkTvPlayerActivity.this, enteredText.getText().toString());
					 }
	    		 }
	    	 });
	    	 search_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
	    		 public void onClick(View v) {
					 if (searchDialog.isShowing()) {
	    				 searchDialog.dismiss();
	    			 }
	    		 }
	    	 });
			 searchDialog.show();
		} catch (Exception e)
		{e.printStackTrace();}
	}

	/**
	 * PIN dialog for a locked category. Channels are added to both vectors only on the success
	 * branch. On failure a toast is shown and the dialog stays open. This path does not update
	 * selectedChannel.
	 */
	public void showLockDialog(ChannelCategory2 clist) {
		try {
			final Dialog searchDialog = new Dialog(this);
			View view;

			view = this.getLayoutInflater().inflate(R.layout.lock_dialog,null);


			final EditText enteredText = (EditText) view.findViewById(R.id.lock_et);
			Button lock_ok = (Button) view.findViewById(R.id.lock_ok_button);
			Button lock_cancel = (Button) view.findViewById(R.id.lock_cancel_button);
			searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			searchDialog.setContentView(view);
			try {
				searchDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			} catch (Exception e)
			{e.printStackTrace();}
			lock_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Empty or blank input shows a toast; the PIN comparison happens only for
					// non-blank text.
					if(!StringHelper.textEquals(enteredText, "") && !StringHelper.isBlank(enteredText))
					{
						if (StringHelper.textEquals(enteredText, AppConstants.parentalPin)) {
							displayedChannels.addAll(clist.channels);

							allChannels.addAll(clist.channels);
							// channelCount is updated here, but channelsCountText is not redrawn
							// until the next selection.
							channelCount = displayedChannels.size();
							channelAdapter.notifyDataSetChanged();
							channelList.invalidate();

							channelList.setSelection(0);



							if (searchDialog.isShowing()) {
								searchDialog.dismiss();
							}
						}
						else
						{
							Toast.makeText(M3uTvBoxIjkTvPlayerActivity.this, M3uTvBoxIjkTvPlayerActivity.this.getResources().getString(R.string.incorrect_pin),Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						Toast.makeText(M3uTvBoxIjkTvPlayerActivity.this, M3uTvBoxIjkTvPlayerActivity.this.getResources().getString(R.string.field_cannot_empty),Toast.LENGTH_SHORT).show();
					}
				}
			});
			lock_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (searchDialog.isShowing()) {
						searchDialog.dismiss();
					}
				}
			});
			searchDialog.show();
		} catch (Exception e)
		{e.printStackTrace();}
	}

	/**
	 * Static entry points that the search dialog and ChannelUrlResolver use to reach the instance
	 * methods.
	 */
	public static void applySearch(M3uTvBoxIjkTvPlayerActivity activity, String query) {
		activity.filterChannels(query);
	}

	public static void applyPlayUrl(M3uTvBoxIjkTvPlayerActivity activity, String url) {
		activity.playUrl(url);
	}

	/**
	 * Rebuilds displayedChannels in place from allChannels using a case-insensitive substring
	 * match, so "news" matches "World News HD". An empty query returns early and leaves the
	 * current list as it is.
	 */
	public final void filterChannels(String criteria) {
		try {
			
			if (criteria.length() == 0) {
				return;
			}
			displayedChannels.clear();
			for (Channel chan : allChannels) {
				if (chan.name.toLowerCase().contains(criteria.toLowerCase())) {
					displayedChannels.add(chan);
				}
			}
			channelAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds ChannelRepository.favouriteNames from favouritesStore, skipping keys with no
	 * channel in Channel.channelMap. refreshValue "yes", in any case, also refreshes
	 * channelAdapter, so pass it only once the adapter exists.
	 */
	public final void refreshFavourites(final String refreshValue) {
		try {
			// With no store, favouriteNames is left unchanged.
			if (favouritesStore != null) {
				ChannelRepository.favouriteNames.clear();
				Log.d(TAG, "updateFavouriteChNameList: clear...");
				for (String channelId : favouritesStore.getAll()) {
					try {

						if (channelId.startsWith(AppConstants.channelPrefix) && Channel.channelMap.get(channelId.substring(AppConstants.channelPrefix.length())) != null) {
							ChannelRepository.favouriteNames.add(Channel.channelMap.get(channelId.substring(AppConstants.channelPrefix.length())).name);
							Log.d(TAG, "updateFavouriteChNameList: please...");
						}

					} catch (Exception e)
					{e.printStackTrace();}
				}
			}
			if (refreshValue.equalsIgnoreCase("yes")) {
				Log.d(TAG, "updateFavouriteChIdsList: called... "+ChannelRepository.favouriteNames.size());
				channelAdapter.notifyDataSetChanged();
				channelList.invalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the category panel, highlights row 2, fills both vectors from
	 * ChannelRepository.categories.get(0), binds a new channelAdapter to displayedChannels and
	 * plays the first channel. If the repository has no categories, get(0) throws, the exception
	 * is caught, and channelAdapter stays null.
	 */
	public final void loadCategory() {
		try
		{
			displayedChannels.clear();
			allChannels.clear();
			categoryListLayout.setVisibility(View.VISIBLE);
			AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
			categoryListLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up));
			categoryList.requestFocus();
			// Row 2 is repository category 0, which matches the channels loaded just below.
			categoryList.setSelection(2);

			ChannelCategory2 cat = ChannelRepository.categories.get(0);

			displayedChannels.addAll(cat.channels);
			allChannels.addAll(cat.channels);
			channelCount = cat.channels.size();

			if (HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)){
				channelAdapter = new ChannelAdapter(this, R.layout.text_item_androidtv, displayedChannels);

			} else {
				channelAdapter = new ChannelAdapter(this, R.layout.text_item7, displayedChannels);
			}

			channelAdapter.notifyDataSetChanged();
			channelList.setAdapter(channelAdapter);

			if (cat.channels != null) {
				if (!cat.channels.isEmpty()) {
					currentChannelIndex = 0;
					playChannel(cat.channels.get(0));
				}
			}
		}
		catch (Exception e)
		{e.printStackTrace();}


	}

	@Override
	public void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleHelper.wrap(newBase));
	}

	/**
	 * Called for DPAD_UP in fullscreen. At the last row the index stays put and the current
	 * channel is replayed; for example, index 9 of 10 replays channel 9.
	 */
	public void playNextChannel() {
		try
		{

		Channel nextChannel = currentChannel;
		if (currentChannelIndex + 1 < displayedChannels.size()) {
			currentChannelIndex++;
			nextChannel = displayedChannels.get(currentChannelIndex);
		}

		playChannel(nextChannel);
		// In fullscreen the info panel is shown, or its hide timer is extended, so the user sees
		// which channel was tuned.
		if(fullscreen)
		{

			if (channelInfoLayout.getVisibility() == View.VISIBLE) {
				lastInfoTouchTime = SystemClock.uptimeMillis();
			} else {
				infoHidden = false;
				new Handler().postDelayed(hideChannelInfoRunnable, 1000);
				lastInfoTouchTime = SystemClock.uptimeMillis();
				channelInfoLayout.setVisibility(View.VISIBLE);
			}
		}
		}
		catch (Exception e)
		{e.printStackTrace();}

	}

	/**
	 * Called for DPAD_DOWN in fullscreen. At index 0 it replays the current channel instead of
	 * moving.
	 */
	public void playPreviousChannel() {
		try
		{
		Channel nextChannel = currentChannel;
		if (currentChannelIndex - 1 >= 0) {
			currentChannelIndex--;
			nextChannel = displayedChannels.get(currentChannelIndex);
		}
		playChannel(nextChannel);
		if(fullscreen)
		{
			if (channelInfoLayout.getVisibility() == View.VISIBLE) {
				lastInfoTouchTime = SystemClock.uptimeMillis();
			} else {
				infoHidden = false;
				new Handler().postDelayed(hideChannelInfoRunnable, 1000);
				lastInfoTouchTime = SystemClock.uptimeMillis();
				channelInfoLayout.setVisibility(View.VISIBLE);
			}
		}
		}
		catch (Exception e)
		{e.printStackTrace();}
	}


	/**
	 * Runs on its own thread. It resolves the URL there and then applies the result on the UI
	 * thread, so the paused check and the current-channel check both see UI-thread state.
	 */
	public class ChannelUrlResolver implements Runnable {

		public M3uTvBoxIjkTvPlayerActivity activity;
		public String url;

		public ChannelUrlResolver(M3uTvBoxIjkTvPlayerActivity act, String url) {
			activity = act;
			this.url = url;
		}

		@Override
		public void run() {
			final String resolvedUrl = M3uTvBoxIjkTvPlayerActivity.this.resolveRedirects(url);
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Compares URL strings, so a stale result is dropped whenever the user has
					// tuned to a channel with a different URL.
					if (currentChannel != null && url.equals(currentChannel.url)) {
						if (paused) {
							replayOnResume = true;
						} else {
							M3uTvBoxIjkTvPlayerActivity.applyPlayUrl(M3uTvBoxIjkTvPlayerActivity.this, resolvedUrl);
						}
					}
				}
			});
		}
	}



	/**
	 * Follows at most one redirect, and only for 301, 302 and 303. Any other status keeps the
	 * given URL. A Location starting with "/" is rebuilt from the request's protocol, host and port. Any
	 * exception, including a missing Location header, returns the URL unchanged.
	 */
	public String resolveRedirects(String url){
		HttpURLConnection connection = null;
		try {
			URL sourceUrl = new URL(url);

			   connection = (HttpURLConnection) sourceUrl.openConnection();
				// Uses the same User-Agent header value that playUrl sends with the stream
				// request.
				connection.setRequestProperty("User-Agent", "cardimumtea");
				// Redirects are not followed automatically, so the 3xx status and its Location
				// header stay visible here.
				connection.setInstanceFollowRedirects(false);
				// Connect and read each time out after 5 s. An unreachable host can therefore
				// delay playback by about that long before the original URL is used.
				connection.setConnectTimeout(5000);
			   connection.setReadTimeout(5000);
				connection.connect();
			   int status = connection.getResponseCode();
			   Log.v(TAG , " - Status: "+status);
			   String redirectUrl;
			   if (status != HttpURLConnection.HTTP_OK) {
				   switch (status) {
				   case HttpURLConnection.HTTP_MOVED_PERM:
				   case HttpURLConnection.HTTP_MOVED_TEMP:
				   case HttpURLConnection.HTTP_SEE_OTHER:
				      redirectUrl = connection.getHeaderField("Location");
				      if (redirectUrl.startsWith("/")) {
				         redirectUrl = sourceUrl.getProtocol() + "://" + sourceUrl.getAuthority() + redirectUrl;
				      }
				      break;

				  default:
				  	Log.d(TAG, "- default call...");
				  	redirectUrl = url;
					break;
				   }
			   } else {
				   redirectUrl = url;
			   }
			   connection.disconnect();
			   url = redirectUrl;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return url;
	}


	/**
	 * If the view is playing, calls d() first. Then it passes the URL and a header map carrying
	 * the fixed User-Agent to a(...) and calls start.
	 */
	public final void playUrl(String url){
		try {
			if (videoView.isPlaying()) {
				videoView.d();
			}
			Map<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("User-Agent", "cardimumtea");

			videoView.a(Uri.parse(url), headerMap);
			videoView.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Shows the info panel with a 5 s auto-hide. If the panel is already visible, only the
	 * deadline moves, so there is one polling chain for each time the panel is shown.
	 */
	public final void showChannelInfo()
	{
		try {

							if (channelInfoLayout.getVisibility() == View.VISIBLE) {
								lastInfoTouchTime = SystemClock.uptimeMillis();
							} else {
								infoHidden = false;
								new Handler().postDelayed(hideChannelInfoRunnable, 1000);
								lastInfoTouchTime = SystemClock.uptimeMillis();
								channelInfoLayout.setVisibility(View.VISIBLE);
							}

		} catch (Exception e)
		{e.printStackTrace();}
	}


	public final void onPlaybackTimeout() {

	}

	@Override
	public void onActivityResult(final int req, final int res, Intent data) {
		super.onActivityResult(req, res, data);
		StringHelper.logIntPair("onActivityResult req=", req, ", res=", res, TAG);

		// For this request code, the restart skip is cleared and the current channel is replayed.
		if (req == 12219) {
			skipRestartReload = false;

			playChannel(currentChannel);

		}
	}

	@Override
	public void onDestroy() {
		// Set before anything else so the clock and EPG loops stop re-posting.
		activityDestroyed = true;
		handler.removeCallbacks(retryPlayRunnable);
		if (videoView != null) {
			videoView.d();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// UP and DOWN in fullscreen change channel and then still fall through to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullscreen) {
			playNextChannel();
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullscreen) {
			playPreviousChannel();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fullscreen) {
				if (channelInfoLayout.getVisibility() == View.VISIBLE) {
					channelInfoLayout.setVisibility(View.GONE);
				} else {
					exitFullscreen();
				}
				return true;
			}

			if(categoryListLayout.getVisibility() == View.VISIBLE)
			{
				try {
					Log.d(TAG, "onKey: calls");
					channelList.setSelection(0);
					channelList.requestFocus();
					categoryListLayout.setVisibility(View.GONE);
					AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
					categoryListLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down));
				}
				catch (Exception e)
				{e.printStackTrace();}
				return true;
			}

			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		// Always asks onResume to replay, since d() is called on the video view below while the
		// activity is paused.
		replayOnResume = true;
		handler.removeCallbacks(retryPlayRunnable);
		try {
			if (videoView != null) {
				videoView.d();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	@Override
	public void onRestart() {
		super.onRestart();
		// A restart replays here, so the flag is cleared to stop onResume from starting the same
		// channel a second time.
		replayOnResume = false;
		if (skipRestartReload == false) {
			if (currentChannel != null) {
				playChannel(currentChannel);
			}
			Log.d(TAG, "onRestart: called");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		// A pending replay is consumed once, and playChannel resolves the URL again.
		if (replayOnResume) {
			replayOnResume = false;
			playChannel(currentChannel);
		}
	}

	/**
	 * When true, the next playChannel with a non-null channel enters fullscreen; every playChannel
	 * call clears it.
	 */
	public boolean pendingFullscreen;

	/**
	 * Stretches both the video view and its container to MATCH_PARENT with zero left, top and
	 * right margins. It also makes both lists unfocusable, so DPAD keys reach onKeyDown, and shows
	 * the info panel.
	 */
	public void enterFullscreen() {

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
		params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		params.alignWithParent = true;
		params.leftMargin = 0;
		params.topMargin = 0;
		params.rightMargin = 0;

		videoView.setLayoutParams(params);
		videoView.setFocusable(true);

		videoView.requestFocus();

		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
		params2.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		params2.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		params2.alignWithParent = true;
		params2.leftMargin = 0;
		params2.topMargin = 0;
		params2.rightMargin = 0;
		videoViewLayout.setLayoutParams(params2);

		categoryList.setFocusable(false);
		channelList.setFocusable(false);

		fullscreen = true;
		if (channelInfoLayout.getVisibility() == View.VISIBLE) {
			lastInfoTouchTime = SystemClock.uptimeMillis();
		} else {
			infoHidden = false;
			new Handler().postDelayed(hideChannelInfoRunnable, 1000);
			lastInfoTouchTime = SystemClock.uptimeMillis();
			channelInfoLayout.setVisibility(View.VISIBLE);
		}
		applyDisplayMode();
	}

	/**
	 * Restores the windowed size of 515 x 290 dp on TV layouts or 622 x 350 dp on others, scaled
	 * by the current density. For example, density 2.0 on a phone layout gives 1244 x 700 px.
	 * Focus then returns to the channel list.
	 */
	public void exitFullscreen() {

		if (skipListSelection == false) {
			try {
				// Reselects the playing row only while its index is inside the current list;
				// skipListSelection suppresses this for one call.
				if (currentChannelIndex < displayedChannels.size()) {
					channelList.setSelection(currentChannelIndex);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		skipListSelection = false;
		UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

		RelativeLayout.LayoutParams params = null;


		// The TV test uses the field metrics from onCreate so the size matches the chosen layout,
		// while the local metrics supply the current density.
		if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)){
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		 params =
					(RelativeLayout.LayoutParams) videoView.getLayoutParams();
			params.width = (int) (displayMetrics.density * 515);
			params.height = (int) (displayMetrics.density * 290);
		}else{
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

			params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
			params.width = (int) (displayMetrics.density * 622);
			params.height = (int) (displayMetrics.density * 350);
		}

		channelInfoLayout.setVisibility(View.GONE);
		videoView.setLayoutParams(params);
		videoView.clearFocus();
		videoView.setFocusable(false);

		RelativeLayout.LayoutParams params2  = null;
		if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {

			 params2 = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
			params2.width = (int) (displayMetrics.density * 515);
			params2.height = (int) (displayMetrics.density * 290);
		}
		else{
			 params2 = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
			params2.width = (int) (displayMetrics.density * 622);
			params2.height = (int) (displayMetrics.density * 350);
		}
		videoViewLayout.setLayoutParams(params2);
		categoryList.setFocusable(true);
		channelList.setFocusable(true);
		fullscreen = false;
		channelList.requestFocus();
		applyDisplayMode();
	}

	/**
	 * Called from onCreate on tablets and from both fullscreen transitions; all of the work is
	 * done by HomeActivity.hideSystemUi.
	 */
	public void applyDisplayMode() {

		 HomeActivity.hideSystemUi(this);


	}

	// records the channel in the recently watched list
	public final void addToFavourites(String channId) {
		try {
			if (favouritesManager != null) {
				// A channel that is already in the list is not added again, so its entry stays
				// where it was first added.
				if (!favouritesManager.getAll().contains(AppConstants.channelPrefix + channId)) {
					favouritesManager.add(AppConstants.channelPrefix + channId);
				}
			}
		} catch (Exception e)
		{e.printStackTrace();}

	}

}
