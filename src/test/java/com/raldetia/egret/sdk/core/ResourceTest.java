package com.raldetia.egret.sdk.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

public class ResourceTest extends AppHarness {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** The gallery's index: every image is at /sdcard/DCIM/7.png. */
    public static class Gallery extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"/sdcard/DCIM/7.png"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedImageReachesTheGame() throws Exception {
        LSGame game = startGame();
        send("{\"sdkname\":\"PICKIMAGE\",\"sdkcmd\":22}");
        ShadowActivity.IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(100, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        Uri image = Uri.parse("content://gallery.test/images/7");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, 3};
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        shadowOf(game.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(bytes));

        shadowOf(game).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(bridge().callsTo("sendToJS").isEmpty());
        shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        JSONObject sent = new JSONObject(bridge().callsTo("sendToJS").get(0));
        assertEquals("selectImage", sent.getString("cmd"));
        assertArrayEquals(bytes, Base64.decode(sent.getString("fileContents"), Base64.DEFAULT));
    }

    @Test
    public void videoPlaysOverTheGameUntilRemoved() {
        startGame();
        ViewGroup root = bridge().getRootLayout();
        send("{\"sdkname\":\"VIDEOVIEW\",\"sdkcmd\":18,\"data\":{\"url\":\"https://cdn.example/intro.mp4\",\"x\":5,\"y\":6,\"width\":320,\"height\":180}}");
        ViewGroup layer = (ViewGroup) root.getChildAt(0);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layer.getLayoutParams();
        assertEquals(List.of(5, 6, 320, 180), List.of(params.leftMargin, params.topMargin, params.width, params.height));
        ShadowVideoView video = shadowOf((VideoView) layer.getChildAt(0));
        assertEquals("https://cdn.example/intro.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        send("{\"sdkname\":\"VIDEOVIEW\",\"sdkcmd\":19}");
        assertEquals(0, root.getChildCount());
    }

    /** Serves the pack, lets the game ask for it, and waits for the end; answers the pack's folder. */
    private File updatePack(String name, byte[] pack) throws Exception {
        return updatePack(serve(query -> pack) + "/h5game/" + name);
    }

    /** Asks for the pack and waits until one more download has finished. */
    private File updatePack(String url) throws Exception {
        Const.preloadPath = temp.getRoot() + "/";
        long finished = finishedDownloads();
        bridge().callFromJs("updatePack", url);
        waitFor(() -> finishedDownloads() > finished);
        idle();
        return new File(Const.preloadPath + GameResDownloader.toCacheDirName(url));
    }

    private long finishedDownloads() {
        return bridge().callsTo("updatePackProgress").stream().filter(p -> p.contains("\"state\":2")).count();
    }

    private static byte[] zip(String entry, byte[] content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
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
        new Random(7).nextBytes(content);
        File folder = updatePack("pack.zip", zip("res/a.bin", content));

        assertArrayEquals(content, Files.readAllBytes(new File(folder, "res/a.bin").toPath()));
        assertFalse(new File(folder, "pack.zip").exists());
        List<Integer> percents = new ArrayList<>();
        for (String progress : bridge().callsTo("updatePackProgress")) {
            JSONObject json = new JSONObject(progress);
            assertTrue(json.getString("url").endsWith("/h5game/pack.zip"));
            percents.add(json.getInt("state") * 1000 + json.getInt("percent"));
        }
        assertTrue(percents.size() > 3);
        assertEquals(1100, (int) percents.get(percents.size() - 2));
        assertEquals(2100, (int) percents.get(percents.size() - 1));
        for (int i = 1; i < percents.size(); i++) assertTrue(percents.get(i) > percents.get(i - 1));
    }

    @Test
    public void zipEntryOutsideTheFolderIsRefused() throws Exception {
        startGame();
        File folder = updatePack("slip.zip", zip("../../escaped.txt", "x".getBytes()));
        assertFalse(new File(folder, "../../escaped.txt").exists());
        assertTrue(new File(folder, "slip.zip").exists());
    }

    @Test
    public void apkPackGoesToTheInstaller() throws Exception {
        LSGame game = startGame();
        String url = serve(query -> "apk".getBytes()) + "/h5game/game.apk";
        File folder = updatePack(url);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(game).getNextStartedActivity().getAction());
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(new File(folder, "game.apk").getPath(), install.getData().getPath());
        assertEquals("application/vnd.android.package-archive", install.getType());

        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(true);
        updatePack(url);
        assertEquals(install.getData(), shadowOf(game).getNextStartedActivity().getData());
        assertEquals(3, new File(folder, "game.apk").length());
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }
}
