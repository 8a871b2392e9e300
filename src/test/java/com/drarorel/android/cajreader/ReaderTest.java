package com.drarorel.android.cajreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.drarorel.android.cnkilaw.MainActivity;
import com.drarorel.android.cnkilaw.MyFavorites;
import com.drarorel.android.data.BooksManager;
import com.drarorel.android.testsupport.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest extends AppTest {
	@Test
	public void openFromTheLibrary() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.webViewDownload("http://law.vendor.example/Law/docs/civil_code.caj?fn=civil_code.caj", "civil_code.caj", "Civil Code", "Zhang", "CLKL", false);
		assertTrue(waitFor(() -> {
			Map<String, Object> r = MyFavorites.GetBooksManager().lookupBookForFileSign("civil_code.caj");
			return r != null && BooksManager.isDownloadComplete(r);
		}, 15000));
		Map<String, Object> record = MyFavorites.GetBooksManager().lookupBookForFileSign("civil_code.caj");
		MyFavorites.getInstance().openBook(record, MyFavorites.READDOWNLOAD.READ);
		assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 10000));
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(PageRender.class.getName(), intent.getComponent().getClassName());
		PageRender reader = Robolectric.buildActivity(PageRender.class, intent).setup().get();
		waitFor(() -> false, 3000);
		View root = reader.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(new File("target/reader.png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertEquals(3, reader.mPageCount);
	}
}
