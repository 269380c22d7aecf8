package pl.oblevia.catandbunnyfree;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;

/** A row that shows an icon beside its title and summary. */
public class IconPreference extends Preference {
	public IconPreference(Context context) {
		super(context);
	}

	public void setIconPref(Drawable icon) {
		setIcon(icon);
	}
}
