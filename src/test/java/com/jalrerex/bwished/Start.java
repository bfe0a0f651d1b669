/*
 * Launches the app's launcher activity and waits until the next activity it asks for has been set
 * up. It then prints the text of every visible TextView in that screen's window and draws the
 * window into target/start.png. Native graphics mode makes the drawing produce real pixels.
 */
package com.jalrerex.bwished;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host: launches the launcher activity, lets the splash timer run, then
 * prints what the screen reached shows and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppHost {
	@Test
	public void start() throws Exception {
		Activity splash = AppHost.launch();
		System.out.println("Started " + splash.getClass().getSimpleName());
		Activity[] screen = new Activity[1];
		// next() returns null until the app has asked for another activity, so this loops until
		// the splash hands over.
		AppHost.await(() -> (screen[0] = next()) != null);
		System.out.println("Reached " + screen[0].getClass().getSimpleName() + ":");
		View root = screen[0].getWindow().getDecorView();
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getPath());
	}

	private static void print(View view) {
		// An invisible view hides its whole subtree, so returning here skips its children too.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
