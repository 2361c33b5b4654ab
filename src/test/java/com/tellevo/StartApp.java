/*
 * Launches the app as a launcher would, resolving the entry activity from the package manager
 * instead of naming it. It then lets the splash delay pass, prints the screen reached with its
 * texts, and draws its view tree into a PNG. Native graphics mode makes draw produce real pixels.
 */
package com.tellevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the app as a device launches it, run past the splash screen; prints the
 * screen it reaches and writes a picture of it. Run with -Dtest=StartApp.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		// ACTION_MAIN with CATEGORY_LAUNCHER, limited to the app's own package, resolves to the
		// activity the manifest declares as the entry point.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		// The resolved class is set on the intent, so the activity receives the same intent a
		// launcher would send.
		launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Activity splash = Robolectric.buildActivity(
				Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
		System.out.println("launched: " + splash.getClass().getSimpleName() + " " + texts(splash.getWindow().getDecorView()));
		// Moving the clock by 3000 ms lets the splash's delayed start run; next() then returns the
		// started screen.
		idleFor(3000);
		Activity screen = next(splash);
		idleFor(500);
		View root = screen.getWindow().getDecorView();
		System.out.println("screen: " + screen.getClass().getSimpleName());
		System.out.println("texts: " + texts(root));
		// The bitmap matches the laid-out decor view; createBitmap throws if either side is zero.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// The path is relative to the working directory, so the file lands in target/ when the
		// test runs from the project root.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/start-screen.png");
	}
}
