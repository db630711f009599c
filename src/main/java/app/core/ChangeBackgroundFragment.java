/*
 * Lets the user pick one of twelve fixed wallpaper thumbnails and stores the choice in shared
 * preferences. onCreateView chooses a TV, tablet or mobile layout, binds the twelve ImageViews,
 * makes the fragment their click listener and loads each drawable into its thumbnail with Glide. A
 * BackgroundFocusTask is posted 500 ms after creation. It is posted again after every left-key
 * exit from images 1, 5 or 9; those exits first disable every thumbnail and hand focus to the
 * SettingActivity's settings list. A click maps the view id to a drawable name, which
 * saveBackground writes under a fixed key.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.SettingActivity;
import com.zara.play1.R;

public class ChangeBackgroundFragment extends Fragment implements View.OnClickListener {
    /**
     * Thumbnails bound to bg_main1 through bg_main12. Image n shows drawable back(110+n), and
     * clicking it saves that same name; backgroundImage7 pairs with back117.
     */
    public ImageView backgroundImage1;
    public ImageView backgroundImage2;
    public ImageView backgroundImage3;
    public ImageView backgroundImage4;
    public ImageView backgroundImage5;
    public ImageView backgroundImage6;
    public ImageView backgroundImage7;
    public ImageView backgroundImage8;
    public ImageView backgroundImage9;
    public ImageView backgroundImage10;
    public ImageView backgroundImage11;
    public ImageView backgroundImage12;
    /**
     * Filled at the top of onCreateView; the TV test reads displayMetrics.densityDpi.
     */
    public DisplayMetrics displayMetrics;
    public boolean isTablet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.isTablet = getResources().getBoolean(R.bool.isTablet);
        this.displayMetrics = new DisplayMetrics();
        android.app.UiModeManager uiModeManager = (android.app.UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);

        View view;
        // The TV layout comes first; isTablet decides only when isTvDevice returns false.
        if (HomeActivity.isTvDevice(uiModeManager, this.displayMetrics.densityDpi)) {
            view = inflater.inflate(R.layout.fragment_change_background_tv, container, false);
        } else {
            if (this.isTablet) {
                view = inflater.inflate(R.layout.fragment_change_background, container, false);
            } else {
                view = inflater.inflate(R.layout.fragment_change_background_mobile, container, false);
            }
        }

        // Inicialización de ImageViews
        this.backgroundImage1 = view.findViewById(R.id.bg_main1);
        // Every layout variant must define all twelve bg_main ids, since each field is
        // dereferenced right after this block with no null check.
        this.backgroundImage2 = view.findViewById(R.id.bg_main2);
        this.backgroundImage3 = view.findViewById(R.id.bg_main3);
        this.backgroundImage4 = view.findViewById(R.id.bg_main4);
        this.backgroundImage5 = view.findViewById(R.id.bg_main5);
        this.backgroundImage6 = view.findViewById(R.id.bg_main6);
        this.backgroundImage7 = view.findViewById(R.id.bg_main7);
        this.backgroundImage8 = view.findViewById(R.id.bg_main8);
        this.backgroundImage9 = view.findViewById(R.id.bg_main9);
        this.backgroundImage10 = view.findViewById(R.id.bg_main10);
        this.backgroundImage11 = view.findViewById(R.id.bg_main11);
        this.backgroundImage12 = view.findViewById(R.id.bg_main12);

        // Configuración de listeners
        this.backgroundImage1.setOnClickListener(this);
        this.backgroundImage2.setOnClickListener(this);
        this.backgroundImage3.setOnClickListener(this);
        this.backgroundImage4.setOnClickListener(this);
        this.backgroundImage5.setOnClickListener(this);
        this.backgroundImage6.setOnClickListener(this);
        this.backgroundImage7.setOnClickListener(this);
        this.backgroundImage8.setOnClickListener(this);
        this.backgroundImage9.setOnClickListener(this);
        this.backgroundImage10.setOnClickListener(this);
        this.backgroundImage11.setOnClickListener(this);
        this.backgroundImage12.setOnClickListener(this);

        try {
            // new Handler() uses the Looper of the calling thread, the main thread here, so the
            // task runs on it 500 ms after onCreateView has returned the view.
            new Handler().postDelayed(new BackgroundFocusTask(this), 500L);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Configurar listeners de tecla (KeyListener) de la primera columna
        this.backgroundImage1.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of a left press acts; the matching ACTION_UP passes
                // through. The order is fixed: thumbnails lose focusability first, the list takes
                // focus next, and the delayed task is queued last. Returning false leaves the key
                // for default handling.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ChangeBackgroundFragment.disableImagesOf(ChangeBackgroundFragment.this);
                    ((SettingActivity) getActivity()).focusSettingsList();
                    scheduleFocusTask();
                }
                return false;
            }
        });

        // Same left-key exit as on image 1, repeated for image 5.
        this.backgroundImage5.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ChangeBackgroundFragment.disableImagesOf(ChangeBackgroundFragment.this);
                    ((SettingActivity) getActivity()).focusSettingsList();
                    scheduleFocusTask();
                }
                return false;
            }
        });

        // Same left-key exit for image 9. The other thumbnails get no key listener, so left
        // presses on them use default focus search.
        this.backgroundImage9.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ChangeBackgroundFragment.disableImagesOf(ChangeBackgroundFragment.this);
                    ((SettingActivity) getActivity()).focusSettingsList();
                    scheduleFocusTask();
                }
                return false;
            }
        });

        // Cargar imágenes con Glide
        try {
            // Each load passes a drawable id boxed as Integer so Glide treats it as a resource.
            // skipMemoryCache(true) keeps these bitmaps out of the memory cache, while
            // DiskCacheStrategy.ALL leaves disk caching on. override(300, 169) decodes at 300 by
            // 169 pixels, close to 16:9 (300 / 169 ≈ 1.775).
            Glide.with(getActivity())
                    .load(Integer.valueOf(R.drawable.back111))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(300, 169)
                    .into(this.backgroundImage1);

            Glide.with(getActivity())
                    .load(Integer.valueOf(R.drawable.back112))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(300, 169)
                    .into(this.backgroundImage2);

            Glide.with(getActivity())
                    .load(Integer.valueOf(R.drawable.back113))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(300, 169)
                    .into(this.backgroundImage3);

            Glide.with(getActivity())
                    .load(Integer.valueOf(R.drawable.back114))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(300, 169)
                    .into(this.backgroundImage4);

            Glide.with(getActivity())
                    .load(Integer.valueOf(R.drawable.back115))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(300, 169)
                    .into(this.backgroundImage5);

            Glide.with(getActivity())
                    .load(Integer.valueOf(R.drawable.back116))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(300, 169)
                    .into(this.backgroundImage6);

            Glide.with(getActivity())
                    .load(Integer.valueOf(R.drawable.back117))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(300, 169)
                    .into(this.backgroundImage7);

            Glide.with(getActivity())
                    .load(Integer.valueOf(R.drawable.back118))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(300, 169)
                    .into(this.backgroundImage8);

            Glide.with(getActivity())
                    .load(Integer.valueOf(R.drawable.back119))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(300, 169)
                    .into(this.backgroundImage9);

            Glide.with(getActivity())
                    .load(Integer.valueOf(R.drawable.back120))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(300, 169)
                    .into(this.backgroundImage10);

            Glide.with(getActivity())
                    .load(Integer.valueOf(R.drawable.back121))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(300, 169)
                    .into(this.backgroundImage11);

            Glide.with(getActivity())
                    .load(Integer.valueOf(R.drawable.back122))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(300, 169)
                    .into(this.backgroundImage12);
        } catch (Exception e) {
            // A failure in any load skips every later thumbnail in the sequence; earlier ones keep
            // their request.
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Static entry used by the anonymous key listeners; it only forwards to disableImages on the
     * given fragment.
     */
    public static void disableImagesOf(ChangeBackgroundFragment fragment) {
        fragment.disableImages();
    }

    // Quita el foco y los clics a todas las miniaturas
    public final void disableImages() {
        // Every thumbnail is made unfocusable and unclickable, so neither focus search nor clicks
        // can reach the grid until these flags are set again. If a field is still null, the
        // NullPointerException is caught here and the thumbnails after it stay enabled.
        try {
            this.backgroundImage1.setFocusable(false);
            this.backgroundImage1.setClickable(false);
            this.backgroundImage2.setFocusable(false);
            this.backgroundImage2.setClickable(false);
            this.backgroundImage3.setFocusable(false);
            this.backgroundImage3.setClickable(false);
            this.backgroundImage4.setFocusable(false);
            this.backgroundImage4.setClickable(false);
            this.backgroundImage5.setFocusable(false);
            this.backgroundImage5.setClickable(false);
            this.backgroundImage6.setFocusable(false);
            this.backgroundImage6.setClickable(false);
            this.backgroundImage7.setFocusable(false);
            this.backgroundImage7.setClickable(false);
            this.backgroundImage8.setFocusable(false);
            this.backgroundImage8.setClickable(false);
            this.backgroundImage9.setFocusable(false);
            this.backgroundImage9.setClickable(false);
            this.backgroundImage10.setFocusable(false);
            this.backgroundImage10.setClickable(false);
            this.backgroundImage11.setFocusable(false);
            this.backgroundImage11.setClickable(false);
            this.backgroundImage12.setFocusable(false);
            this.backgroundImage12.setClickable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a fresh BackgroundFocusTask on each call, so repeated left presses queue one task per
     * press, each running 500 ms after its press.
     */
    public final void scheduleFocusTask() {
        try {
            // Handler con retardo de 500 ms
            new Handler().postDelayed(new BackgroundFocusTask(this), 500L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    /**
     * Writes the chosen drawable name under key newbackgroundis in the private backgroundPref
     * file. commit() writes synchronously on the calling thread before the toast appears. If the
     * fragment has no activity, the call throws, the catch logs it and no toast shows.
     */
    public void saveBackground(String backgroundTag) {
        try {
            SharedPreferences sharedPref = getActivity().getSharedPreferences("backgroundPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("newbackgroundis", backgroundTag);
            editor.commit();

            Toast.makeText(getActivity(),
                    getResources().getString(R.string.you_have_changed_main_screen_wall),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Stays empty only on the default branch, which returns before saving, so an empty
            // name is never written.
            String selectedBackground = "";

            int viewId = view.getId();
            // Each id maps to the drawable name loaded into that thumbnail, so a click on bg_main3
            // saves back113.
            switch (viewId) {
                case R.id.bg_main1:
                    selectedBackground = "back111";
                    break;
                case R.id.bg_main2:
                    selectedBackground = "back112";
                    break;
                case R.id.bg_main3:
                    selectedBackground = "back113";
                    break;
                case R.id.bg_main4:
                    selectedBackground = "back114";
                    break;
                case R.id.bg_main5:
                    selectedBackground = "back115";
                    break;
                case R.id.bg_main6:
                    selectedBackground = "back116";
                    break;
                case R.id.bg_main7:
                    selectedBackground = "back117";
                    break;
                case R.id.bg_main8:
                    selectedBackground = "back118";
                    break;
                case R.id.bg_main9:
                    selectedBackground = "back119";
                    break;
                case R.id.bg_main10:
                    selectedBackground = "back120";
                    break;
                case R.id.bg_main11:
                    selectedBackground = "back121";
                    break;
                case R.id.bg_main12:
                    selectedBackground = "back122";
                    break;
                default:
                    // Views other than the twelve thumbnails are ignored.
                    return;
            }

            saveBackground(selectedBackground);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
