/*
 * Lets the game pick an image from the gallery and receive it as Base64 text. Command 22 starts an
 * ACTION_PICK activity with request code 100. SdkManager forwards onActivityResult to every
 * plugin, and this one reacts only to request 100 with RESULT_OK. It then reads the whole chosen
 * image through the content resolver, Base64-encodes it, and passes a JSON message with cmd
 * "selectImage" to the bridge's "sendToJS" call. The two path lookups only feed a log line.
 */
package com.raldetia.egret.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

//图片选择插件
public class PickImageSdk extends BaseSdk {

    public PickImageSdk() {
        setSdkName("PICKIMAGE");
    }

    @Override
    public boolean initialize() {
        return true;
    }

    /**
     * Queries the DATA column for the URI. Returns null when the resolver gives no cursor or the
     * column is absent.
     */
    private String getRealPath(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(
                uri, proj, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndex(proj[0]);
        cursor.moveToFirst();
        String imgPath = column_index < 0 ? null : cursor.getString(column_index);
        cursor.close();
        return imgPath;
    }

    private void openImagePicker() {
        // 使用ACTION_PICK调用本地相册
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 100 must match the check in onActivityResult. The manager sends results to
        // all plugins, so this code is what marks the result as ours.
        getActivity().startActivityForResult(intent, 100);
    }

    @Override
    public boolean handleCommand(int cmd, SDKBean bean) {
        switch (cmd) {
            case 22: {
                openImagePicker();
                break;
            }

            default:
                break;
        }
        // Returns false for every command, including 22.
        return false;
    }

    /**
     * Same lookup as getRealPath, with the same null results.
     */
    private String getImagePath(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(
                uri, proj, null, null, null);
        if (cursor == null) return null;
        int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = idx < 0 ? null : cursor.getString(idx);
        cursor.close();
        return path;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picks fall through without any reply to the game.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            // 获取选择的图片
            Uri imageUri = data.getData();
            Log.d("PICKIMAGE", "image ACTION_PICK imagePath: " + getImagePath(imageUri) + " real path " + getRealPath(imageUri));

            try {
                // 获取输入流，根据图片地址读取图片
                InputStream inputStream = getActivity().getContentResolver().openInputStream(imageUri);
                // 创建一个字节数组输出流
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // 创建一个字节数组
                byte[] buffer = new byte[1024];
                // Copies the stream in chunks of up to 1024 bytes until read returns -1, so the
                // whole file is in memory before it is encoded.
                int bytesRead;
                // 将输入流中的数据写入字节数组输出流
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, bytesRead);
                }
                inputStream.close();
                // 将字节数组编码为 Base64 字符串
                String base64Image = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                JSONObject json = new JSONObject();
                json.put("cmd", "selectImage");
                json.put("fileContents", base64Image);
                SdkManager.getInstance().jsBridge.callJs("sendToJS", json.toString());
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
