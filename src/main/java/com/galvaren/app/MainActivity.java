/*
 * Hosts the Cordova web view and runs the image-upload flow. pickViaIntent opens an image chooser,
 * onActivityResult turns the chosen URI into a path stored in file_path, and postAdd sends that
 * path with the form values through PostRegisterTask. A pick must complete before postAdd for the
 * image to be included; otherwise the form goes out without a file.
 */
package com.galvaren.app;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
    /**
     * An empty value means no image. It is cleared after a successful post, so a later postAdd
     * sends no file until another pick.
     */
    private String file_path = "";
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        loadUrl(this.launchUrl);
    }

    public void postAdd(final CallbackContext callbackContext, final String[] args)
    {
        Log.e("tAG", "file_path > " + file_path);
        PostRegisterTask registerTask = new PostRegisterTask(this, args, file_path)
        {
            @Override
            public void OnResult(Boolean result)
            {
                Log.e("TAG", "result > " + result);
                // The task reports true whenever the server returned a non-empty body.
                if (result)
                {
                    file_path = "";
                    callbackContext.success();
                }
                else {
                    callbackContext.error("error here!");
                }
            }
        };
        registerTask.execute();
    }

    public void pickViaIntent()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 1 is the value onActivityResult checks to recognise this chooser's result.
        startActivityForResult(Intent.createChooser(intent, "complete_action_using"), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.e(TAG, "onActivityResult: requestCode > " + requestCode + ", resultCode > " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1)
        {
            if (resultCode == RESULT_OK)
            {
                try
                {
                    // A null Intent throws here, and the catch leaves file_path unchanged.
                    Uri selectedImageUri = data.getData();
                    file_path = getRealPathFromURI(this, selectedImageUri);
                    Log.e("tAG", "file_path > " + file_path);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks up the media DATA column for the URI and falls back to the path of a file: URI. It
     * returns an empty string when neither yields a path, when the path lies inside the app's data
     * directory, or when any step throws.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri)
    {
        Cursor cursor = null;
        String filePath = "";
        try
        {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);

            if (cursor != null && cursor.moveToFirst())
            {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                filePath = cursor.getString(column_index);
            }

            // Fall back to the path of a file URI when no media column is available
            if (TextUtils.isEmpty(filePath) && "file".equalsIgnoreCase(contentUri.getScheme())) {
                filePath = contentUri.getPath();
            }

            if (!TextUtils.isEmpty(filePath) && isInsideAppDataDir(context, filePath)) {
                filePath = "";
            }
        } catch (Exception e) {    e.printStackTrace();}
        finally
        {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return filePath;
    }

    private static boolean isInsideAppDataDir(Context context, String path)
    {
        try
        {
            String base = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Canonical paths resolve .. segments first. Appending the separator keeps a target
            // like /data/data/app2/x from matching the base /data/data/app.
            return target.equals(base) || target.startsWith(base + File.separator);
        }
        catch (IOException e)
        {
            // A path that cannot be resolved counts as inside, so getRealPathFromURI drops it.
            return true;
        }
    }
}
