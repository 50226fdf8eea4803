/*
 * Records microphone audio into an AMR narrowband file at a fixed path. start() creates the parent
 * directory, configures a MediaRecorder and starts it. stop() stops the recorder and always
 * releases it, and getAmplitude() can be polled between the two calls. A non-null recorder field
 * marks an active recording, and every failure path resets it to null.
 */
package com.alravio.xxztc.android.parents.utils;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录音：用麦克风录成AMR文件
 */
public class AudioRecorder {

	private final String path;
	private MediaRecorder recorder;

	/**
	 * @param path 录音文件的完整路径（.amr）
	 */
	public AudioRecorder(String path) {
		this.path = path;
	}

	/**
	 * 开始录音
	 * 
	 * @throws IOException 目录建不了或录音机准备失败
	 */
	public void start() throws IOException {
		File directory = new File(path).getParentFile();
		if (directory != null && !directory.exists() && !directory.mkdirs()) {
			throw new IOException("Path to file could not be created: " + directory);
		}
		recorder = new MediaRecorder();
		// Source, output format, encoder and file must be set in this order before prepare(), as
		// MediaRecorder's state machine requires.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			// Releasing on failure frees the recorder, so a later start() can try again.
			recorder.release();
			recorder = null;
			throw e;
		} catch (RuntimeException e) {
			// 麦克风被占用或没有录音权限
			recorder.release();
			recorder = null;
			throw new IOException(e);
		}
	}

	/**
	 * 停止录音并释放录音机
	 * 
	 * @throws IOException 没录到有效数据（例如刚开始就停止），这时文件可能为空
	 */
	public void stop() throws IOException {
		// Calling stop() without a successful start() does nothing.
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			throw new IOException(e);
		} finally {
			// Release runs even when stop() throws, and the field is cleared, so getAmplitude()
			// then returns 0.
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * 当前音量：上次调用以来的最大振幅，0到32767，没在录音时为0
	 */
	public double getAmplitude() {
		if (recorder != null) {
			return recorder.getMaxAmplitude();
		}
		return 0;
	}
}
