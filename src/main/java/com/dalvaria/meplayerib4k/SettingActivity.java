/*
 * Shows the app's settings screen: a list of sixteen option labels, where picking a row swaps a
 * matching fragment into the settings_frame_container and updates the title text. onCreate picks
 * the layout and list adapter for TV, tablet or phone. It then asks for storage write permission,
 * loads the background, shows the network fragment first and starts an update check whose
 * listeners are given this activity. onActivityResult with request code 79 resumes installing an
 * "app.apk" file from apkDirectory once installs from unknown sources are allowed. D-pad right on
 * three rows passes focus into the tagged fragment, and focusSettingsList moves it back to the
 * list.
 */
package com.dalvaria.meplayerib4k;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.app.ActionBar;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.core.CryptoHelper;
import app.core.AllSettingsFragment;
import app.core.HideCategoriesFragment;
import app.core.AppInfoFragment;
import app.core.LivePlayerOptionsFragment;
import app.core.ParentalControlFragment;
import app.core.UpdateFragment;
import app.core.WifiStatusFragment;
import app.core.VodPlayerFragment;
import app.core.UpdateSuccessListener;
import app.core.UpdateErrorListener;
import app.core.ChangeMainScreenFragment;
import app.core.ChangeBackgroundFragment;
import app.core.ClearCacheFragment;
import app.core.SettingBackgroundHolder;
import app.core.SettingBackgroundTarget;
import app.core.adapters.TabletSettingsAdapter;
import app.core.adapters.MobileSettingsAdapter;
import app.core.adapters.TvSettingsAdapter;

import app.settings.fragments.ChangeLanguageFragment;
import app.settings.fragments.LiveTvTypeFragment;
import app.settings.fragments.ChangeLiveScreenFragment;
import app.settings.fragments.ContentStrategyFragment;
import app.settings.fragments.AutoBootFragment;

import com.android.volley.toolbox.StringRequest;
import app.util.LocaleHelper;

import com.bumptech.glide.Glide;
import com.zara.play1.R;

import net.http.request.queue.RequestQueueHolder;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.util.Vector;

/**
 * Activity that hosts the option list and one detail fragment at a time; the list index alone
 * decides which fragment is shown.
 */
public class SettingActivity extends AppCompatActivity {
    /**
     * Option list built in onCreate; the selection, key and click listeners all hang on it, and
     * focusSettingsList gives it focus again.
     */
    public ListView settingsList;
    /**
     * Looked up and set to GONE in onCreate; nothing else in this class touches it.
     */
    public Button firebaseUpdateButton;

    /**
     * Option labels in display order; a label's index is the position the listeners switch on, so
     * adding or reordering an entry means editing both switch statements to match.
     */
    public Vector<String> options = new Vector<>();
    /**
     * Read from the R.bool.isTablet resource, so its value follows resource qualifiers; it chooses
     * the tablet layout and adapter when the device is not a TV, and the window flags.
     */
    public boolean isTablet;
    /**
     * Root layout whose background gets the fallback colour when loading the background image
     * throws.
     */
    public RelativeLayout topLayout;
    /**
     * False until the list's first onItemSelected call has passed, so that the selection made when
     * the list is first laid out does not replace the default fragment.
     */
    public boolean initialSelectionDone;
    /**
     * Title showing the current option's name; it is assigned near the end of onCreate, after the
     * listeners are registered, and every write to it is null-checked.
     */
    public TextView currentOptionText;
    /**
     * Directory prefix for the downloaded "app.apk"; public, so code outside this class may set
     * it. The O and N branches join it to the file name by plain concatenation and so need a
     * trailing separator, while the oldest branch uses the File(parent, child) form, which adds
     * one. With the default empty value the path is just "app.apk".
     */
    public String apkDirectory = "";
    /**
     * Filled from the default display in onCreate; its densityDpi feeds the TV-device test.
     */
    public DisplayMetrics displayMetrics;

    /**
     * Continues an APK install after the user returns from the unknown-sources settings page. Only
     * request code 79 is handled; the installer launches below use code 0, which falls through and
     * does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // 79: returned from the "install unknown apps" settings screen
        if(requestCode==79){
            Log.d("SettingActivity", "onActivityResult: called ");
            try {
                Log.d("SettingActivity", "installApkProgramatically: " + apkDirectory);
                // Intent to this package's own "install unknown apps" page; it is only launched
                // when the permission is still missing, again with code 79, so the user is sent
                // back there until they allow it or the activity stops receiving 79.
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s", getPackageName())));
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    Log.d("SettingActivity", "installApkProgramatically: called0");

                    // canRequestPackageInstalls exists from API 26 (O), which is why this check
                    // sits inside the O branch.
                    if (!getPackageManager().canRequestPackageInstalls()) {
                        Log.d("SettingActivity", "installApkProgramatically: called1");
                        startActivityForResult(intent, 79);
                    } else {
                        Log.d("SettingActivity", "installApkProgramatically: called2");
                        Uri uri = FileProvider.getUriForFile(this, this.getPackageName()+".provider", new File(apkDirectory + "app.apk"));
                        Intent intent1 = new Intent(Intent.ACTION_VIEW,uri);
                        // Marks the install request as coming from a known source, for the system
                        // installer to read.
                        intent1.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                        intent1.setDataAndType(uri,"application/vnd.android.package-archive");
                        // NEW_TASK together with CLEAR_TASK starts the installer in a fresh task;
                        // setFlags replaces any earlier flags, so the read grant must be added
                        // after this line.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // Without this grant the installer cannot open the content URI served by
                        // the FileProvider.
                        intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivityForResult(intent1, 0);
                    }
                } else {
                    // API 24 and 25: content URIs are already required, but there is no per-app
                    // install permission to check, so the installer is launched at once.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        File file = new File(apkDirectory + "app.apk");
                        // The authority is written out literally here, while the O branch builds
                        // it from getPackageName(); both must name the same declared provider for
                        // the lookup to succeed.
                        Uri apkUri = FileProvider.getUriForFile(this,"com.dalvaria.meplayerib4k.provider", file);
                        install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivityForResult(install, 0);
                    } else {
                        Uri uri = Uri.fromFile(new File(apkDirectory, "app.apk"));
                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                        intent1.setDataAndType(uri, "application/vnd.android.package-archive");
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(intent1, 0);
                    }
                }
            } catch (Exception e) {
                Log.i("SettingActivity", "" + e.getMessage());
                Toast.makeText(this, "Unable to install the update", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Builds the whole screen. The steps run in this order: window and layout first, then the list
     * data and listeners, then the views the listeners write to, then the default fragment and the
     * update check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tablet flag must be known before the layout is chosen, as it drives both the layout
        // and the window flags below.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        displayMetrics = new DisplayMetrics();
        // getMetrics fills the object passed in; densityDpi and the pixel sizes are then logged
        // and used in the TV test.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("SettingActivity", "onCreate: "+isTablet+" "+displayMetrics.densityDpi+" "+displayMetrics.density+" "+displayMetrics.widthPixels+" "+displayMetrics.heightPixels);

        UiModeManager uiModeManager = (UiModeManager)this.getSystemService(UI_MODE_SERVICE);

        // The TV test runs first, so a device that is both a TV and flagged as a tablet gets the
        // TV layout.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_mainsettings_tv);

        } else if (isTablet) {


            // Each of the three layouts must provide every id looked up later; settings_lv,
            // settings_frame_container, firebase_update_button and settings_text are dereferenced
            // without null checks.
            setContentView(R.layout.activity_mainsettings);
        } else  {

            setContentView(R.layout.activity_mainsettings_mobile);
        }
        // Window setup depends only on isTablet, not on the TV test, so a TV that is not flagged
        // as a tablet takes the non-tablet branch here even though it showed the TV layout.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            // getActionBar returns the framework action bar, which can be null in an AppCompat
            // activity, hence the null check before hiding it.
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            // Tablets also get the shared system-UI hiding from HomeActivity on top of the flags
            // set above.
            HomeActivity.hideSystemUi(this);
        }else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Starts as granted and turns false at the first permission in the array that is not held;
        // the array has a single entry.
        boolean isPermissionOn = true;
        final String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (final String perm : permission) {
            // checkCallingOrSelfPermission also counts this app's own grants, which is the case
            // that matters here.
            if (checkCallingOrSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                isPermissionOn = false;
                break;
            }
        }
        if (!isPermissionOn) {
            final String[] permission1 = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Runtime permission requests exist only from API 23 (M); below that, install-time
            // grants apply, and nothing is requested. The answer comes back later, and onCreate
            // goes on without waiting for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permission1, 4123);
            }
        }
        try{
            // The background drawable is loaded through Glide into a target built around a holder
            // that wraps this activity; an exception from that path switches to the plain settings
            // colour on topLayout.
            topLayout = (RelativeLayout)findViewById(R.id.top_relative_layout);
            Glide.with(SettingActivity.this).load(Integer.valueOf(R.drawable.back111)).into(new SettingBackgroundTarget(new SettingBackgroundHolder(this)));
        }catch (Exception ex){
            topLayout.setBackgroundColor(ContextCompat.getColor(SettingActivity.this,R.color.colorSettingBackground));
            ex.printStackTrace();
        }

        // Resets the skip flag so the first selection event after this onCreate is again ignored.
        initialSelectionDone = false;
        try{
            // Clearing before filling keeps the list at exactly the sixteen entries below, in this
            // order, which the switch positions 0 to 15 depend on.
            options.clear();
            // Position 0 is the network entry, which matches the fragment shown by default at the
            // end of onCreate.
            options.add(getResources().getString(R.string.set_network));
            options.add(getResources().getString(R.string.set_parental_control));
            options.add(getResources().getString(R.string.set_check_for_updates));
            options.add(getResources().getString(R.string.set_main_screen_options));
            options.add(getResources().getString(R.string.live_screen_options));
            options.add(getResources().getString(R.string.set_language_options));
            options.add(getResources().getString(R.string.set_app_info));
            options.add(getResources().getString(R.string.clear_cache));
            options.add(getResources().getString(R.string.set_manage_categories));
            options.add(getResources().getString(R.string.set_choose_live_player));
            options.add(getResources().getString(R.string.set_choose_vod_player));
            options.add(getResources().getString(R.string.set_change_main_wall));
            options.add(getResources().getString(R.string.set_content_strategy));
            options.add(getResources().getString(R.string.live_tv_type));
            options.add(getResources().getString(R.string.auto_boot));
            options.add(getResources().getString(R.string.set_all_settings));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // The adapter choice repeats the layout choice above, so the list's row views always match
        // the layout that was inflated.
        settingsList = (ListView)findViewById(R.id.settings_lv);
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {

            settingsList.setAdapter(new TvSettingsAdapter(SettingActivity.this, options));

        } else if (isTablet) {


            settingsList.setAdapter(new TabletSettingsAdapter(SettingActivity.this, options));
        } else  {

            settingsList.setAdapter(new MobileSettingsAdapter(SettingActivity.this, options));
        }

        // Selection changes come from focus moves, as with D-pad navigation, so on a TV moving up
        // or down the list swaps the detail fragment without a click.
        settingsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first selection event comes from the initial layout and is ignored
                if(initialSelectionDone){
                    // Each case replaces the container's fragment with a new instance and updates
                    // the title. Positions 1, 7 and 8 attach tags so the key listener can find
                    // those fragments later; every other fragment is added with a null tag.
                    switch (position){
                        // Example: moving focus to row 0 shows a new WifiStatusFragment and sets
                        // the title to the set_network string.
                        case 0:
                            try{
                                WifiStatusFragment wifiFragment = new WifiStatusFragment();
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.settings_frame_container, wifiFragment, null);
                                transaction.commit();
                                if(currentOptionText !=null)
                                    currentOptionText.setText(getResources().getString(R.string.set_network));
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                            break;
                        case 1:
                            try{
                                ParentalControlFragment informationFragment = new ParentalControlFragment();
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                // This tag must equal the one the D-pad-right handler passes to
                                // findFragmentByTag, or focus will not move into this fragment.
                                transaction.replace(R.id.settings_frame_container, informationFragment, "FragmentParentalControl");
                                transaction.commit();
                                if(currentOptionText !=null)
                                    currentOptionText.setText(getResources().getString(R.string.set_parental_control));
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                            break;
                        case 2:
                            try{
                                UpdateFragment updateFragment = new UpdateFragment();
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.settings_frame_container, updateFragment, null);
                                transaction.commit();
                                if(currentOptionText !=null)
                                    currentOptionText.setText(getResources().getString(R.string.set_check_for_updates));
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                            break;
                        case 3:
                            try{
                                ChangeMainScreenFragment updateFragment = new ChangeMainScreenFragment();
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.settings_frame_container, updateFragment, null);
                                transaction.commit();
                                if(currentOptionText !=null)
                                    currentOptionText.setText(getResources().getString(R.string.set_main_screen_options));
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                            break;
                        case 4:
                            try{
                                ChangeLiveScreenFragment fragment = new ChangeLiveScreenFragment();
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.settings_frame_container, fragment, null);
                                transaction.commit();
                                if(currentOptionText !=null)
                                    currentOptionText.setText(getResources().getString(R.string.live_screen_options));
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                            break;
                        case 5:
                            try{
                                ChangeLanguageFragment changeLanguageFragment = new ChangeLanguageFragment();
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.settings_frame_container, changeLanguageFragment, null);
                                transaction.commit();
                                if(currentOptionText !=null)
                                    currentOptionText.setText(getResources().getString(R.string.set_language_options));
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                            break;
                        case 6:
                            try{
                                AppInfoFragment changeLanguageFragment = new AppInfoFragment();
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.settings_frame_container, changeLanguageFragment, null);
                                transaction.commit();
                                if(currentOptionText !=null)
                                    currentOptionText.setText(getResources().getString(R.string.set_app_info));
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                            break;
                        case 7:
                            try{
                                ClearCacheFragment informationFragment = new ClearCacheFragment();
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                // Tag read back by the key listener when row 7 is selected.
                                transaction.replace(R.id.settings_frame_container, informationFragment, "FragmentClearCache");
                                transaction.commit();
                                if(currentOptionText !=null)
                                    currentOptionText.setText(getResources().getString(R.string.clear_cache));
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                            break;
                        case 8:
                            try{
                                HideCategoriesFragment informationFragment = new HideCategoriesFragment();
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                // Tag read back by the key listener when row 8 is selected.
                                transaction.replace(R.id.settings_frame_container, informationFragment, "HideCatFragment");
                                transaction.commit();
                                if(currentOptionText !=null)
                                    currentOptionText.setText(getResources().getString(R.string.set_manage_categories));
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                            break;
                        case 9:
                            try{
                                LivePlayerOptionsFragment changeLanguageFragment = new LivePlayerOptionsFragment();
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.settings_frame_container, changeLanguageFragment, null);
                                transaction.commit();
                                if(currentOptionText !=null)
                                    currentOptionText.setText(getResources().getString(R.string.set_choose_live_player));
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                            break;
                        case 10:
                            try{
                                VodPlayerFragment changeLanguageFragment = new VodPlayerFragment();
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.settings_frame_container, changeLanguageFragment, null);
                                transaction.commit();
                                if(currentOptionText !=null)
                                    currentOptionText.setText(getResources().getString(R.string.set_choose_vod_player));
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                            break;
                        case 11:
                            try{
                                ChangeBackgroundFragment subtitleFragment = new ChangeBackgroundFragment();
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.settings_frame_container, subtitleFragment, null);
                                transaction.commit();
                                if(currentOptionText !=null)
                                    currentOptionText.setText(getResources().getString(R.string.set_change_main_wall));
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                            break;
                        case 12:
                            try{
                                ContentStrategyFragment changeLanguageFragment = new ContentStrategyFragment();
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.settings_frame_container, changeLanguageFragment, null);
                                transaction.commit();
                                if(currentOptionText !=null)
                                    currentOptionText.setText(getResources().getString(R.string.set_content_strategy));
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                            break;
                        case 13:
                            try{
                                LiveTvTypeFragment changeLanguageFragment = new LiveTvTypeFragment();
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.settings_frame_container, changeLanguageFragment, null);
                                transaction.commit();
                                if(currentOptionText !=null)
                                    currentOptionText.setText(getResources().getString(R.string.live_tv_type));
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                            break;
                        case 14:
                            try{
                                AutoBootFragment changeLanguageFragment = new AutoBootFragment();
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.settings_frame_container, changeLanguageFragment, null);
                                transaction.commit();
                                if(currentOptionText !=null)
                                    currentOptionText.setText(getResources().getString(R.string.auto_boot));
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                            break;
                        case 15:
                            try{
                                AllSettingsFragment changeLanguageFragment = new AllSettingsFragment();
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.settings_frame_container, changeLanguageFragment, null);
                                transaction.commit();
                                if(currentOptionText !=null)
                                    currentOptionText.setText(getResources().getString(R.string.set_all_settings));
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                            break;

                    }
                }
                // Set after the switch, so the first event only sets the flag, and every later one
                // reaches the switch. Example: at start-up the list reports position 0 once, and
                // that event is skipped, since the network fragment is already showing.
                initialSelectionDone = true;
            }

            // Losing the selection keeps whatever fragment is showing.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // D-pad right hands focus from the list into the detail pane, but only for the three
        // fragments that have tags and requestContentFocus.
        settingsList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT){
                    // Only the key-down half is acted on, so one press moves focus once and not
                    // again on release.
                    if(event.getAction()==KeyEvent.ACTION_DOWN){
                        if(settingsList!=null){
                            // getSelectedItemPosition returns -1 when nothing is selected, and
                            // then none of the three branches match.
                            int position = settingsList.getSelectedItemPosition();
                            if(position==1){
                                if(position!=-1){
                                    // The lookup goes by tag, so it finds the fragment only while
                                    // the one added for row 1 is still in the container; a null
                                    // result means another fragment replaced it, and nothing
                                    // happens.
                                    ParentalControlFragment firstChildFragment = (ParentalControlFragment)getSupportFragmentManager().findFragmentByTag("FragmentParentalControl");
                                    if(firstChildFragment !=null)
                                        firstChildFragment.requestContentFocus();
                                }
                            }else if(position==7){
                                if(position!=-1){
                                    ClearCacheFragment firstChildFragment = (ClearCacheFragment)getSupportFragmentManager().findFragmentByTag("FragmentClearCache");
                                    if(firstChildFragment !=null)
                                        firstChildFragment.requestContentFocus();
                                }
                            }else if(position==8){
                                if(position!=-1){
                                    HideCategoriesFragment firstChildFragment = (HideCategoriesFragment)getSupportFragmentManager().findFragmentByTag("HideCatFragment");
                                    if(firstChildFragment !=null)
                                        firstChildFragment.requestContentFocus();
                                }
                            }
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the list's own key handling
                // still runs after the focus hand-off.
                return false;
            }
        });
        // Clicks, from touch or the centre key, use the same mapping as selection but with no
        // first-event skip, so every click shows its fragment, even re-clicking the row already
        // showing.
        settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    // Example: tapping row 0 shows a new WifiStatusFragment and sets the title to
                    // set_network, just as the selection listener does for the same row.
                    case 0:
                        try{
                            WifiStatusFragment wifiFragment = new WifiStatusFragment();
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.settings_frame_container, wifiFragment, null);
                            transaction.commit();
                            if(currentOptionText !=null)
                                currentOptionText.setText(getResources().getString(R.string.set_network));
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        break;
                    case 1:
                        try{
                            ParentalControlFragment informationFragment = new ParentalControlFragment();
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.settings_frame_container, informationFragment, "FragmentParentalControl");
                            transaction.commit();
                            if(currentOptionText !=null)
                                currentOptionText.setText(getResources().getString(R.string.set_parental_control));
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        break;
                    case 2:
                        try{
                            UpdateFragment updateFragment = new UpdateFragment();
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.settings_frame_container, updateFragment, null);
                            transaction.commit();
                            if(currentOptionText !=null)
                                currentOptionText.setText(getResources().getString(R.string.set_check_for_updates));
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        break;
                    case 3:
                        try{
                            ChangeMainScreenFragment updateFragment = new ChangeMainScreenFragment();
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.settings_frame_container, updateFragment, null);
                            transaction.commit();
                            if(currentOptionText !=null)
                                currentOptionText.setText(getResources().getString(R.string.set_main_screen_options));
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        break;
                    case 4:
                        try{
                            ChangeLiveScreenFragment updateFragment = new ChangeLiveScreenFragment();
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.settings_frame_container, updateFragment, null);
                            transaction.commit();
                            if(currentOptionText !=null)
                                currentOptionText.setText(getResources().getString(R.string.live_screen_options));
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        break;
                    // Example: clicking row 5 swaps in ChangeLanguageFragment and sets the title
                    // to the set_language_options string.
                    case 5:
                        try{
                            ChangeLanguageFragment changeLanguageFragment = new ChangeLanguageFragment();
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.settings_frame_container, changeLanguageFragment, null);
                            transaction.commit();
                            if(currentOptionText !=null)
                                currentOptionText.setText(getResources().getString(R.string.set_language_options));
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        break;
                    case 6:
                        try{
                            AppInfoFragment changeLanguageFragment = new AppInfoFragment();
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.settings_frame_container, changeLanguageFragment, null);
                            transaction.commit();
                            if(currentOptionText !=null)
                                currentOptionText.setText(getResources().getString(R.string.set_app_info));
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        break;
                    case 7:
                        try{
                            ClearCacheFragment informationFragment = new ClearCacheFragment();
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.settings_frame_container, informationFragment, "FragmentClearCache");
                            transaction.commit();
                            if(currentOptionText !=null)
                                currentOptionText.setText(getResources().getString(R.string.clear_cache));
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        break;
                    case 8:
                        try{
                            HideCategoriesFragment informationFragment = new HideCategoriesFragment();
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.settings_frame_container, informationFragment, "HideCatFragment");
                            transaction.commit();
                            if(currentOptionText !=null)
                                currentOptionText.setText(getResources().getString(R.string.set_manage_categories));
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        break;
                    case 9:
                        try{
                            LivePlayerOptionsFragment changeLanguageFragment = new LivePlayerOptionsFragment();
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.settings_frame_container, changeLanguageFragment, null);
                            transaction.commit();
                            if(currentOptionText !=null)
                                currentOptionText.setText(getResources().getString(R.string.set_choose_live_player));
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        break;
                    case 10:
                        try{
                            VodPlayerFragment changeLanguageFragment = new VodPlayerFragment();
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.settings_frame_container, changeLanguageFragment, null);
                            transaction.commit();
                            if(currentOptionText !=null)
                                currentOptionText.setText(getResources().getString(R.string.set_choose_vod_player));
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        break;
                    case 11:
                        try{
                            ChangeBackgroundFragment subtitleFragment = new ChangeBackgroundFragment();
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.settings_frame_container, subtitleFragment, null);
                            transaction.commit();
                            if(currentOptionText !=null)
                                currentOptionText.setText(getResources().getString(R.string.set_change_main_wall));
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        break;
                    case 12:
                        try{
                            ContentStrategyFragment changeLanguageFragment = new ContentStrategyFragment();
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.settings_frame_container, changeLanguageFragment, null);
                            transaction.commit();
                            if(currentOptionText !=null)
                                currentOptionText.setText(getResources().getString(R.string.set_content_strategy));
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        break;
                    case 13:
                        try{
                            LiveTvTypeFragment changeLanguageFragment = new LiveTvTypeFragment();
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.settings_frame_container, changeLanguageFragment, null);
                            transaction.commit();
                            if(currentOptionText !=null)
                                currentOptionText.setText(getResources().getString(R.string.live_tv_type));
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        break;
                    case 14:
                        try{
                            AutoBootFragment changeLanguageFragment = new AutoBootFragment();
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.settings_frame_container, changeLanguageFragment, null);
                            transaction.commit();
                            if(currentOptionText !=null)
                                currentOptionText.setText(getResources().getString(R.string.auto_boot));
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        break;
                    case 15:
                        try{
                            AllSettingsFragment changeLanguageFragment = new AllSettingsFragment();
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.settings_frame_container, changeLanguageFragment, null);
                            transaction.commit();
                            if(currentOptionText !=null)
                                currentOptionText.setText(getResources().getString(R.string.set_all_settings));
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        break;

                }
            }
        });
        // Assigned only now, after the listeners exist; they run later, on user input, so they see
        // this value, and their null checks cover a layout that has no current_option view.
        currentOptionText = (TextView)findViewById(R.id.current_option);
        firebaseUpdateButton = (Button)findViewById(R.id.firebase_update_button);
        // The button is hidden on every layout as soon as it is found.
        firebaseUpdateButton.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodManager Imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        TextView settingsTV = (TextView)findViewById(R.id.settings_text);
        // The heading typeface is loaded from the app's assets each time the activity is created.
        Typeface font1 = Typeface.createFromAsset(getAssets(),"santor.otf");
        settingsTV.setTypeface(font1);
        // The network fragment is shown at start-up by a direct transaction, because the first
        // selection event is skipped and no click has happened yet.
        WifiStatusFragment wifiFragment = new WifiStatusFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.settings_frame_container, wifiFragment, null);
        transaction.commit();
        // Runs after the layout and default fragment are in place, so the update listeners, which
        // receive this activity, find the UI already built.
        checkForUpdate();
        // The title is set to match the default fragment, the same as position 0 in both switches.
        if(currentOptionText !=null)
            currentOptionText.setText(getResources().getString(R.string.set_network));



    }
    /**
     * Wraps the base context with LocaleHelper before any resources are read, so the option labels
     * loaded in onCreate come from the locale that helper picks.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }
    /**
     * Queues one Volley GET request (method code 0) on the shared request queue; the URL comes
     * from CryptoHelper.decrypt, and the result goes to UpdateSuccessListener or
     * UpdateErrorListener, both built around this activity. If decrypting or queueing throws, the
     * error is printed and no request is sent.
     */
    public void checkForUpdate() {
        try{
            RequestQueueHolder.getInstance(this).addToRequestQueue(new StringRequest(0, CryptoHelper.decrypt("JxszghSZ8jBp8rydLbkzb8960Q4q3i8T11FahaWl-czeeiloLvTTcvkkyKYVx0zD7UNLCnNIA_pKq5qQtS08Uw==","REPLACE_WITH_KEY".getBytes()), new UpdateSuccessListener(this), new UpdateErrorListener(this)));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Public counterpart to the D-pad-right hand-off: it gives focus back to the option list. A
     * null list or any other failure is printed, not thrown.
     */
    public void focusSettingsList(){
        try{
            settingsList.requestFocus();
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

}
