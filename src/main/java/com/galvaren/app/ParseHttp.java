/*
 * Sends a POST with the given entity to a URL and returns the response body as one string. Only a
 * 200 status yields text. Any other status or any exception returns an empty string, which callers
 * read as failure.
 */
package com.galvaren.app;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class ParseHttp
{
    protected static String TAG = ParseHttp.class.getSimpleName();
    public static String ParseHttpPost(Context context, String url, HttpEntity multipartEntity)
    {
        String response = "";
        Log.v(TAG + " ParseHttpPost", url);
        // A new client is created for each call, and its connection manager is shut down in
        // finally whether or not the request succeeds.
        HttpClient httpclient = new DefaultHttpClient();
        try
        {
            HttpPost httppost = new HttpPost(url);
            httppost.setEntity(multipartEntity);

            HttpResponse httpResponse = httpclient.execute(httppost);

            StatusLine statusLine = httpResponse.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200)
            {
                HttpEntity httpEntity = httpResponse.getEntity();
                BufferedReader bufferReader = new BufferedReader(new InputStreamReader(httpEntity.getContent()));
                String buff;
                // Lines are joined without separators, so line breaks in the body are lost.
                while ((buff = bufferReader.readLine()) != null)
                    response += buff;

                bufferReader.close();
                Log.v(TAG + " ParseHttpPost", "status Code " + statusCode);
            }
            else
                Log.v(TAG + " ParseHttpPost", "status error " + statusCode);

        } catch (Exception e)
        {
            // The exception is swallowed, so a body partly read before the failure is still
            // returned.
            e.printStackTrace();
        }
        finally
        {
            httpclient.getConnectionManager().shutdown();
        }
        Log.v(TAG + " ParseHttpPost", "response > '" + response + "'");
        return response;
    }
}
