package com.calvotor.inframe1;

import android.app.Activity;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.StandInServer;

/**
 * "Start the app": starts the stand-in server, launches the launcher activity under Robolectric and
 * writes its screen to target/screen.png. Not matched by Surefire's default includes; run it with
 *   mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    // Before the application is created, so its remote config fetch finds the server.
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void start() throws Exception {
        Activity activity = Launcher.launch();
        File png = Launcher.screenshot(activity, "target/screen.png");
        System.out.println("Started " + activity.getClass().getName() + ", screen: " + png.getAbsolutePath());
    }
}
