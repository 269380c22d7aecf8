package pl.oblevia.catandbunnyfree.crosspromo;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

import pl.oblevia.catandbunnyfree.R;

/** Keeps an app's cross-promo set in its preferences and downloads a new one when it is due. */
public class CrossPromoLogic {
	/** How long a downloaded set is used before a new one is due. */
	public static final long REFRESH_INTERVAL = 24 * 60 * 60 * 1000L;
	private static CrossPromoLogic instance;
	private final Gson gson = new Gson();
	private String appId;
	private Context context;

	public static synchronized CrossPromoLogic getInstance() {
		if (instance == null) {
			instance = new CrossPromoLogic();
		}
		return instance;
	}

	public void initialize(String appId, Context context) {
		this.appId = appId;
		this.context = context.getApplicationContext();
	}

	private SharedPreferences preferences() {
		return context.getSharedPreferences("crosspromo", Context.MODE_PRIVATE);
	}

	/** The saved set, null when none. */
	public CrossPromoSet getCrossPromoSet() {
		String json = preferences().getString(appId, null);
		return json == null ? null : gson.fromJson(json, CrossPromoSet.class);
	}

	public void saveCrossPromoSet(CrossPromoSet set) {
		preferences().edit().putString(appId, gson.toJson(set)).commit();
	}

	public boolean ifDownloadNewData() {
		CrossPromoSet set = getCrossPromoSet();
		return set == null || System.currentTimeMillis() - set.downloaded > REFRESH_INTERVAL;
	}

	/** Fetches this app's set from the cross-promo server off the main thread and saves it; on failure the saved set stays. */
	public void downloadData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try (Reader in = new InputStreamReader(new URL(context.getString(R.string.crosspromo_server) + appId + ".json").openStream(), "UTF-8")) {
					CrossPromoSet set = gson.fromJson(in, CrossPromoSet.class);
					set.downloaded = System.currentTimeMillis();
					saveCrossPromoSet(set);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
