/*
 * Works as a command-line launcher built on a Robolectric test. launch() calls start(), which
 * copies the data folder before Host.start() so the app finds the files at startup. start() then
 * resolves the screen name through findActivity() when needed and opens it with Host.launch().
 * launch() finally gathers the visible texts with collectTexts() and draws the decor view into a
 * PNG.
 */
package com.garmin.android.apps.outdoor;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.util.FilePath;

/**
 * The start command: `mvn -q test -Dtest=Launch -Dscreen=<launcher activity> [-Ddata=<folder>]`. The host copies
 * the user's files of the data folder into external storage Garmin/, starts the app as a device does, waits for the
 * engine, starts the screen (the map unless another is named), prints its title and the texts on it and writes
 * target/screens/<activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        // Missing system properties become empty strings, which start() reads as "copy no data"
        // and "open the map screen".
        Activity activity = start(System.getProperty("screen", ""), System.getProperty("data", ""));
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println("  " + text);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // A decor view that was never laid out reports zero size, and Bitmap.createBitmap rejects
        // a zero width or height, so 480x800 is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(dir, activity.getClass().getSimpleName() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: " + file.getPath());
        // The test fails only if the PNG file came out empty.
        assertTrue(file.length() > 0);
    }

    /**
     * Copies the files of the data folder (none if empty) into external storage Garmin/, starts the app, waits for
     * the engine and starts the screen; returns the screen shown.
     */
    static Activity start(String screen, String data) throws Exception {
        // The parent of FilePath.GPX_DIR is the Garmin folder, so the data folder's tree is merged
        // into it.
        if (!data.isEmpty()) {
            copy(new File(data), new File(FilePath.GPX_DIR).getParentFile());
        }
        Host.start();
        System.out.println("Engine ready: " + OutdoorApplication.isGarminOsAvailable() + ", data synced: "
                + OutdoorApplication.isDataSyncComplete());
        if (screen.isEmpty()) {
            screen = "NavigationMapActivity";
        }
        // A name containing a dot is taken as a full class name, while a simple name like
        // "NavigationMapActivity" is looked up in the manifest.
        String name = screen.contains(".") ? screen : findActivity(screen);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(Host.app(), name));
        Activity activity = Host.launch(intent);
        // If Host reports an activity started after the launch, that one is returned instead of
        // the launched activity.
        Activity shown = Host.startedActivity();
        return shown != null ? shown : activity;
    }

    private static void copy(File from, File to) throws IOException {
        // The copy recurses to mirror the whole folder tree, and any file already at the target is
        // replaced.
        if (from.isDirectory()) {
            to.mkdirs();
            for (File child : from.listFiles()) {
                copy(child, new File(to, child.getName()));
            }
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static String findActivity(String simpleName) throws Exception {
        for (android.content.pm.ActivityInfo info : Host.app().getPackageManager()
                .getPackageInfo(Host.app().getPackageName(), android.content.pm.PackageManager.GET_ACTIVITIES).activities) {
            // The leading dot stops "MapActivity" from matching "NavigationMapActivity". The first
            // match in the manifest's order wins.
            if (info.name.endsWith("." + simpleName)) {
                return info.name;
            }
        }
        throw new IllegalArgumentException("No activity " + simpleName + " in the manifest");
    }

    static void collectTexts(View view, List<String> texts) {
        // A view that isn't VISIBLE is skipped together with its whole subtree, so hidden texts
        // are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        // The walk is depth-first: a view's own text comes before its children's, and the children
        // go in index order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
