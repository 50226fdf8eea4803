/*
 * Renders a one-to-one chat conversation in a list, using a left-hand layout for messages whose
 * sender is not the logged-in user and a right-hand layout for the user's own messages. getView
 * binds each MessageEntry by its type (0 text, 1 image, 2 voice), shows a progress or failure
 * marker from the sign of sendtimestamp, and shows a time header when more than a minute separates
 * an entry from the one before it. Tapping the failure marker retries the message: text is posted
 * again directly, while images and voice are uploaded first and mUploadHandler posts the send
 * request when the upload reports back. Send requests report to the Handler supplied by the
 * caller, and avatar, image and voice taps open a contact screen, an image preview or playback.
 */
package com.alravio.xxztc.android.parents.model.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.db.dao.ChatDao;
import com.alravio.xxztc.android.parents.model.bean.FileBean;
import com.alravio.xxztc.android.parents.model.bean.MessageEntry;
import com.alravio.xxztc.android.parents.model.bean.MessageNFile;
import com.alravio.xxztc.android.parents.model.bean.UserBean;
import com.alravio.xxztc.android.parents.model.plaza.ContactsDetailActivity;
import com.alravio.xxztc.android.parents.utils.CustomDialog;
import com.alravio.xxztc.android.parents.utils.DateUtils;
import com.alravio.xxztc.android.parents.utils.DownloadManager;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.ImageLoadHelp;
import com.alravio.xxztc.android.parents.utils.ImagePreviewActivitys;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.PlayVoiceUtilsNew;
import com.alravio.xxztc.android.parents.utils.UploadFiles;
import com.alravio.xxztc.android.parents.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Adapter over a caller-supplied list of MessageEntry; the list is kept as given by the
 * constructor and replaced by a copy in setMessageDataList.
 */
public class ChatMsgAdapter extends BaseAdapter {
	private CommonApplication app;
	private Activity mContext;
	private List<MessageEntry> beans;
	private Handler handler;
	private LayoutInflater inflater;
	private ArrayList<String> urls;
	/**
	 * Creation time of the entry before the one being bound, rewritten on every getView call; 0
	 * for position 0, which forces the time header on.
	 */
	private long tempTime = 0;
	private UserBean toUserBean;
	private ChatDao chatDao;
	/**
	 * Logged-in user's id; isComMsg compares each sender against it to pick the side of the
	 * conversation.
	 */
	private long uid;

	public ChatMsgAdapter(Activity context, List<MessageEntry> data,
			UserBean bean, Handler mHttpHandler) {
		this.mContext = context;

		this.beans = data;
		this.handler = mHttpHandler;
		this.toUserBean = bean;
		app = (CommonApplication) mContext.getApplicationContext();
		this.uid = app.getLogonBean().getData().getUser().getUid();
		long uid = app.getLogonBean().getData().getUser().getUid();
		long stuId = app.getLogonBean().getData().getUser().getStuId();
		// The local chat store is opened with the sum of the user id and the student id, e.g. uid
		// 100 and stuId 5 give 105; resends update rows in this store.
		this.chatDao = new ChatDao(mContext, (uid + stuId));
		this.inflater = LayoutInflater.from(mContext);
		animationListener = new AnimateFirstDisplayListener();
	}

	@Override
	public int getCount() {
		// A null list is reported as empty rather than failing.
		return beans == null ? 0 : beans.size();
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values returned by getItemViewType, so the list only recycles a row
		// into a position needing the same left or right layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		final MessageEntry messageEntry = beans.get(position);
		boolean comMsg = isComMsg(messageEntry);
		// 0 selects the incoming (left) layout, 1 the own (right) layout; because recycling
		// respects this type, getView can reuse a convertView without checking which layout it
		// holds.
		return comMsg ? 0 : 1;
	}

	@Override
	public Object getItem(int position) {
		return beans == null ? null : beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when entries are inserted before others.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (beans != null) {
			MessageEntry bean = beans.get(position);
			if (bean != null) {
				long lcc_time = bean.getCreateTime();
			}
			// Only the previous entry's createTime is used for the header comparison below; its
			// sendtimestamp is not used as a fallback here.
			if (position > 0) {
				long lcc_time = beans.get(position - 1).getCreateTime();
				tempTime = lcc_time;
			} else {
				tempTime = 0;
			}

			boolean comMsg = isComMsg(bean);
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();

				if (comMsg) {
					convertView = inflater.inflate(
							R.layout.class_msg_chat_adapter_item_left, null);
				} else {
					convertView = inflater.inflate(
							R.layout.class_msg_chat_adapter_item_right, null);
				}
				// Both layouts are searched with the same view ids, so the holder fields fit
				// either side.
				viewHolder.contentLayout = (LinearLayout) convertView
						.findViewById(R.id.layout_output_right);
				viewHolder.head = (ImageView) convertView
						.findViewById(R.id.class_msg_chat_userhead);
				viewHolder.isFailedMsg = (ImageView) convertView
						.findViewById(R.id.class_msg_chat_fail_iv);
				viewHolder.content = (TextView) convertView
						.findViewById(R.id.class_msg_chat_content_tv);
				viewHolder.sendTime = (TextView) convertView
						.findViewById(R.id.class_msg_chat_sendtime);

				viewHolder.contentImage = (ImageView) convertView
						.findViewById(R.id.class_msg_chat_content_iv);
				viewHolder.voiceLength = (TextView) convertView
						.findViewById(R.id.class_msg_chat_voice_length);
				viewHolder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.class_msg_chat_progressBar);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Incoming rows show the chat partner's avatar; own rows show the sender's avatar when
			// one is attached, otherwise the logged-in user's.
			if (comMsg) {
				ImageLoader.getInstance().displayImage(
						toUserBean.getAvatar(), viewHolder.head,
						ImageLoadHelp.squareImageOption());

			} else {
				if (bean.getFrom() == null) {
					String avatarUrl = app.getLogonBean().getData().getUser()
							.getAvatar();
					ImageLoader.getInstance().displayImage(avatarUrl,
							viewHolder.head, ImageLoadHelp.squareImageOption());
				} else {
					ImageLoader.getInstance().displayImage(
							bean.getFrom().getAvatar(), viewHolder.head,
							ImageLoadHelp.squareImageOption());
				}

			}
			// Listeners are set on every bind so they capture the entry now at this position, not
			// the one a recycled row showed before.
			viewHolder.head.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							ContactsDetailActivity.class);
					if (isComMsg(bean)) {
						intent.putExtra("bean", toUserBean);
					} else {
						intent.putExtra("bean", app.getLogonBean().getData()
								.getUser());
					}
					intent.putExtra("isHide", true);
					mContext.startActivity(intent);
				}
			});

			// creatTime may be 0 for an entry that has not been confirmed yet; it is replaced
			// further down before the header check.
			long creatTime = bean.getCreateTime();
			long sendtimestamp = bean.getSendtimestamp();
			// 0: sent, > 0: sending, < 0: failed
			if (sendtimestamp == 0) {
				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.isFailedMsg.setVisibility(View.GONE);
			} else if (sendtimestamp > 0) {
				viewHolder.progressBar.setVisibility(View.VISIBLE);
				viewHolder.isFailedMsg.setVisibility(View.GONE);
			} else {
				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.isFailedMsg.setVisibility(View.VISIBLE);
			}
			// Set even while the marker is hidden; only a visible failure marker can be tapped,
			// and it asks for confirmation before retrying.
			viewHolder.isFailedMsg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new CustomDialog.Builder(mContext)
							.setTitle(R.string.is_transmit).setTitle("提示")
							.setMessage("重发该消息？")
							.setConfirmButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											dialog.dismiss();
											// Offline, nothing is written to the store and only a
											// network toast appears, so the entry keeps its failed
											// state.
											if (NetUtils.isNetConnected(mContext)) {
												long createTime = bean
														.getCreateTime();
												String content = bean
														.getContent();
												long uid = toUserBean.getUid();
												int type = bean.getType();
												// The entry is found by its createTime, and the
												// retry goes ahead only if at least one row was
												// updated; the same createTime is sent as send_time
												// or passed along with the upload.
												int update = chatDao
														.updateByCreateTime(createTime);
												if (update > 0) {
													switch (type) {
													// Text needs no upload, so the content is posted
													// straight away and the result goes to the caller's
													// handler.
													case 0:
														String url = "http://api.chat-service.example/chat/send-message";

														String[] key = {
																"send_time",
																"target_id",
																"type",
																"content" };
														String[] value = { createTime
																+ "", uid + "",
																type + "",
																content };
														NetUtils.getData(
																mContext,
																handler, url,
																key, value,
																false);
														break;

													// The image is uploaded again from its local path as
													// jpg; mUploadHandler reads the time it uses as
													// send_time from the upload message, and createTime
													// is passed along with that upload.
													case 1:
														String file_server = app
																.getLogonBean()
																.getData()
																.getFile_server();
														UploadFiles upload = new UploadFiles();
														ArrayList<String> arrayList = new ArrayList<String>();
														arrayList
																.add(bean
																		.getLocalcontent());
														upload.uploadFiles(
																arrayList,
																"jpg",
																file_server,
																mUploadHandler,
																createTime);
														break;
													// Voice is uploaded as amr together with its
													// duration, so getFile must be non-null for a voice
													// entry.
													case 2:

														String serverFile = app
																.getLogonBean()
																.getData()
																.getFile_server();
														UploadFiles uploadVoice = new UploadFiles();

														uploadVoice.uploadFile(
																bean.getLocalcontent(),
																"amr",
																serverFile,
																mUploadHandler,
																createTime,
																bean.getFile()
																		.getTime());

														break;

													default:
														break;
													}
												}
											} else {
												IToastUtils
														.toastNetwork(mContext);

											}

										}
									})
							.setBackButton(R.string.be_cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create().show();

				}
			});


			// Example: tempTime 1,000,000 and creatTime 1,090,000 differ by 90,000 ms, more than
			// 60,000, so the header is shown; a 45,000 ms gap would hide it.
			creatTime = creatTime == 0 ? bean.getSendtimestamp() : creatTime;
			// Show the time when more than a minute has passed since the previous message
			if (tempTime != 0) {
				if (creatTime - tempTime > 60 * 1000) {
					viewHolder.sendTime.setVisibility(View.VISIBLE);
					viewHolder.sendTime.setText(DateUtils.getFormatTime(creatTime));
				} else {
					viewHolder.sendTime.setVisibility(View.GONE);
				}

			} else {
				viewHolder.sendTime.setVisibility(View.VISIBLE);
				viewHolder.sendTime.setText(DateUtils.getFormatTime(creatTime));
			}

			ImageLoader.getInstance().displayImage("",
					viewHolder.contentImage);
			switch (bean.getType()) {
			case 0:
				viewHolder.content.setVisibility(View.VISIBLE);
				viewHolder.contentImage.setVisibility(View.GONE);
				viewHolder.voiceLength.setVisibility(View.GONE);
				viewHolder.content.setText(bean.getContent());
				viewHolder.content.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				// Copies the text view's width and height onto the container, undoing the fixed
				// pixel size a recycled row may carry from the voice case.
				LayoutParams layoutParams = viewHolder.contentLayout
						.getLayoutParams();
				layoutParams.width = viewHolder.content.getLayoutParams().width;
				layoutParams.height = viewHolder.content.getLayoutParams().height;
				viewHolder.contentLayout.setLayoutParams(layoutParams);
				break;
			case 1:
				viewHolder.content.setVisibility(View.GONE);
				viewHolder.contentImage.setVisibility(View.VISIBLE);
				viewHolder.voiceLength.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(bean.getLocalcontent())) {
					 ImageLoader.getInstance().displayImage("file://"+bean.getLocalcontent(),
					 viewHolder.contentImage, ImageLoadHelp.ImageOption(),
					 animationListener);
					
				} else {
					ImageLoader.getInstance().displayImage(
							bean.getFile().getSmallUrl(),
							viewHolder.contentImage,
							ImageLoadHelp.ImageOption(), animationListener);
				}
				layoutParams = viewHolder.contentLayout.getLayoutParams();
				layoutParams.width = viewHolder.content.getLayoutParams().width;
				layoutParams.height = viewHolder.content.getLayoutParams().height;
				viewHolder.contentLayout.setLayoutParams(layoutParams);
				// Returning false leaves the long click unconsumed, so it does not block other
				// handling of the press.
				viewHolder.contentImage
						.setOnLongClickListener(new OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {

								return false;
							}
						});
				viewHolder.contentImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The path is chosen the way getAllImageUrls chooses it (local path first,
						// then the full url), so the index lookup can find this image in that
						// list.
						String imgPath = "";
						if (!TextUtils.isEmpty(bean.getLocalcontent())) {
							imgPath = bean.getLocalcontent();
						} else if (bean.getFile() != null) {
							imgPath = bean.getFile().getUrl();
						}
						// The preview gets every image of the conversation and starts at this one;
						// if the path is absent from the list, the index is 0.
						ArrayList<String> urls = getAllImageUrls();
						if (urls != null) {
							Intent intent = new Intent(mContext,
									ImagePreviewActivitys.class);
							intent.putExtra("urls", urls);
							intent.putExtra("position",
									getIndexInAllImageUrls(imgPath));
							mContext.startActivity(intent);
						} else {
							Intent intent = new Intent(mContext,
									ImagePreviewActivitys.class);
							if (!TextUtils.isEmpty(imgPath)) {
								ArrayList<String> list = new ArrayList<String>();
								list.add(imgPath);
								intent.putExtra("urls", list);
								intent.putExtra("position", 0);
								mContext.startActivity(intent);
							}
						}
					}
				});

				break;

			case 2:

				viewHolder.content.setVisibility(View.GONE);
				viewHolder.contentImage.setVisibility(View.VISIBLE);

				// The duration label stays hidden while the voice message is still sending and
				// appears once it is sent or has failed.
				if (sendtimestamp > 0) {
					viewHolder.voiceLength.setVisibility(View.GONE);
				} else {
					viewHolder.voiceLength.setVisibility(View.VISIBLE);
					viewHolder.voiceLength.setText(bean.getFile().getTime()
							+ "''");
				}
				viewHolder.contentImage
						.setOnLongClickListener(new OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {

								return false;
							}
						});
				layoutParams = viewHolder.contentLayout.getLayoutParams();
				// The bubble grows with the clip: width is 65 dp plus 2 dp per unit of duration,
				// e.g. a duration of 10 gives 85 dp, height is fixed at 40 dp.
				layoutParams.width = Utils
						.dip2px(65 + bean.getFile().getTime() * 2, mContext);
				layoutParams.height = Utils.dip2px(40, mContext);
				viewHolder.contentLayout.setLayoutParams(layoutParams);
				viewHolder.content.setText("");
				String voiceUrl = bean.getFile().getUrl();
				if (!TextUtils.isEmpty(voiceUrl)) {
					// Each bind of a voice row with a server url hands that url to the shared
					// download manager.
					downloadManager.addTask(voiceUrl, mContext);
				}
				if (comMsg) {
					viewHolder.contentImage
							.setImageResource(R.drawable.voice_playing_default_left_three);
				} else {
					viewHolder.contentImage
							.setImageResource(R.drawable.voice_playing_default_right_three);
				}
				// Playback uses the local recording when present, otherwise the server url.
				String voicePath;
				if (!TextUtils.isEmpty(bean.getLocalcontent())) {
					voicePath = bean.getLocalcontent();
				} else {
					voicePath = bean.getFile().getUrl();
				}
				// The row position is stored on the image view as its tag.
				viewHolder.contentImage.setTag(Integer.valueOf(position));
				// A new listener per bind captures this entry's path, view and side; flag 1 is
				// passed on to the player.
				viewHolder.contentImage.setOnClickListener(new VoiceClickListner(
						mContext, bean.getType(), bean, voicePath,
						viewHolder.contentImage, comMsg,
						1, position));
				break;

			}
		}
		return convertView;

	}

	/**
	 * Returns one path per image entry in list order, taking the local path when set and otherwise
	 * the file's url, which is null when the entry has no file; never returns null.
	 */
	private ArrayList<String> getAllImageUrls() {
		ArrayList<String> list = new ArrayList<String>();
		if (beans != null) {
			for (int i = 0; i < beans.size(); i++) {
				MessageEntry messageEntry = beans.get(i);
				if (messageEntry.getType() == 1) {
					String localUrl = messageEntry.getLocalcontent();
					MessageNFile file = messageEntry.getFile();
					String netUrl = null;
					if (file != null) {
						netUrl = file.getUrl();
					}
					list.add(TextUtils.isEmpty(messageEntry.getLocalcontent()) ? netUrl
							: localUrl);
				}
			}
		}
		return list;
	}

	/**
	 * Linear search with equals over a freshly built list; returns 0 when nothing matches. The
	 * argument must be non-null.
	 */
	private int getIndexInAllImageUrls(String url) {
		ArrayList<String> list = getAllImageUrls();
		for (int i = 0; i < list.size(); i++) {
			if (url.equals(list.get(i))) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * A fromUid of 0 falls back to the attached sender's uid, so such entries must carry a sender;
	 * any sender other than the logged-in user counts as incoming.
	 */
	private boolean isComMsg(MessageEntry bean) {
		long fromId = bean.getFromUid();
		fromId = fromId == 0 ? bean.getFrom().getUid() : fromId;
		return fromId != uid;

	}

	/**
	 * Holds the views looked up once per inflated row; it is stored as the row's tag and read back
	 * when the row is recycled.
	 */
	class ViewHolder {
		public boolean isComMsg = true;
		public TextView headName;
		public ImageView head;
		public TextView sendTime;
		public TextView content;
		public ImageView isFailedMsg;

		public ImageView contentImage;
		public ImageView voiceImage;
		public TextView voiceLength;
		public LinearLayout voiceLayout;
		private LinearLayout contentLayout;
		public ProgressBar progressBar;

	}

	/**
	 * Shared instance used to fetch voice files for the voice rows.
	 */
	private DownloadManager downloadManager = DownloadManager.getInstance();

	/**
	 * Replaces the data with a new list holding the given entries, so later changes to the
	 * argument do not reach the adapter; then redraws.
	 */
	public void setMessageDataList(ArrayList<MessageEntry> data) {
		this.beans = null;
		this.beans = new ArrayList<MessageEntry>();
		this.beans.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * Appends one entry, creating the list when none exists yet, and redraws.
	 */
	public void setMessageData(MessageEntry newData) {
		if (this.beans != null) {
			this.beans.add(newData);
		} else {
			this.beans = new ArrayList<MessageEntry>();
			this.beans.add(newData);

		}
		notifyDataSetChanged();
	}

	/**
	 * Click handler for voice bubbles that captures the playback path, target view and side at
	 * bind time.
	 */
	class VoiceClickListner implements OnClickListener {
		private Context context;
		private String url;
		private ImageView imageView;
		private boolean isComMsg;
		private int flag;
		private MessageEntry bean;
		private int type;
		private int position;

		public VoiceClickListner(Context context, int type, MessageEntry bean,
				String url, ImageView imageView, boolean isComMsg, int flag,
				int postion) {
			this.imageView = imageView;
			this.context = context;
			this.isComMsg = isComMsg;
			this.url = url;
			this.type = type;
			this.bean = bean;
			this.flag = flag;
			this.position = postion;
		}

		@Override
		public void onClick(View v) {

			// The Handler is bound to the looper of the thread handling the click, and playback
			// starts 200 ms after the tap.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					PlayVoiceUtilsNew.getInstance().playVoice(url, context,
							imageView, isComMsg, flag);
				}
			}, 200);
		}
	}

	private AnimateFirstDisplayListener animationListener;

	/**
	 * Remembers URIs already faded in, so later loads of the same URI appear without animation;
	 * the list grows for the adapter's lifetime.
	 */
	class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the image in over 500 ms, only on the first successful load of that
					// URI.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}


	// Sends the chat message once the image (2) or voice (3) upload has finished
	Handler mUploadHandler = new Handler() {
		// Reads the uploaded file list from the "list" entry and the send time from the "time"
		// entry; only the first file is sent, with type "1" for images and "2" for voice, matching
		// the row types.
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			ArrayList<FileBean> fileList = (ArrayList<FileBean>) msg.getData()
					.getSerializable("list");
			long localTime = msg.getData().getLong("time");
			switch (msg.what) {
			case 2:
				if (fileList != null) {
					FileBean fileBean = fileList.get(0);
					String contentJson = GsonHelper.bean2Json(fileBean);

					String url = "http://api.chat-service.example/chat/send-message";

					String[] key = { "send_time",
							"target_id", "type",
							"content" };
					String[] value = { localTime + "", toUserBean.getUid() + "",
							"1", contentJson };
					NetUtils.getData(mContext, handler, url, key, value, false);
				}
				break;
			case 3:
				if (fileList != null) {
					FileBean fileBean = fileList.get(0);
					String contentJson2 = GsonHelper.bean2Json(fileBean);
					String url = "http://api.chat-service.example/chat/send-message";

					String[] key = { "send_time",
							"target_id", "type",
							"content" };
					String[] value = {
							localTime + "" ,
							toUserBean.getUid() + "",
							"2", contentJson2 };
					NetUtils.getData(mContext, handler, url, key, value, false);
				}
				break;

			default:
				break;
			}
		}
	};

}
