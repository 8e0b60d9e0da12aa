/*
 * Posts a registration form, with an optional image file, in the background and hands a success
 * flag to the subclass's OnResult on the main thread. The constructor captures the values, and
 * doInBackground builds the multipart body and sends it through ParseHttp.ParseHttpPost.
 * onPostExecute then forwards the result. Subclasses supply OnResult, as MainActivity.postAdd
 * does.
 */
package com.galvaren.app;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

public abstract class PostRegisterTask extends AsyncTask<Void, Boolean, Boolean>
{
    private final String TAG = getClass().getSimpleName();
    private Context context;
    private String fileName;
    /**
     * These are positional form values: entries 1 to 21 map to fields and entry 0 is never sent,
     * so the array needs at least 22 entries.
     */
    private String args[];

    public PostRegisterTask(Context context, String args[], String fileName)
    {
        this.context = context;
        this.args = args;
        this.fileName = fileName;
    }

    private HttpEntity getParamsPostFile()
    {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        // An empty name skips the file part. If wrapping the file throws, the file part is also
        // skipped and the text fields still go out.
        if (!TextUtils.isEmpty(fileName))
        {
            FileBody fb;
            try
            {
                File file = new File(fileName);
                Log.e("TAG", file.getPath());
                Log.e("TAG", file.getAbsolutePath());

                fb = new FileBody(file);
                builder.addPart("file", fb);
            }
            catch (Exception e) {   e.printStackTrace(); }
        }

        // An array shorter than 22 entries throws ArrayIndexOutOfBoundsException, which
        // doInBackground catches and reports as false.
        builder.addTextBody("add", "1");
        builder.addTextBody("birthDay", args[1]);
        builder.addTextBody("birth[day]", args[2]);
        builder.addTextBody("birth[month]", args[3]);
        builder.addTextBody("birth[year]", args[4]);

        builder.addTextBody("father_name", args[5]);
        builder.addTextBody("grandfather_name", args[6]);
        builder.addTextBody("name", args[7]);

        builder.addTextBody("resi_address", args[8]);
        builder.addTextBody("resi_email", args[9]);
        builder.addTextBody("resi_mobile_no", args[10]);
        builder.addTextBody("resi_phone_no1", args[11]);
        builder.addTextBody("resi_phone_no2", args[12]);

        builder.addTextBody("spouse_father_name", args[13]);
        builder.addTextBody("spouse_name", args[14]);

        builder.addTextBody("work_address", args[15]);
        builder.addTextBody("work_email", args[16]);
        builder.addTextBody("work_fax", args[17]);
        builder.addTextBody("work_mobile_no", args[18]);
        builder.addTextBody("work_phone_no1", args[19]);
        builder.addTextBody("work_phone_no2", args[20]);
        builder.addTextBody("work_website", args[21]);

        return builder.build();
    }

    private String getUrl()
    {
        return "https://app-backend.example/request/request.php?action=register";
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        boolean status = false;
        try
        {
            String response = ParseHttp.ParseHttpPost(context, getUrl(), getParamsPostFile());
            // Success means only that the body was non-empty; its content is not inspected. A
            // non-200 status or a network error gives an empty string and so false.
            if (!TextUtils.isEmpty(response))
                status = true;
        }
        catch (Exception e) {   e.printStackTrace();   }
        return status;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        // This runs on the main thread, so OnResult implementations may touch the UI or callbacks.
        OnResult(result);
    }

    public abstract void OnResult(Boolean result);
}
