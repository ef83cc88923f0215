package com.pritarel.chairgun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListAdapter;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The pellet database update, from the update server stand-in in stubs/. */
public class DownloadTest extends AppTest {

	private HttpServer server;

	@Before
	public void startStandIn() throws Exception {
		server = stubs.UpdateServer.start(0, new File("stubs/update_pellets.tsv"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopStandIn() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Main screen -> Pellets (which loads the database file) -> back -> Toolbox > Update Pellet DB. */
	private static UpdateDBActivity updateDB(MainActivity main) throws Exception {
		click(main, R.id.butPellets);
		next(main).finish();
		click(main, R.id.butTOOLBOX);
		pick(4);
		return (UpdateDBActivity) next(main);
	}

	private static String items(DownloadDBActivity a) {
		ListAdapter l = a.getListAdapter();
		String s = "";
		for (int i = 0; i < l.getCount(); i++)
			s += (i > 0 ? "|" : "") + l.getItem(i);
		return s;
	}

	/** The download runs on its own thread; this waits, as the screen does, until {@code done}. */
	private static void await(BooleanSupplier done) throws Exception {
		for (int t = 0; !done.getAsBoolean() && t < 200; t++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Counts per section of the bundled database, in UpdateDBActivity's order, total last. */
	private static String bundledCounts() throws Exception {
		int[] n = new int[6];
		BufferedReader br = new BufferedReader(new InputStreamReader(
				RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.pellets)));
		for (String l; (l = br.readLine()) != null;)
			if (l.length() > 0 && !l.startsWith(";")) {
				n[Integer.parseInt(l.split("\t")[0])]++;
				n[0]++;
			}
		br.close();
		return String.format("%d\n%d\n%d\n%d\n%d\n\n%d", n[1], n[2], n[3], n[4], n[5], n[0]);
	}

	@Test
	public void listsNewPelletsTapAddsOneBackWritesDatabase() throws Exception {
		MainActivity main = launch();
		UpdateDBActivity upd = updateDB(main);
		String counts = bundledCounts();
		assertEquals(counts, text(upd, R.id.textLHS));

		click(upd, R.id.butCheck);
		final DownloadDBActivity dl = (DownloadDBActivity) next(upd);
		await(() -> !items(dl).equals("No Records"));
		// setup's calibre 0.177: "JSB Exact" is in the bundled database, so only the two new ones
		assertEquals("Crosman Premier Heavy|JSB Exact RS", items(dl));
		click(dl, R.id.but200);
		assertEquals("No Records", items(dl));

		click(dl, R.id.but177);
		dl.getListView().performItemClick(null, 1, 1);
		assertEquals("Crosman Premier Heavy", items(dl));
		Locale was = Locale.getDefault();
		Locale.setDefault(new Locale("ar", "EG"));	// the file keeps decimal points in a locale with digits of its own
		try {
			dl.onBackPressed();
		} finally {
			Locale.setDefault(was);
		}
		assertTrue(dl.isFinishing());
		File db = new File(RuntimeEnvironment.getApplication().getDir("pellet_db", Context.MODE_PRIVATE), "pellets.tsv");
		String written = new String(Files.readAllBytes(db.toPath()));
		assertTrue(written, written.contains("1\tJSB Exact RS \t0.177\t7.330\t0.0180\n"));

		// the database is read back from the file: one more 0.177 pellet
		upd.finish();
		upd = updateDB(main);
		String[] before = counts.split("\n"), after = text(upd, R.id.textLHS).split("\n");
		assertEquals(Integer.parseInt(before[0]) + 1, Integer.parseInt(after[0]));
		assertEquals(Integer.parseInt(before[6]) + 1, Integer.parseInt(after[6]));
	}

	@Test
	public void withTheServerStoppedTheScreenListsNoRecords() throws Exception {
		server.stop(0);
		MainActivity main = launch();
		UpdateDBActivity upd = updateDB(main);
		click(upd, R.id.butCheck);
		DownloadDBActivity dl = (DownloadDBActivity) next(upd);
		await(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("The pellet update list could not be read.", ShadowToast.getTextOfLatestToast());
		assertEquals("No Records", items(dl));

		File db = new File(dl.getDir("pellet_db", Context.MODE_PRIVATE), "pellets.tsv");
		assertTrue(db.delete() && db.mkdir());	// the database file can no longer be written
		dl.onBackPressed();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Pellet database not saved:\n"));
	}

	/** A server that takes the request and doesn't answer for seconds: the screen opens all the same. */
	@Test
	public void aStalledDownloadDoesNotHoldUpTheScreen() throws Exception {
		final ServerSocket stalled = new ServerSocket(0);
		final AtomicBoolean dropped = new AtomicBoolean();
		new Thread(() -> {
			try (ServerSocket server = stalled; Socket s = server.accept()) {
				Thread.sleep(5000);
			} catch (Exception e) {
			}
			dropped.set(true);
		}).start();
		System.setProperty("http.proxyPort", String.valueOf(stalled.getLocalPort()));
		MainActivity main = launch();
		UpdateDBActivity upd = updateDB(main);
		click(upd, R.id.butCheck);
		DownloadDBActivity dl = (DownloadDBActivity) next(upd);
		assertFalse("the screen waited for the download", dropped.get());
		assertEquals("No Records", items(dl));
		await(() -> ShadowToast.shownToastCount() > 0);	// then the dropped download is reported
	}
}
