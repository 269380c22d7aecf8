package pl.oblevia.catandbunnyfree;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.Preference;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** A row with an icon and a label whose click opens its link in a browser. */
public class LinkPreference extends Preference {
	private String url;

	public LinkPreference(Context context) {
		super(context);
	}

	public void setIconId(int iconId) {
		if (iconId != 0) {
			setIcon(iconId);
		}
	}

	/** Fetches the icon off the main thread and shows it when it arrives. */
	public void setIconUrl(final String iconUrl) {
		if (iconUrl == null) {
			return;
		}
		new AsyncTask<Void, Void, Drawable>() {
			@Override
			protected Drawable doInBackground(Void... nothing) {
				try (InputStream in = new URL(iconUrl).openStream()) {
					return Drawable.createFromStream(in, iconUrl);
				} catch (IOException e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Drawable icon) {
				if (icon != null) {
					setIcon(icon);
				}
			}
		}.execute();
	}

	public void setLabel(String label) {
		setTitle(label);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	protected void onClick() {
		getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
