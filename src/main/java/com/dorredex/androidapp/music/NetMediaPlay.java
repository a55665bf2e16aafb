/*
 * A MediaPlayer subclass that keeps its own PLAYER_STATUS and reports each change to one
 * OnStatuChangeListener. The overridden start, pause, reset, prepare and listener setters update
 * that status around the platform calls. When netAudioUrl is set, prepare starts a LoadTask thread
 * instead. That thread streams the URL into a download file and, at buffer thresholds, copies it
 * to a second file. It then posts to mHandler so the player reloads the copy and returns to its
 * old position and play state.
 */
package com.dorredex.androidapp.music;

import android.media.MediaPlayer;
import android.os.Handler;

import com.solrelor.ImageUtil.Log;
import com.dorredex.androidapp.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NetMediaPlay extends MediaPlayer {

	/**
	 * When non-null, prepare downloads this URL; the download loop stops at its next chunk once
	 * this no longer equals the task's URL, so clearing or changing it cancels the download.
	 */
	private String netAudioUrl;

	private class LoadTask implements Runnable {
		private String loadUrl;

		public LoadTask(String loadUrl) {
			this.loadUrl = loadUrl;
		}

		public void run() {
			// Holding loadLock means a second LoadTask waits until the previous one finishes or
			// breaks out, so two downloads never write the temp file at once.
			synchronized (loadLock) {
				InputStream is = null;
                FileOutputStream dlStream = null;
				try {
					URL url = new URL(loadUrl);
					HttpURLConnection cn = (HttpURLConnection) url.openConnection();
					// Both timeouts are 5000 ms; a timeout arrives as an IOException and ends the
					// task through the catch below.
					cn.setReadTimeout(5000);
					cn.setConnectTimeout(5000);
					is = cn.getInputStream();
					// Compared with totalKbRead after the loop; when this is -1 (no length sent)
					// the two never match, since totalKbRead never goes below zero.
					final int contentLength  = cn.getContentLength();

					if (is != null) {
						DLTempFile = new File(TEMP_DOWNLOAD_FILE_NAME);
						DLTempFile.createNewFile();
						Log.v("NetMedia", "create dl file " + DLTempFile.exists());
						dlStream = new FileOutputStream(DLTempFile);
						byte[] data = new byte[PER_READ];
						// Both counters restart for each download, so the buffering thresholds
						// measure only this file; totalKbRead grows by the byte count len of each
						// chunk.
						totalKbRead = 0;
						lastUpdate = 0;
						int len = 0;
						while ((len = is.read(data)) != -1) {
							if (netAudioUrl != null && netAudioUrl.equals(loadUrl)) {
								dlStream.write(data, 0, len);
								totalKbRead += len;
								dealWithBufferData(false);
							} else {
								break;
							}
						}
						// 最后一次剩余缓存未拷贝到buff中，继续处理
						if (totalKbRead == contentLength) {
							dealWithBufferData(true);
						}
					}
				} catch (MalformedURLException e2) {
					e2.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}finally {
					try {
						if (dlStream != null) {
							dlStream.close();
						}
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static final int NETMEDIA_FILE_NOT_FOUND = 834;

	private final Object loadLock = new Object();

	private File DLTempFile;
	/**
	 * The path is fixed, so every NetMediaPlay instance writes the same download and buffer files.
	 */
	private final String TEMP_DOWNLOAD_FILE_NAME = "/sdcard/showdel.dat";
	private File BUFFTempFile;
	private final String TEMP_BUFF_FILE_NAME = "/sdcard/showbuf.dat";
	private final String FILE_POSTFIX = ".dat";
	private final int PER_READ = 1024;

	/**
	 * 已下载字节数
	 */
	private int totalKbRead = 0;

	/**
	 * 上次更新数据到buff的时候用的下载字节数
	 */
	private int lastUpdate = 0;

	/**
	 * 最小缓存，不够此缓存，不播放
	 */
	private static final int MIN_BUFF = 100 * 1024;

	/**
	 * Built with new Handler(), so it posts to the Looper of the thread that created the player;
	 * the download thread uses it to get player calls off its own thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Copies and reloads on one of three triggers: the final call; not playing with at least
	 * MIN_BUFF (102400) bytes and over MIN_BUFF new since the last copy; or playing with 1200 ms
	 * or less left. Example: with lastUpdate 0, a copy happens at 102401 bytes, and the next idle
	 * copy waits until more than 204801 bytes are in.
	 */
	private void dealWithBufferData(boolean lastDeal) {
		if (lastDeal
				|| (!isPlaying() && totalKbRead >= MIN_BUFF
				&& (totalKbRead - lastUpdate) > MIN_BUFF)
				|| (isPlaying() && (getDuration() - getCurrentPosition()) <= 1200)) {
			Log.v("NetMedia", "lastDeal:" + lastDeal);
			// lastUpdate is set before the copy, so the next idle copy is measured from this
			// point.
			lastUpdate = totalKbRead;
			BUFFTempFile = new File(TEMP_BUFF_FILE_NAME);
			// The player reads this snapshot while the download keeps appending to DLTempFile.
			FileUtils.copyFile(DLTempFile, BUFFTempFile);
			reSetDataAndPlay();
		}
	}

	private void reSetDataAndPlay() {
		mHandler.post(new Runnable() {

			public void run() {
				try {
					postReSetDataAndPlay();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Play state and position are read before reset, which clears them, and are put back after a
	 * synchronous prepare. The overridden pause, reset and start run, so the status listener sees
	 * PAUSE, UNPREPARED, then PLAYING.
	 */
	private void postReSetDataAndPlay() throws IllegalArgumentException,
			IllegalStateException, IOException {
		boolean isPlaying = isPlaying();
		int position = getCurrentPosition();
		if (isPlaying) {
			pause();
		}
		reset();
		// super.setDataSource skips the override, which would null netAudioUrl and stop the
		// running download.
		super.setDataSource(BUFFTempFile.getAbsolutePath());
		super.prepare();
		seekTo(position);
		if (isPlaying) {
			start();
		}
	}

	private final boolean USE_AUTO_PALY = true;

	private OnInfoListener onInfoListener;
	private OnPreparedListener onPreparedListener;
	/**
	 * Registered with the platform in place of the caller's listener, so status is PREPARED and
	 * reported before the caller is told.
	 */
	private final OnPreparedListener onNetPreparedListener = new OnPreparedListener() {

        public void onPrepared(MediaPlayer mp) {
            status = PLAYER_STATUS.PREPARED;
            onStatusChange();
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
        }
    };

    @Override
	public void setOnInfoListener(OnInfoListener onInfoListener) {
		super.setOnInfoListener(onInfoListener);
		this.onInfoListener = onInfoListener;
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
		super.setOnPreparedListener(onNetPreparedListener);
		this.onPreparedListener = onPreparedListener;
	}

    private OnStatuChangeListener onStatuChangeListener;

	public void setOnNetMediaPlayStatuChangeListener(OnStatuChangeListener listener) {
		this.onStatuChangeListener = listener;
	}

	/**
	 * The wrapper marks the player UNPREPARED and reports it, then returns the caller's result;
	 * listener must not be null, as it is called without a check.
	 */
	@Override
	public void setOnErrorListener(final OnErrorListener listener) {

		super.setOnErrorListener(new OnErrorListener() {

			public boolean onError(MediaPlayer mp, int what, int extra) {
				System.out.println(what);
				// 更新状态
				status = PLAYER_STATUS.UNPREPARED;
				onStatusChange();
				return listener.onError(mp, what, extra);
			}
		});
	}

	@Override
	public void setOnCompletionListener(final OnCompletionListener listener) {
		// Status returns to PREPARED without onStatusChange, so the change shows only through
		// getStatus.
		super.setOnCompletionListener(new OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				status = PLAYER_STATUS.PREPARED;
				listener.onCompletion(mp);
			}
		});
	}

	/**
	 * With a URL this returns as soon as the thread starts; status becomes PREPAREDING on either
	 * branch.
	 */
	@Override
	public void prepare() throws IOException, IllegalStateException {
		if (netAudioUrl != null) {
			LoadAudio(netAudioUrl);
		} else {
            super.prepare();
		}
		status = PLAYER_STATUS.PREPAREDING;
		onStatusChange();
	}

	@Override
	public void prepareAsync() throws IllegalStateException {
		super.prepareAsync();
		status = PLAYER_STATUS.PREPAREDING;
		onStatusChange();
	}

	private void LoadAudio(String url) {
		Thread loadThread = new Thread(new LoadTask(url));
		loadThread.start();
	}

	/**
	 * Clearing netAudioUrl stops any running download; super.reset is used, so status is not
	 * changed or reported.
	 */
	@Override
	public void setDataSource(String path) throws IOException,
			IllegalArgumentException, IllegalStateException {
        netAudioUrl = null;
		super.reset();
        super.setDataSource(path);
	}

	public void setToStartNewSong() {
		reset();
		status = PLAYER_STATUS.PREPAREDING;
		onStatusChange();
	}

	private void deleteTempFile() {
		if (DLTempFile != null && DLTempFile.exists())
			DLTempFile.delete();
	}

	/**
	 * The listener is cleared before onStatusChange, so the final UNPREPARED is not delivered;
	 * both temp files are deleted.
	 */
	@Override
	public void release() {
		super.release();
		status = PLAYER_STATUS.UNPREPARED;
		onStatuChangeListener = null;
		deleteTempFile();
        if (BUFFTempFile != null && BUFFTempFile.exists()) {
            BUFFTempFile.delete();
        }
        onStatusChange();
	}

	public static enum PLAYER_STATUS {
		UNPREPARED, // 释放、重置后，初始状态
		PREPARED, // 准备状态，prepare方法调用后
		PREPAREDING, // 准备中，调用prepare()或prepareAync()方法后还没有接受onPrepared回调
		PLAYING, // 播放中
		PAUSE;// 暂停;
	}

	public interface OnStatuChangeListener {
		public void onStatusChanged(PLAYER_STATUS status);
	}

	@Override
	public void reset() {
		status = PLAYER_STATUS.UNPREPARED;
		super.reset();
		onStatusChange();
	}

	/**
	 * If the platform call throws, status reverts to UNPREPARED without a report and the exception
	 * is rethrown; pause below does the same.
	 */
	@Override
	public void start() throws IllegalStateException {

		status = PLAYER_STATUS.PLAYING;
		try {
			super.start();
		} catch (IllegalStateException e) {
			status = PLAYER_STATUS.UNPREPARED;
			throw e;
		}
		onStatusChange();
	}

	@Override
	public void pause() throws IllegalStateException {

		status = PLAYER_STATUS.PAUSE;
		try {
			super.pause();
		} catch (IllegalStateException e) {
			status = PLAYER_STATUS.UNPREPARED;
			throw e;
		}
		onStatusChange();
	}

	private PLAYER_STATUS status = PLAYER_STATUS.UNPREPARED;

	public PLAYER_STATUS getNetMediaStatus() {
		return status;
	}

	/**
	 * 状态更改回调
	 */
    public void onStatusChange() {
        if (onStatuChangeListener != null) {
            onStatuChangeListener.onStatusChanged(status);
        }
    }

	public PLAYER_STATUS getStatus() {
		return status;
	}
}
