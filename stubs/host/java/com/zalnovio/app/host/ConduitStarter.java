// The start command's host (a stand-in for a device): starts the stand-in backend, then the app under Robolectric
// as Android would, and prints the first screen's text and writes a picture of it to target/first-screen.png.
// Run by `mvn test -Pstart`; it asserts nothing.
package com.zalnovio.app.host;

import android.view.View;

import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.backend.StandInBackend;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConduitStarter {

	@BeforeClass
	public static void startBackend() {
		StandInBackend.ensureRunning();
	}

	@Test
	public void start() throws Exception {
		ConduitFragAct activity = AndroidHost.launch();
		View screen = activity.getWindow().getDecorView();
		System.out.println("=== First screen ===");
		System.out.print(AndroidHost.visibleText(screen));
		File png = new File("target/first-screen.png");
		AndroidHost.writePng(screen, png);
		System.out.println("=== Picture: " + png.getAbsolutePath() + " ===");
	}
}
