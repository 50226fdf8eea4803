/*
 * Plays locally stored voice messages through one shared MediaPlayer and animates the ImageView of
 * the message being played. The singleton remembers the current view, its position tag, its
 * direction and its style flag. playVoice stops playback when the same position is tapped again
 * while playing; otherwise it stops any previous item and starts the new file. Both stop and
 * natural completion go through onCompletion, which restores the static icon and clears the
 * current view. release frees the player, and the next playVoice creates a new one.
 */
package com.alravio.xxztc.android.parents.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.alravio.xxztc.android.parents.R;

import java.io.File;

public class PlayVoiceUtilsNew implements MediaPlayer.OnCompletionListener {

	/**
	 * getInstance is not synchronized, so it yields a single instance only when called from one
	 * thread.
	 */
	private static PlayVoiceUtilsNew instance;
	private MediaPlayer mediaPlayer;
	private ImageView mImageVoice;
	private boolean bComMsg;
	private int mFlag;
	/**
	 * Position tag of the item last started; it is 0 before any playback.
	 */
	private int mPlayPostion;
	private AnimationDrawable startPlayAnimation;

	public static PlayVoiceUtilsNew getInstance(){
		if (instance == null){
			instance = new PlayVoiceUtilsNew();
		}
		return instance;
	}
	private PlayVoiceUtilsNew(){
		mediaPlayer = new MediaPlayer();
		
	}
	/**
	 * 播放语音；再次点击正在播放的同一条语音则停止
	 * 
	 * @param path -> 语音地址，取其文件名在本地目录查找
	 * @param context -> 所在的activity
	 * @param mImageVoice -> 声音播放的动画，tag为所在位置
	 * @param isComMsg -> 是否是收到的消息
	 * @param flag -> 动画样式
	 */
	public void playVoice(String path, Context context, ImageView mImageVoice, boolean isComMsg, int flag) {

		if(mediaPlayer == null){
			mediaPlayer = new MediaPlayer();
		}

		// The view's tag must be an Integer; a missing tag throws NullPointerException on unboxing
		// and a tag of another type throws ClassCastException, and neither is caught here.
		int postion = (Integer) mImageVoice.getTag();
		// The same position while still playing means a second tap on the same item, so playback
		// stops instead of restarting.
		if (postion == mPlayPostion && this.mImageVoice!= null && mediaPlayer.isPlaying()) {
			stop();
		} else {
			// Any previous item is stopped first, which resets its icon through onCompletion.
			if (this.mImageVoice != null) {
				stop();
			}
			this.mImageVoice = mImageVoice;
			this.bComMsg = isComMsg;
			this.mFlag = flag;
			this.mPlayPostion = postion;
			// Only the name after the last "/" of path is used, looked up in the default data
			// directory. If that file does not exist, nothing plays and no error is shown, yet the
			// fields already refer to the new view.
			File file = new File(FilePath.getDefaultDataPath(context),
					getFileName(path));
			if (file.exists()) {
				try {
					// reset returns the player to idle, so setDataSource is allowed after an
					// earlier playback.
					mediaPlayer.reset();
					mediaPlayer.setOnCompletionListener(PlayVoiceUtilsNew.this);
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.setDataSource(file.getAbsolutePath());
					// prepare is synchronous and blocks the calling thread until the file is
					// ready.
					mediaPlayer.prepare();
					mediaPlayer.start();
					startPlayAnimation = startPlayAnimation(mImageVoice, isComMsg, flag);
				} catch (Exception e) {
					e.printStackTrace();
					IToastUtils.toast(context, "语音播放出错！");
				}
			}

		}
	}

	/**
	 * onCompletion is called by hand because MediaPlayer.stop does not fire the completion
	 * listener; without this, the icon would stay animated.
	 */
	public void stop(){
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			PlayVoiceUtilsNew.this.onCompletion(mediaPlayer);
		}

	}

	/**
	 * If the animation is running, it is stopped and set to frame index 2 before the player is
	 * released; playVoice creates a new player afterwards.
	 */
	public void release(){
		if(startPlayAnimation != null){
			if(startPlayAnimation.isRunning()){
				startPlayAnimation.stop();
				startPlayAnimation.selectDrawable(2);
			}
		}
		if(mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		startPlayAnimation = null;
		mImageVoice = null;
	}

	/**
	 * flag 1 chooses the left or right animation by direction, and flag 2 always uses the left
	 * one. Any other flag keeps the view's current drawable, which must then already be an
	 * AnimationDrawable for the cast to succeed.
	 */
	private AnimationDrawable startPlayAnimation(ImageView animbut, boolean isComMsg, int flag) {
		if(flag == 1){
			if (isComMsg)
				animbut.setImageResource(R.anim.animation_list_default_left);
			else
				animbut.setImageResource(R.anim.animation_list_right);
		} else if(flag == 2) {
			animbut.setImageResource(R.anim.animation_list_other_left);
		}
		AnimationDrawable animationDrawable = (AnimationDrawable) animbut
				.getDrawable();
		animationDrawable.start();
		return animationDrawable;
	}

	private String getFileName(String urlPath) {
		String fileName = "";
		try {
			fileName = urlPath.substring(urlPath.lastIndexOf("/") + 1, urlPath.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileName;
	}

	// 播放完成后恢复为静态图标
	@Override
	public void onCompletion(MediaPlayer arg0) {
		// For an incoming message with a flag other than 1 or 2, the icon is left unchanged.
		// mImageVoice must be non-null here, which holds for calls from stop because it only acts
		// while a started item is playing.
		if (bComMsg) {
			if(mFlag == 1){
				mImageVoice.setImageResource(R.drawable.voice_playing_default_left_three);
			} else if(mFlag == 2){
				mImageVoice.setImageResource(R.drawable.voice_playing_other_left_three);
			}
		} else
			mImageVoice.setImageResource(R.drawable.voice_playing_default_right_three);
		startPlayAnimation = null;
		mImageVoice = null;
	}
}
