/*
 * Presents three fixed languages and, when one is tapped, saves its code under "stblanguageis" in
 * the private preferences file "stblanguagepref", passes it to LocaleHelper and recreates the host
 * activity. onCreateView fills the languages vector and picks a screen layout and a row layout,
 * both by the same TV, then tablet, then mobile order. It then binds a LanguageAdapter over the
 * vector. The click handler indexes that same vector by list position, so row order and vector
 * order must stay aligned.
 */
package app.settings.fragments;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.adapters.LanguageAdapter;
import app.models.LanguageItem;

import app.util.LocaleHelper;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.SettingActivity;
import com.zara.play1.R;

import java.util.Vector;

public class ChangeLanguageFragment extends Fragment {

    public DisplayMetrics displayMetrics;
    public boolean isTablet;
    /**
     * Backing data shared by the adapter and the click handler: row N of the list is
     * languages.get(N).
     */
    public Vector<LanguageItem> languages = new Vector<>();
    public LanguageAdapter adapter;

    public ChangeLanguageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Clears first because onCreateView runs again each time the view is rebuilt, for example
     * after recreate(); without the clear, a second call would leave six entries.
     */
    public final void loadLanguages() {
        languages.clear();
        languages.add(new LanguageItem("English", "en"));
        languages.add(new LanguageItem("Arabic", "ar"));
        // The second argument is the code that gets stored and passed to LocaleHelper, e.g. "de"
        // for this entry.
        languages.add(new LanguageItem("Germany", "de"));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Inflation is inside this try, so any failure before it leaves view null and onCreateView
        // returns null.
        try {
            loadLanguages();
            isTablet = this.getResources().getBoolean(R.bool.isTablet);
            displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
            boolean is_tv = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi);

            if (is_tv) {
                view = inflater.inflate(R.layout.fragment_change_language_tv, container, false);
            } else if (isTablet) {
                view = inflater.inflate(R.layout.fragment_change_language, container, false);
            } else {
                view = inflater.inflate(R.layout.fragment_change_language_mobile, container, false);

            }
            ListView languagesList = (ListView) view.findViewById(R.id.language_list);

            // Same device checks with the same arguments as for the screen layout, so the row
            // layout follows the same TV, tablet, mobile order.
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                adapter = new LanguageAdapter(getActivity(), R.layout.multi_language_tv, languages);
            } else if (isTablet) {
                adapter = new LanguageAdapter(getActivity(), R.layout.multi_language_box, languages);
            } else {
                adapter = new LanguageAdapter(getActivity(), R.layout.multi_language_mobile, languages);
            }

            languagesList.setAdapter(adapter);

            languagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    try {
                        //adding language in sharedpreferences here
                        SharedPreferences settings = getActivity().getSharedPreferences("stblanguagepref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        // Tapping the second row, position 1, stores "ar".
                        editor.putString("stblanguageis", languages.get(position).code);
                        editor.commit();

                        Toast.makeText(getActivity(), getResources().getString(R.string.please_restart_your_app_to_apply_changes_recommended),
                                Toast.LENGTH_SHORT).show();

                        // By this point the code is saved and the toast is queued. recreate()
                        // below then rebuilds the activity and this fragment, and the rebuilt view
                        // refills its list through loadLanguages.
                        LocaleHelper.setLocale(getActivity(), languages.get(position).code).getResources();

                        getActivity().recreate();

                    } catch (Exception e) {
                        // Any failure in these steps is printed and the remaining steps are
                        // skipped, so the list stays on screen.
                        e.printStackTrace();
                    }
                }
            });

            // Set on the ListView rather than on each row, so DPAD left from any row returns focus
            // to SettingActivity's list; returning false lets the list still process the key.
            languagesList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

                        if (event.getAction() == event.ACTION_DOWN) {
                            ((SettingActivity) getActivity()).focusSettingsList();
                        }
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            String mParam1 = this.getArguments().getString("param1");
            String mParam2 = this.getArguments().getString("param2");
        }
    }
}
