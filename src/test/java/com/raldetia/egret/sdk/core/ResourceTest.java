/*
 * Checks how the game activity handles resources: a gallery pick whose bytes reach the game as
 * Base64, a video laid over the game that follows pause and resume, and downloaded packs that are
 * unzipped in place or handed to the package installer. Pack tests go through updatePack, which
 * points Const.preloadPath at the test's temporary folder, starts the download on a thread in a
 * group of its own and waits for that group to empty before the recorded bridge calls are read.
 */
package com.raldetia.egret.sdk.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.raldetia.egret.sdk.Const;
import com.raldetia.egret.sdk.GameResDownloader;

import cn.raldetia.pdk.mi.AppHarness;
import cn.raldetia.pdk.mi.LSGame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

public class ResourceTest extends AppHarness {
    /**
     * Each test gets a fresh folder that JUnit deletes afterwards, so a pack unpacked by one test
     * is never found by another.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void pickedImageReachesTheGame() throws Exception {
        LSGame game = startGame();
        send("{\"sdkname\":\"PICKIMAGE\",\"sdkcmd\":22}");
        ShadowActivity.IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
        // receiveResult below finds this started-for-result intent again, so both answers arrive
        // under request code 100.
        assertEquals(100, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        Uri image = Uri.parse("content://gallery.test/images/7");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, 3};
        // Only the first four bytes follow the PNG signature; the test checks that the bytes
        // arrive unchanged, not that they form an image.
        shadowOf(game.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(bytes));

        shadowOf(game).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick must send nothing, so get(0) below is known to be the answer to the
        // successful pick.
        assertTrue(bridge().callsTo("sendToJS").isEmpty());
        shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        JSONObject sent = new JSONObject(bridge().callsTo("sendToJS").get(0));
        assertEquals("selectImage", sent.getString("cmd"));
        assertArrayEquals(bytes, Base64.decode(sent.getString("fileContents"), Base64.DEFAULT));
    }

    @Test
    public void videoPlaysOverTheGameWhileItIsShownUntilRemoved() {
        ActivityController<LSGame> game = Robolectric.buildActivity(LSGame.class).setup();
        ViewGroup root = bridge().getRootLayout();
        send("{\"sdkname\":\"VIDEOVIEW\",\"sdkcmd\":18,\"data\":{\"url\":\"https://cdn.example/intro.mp4\",\"x\":5,\"y\":6,\"width\":320,\"height\":180}}");
        ViewGroup layer = (ViewGroup) root.getChildAt(0);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layer.getLayoutParams();
        // x and y become the layer's left and top margins, and width and height its size: here 5,
        // 6, 320 and 180.
        assertEquals(List.of(5, 6, 320, 180), List.of(params.leftMargin, params.topMargin, params.width, params.height));
        ShadowVideoView video = shadowOf((VideoView) layer.getChildAt(0));
        assertEquals("https://cdn.example/intro.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        game.pause();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        game.resume();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        send("{\"sdkname\":\"VIDEOVIEW\",\"sdkcmd\":19}");
        assertEquals(0, root.getChildCount());
    }

    /** Serves the pack, lets the game ask for it, and waits for the end; answers the pack's folder. */
    private File updatePack(String name, byte[] pack) throws Exception {
        // Every request gets the same pack bytes; the name ends the URL under /h5game/, and the
        // cache folder is derived from that URL.
        return updatePack(serve(query -> pack) + "/h5game/" + name);
    }

    /** Asks for the pack and waits until its download has ended. */
    private File updatePack(String url) throws Exception {
        // The trailing slash matters, because the folder is found below by appending the cache
        // name directly to this path.
        Const.preloadPath = temp.getRoot() + "/";
        ThreadGroup download = new ThreadGroup("download");
        // The call runs on a thread in its own group because threads it starts join that group by
        // default, so the wait below also covers the download.
        Thread ask = new Thread(download, () -> bridge().callFromJs("updatePack", url));
        ask.start();
        ask.join();
        waitFor(() -> download.activeCount() == 0);
        idle();
        return new File(Const.preloadPath + GameResDownloader.toCacheDirName(url));
    }

    private static byte[] zip(String entry, byte[] content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream writes the archive's central directory; bytes read before the try
        // block ends would not form a complete archive.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(content);
        }
        return bytes.toByteArray();
    }

    @Test
    public void zipPackIsUnpackedBesideItselfWithProgress() throws Exception {
        startGame();
        byte[] content = new byte[40000];
        // A fixed seed keeps the content the same on every run, and 40000 random bytes barely
        // compress, so the download reports progress several times.
        new Random(7).nextBytes(content);
        File folder = updatePack("pack.v2.zip", zip("res/a.bin", content));

        assertArrayEquals(content, Files.readAllBytes(new File(folder, "res/a.bin").toPath()));
        assertFalse(new File(folder, "pack.v2.zip").exists());
        List<Integer> percents = new ArrayList<>();
        for (String progress : bridge().callsTo("updatePackProgress")) {
            JSONObject json = new JSONObject(progress);
            assertTrue(json.getString("url").endsWith("/h5game/pack.v2.zip"));
            // State and percent fold into one number: state 1 at 100% gives 1100 and state 2 at
            // 100% gives 2100, so the strictly rising check below proves that the state never goes
            // back and that the percent never falls within a state.
            percents.add(json.getInt("state") * 1000 + json.getInt("percent"));
        }
        assertTrue(percents.size() > 3);
        assertEquals(1100, (int) percents.get(percents.size() - 2));
        assertEquals(2100, (int) percents.get(percents.size() - 1));
        for (int i = 1; i < percents.size(); i++) assertTrue(percents.get(i) > percents.get(i - 1));
    }

    @Test
    public void zipEntryOutsideTheFolderIsRefusedAndThePackNotFinished() throws Exception {
        startGame();
        // The entry name climbs two folders above the unpack folder; nothing may be written there,
        // the archive must stay and no report may have state 2.
        File folder = updatePack("slip.zip", zip("../../escaped.txt", "x".getBytes()));
        assertFalse(new File(folder, "../../escaped.txt").exists());
        assertTrue(new File(folder, "slip.zip").exists());
        assertFalse(bridge().callsTo("updatePackProgress").toString().contains("\"state\":2"));
    }

    @Test
    public void apkPackGoesToTheInstaller() throws Exception {
        LSGame game = startGame();
        String url = serve(query -> "apk".getBytes()) + "/h5game/game.apk";
        File folder = updatePack(url);
        // While installs from this app are not allowed, the unknown-sources settings screen opens
        // first and the install screen after it.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(game).getNextStartedActivity().getAction());
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(new File(folder, "game.apk").getPath(), install.getData().getPath());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // Once installs are allowed, downloading the same URL again opens the install screen
        // alone, for the same file.
        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(true);
        updatePack(url);
        assertEquals(install.getData(), shadowOf(game).getNextStartedActivity().getData());
        assertEquals(3, new File(folder, "game.apk").length());
        // A server that answers null leads to no install screen.
        updatePack(serve(query -> null) + "/h5game/game.apk");
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }
}
