/*
 * Launches the start screen with native graphics at 360 by 640 dp, xhdpi, and checks that its
 * three rows read Playlist 1 to 3, each with an icon. It saves the drawn window as
 * target/start-screen.png and taps the second row, which must start Audio147724. Each row's title
 * and the screenshot path are printed, so a run shows what the screen looks like.
 */
package com.ralreza.lagubatak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): launches the start screen, prints its rows, writes target/start-screen.png,
 * and opens the screen of the row tapped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreenRun {

	@Test
	public void listsThePlaylistScreensWithIconsAndOpensTheOneTapped() throws Exception {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().visible().get();
		View decor = activity.getWindow().getDecorView();
		// xhdpi is 2 pixels per dp, so the 360 by 640 dp qualifier gives 720 by 1280 pixels;
		// measuring and laying out the decor by hand at that size makes the list create its rows
		// before getChildCount is read.
		decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 720, 1280);
		ListView list = activity.getListView();
		assertEquals(3, list.getChildCount());
		// The icons come from the loader thread through the main thread's handler.
		for (int i = 0; i < 3; i++) {
			ImageView icon = (ImageView) list.getChildAt(i).findViewById(android.R.id.icon);
			// Each icon is polled for up to 10 seconds, sleeping 10 ms and then idling the main
			// looper, because the icon's post from the loader thread only lands when that looper
			// runs.
			for (long end = System.currentTimeMillis() + 10000; icon.getDrawable() == null && System.currentTimeMillis() < end; ) {
				Thread.sleep(10);
				AppHarness.idle();
			}
			assertNotNull("icon of row " + i, icon.getDrawable());
			String title = ((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString();
			assertEquals("Playlist " + (i + 1), title);
			System.out.println("row " + i + ": " + title);
		}

		// The bitmap has the same size as the laid-out decor, so the whole window is drawn into
		// it; NATIVE graphics mode gives the drawing real pixels.
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist
		// there or the FileOutputStream throws.
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());

		// Index 1 is the second row, Playlist 2.
		shadowOf(list).performItemClick(1);
		AppHarness.idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Audio147724.class.getName(), started.getComponent().getClassName());
	}

}
