/*
 * Settings page with one button that wipes the app's local state. A click clears both cache
 * managers and fourteen SharedPreferences files, then deletes the cache directory, .apk files in
 * the shared download folder and the top-level entries of the internal files directory. After that
 * it shows a progress dialog for three seconds and a confirmation toast. Each stage has its own
 * try block, so a failure while deleting files does not stop the later stages. A failure while
 * clearing preferences, though, ends the handler before any file is touched. requestContentFocus
 * lets the host move focus onto the button.
 */
package app.core;

import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.core.main.db.CategoryDb;
import app.core.storage.DiskCacheManager;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.zara.play1.R;

import java.io.File;

public class ClearCacheFragment extends Fragment
{
    public Button clearButton;
    /**
     * Created fresh in each onCreateView from the current activity; its clearAll runs first on
     * every click.
     */
    public CategoryDb imageCacheManager;
    /**
     * Also created in onCreateView, and cleared right after imageCacheManager.
     */
    public DiskCacheManager diskCacheManager;
    public boolean isTablet;
    public DisplayMetrics metrics;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument strings are read and dropped, so arguments do not change this page.
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;

        isTablet = ClearCacheFragment.this.getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        // Pick the layout for TV, tablet or phone
        if (HomeActivity.isTvDevice(uiModeManager,metrics.densityDpi)) {
            view = inflater.inflate(R.layout.fragment_clear_cache_tv, container, false);
        }else if(isTablet) {
            view = inflater.inflate(R.layout.fragment_clear_cache, container, false);
        }else {
            view = inflater.inflate(R.layout.fragment_clear_cache_mobile, container, false);
        }
        // Both managers are built before the click listener is attached, so the null checks in
        // onClick only matter if construction was changed to fail softly.
        imageCacheManager=new CategoryDb(getActivity());
        diskCacheManager=new DiskCacheManager(getActivity());
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        clearButton= view.findViewById(R.id.clear_cache_btn);
        try
        {
            // The key listener receives this fragment, so it can call back into it.
            clearButton.setOnKeyListener(new ClearCacheKeyListener(this));
        } catch(Exception e)
        {
            e.printStackTrace();
        }
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    if(imageCacheManager!=null)
                        imageCacheManager.clearAll();
                    if(diskCacheManager!=null)
                        diskCacheManager.clearAll();
                    // Each name is a separate preferences file, and every file is emptied below.
                    SharedPreferences prefs1 = getActivity().getSharedPreferences("sortContentPreferences", Context.MODE_PRIVATE);
                    SharedPreferences prefs2 = getActivity().getSharedPreferences("LiveScreenPreferences", Context.MODE_PRIVATE);
                    SharedPreferences prefs3 = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);

                    SharedPreferences prefs4 = getActivity().getSharedPreferences("StbHwPreferences", Context.MODE_PRIVATE);
                    SharedPreferences prefs5 = getActivity().getSharedPreferences("livetvPreferences", Context.MODE_PRIVATE);

                    SharedPreferences prefs6 = getActivity().getSharedPreferences("vodPreferences", Context.MODE_PRIVATE);
                    SharedPreferences prefs7 = getActivity().getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE);

                    SharedPreferences prefs8 = getActivity().getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
                    SharedPreferences prefs9 = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                    SharedPreferences prefs10 = getActivity().getSharedPreferences("MainScreenPreferences", Context.MODE_PRIVATE);

                    SharedPreferences prefs11 = getActivity().getSharedPreferences("SortManagementPref", Context.MODE_PRIVATE);
                    SharedPreferences prefs12 = getActivity().getSharedPreferences("stblanguagepref", Context.MODE_PRIVATE);
                    SharedPreferences prefs13 = getActivity().getSharedPreferences("loginauthprefs", Context.MODE_PRIVATE);
                    SharedPreferences prefs14 = getActivity().getSharedPreferences("backgroundPref", Context.MODE_PRIVATE);

                    // apply queues the write and returns at once, so the removal may reach disk
                    // after the following file deletions have started.
                    prefs1.edit().clear().apply();
                    prefs2.edit().clear().apply();
                    prefs3.edit().clear().apply();

                    prefs4.edit().clear().apply();
                    prefs5.edit().clear().apply();

                    prefs6.edit().clear().apply();
                    prefs7.edit().clear().apply();

                    prefs8.edit().clear().apply();
                    prefs9.edit().clear().apply();
                    prefs10.edit().clear().apply();

                    prefs11.edit().clear().apply();
                    prefs12.edit().clear().apply();
                    prefs13.edit().clear().apply();
                    prefs14.edit().clear().apply();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    return;
                }
                try
                {
                    // Removes the cache directory itself as well as its contents. Any failure is
                    // silently ignored, so the next stages still run.
                    deleteRecursive(getActivity().getCacheDir());
                }
                catch(Exception e)
                {

                }
                try
                {
                    // Points at the "download" folder under the external storage root. If it does
                    // not exist it is created empty; otherwise only its top-level .apk files are
                    // deleted, and subfolders are left alone.
                    String downloadPath = Environment.getExternalStorageDirectory() + "/download/";
                    File folder = new File(downloadPath);

                    if (!folder.exists())
                    {
                        folder.mkdirs();
                    } else
                    {
                        // delete downloaded .apk files
                        File folder2 = new File(downloadPath);
                        File[] files = folder2.listFiles();
                        // listFiles returns null when the path is not a readable directory, and in
                        // that case nothing is deleted.
                        if (null == files) {
                            // do nothing
                        } else
                        {
                            for (int i = 0; i < files.length; i++) {
                                if (files[i].getName().endsWith(".apk")) {
                                    files[i].delete();
                                }
                            }
                        }
                    }

                }catch(Exception e){

                }
                try
                {
                    // Only the direct entries of the internal files directory are deleted.
                    // File.delete fails on a non-empty subdirectory, so such folders and their
                    // contents remain.
                    File cacheDirectory = new File(getActivity().getFilesDir().getAbsolutePath());
                    if(cacheDirectory.exists())
                    {
                        File[] files = cacheDirectory.listFiles();
                        if(null == files){
                            //Do nothing
                        }
                        else
                        {
                            for(int i = 0; i < files.length; i++){
                                files[i].delete();
                            }
                        }
                    }
                    // The dialog is cancelable and shown for a fixed three seconds. No work runs
                    // behind it; all clearing has already finished by this point.
                    final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getResources().getString(R.string.refreshing_please_wait));
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                    final Context context = getActivity();
                    // To dismiss the dialog
                    new Handler().postDelayed(new Runnable() {
                        // Runs 3000 ms later on the looper of the click's thread. The isShowing
                        // check skips dismissing a dialog the user already cancelled, but the
                        // toast shows either way, through the activity kept at the click, since
                        // the user may have left the page by then.
                        public void run() {
                            if((progressDialog!=null)&&progressDialog.isShowing())
                            {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(context,context.getResources().getString(R.string.all_data_refreshed),Toast.LENGTH_LONG).show();
                        }
                    }, 3000);
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    /**
     * Adds nothing to the base behaviour.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }
    // Deletes a file, or a directory with all of its contents
    public static boolean deleteRecursive(File profile_directory)
    {
        if(null!=profile_directory)
        {
            if (profile_directory.isDirectory())
            {
                String[] children = profile_directory.list();
                for (int i = 0; i < children.length; i++)
                {
                    boolean success = deleteRecursive(new File(profile_directory, children[i]));
                    if (!success)
                    {
                        return false;
                    }
                }
                return profile_directory.delete();
            }
            else if(profile_directory.isFile())
            {
                return profile_directory.delete();
            }
            else
            {
                // A path that is neither a directory nor a file, for example one that does not
                // exist, counts as a failure.
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Before onCreateView runs, clearButton is null; the resulting exception is caught and
     * printed, so the call is then a no-op.
     */
    public void requestContentFocus()
    {
        try
        {
            clearButton.requestFocus();
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
