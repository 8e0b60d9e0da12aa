/*
 * Exposes the image chooser to JavaScript: the "start" action asks MainActivity to open it.
 */
package com.galvaren.app;

import android.app.Activity;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class UploadFilePlugin extends CordovaPlugin
{
    static String TAG = "UploadFilePlugin";

    @Override
    public boolean execute(final String action, final CordovaArgs args, final CallbackContext callbackContext) throws JSONException
    {
        Log.e("TAG", "PostRegisterPlugin > " + action);
        if (action.equals("start"))
        {
            try
            {
                Activity activity = cordova.getActivity();
                if (activity instanceof MainActivity)
                {
                    ((MainActivity) activity).pickViaIntent();
                    // Success is sent once the chooser is launched, before any image is picked.
                    // The chosen path arrives later in onActivityResult.
                    callbackContext.success();
                }
                // Returns true even when the host activity is not MainActivity, in which case no
                // callback is sent.
                return true;
            }
            catch (Exception e) {   e.printStackTrace(); }
        }
        return false;
    }
}
