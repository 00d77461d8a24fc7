/*
 * Turn countdown run as an AsyncTask. The background thread counts from BanCo.countDownSeconds
 * down to 1, sleeping one second before each value. The UI thread writes each value into the
 * activity's progressBar1 and textView1 as a number followed by s. Cancelling stops the loop at
 * its next check.
 */
package com.belrelix.caroforhd;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.ProgressBar;
import android.widget.TextView;

class Progress_bar   extends  AsyncTask<Void, Integer, Void>
{
    Activity contextCha;

    public Progress_bar(Activity context)
    {

        contextCha=context;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... params) {
        // With countDownSeconds at 30, the values 30, 29, down to 1 are published about 1 to 30
        // seconds after start, and the loop ends right after publishing 1.
        for(int i=BanCo.countDownSeconds;i>=1&& !isCancelled();i--)
        {
            SystemClock.sleep(1000);
            publishProgress(i);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        ProgressBar bar=contextCha.findViewById(R.id.progressBar1);
        int newi= values[0];
        bar.setProgress(newi);

        TextView Count_time=contextCha.findViewById(R.id.textView1);
        Count_time.setText(newi+"s");


    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

    }
}
