package com.calrolin.ncc2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.calrolin.standins.DictionaryUpdateServer;
import com.calrolin.standins.WebServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The start command (README): the stand-ins, then MainActivity under Robolectric for
 * -Dseconds=N (default 20); prints the screen on show and writes target/screen.png.
 * Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {
	@Test
	public void start() throws Exception {
		File campaign = new File(System.getProperty("campaign", Files.createTempDirectory("campaign").toString()));
		DictionaryUpdateServer updates = new DictionaryUpdateServer(new File("src/main/assets/words_definitions"), 4444);
		WebServices web = new WebServices(campaign, true, 1, 80);
		try {
			MainActivity activity = Game.launch();
			Game.run(1000L * Integer.getInteger("seconds", 20));
			System.out.println("Screen on show: " + Game.screen(activity).getClass().getName());
			View root = activity.getWindow().getDecorView();
			// the drawing time that view animations read, as a frame would set it
			java.lang.reflect.Field attachInfo = View.class.getDeclaredField("mAttachInfo");
			attachInfo.setAccessible(true);
			java.lang.reflect.Field drawingTime = attachInfo.getType().getDeclaredField("mDrawingTime");
			drawingTime.setAccessible(true);
			drawingTime.set(attachInfo.get(root), AnimationUtils.currentAnimationTimeMillis());
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} finally {
			updates.close();
			web.stop();
		}
	}
}
