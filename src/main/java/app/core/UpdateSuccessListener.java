/*
 * Volley success callback for the update check. It parses the answer as JSON and compares
 * version_code with the installed versionCode; only a strictly larger code shows
 * firebaseUpdateButton and gives it a click handler. A click starts a background thread that
 * streams apk_url into the activity's external files directory and then opens the system screen
 * for installing unknown apps, with request code 79, so the next step happens in the activity's
 * result handling.
 */
package app.core;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.dalvaria.meplayerib4k.SettingActivity;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads the update check's answer ({"version_code": n, "apk_url": url}). When the version is newer
 * than the installed one, the update button appears; pressing it downloads app.apk into
 * apkDirectory and asks for the install permission (request 79, which installs it).
 */
public class UpdateSuccessListener implements Response.Listener<String> {
    public final SettingActivity activity;

    public UpdateSuccessListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject update = new JSONObject(response);
            int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            // Equal codes count as up to date: an answer of 12 against an installed 12 returns
            // here and sets up no button.
            if (update.getInt("version_code") <= installed) {
                return;
            }
            final String apkUrl = update.getString("apk_url");
            activity.firebaseUpdateButton.setVisibility(View.VISIBLE);
            activity.firebaseUpdateButton.setOnClickListener(v -> new Thread(() -> {
                activity.apkDirectory = activity.getExternalFilesDir(null) + "/";
                // The download runs on its own thread because it is blocking network I/O;
                // apkDirectory is set first so the failure path deletes the same file.
                try (InputStream in = new URL(apkUrl).openStream();
                     FileOutputStream out = new FileOutputStream(new File(activity.apkDirectory + "app.apk"))) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KiB chunks until read returns no bytes (-1 at end of stream).
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + activity.getPackageName())), 79);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A partial app.apk is removed, and the toast is posted to the UI thread
                    // because this code runs on the download thread.
                    new File(activity.apkDirectory + "app.apk").delete();
                    activity.runOnUiThread(() -> Toast.makeText(activity, "Update download failed", Toast.LENGTH_LONG).show());
                }
            }).start());
        } catch (Exception e) {
            // Malformed JSON, a missing key or a failed package lookup ends here; apk_url is read
            // before the button is shown, so none of these failures shows it.
            e.printStackTrace();
        }
    }
}
