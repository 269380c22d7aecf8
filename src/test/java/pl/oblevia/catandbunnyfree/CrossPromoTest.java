/*
 * Tests the cross-promo flow under Robolectric. One test downloads a set from a local HTTP server
 * and checks that it reaches the settings screen as link rows. The others check when a download is
 * due, and that a failed download leaves the saved set in place. All three tests share the
 * CrossPromoLogic singleton and its preferences.
 */
package pl.oblevia.catandbunnyfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;

import pl.oblevia.catandbunnyfree.crosspromo.CrossPromoLogic;
import pl.oblevia.catandbunnyfree.crosspromo.CrossPromoSet;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final CrossPromoLogic logic = CrossPromoLogic.getInstance();

	@Test
	public void downloadedSetShowsAsLinkRowsOnTheNextOpening() throws Exception {
		// serves stubs/crosspromo, as the stand-in server does
		int port = URI.create(context.getString(R.string.crosspromo_server)).getPort();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			// The request path maps straight onto a file under that folder, so a request for an
			// app id's .json reads that file.
			byte[] body = Files.readAllBytes(Paths.get("stubs/crosspromo" + exchange.getRequestURI().getPath()));
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			// This first opening only starts the download, and rows come from the saved set, so
			// the activity is set up again below.
			Robolectric.setupActivity(CatAndBunnyPreferenceActivity.class);
			// The check turns false once the download thread saves a parsed set with a fresh
			// downloaded time.
			WallpaperHost.runUntil(() -> !logic.ifDownloadNewData(), 5000);
			CatAndBunnyPreferenceActivity activity = Robolectric.setupActivity(CatAndBunnyPreferenceActivity.class);
			PreferenceScreen screen = activity.getPreferenceScreen();
			// Index 0 holds another row, and the downloaded items follow from index 1 in the
			// server's order.
			Preference first = screen.getPreference(1);
			assertEquals("Meadow Live Wallpaper", first.getTitle());
			assertEquals("Starry Night Live Wallpaper", screen.getPreference(2).getTitle());
			// The icon comes from a background fetch, so the test waits for it before asserting.
			WallpaperHost.runUntil(() -> first.getIcon() != null, 5000);
			assertNotNull(first.getIcon());
			// Clicking the row starts a view intent carrying the item's link.
			screen.onItemClick(activity.getListView(), null, 1, 1);
			assertEquals("https://example.com/apps/meadow", shadowOf(activity).getNextStartedActivity().getDataString());
		} finally {
			// In finally, so the port is released even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void downloadIsDueWhenNeverDoneOrOlderThanTheRefreshInterval() {
		logic.initialize("wp-catandbunnyfree", context);
		// Nothing is saved yet, so a download is due.
		assertTrue(logic.ifDownloadNewData());
		CrossPromoSet set = CrossPromoSet.initial("wp-catandbunnyfree");
		logic.saveCrossPromoSet(set);
		// An initial set has downloaded 0, so its age is the whole current time, far past the
		// 24-hour interval.
		assertTrue(logic.ifDownloadNewData());
		// The age is the interval less one minute, so it is not due.
		set.downloaded = System.currentTimeMillis() - CrossPromoLogic.REFRESH_INTERVAL + 60000;
		logic.saveCrossPromoSet(set);
		assertFalse(logic.ifDownloadNewData());
		// The age is one minute past the interval, so it is due again.
		set.downloaded = System.currentTimeMillis() - CrossPromoLogic.REFRESH_INTERVAL - 60000;
		logic.saveCrossPromoSet(set);
		assertTrue(logic.ifDownloadNewData());
	}

	@Test
	public void failedDownloadKeepsTheSavedSet() throws Exception {
		// No file exists for this id, so the fetch fails and the catch leaves the saved set as it
		// was.
		logic.initialize("no-such-app", context);
		logic.saveCrossPromoSet(CrossPromoSet.initial("no-such-app"));
		logic.downloadData();
		// downloadData gives no signal when its thread ends, so the test waits a fixed time.
		Thread.sleep(500);
		assertTrue(logic.getCrossPromoSet().settings.isEmpty());
		assertTrue(logic.ifDownloadNewData());
	}
}
