/*
 * An AsyncTask that downloads one song record into its local file. In the background it first
 * looks up a fresh download URL from a song info page by id, and keeps the stored URL if that
 * lookup fails or returns none. It then marks the record LOADING and streams the response body to
 * disk, adding each chunk to the completed count. Published progress values carry no meaning,
 * since listeners read the record itself. The result is true only when the whole stream was
 * written.
 */
package com.dorredex.androidapp.down;

import android.os.AsyncTask;

import com.solrelor.ImageUtil.Log;
import com.dorredex.androidapp.connect.ConnectUtils;
import com.dorredex.androidapp.connect.MusicResponse;
import com.dorredex.androidapp.music.Music;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

/**
 * <p>
 * 
 * @Description:下载任务
 */
public class DownTask extends AsyncTask<Void, Integer, Boolean> {

	private static final String TAG = "DownTask";
	private DownLoadInfo info;

	public DownTask(DownLoadInfo info) {
		this.info = info;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			String response = ConnectUtils.openUrl("http://m.music-site.example/music/info.aspx?id="+info.getId());
			MusicResponse musicResponse =  new MusicResponse(response);
			Music music = musicResponse.parse();
			if(music!=null && music.getDownUrl()!=null){
				info.setDownUrl(music.getDownUrl());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		info.setStatus(DownLoadInfo.STATUS_LOADING);
		// This first publish lets listeners see LOADING before any bytes arrive.
		publishProgress(1);
		try {
			downloadFile(info);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public Boolean downloadFile(DownLoadInfo job) throws IOException {
		URL url = new URL(job.getDownUrl());
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("GET");
		connection.connect();

		// getContentLength returns -1 when the server sends no length.
		job.setSize(connection.getContentLength());
		// A retried download writes the file again from its start.
		job.setComplete(0);
		Log.i(TAG, "creating filelength to down:" + job.getSize());
		Log.i(TAG, "creating file to down:" + job.getFile());
		File file = new File(job.getFile());
		// mkdirs returns false when the folder already exists, so false does not stop the
		// download.
		boolean success = file.getParentFile().mkdirs();
		if (success) {
			Log.i(TAG, "Directory: " + file.getParent() + " created");
		}
		file.createNewFile();
		FileOutputStream output = new FileOutputStream(file);
		InputStream stream = null;
		try {
			stream = connection.getInputStream();
			if (stream != null) {
				byte data[] = new byte[1024];
				int count;
				// read returns -1 at end of stream, which ends the loop. Each pass writes at most
				// 1024 bytes and adds them to the completed count.
				while ((count = stream.read(data)) > 0) {
					output.write(data, 0, count);
					job.setComplete(job.getComplete() + count);
					publishProgress(1);
				}
				job.setCached(true);
				publishProgress(100);
				return true;
			} else {
				return false;
			}
		} finally {
			// The file, the stream and the connection are closed on both return paths and when an
			// exception is thrown.
			output.close();
			if (stream != null) {
				stream.close();
			}
			connection.disconnect();
		}
	}

}
