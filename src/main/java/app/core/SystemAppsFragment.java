/*
 * Lists every activity that declares the MAIN action and LAUNCHER category as an icon grid, and
 * launches the chosen app. onCreateView picks a TV, tablet or mobile layout, styles a title view
 * owned by the host activity, queries the package manager into resolveInfos and hands the grid an
 * AppGridAdapter. The inner adapter reads the fragment's resolveInfos, isTablet and displayMetrics
 * directly, so all three must be set before setAdapter and before the grid draws.
 */
package app.core;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.zara.play1.R;

import java.util.List;

public class SystemAppsFragment extends Fragment {

    public GridView appsGrid;
    public AppGridAdapter adapter;
    /**
     * Filled on each onCreateView and shared with AppGridAdapter and the click listener; grid
     * positions index straight into this list.
     */
    public List<ResolveInfo> resolveInfos;
    public boolean isTablet;
    public DisplayMetrics displayMetrics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Determinar tipo de dispositivo (tablet/mobile/TV)
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Logs the values that drive the layout choice, giving output such as "onCreate: false 320
        // 2.0 1080 1920".
        Log.d("AppListFragment", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        View rootView;

        // Seleccionar layout según el tipo de dispositivo
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            rootView = inflater.inflate(R.layout.system_apps_grid_tv, container, false);
        } else if (isTablet) {
            rootView = inflater.inflate(R.layout.system_apps_grid, container, false);
        } else {
            rootView = inflater.inflate(R.layout.system_apps_grid_mobile, container, false);
        }

        // Configurar título
        try {
            // The title view is looked up through getActivity(), outside rootView. If it is absent, the
            // exception is caught and the grid is still built.
            TextView titleTextView = (TextView) getActivity().findViewById(R.id.myapps1);
            titleTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "santor.otf"));
            titleTextView.setText(getResources().getString(R.string.system_apps));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Obtener aplicaciones del sistema
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("android.intent.category.LAUNCHER");
        // Flags 0 adds no extra filtering; the list keeps the order the package manager returns,
        // and that order fixes each app's grid position.
        resolveInfos = getActivity().getPackageManager().queryIntentActivities(intent, 0);

        // Configurar GridView
        appsGrid = rootView.findViewById(R.id.apps_grid_id);
        // The adapter must be created after resolveInfos is assigned, since getCount reads its
        // size.
        adapter = new AppGridAdapter(rootView.getContext());
        appsGrid.setAdapter(adapter);

        // Click en aplicación
        appsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResolveInfo info = resolveInfos.get(position);
                // Only the package name of the clicked entry is used, so the package's own launch
                // intent is started rather than the exact resolved activity.
                // getLaunchIntentForPackage returns null when the package has none; the result
                // comes back under request code 9800.
                Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(info.activityInfo.packageName);
                startActivityForResult(launchIntent, 9800);
            }
        });

        // Enfocar lista
        appsGrid.requestFocus();

        return rootView;
    }

    public class AppGridAdapter extends BaseAdapter {
        public Context context;
        public LayoutInflater inflater;

        public AppGridAdapter(Context c) {
            this.context = c;
            inflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return resolveInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return resolveInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view = convertView;

            // Reutilizar vista o inflar nueva
            if (view == null) {
                // A recycled convertView keeps the layout it was built with, so the item layout is
                // chosen only when a new view is inflated. Inflating with a null parent means the
                // item root's layout params are not applied.
                if (HomeActivity.isTvDevice((UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                    view = inflater.inflate(R.layout.apps_grid_item_tv, null);
                } else if (isTablet) {
                    view = inflater.inflate(R.layout.apps_grid_item, null);
                } else {
                    view = inflater.inflate(R.layout.apps_grid_item_mobile, null);
                }
            }

            // Configurar elementos visuales
            try {
                // Each item layout must provide app_logo and app_name. getApplicationIcon throws
                // NameNotFoundException if the package is gone; the catch then leaves a recycled
                // view showing the previous app's icon and label.
                ImageView appIcon = view.findViewById(R.id.app_logo);
                TextView appName = view.findViewById(R.id.app_name);

                appIcon.setImageDrawable(context.getPackageManager().getApplicationIcon(resolveInfos.get(i).activityInfo.packageName));
                // The package name doubles as the icon's content description for accessibility
                // services.
                appIcon.setContentDescription(resolveInfos.get(i).activityInfo.packageName);
                appName.setText(context.getPackageManager().getApplicationLabel(resolveInfos.get(i).activityInfo.applicationInfo));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }
    }
}
