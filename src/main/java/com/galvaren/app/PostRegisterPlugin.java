/*
 * Handles the Cordova JavaScript action "start" by copying its JSON arguments, in order, into a
 * string array and passing them with the callback to the hosting MainActivity's postAdd, which is
 * left to answer the callback. Any other action returns false, which Cordova reports to the caller
 * as an unknown action.
 */
package com.galvaren.app;

import android.app.Activity;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class PostRegisterPlugin extends CordovaPlugin
{
    static String TAG = "PostRegisterPlugin";

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException
    {
        Log.e("TAG", "PostRegisterPlugin > " + action);
        if (action.equals("start"))
        {
            String[] stringArgs = new String[args.length()];
            for (int i = 0; i < stringArgs.length; i++)
                stringArgs[i] = args.getString(i);

            Activity activity = cordova.getActivity();
            // Only a MainActivity host receives the arguments, but the action still counts as
            // handled, so this method never sends a result itself.
            if (activity instanceof MainActivity)
                ((MainActivity) activity).postAdd(callbackContext, stringArgs);
            return true;
        }
        return false;
    }
}
