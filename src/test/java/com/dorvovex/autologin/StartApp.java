/*
 * Runs the first start in a single test and writes each rendered window to a PNG file. NATIVE
 * graphics mode makes Robolectric draw real pixels into the bitmap.
 */
package com.dorvovex.autologin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a user's first start does, with Robolectric as the host: the EULA screen, a
 * click on accept, then the main screen with the status that AutoLoginService computed. Saves a
 * picture of both screens under target/screens and prints their paths.
 * Run it with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		final AppHost host = new AppHost();
		// Unlike launchAccepted, which the other tests use, launch leaves the EULA to be opened
		// and accepted here by hand.
		final ActivityController<MainActivity> main = host.launch();
		final ActivityController<EulaActivity> eula = host.openEula(main);
		save(eula.get(), "eula.png");
		eula.get().findViewById(R.id.eula_dialog_accept_button).performClick();
		// The main screen is saved only after closeEula has taken the EULA off it.
		host.closeEula(main, eula);
		save(main.get(), "main.png");
	}

	private static void save(final Activity activity, final String name) throws Exception {
		final View decor = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. A width or height of 0 makes
		// createBitmap throw, so the window must already be laid out.
		final Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is resolved against the working directory. mkdirs creates target/screens when
		// it is missing, and a file of the same name is overwritten.
		final File file = new File("target/screens", name).getAbsoluteFile();
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(file);
	}
}
