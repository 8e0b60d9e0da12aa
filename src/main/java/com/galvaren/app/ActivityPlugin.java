/*
 * Handles the Cordova "start" action by showing its first string argument as a short toast. The
 * work is posted to the UI thread and reports back through the callback context, while execute
 * returns at once.
 */
package com.galvaren.app;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class ActivityPlugin extends CordovaPlugin
{
    static String TAG = "ActivityPlugin";

    @Override
    public boolean execute(final String action, final CordovaArgs args, final CallbackContext callbackContext) throws JSONException
    {
        Log.e("TAG", "ActivityPlugin > " + action);
        boolean handled = false;
        // Any other action leaves handled false.
        if (action.equals("start"))
        {
            // A Toast must be created on the UI thread, so the argument check and the display both
            // run there.
            cordova.getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        String txt = args.getString(0);
                        // A null or empty first argument gets an error and no toast.
                        if (TextUtils.isEmpty(txt)) {
                            callbackContext.error("Expected one non-empty string argument.");
                            return;
                        }

                        callbackContext.success();
                        Toast toast = Toast.makeText(cordova.getActivity().getApplicationContext(), args.getString(0), Toast.LENGTH_SHORT);
                        toast.show();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        callbackContext.error(e.getMessage());
                    }
                }
            });
            // This is returned before the runnable runs, so the result reaches JavaScript only
            // through the callback.
            handled = true;
        }
        return handled;
    }
}
