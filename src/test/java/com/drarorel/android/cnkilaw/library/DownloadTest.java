package com.drarorel.android.cnkilaw.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarorel.android.cnkilaw.MainActivity;
import com.drarorel.android.cnkilaw.MyFavorites;
import com.drarorel.android.data.BooksManager;
import com.drarorel.android.testsupport.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppTest {
	@Test
	public void linkDownloadsThroughTheEngine() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.webViewDownload("http://law.vendor.example/Law/docs/civil_code.caj?fn=civil_code.caj&title=Civil%20Code", "civil_code.caj", "Civil Code", "Legislature", "CLKL", false);
		assertTrue(waitFor(() -> MyFavorites.GetBooksManager().lookupBookForFileSign("civil_code.caj") != null, 5000));
		Map<String, Object> record = MyFavorites.GetBooksManager().lookupBookForFileSign("civil_code.caj");
		boolean done = waitFor(() -> BooksManager.isDownloadComplete(record), 15000);
		System.out.println("DBG " + record + " " + server.requests());
		assertTrue(done);
		assertTrue(new File(BooksManager.getPath(record)).isFile());
	}
}
