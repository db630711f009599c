/*
 * Adapter that shows each ServerInfo in a Vector as a row with its name, URL, an optional expiry
 * line and an online or offline marker. The expiry text is looked up in "M3UPreferences" using the
 * server URL as key. The marker compares that URL with the active playlist URL stored in
 * "Server_Activated_Playlist_Pref". Rows are recycled, so every field is set again on each call.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.core.model.ServerInfo;

import com.zara.play1.R;

import java.util.Vector;

public class ServerListAdapter extends BaseAdapter
{
    public LayoutInflater inflater;
    public Context context;
    public Vector<ServerInfo> servers;
    public ServerListAdapter(Context context, Vector<ServerInfo> servers)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.servers=servers;
    }

    @Override
    public int getCount()
    {
        return servers.size();
    }

    @Override
    public Object getItem(int position)
    {
        return servers.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids change when the Vector is reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // A recycled row is reused as is; a new one is inflated without a parent, so its layout
        // params are not taken from the list.
        if(null==view)
        {
            view = inflater.inflate(R.layout.server_item, null);
        }
        ServerInfo server =servers.get(position);
        TextView servertxt = (TextView) view.findViewById(R.id.server_text);
        TextView server_url_txt = (TextView) view.findViewById(R.id.server_url);
        TextView server_expiry_txt = (TextView) view.findViewById(R.id.server_expiry);
        TextView server_online_status = (TextView) view.findViewById(R.id.server_online_status);
        TextView server_offline_status = (TextView) view.findViewById(R.id.server_offline_status);
        // Appending through a StringBuilder turns a null name or URL into the text "null" rather
        // than throwing.
        servertxt.setText(new StringBuilder("").append(server.name).toString());
        server_url_txt.setText(new StringBuilder().append("").append(server.url).toString());
        SharedPreferences m3u_prefs = context.getSharedPreferences("M3UPreferences", Context.MODE_PRIVATE);
        // For example, if "M3UPreferences" maps this URL to "2025-01-01", the row shows "Expiry
        // Date: 2025-01-01"; a missing key gives an empty line.
        String expiryDateFromPrefs = m3u_prefs.getString(server.url, "");
        if (!expiryDateFromPrefs.isEmpty())
        {
            server_expiry_txt.setText("Expiry Date: " + expiryDateFromPrefs);
        } else
        {
            server_expiry_txt.setText("");
        }

        // Both markers are hidden before one is chosen, so a recycled row never shows both.
        server_online_status.setVisibility(View.GONE);
        server_offline_status.setVisibility(View.GONE);
        SharedPreferences serverurl_prefs = context.getSharedPreferences("Server_Activated_Playlist_Pref", Context.MODE_PRIVATE);
        String activePlaylistUrl = serverurl_prefs.getString("Server_Activated_Playlist_Pref_Name", "");
        // Exactly one marker shows. Online appears only when the stored active URL is non-empty
        // and equal to this server's URL, so with no active playlist every row shows offline.
        if (activePlaylistUrl != null &&(!activePlaylistUrl.isEmpty()) && activePlaylistUrl.equals(server.url))
        {
            server_online_status.setVisibility(View.VISIBLE);
            server_offline_status.setVisibility(View.GONE);
        }
        else
        {
            server_online_status.setVisibility(View.GONE);
            server_offline_status.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
