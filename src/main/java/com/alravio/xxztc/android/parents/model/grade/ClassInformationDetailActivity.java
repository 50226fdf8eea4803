/*
 * Shows one class feed message in a list header, with its author, text, pictures, voice clip,
 * document attachment and praise names, and lists its reply chains as rows below. initData first
 * paints any cached copy stored under the key "feed_id,category" through loadTopView, then
 * requests fresh detail. mHttpHandler receives the result of every NetUtils request made here,
 * picks the branch by the request URL in msg.obj, and updates schoolNewsInfoData, the cache and
 * the views. Replies page through a cursor via onLoadMore and flushReplyData, while comment,
 * reply, praise, favorite and delete actions post requests whose answers return to the same
 * handler. The proximity sensor switches voice playback between speaker and earpiece.
 */
package com.alravio.xxztc.android.parents.model.grade;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.common.Constants;
import com.alravio.xxztc.android.parents.custom.gridview.MyGridView;
import com.alravio.xxztc.android.parents.custom.popview.ClassInfoCommentShowDialog;
import com.alravio.xxztc.android.parents.custom.popview.SchoolCollectionMessageInfoWindow;
import com.alravio.xxztc.android.parents.custom.popview.SchoolInfoMessageInfoWindow;
import com.alravio.xxztc.android.parents.custom.xlistview.XListView;
import com.alravio.xxztc.android.parents.model.adapter.CustomGradViewPicAdapter;
import com.alravio.xxztc.android.parents.model.bean.BaseBean;
import com.alravio.xxztc.android.parents.model.bean.ClassPraisedFeedBean;
import com.alravio.xxztc.android.parents.model.bean.ClassPraisedFeedData;
import com.alravio.xxztc.android.parents.model.bean.MessageNFile;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsCollectBean;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsFeedReply;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsInfoBean;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsInfoData;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsInfoDataPostReplyChain;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsInfoRepliesData;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsInfoReplyBean;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsVoteBean;
import com.alravio.xxztc.android.parents.model.bean.UserBean;
import com.alravio.xxztc.android.parents.model.interfaces.ClassCollectionMessageInfoListener;
import com.alravio.xxztc.android.parents.model.interfaces.ClassMessageInfoListener;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.model.plaza.ContactsDetailActivity;
import com.alravio.xxztc.android.parents.utils.DateUtils;
import com.alravio.xxztc.android.parents.utils.DownloadService;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.HttpDownloadHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.ImageLoadHelp;
import com.alravio.xxztc.android.parents.utils.ImageOnClickListener;
import com.alravio.xxztc.android.parents.utils.ImagePreviewActivitys;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.OpenFiles;
import com.alravio.xxztc.android.parents.utils.PlayVoiceUtilsNew;
import com.alravio.xxztc.android.parents.utils.ReadCacheUtils;
import com.alravio.xxztc.android.parents.utils.SpannableUtils;
import com.alravio.xxztc.android.parents.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 班级消息详情界面
 * 
 */
@SuppressLint("NewApi")
public class ClassInformationDetailActivity extends FragmentActivity implements CommonOperationInterface,
        XListView.IXListViewListener, View.OnClickListener, SensorEventListener {
    /**
     * List of reply chains with mHeaderLayout added as a header. The click listeners treat
     * positions below 2 as non-reply rows and subtract 2 to reach replyChains.
     */
    private XListView xListView;

    /**
     * Inflated once in initViews and attached as a list header. The header, file and praise views
     * are looked up inside it, so they scroll with the list.
     */
    private View mHeaderLayout;
    private TextView mHeaderName;
    private TextView mHeaderSendDate;
    private TextView mHeaderTitle;
    private ImageView mHeaderImage;
    private TextView mHeaderContent;
    private LinearLayout mHeaderContentLayout;
    private LinearLayout mHeaderLayoutVoice;
    private TextView mHeaderVoiceTime;
    private ImageView mHeaderVoiceImage;
    private LinearLayout mHeaderVoiceLayout;
    private ImageView mHeaderSingleImage;

    /**
     * Document attachment row. mFileText shows the size text from FormetFileSize, and a tap on it
     * downloads the file or opens it.
     */
    private LinearLayout mFileLayout;
    private TextView mFileText;
    private ImageView mFileImage;

    /**
     * Grid used when the message carries two or more images; a single image goes to
     * mHeaderSingleImage instead.
     */
    private MyGridView mHeaderGridView;

    /**
     * Comment input bar, hidden by loadTopView when the message disables replies.
     */
    private LinearLayout mCommentLayout;
    private EditText mCommentEdit;
    private TextView mCommentSend;
    // 滑动到头部查看更多回复信息
    private ImageView mListUpArrow;
    // 点赞相关的view
    private ImageView mPraisedImage;

    /**
     * Views of the praise/comment popup. initPopuptWindow rebuilds them on each tap of
     * mPraisedImage, and onClick handles their ids.
     */
    private RelativeLayout mPopPraisedLayout;
    private TextView mPopPraisedText;
    private RelativeLayout mPopReviewLayout;
    private LinearLayout mPraisedLayout;
    private TextView mPraisedText;
    private PopupWindow popupWindow;
    private View popupView;

    /**
     * Rebuilt for each praiser name in updatePriaseTextView, so it holds only the last name built.
     */
    private SpannableString mSpannableString;

    /**
     * rlAll holds the content and error holds the retry panel; the two swap visibility when the
     * detail request succeeds or fails.
     */
    private RelativeLayout rlAll;
    private LinearLayout error;

    /**
     * Read from the "isPush" extra. When true, most requests add "from"="push", and the back
     * button sets a global flag instead of returning a result.
     */
    private boolean isPush;
    /**
     * Feed category from the intent, 9 when absent. It is part of the cache key and is sent with
     * most requests.
     */
    private int category;
    /**
     * Feed id from the intent, 0 when absent. It is the other half of the cache key.
     */
    private int feed_id;
    /**
     * Reply paging cursor. onRefresh resets it to 0, and it takes the server's nextCursor whenever
     * that is not -1.
     */
    private int cursor = 0;
    private long uid;

    /**
     * Page size sent as "count". A first page smaller than this, together with nextCursor -1,
     * disables pull-to-load.
     */
    private int count = 20;
    /**
     * True while a pull-down refresh runs. It suppresses the loading dialog in requestData and
     * makes flushReplyData replace rows rather than append them.
     */
    private Boolean isTopFlush = false;
    /**
     * Tells the favorite responses which object to update: true means the message itself, false
     * means the reply held in replie.
     */
    private Boolean isIndexCollect = false;
    // 判断是否点赞
    private boolean bPraised;
    /**
     * Users who praised the message. It comes from the detail data or from a praise response and
     * drives updatePriaseTextView.
     */
    private List<UserBean> praisedUserList;

    /**
     * Reply chosen as the target of a reply or favorite action. Its chain id and id are sent when
     * mReply is non-zero.
     */
    private SchoolNewsFeedReply replie = new SchoolNewsFeedReply();

    /**
     * URL of the message's voice file, handed to the play listener on the voice layout.
     */
    private String voicePath;
    /**
     * Local path where the attachment is expected, built by getLocalName. The tap handler and the
     * label both check it.
     */
    private String nameUrl;

    /**
     * Current message detail, from the cache or the server. The click, reply, paging and praise
     * handlers all read it.
     */
    private SchoolNewsInfoData schoolNewsInfoData;

    /**
     * Backing list of the adapter. A full load replaces it, load-more extends it, and fulshView
     * redraws it.
     */
    private ArrayList<SchoolNewsInfoDataPostReplyChain> replyChains;
    /**
     * Replies of the chain last tapped or long-pressed. itemOnClick and replayContentLongClick
     * read it, so a row gesture has to set it first.
     */
    private List<SchoolNewsFeedReply> replies;

    /**
     * Reply mode: 0 sends a plain comment, and 1 sends a reply to replie.
     */
    private int mReply = 0;
    /**
     * Unsent comment text restored from the cache. It is copied into fresh detail data so the
     * draft survives a reload.
     */
    private String commentContent = "";
    /**
     * Keeps loadTopView, which runs on every reload, from adding the comment TextWatcher more than
     * once.
     */
    private boolean commentWatcherAdded = false;
    /**
     * Result code from the comment screen that triggers a list refresh in onActivityResult.
     */
    private static final int COMMENT_RESPONSE_CODE = 10;
    /**
     * Loading dialog opened by requestData and requestReplyData and closed at the top of
     * mHttpHandler.
     */
    private ProgressDialog showLoadingDialog;
    /**
     * Registered in onCreate and unregistered in onDestroy; it refreshes the attachment label.
     */
    private HeartBeatReceiver receiver;

    private CommonApplication application;

    /** -----------距离感应器----------- **/
    private SensorManager mSensorManager;// 距离感应器管理者
    /**
     * Proximity sensor, registered in onResume and unregistered in onPause.
     */
    private Sensor mSensor;// 距离感应器
    /**
     * Its mode is switched by onSensorChanged and reset to normal in onPause.
     */
    private AudioManager audioManager;

    /**
     * Receives the results of the network requests. msg.what 200 marks success and msg.obj carries
     * the request URL, which picks the branch. The handler is created with the activity on the
     * main thread, so its view updates run there.
     */
    private Handler mHttpHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Closed on any response, so a dialog opened by one request is dismissed by whichever
            // response arrives first.
            if (showLoadingDialog != null) {
                showLoadingDialog.dismiss();
            }
            switch (msg.what) {
            case 200:
                // The URL comparisons below are separate ifs, and each request URL matches at most
                // one of them.
                String url = (String) msg.obj;
                String webContent = NetUtils.getWebContent(msg);
                // Detail response. Code 0 shows the content, keeps the draft comment, caches the
                // data and repaints the header and first reply page. Other codes hide the content
                // and show the error panel with the server's description.
                if (url.equals("http://api.schoolfeed.example/feed/feed-info")) {
                    SchoolNewsInfoBean infoBean = GsonHelper.json2Bean(webContent, SchoolNewsInfoBean.class);
                    int code = infoBean.getCode();
                    if (code == 0) {
                        rlAll.setVisibility(View.VISIBLE);
                        schoolNewsInfoData = infoBean.getData();
                        // Fresh server data lacks the local draft, so the draft read from the
                        // cache in initData is copied in before caching.
                        schoolNewsInfoData.setCommentContent(commentContent);
                        // The cache key joins id and category: feed 42 in category 9 gives "42,9",
                        // the same key initData reads.
                        ReadCacheUtils.saveCache(ClassInformationDetailActivity.this, feed_id + "," + category,
                                schoolNewsInfoData);
                        loadTopView();
                    } else {
                        rlAll.setVisibility(View.GONE);
                        error.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), infoBean.getDesc(), Toast.LENGTH_SHORT).show();
                    }
                }

                // Reply page response. It stores the page in the detail data and lets
                // flushReplyData replace or append rows depending on isTopFlush.
                if (url.equals("http://api.schoolfeed.example/feed/post-replies")) {
                    SchoolNewsInfoReplyBean replyInfoBean = GsonHelper.json2Bean(webContent,
                            SchoolNewsInfoReplyBean.class);
                    int code = replyInfoBean.getCode();
                    if (code == 0) {
                        schoolNewsInfoData.setReplies(replyInfoBean.getData());
                        flushReplyData();
                    } else {
                        Toast.makeText(getApplicationContext(), replyInfoBean.getDesc(), Toast.LENGTH_SHORT).show();
                    }
                }
                // Favorite response. The returned id is stored as favId so a later cancel can send
                // it; isIndexCollect chooses between the message and replie.
                if (url.equals("http://api.schoolfeed.example/feed/favorite")) {
                    SchoolNewsCollectBean infoBean = GsonHelper.json2Bean(webContent, SchoolNewsCollectBean.class);
                    int code = infoBean.getCode();
                    if (code == 0) {
                        if (isIndexCollect) {
                            schoolNewsInfoData.setLiked(1);
                            schoolNewsInfoData.setFavId(infoBean.getData());
                        } else {
                            replie.setLiked(1);
                            replie.setFavId(infoBean.getData());
                        }
                        IToastUtils.toast(getApplicationContext(), "收藏成功，请至<我的收藏>中查看！");
                    } else {
                        Toast.makeText(getApplicationContext(), "收藏失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }
                }
                // Cancel-favorite response. It clears the liked flag on the same target that
                // isIndexCollect selects.
                if (url.equals("http://api.schoolfeed.example/feed/cancel-favorite")) {
                    SchoolNewsCollectBean infoBean = GsonHelper.json2Bean(webContent, SchoolNewsCollectBean.class);
                    int code = infoBean.getCode();
                    if (code == 0) {
                        if (isIndexCollect) {
                            schoolNewsInfoData.setLiked(0);
                        } else {
                            replie.setLiked(0);
                        }
                        IToastUtils.toast(getApplicationContext(), "取消收藏成功");
                    } else {
                        Toast.makeText(getApplicationContext(), "取消收藏失败！请稍后重试！", Toast.LENGTH_SHORT).show();
                    }
                }
                // A successful delete reloads the list through the list's refresh so the removed
                // reply disappears.
                if (url.equals("http://api.schoolfeed.example/feed/delete-feed-reply")) {
                    BaseBean infoBean = GsonHelper.json2Bean(webContent, BaseBean.class);
                    int code = infoBean.getCode();
                    if (code == 0) {
                        xListView.startRefresh();
                        Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "删除失败！请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }

                // Comment posted. The cached draft is cleared so it is not restored later, the
                // list refreshes, and the input returns to plain-comment mode with mReply 0.
                if (url.equals("http://api.schoolfeed.example/feed/reply")) {
                    SchoolNewsVoteBean infoBean = GsonHelper.json2Bean(webContent, SchoolNewsVoteBean.class);
                    int code = infoBean.getCode();
                    if (code == 0) {
                        IToastUtils.toast(getApplicationContext(), "提交评论成功！");
                        schoolNewsInfoData.setCommentContent("");
                        ReadCacheUtils.saveCache(ClassInformationDetailActivity.this, feed_id + "," + category,
                                schoolNewsInfoData);
                        xListView.startRefresh();
                        mCommentEdit.setText("");
                        mCommentEdit.setHint("评论:");
                        HideKeyboard(mCommentEdit);
                        mReply = 0;
                    } else {
                        Toast.makeText(getApplicationContext(), infoBean.getDesc(), Toast.LENGTH_SHORT).show();
                    }
                }
                // 班级消息点赞
                if (url.equals("http://api.schoolfeed.example/feed/praise-class-feed")) {
                    // Praise response. The returned praised flag and user list replace the local
                    // state and the names are redrawn; a null data block shows a failure toast.
                    ClassPraisedFeedBean bean = GsonHelper.json2Bean(webContent, ClassPraisedFeedBean.class);
                    int code = bean.getCode();
                    if (code == 0) {
                        ClassPraisedFeedData data = bean.getData();
                        if (data != null) {
                            // Any non-zero praised value counts as praised.
                            bPraised = (data.getPraised() == 0) ? false : true;
                            praisedUserList = data.getPraisedUserList();
                            updatePriaseTextView();
                            // The names row is shown only when the new list is non-empty.
                            if ((praisedUserList != null) && (praisedUserList.size() > 0)) {
                                mPraisedLayout.setVisibility(View.VISIBLE);
                            } else {
                                mPraisedLayout.setVisibility(View.GONE);
                            }
                        } else {
                            IToastUtils.toast(ClassInformationDetailActivity.this, "点赞失败");
                        }
                    }
                }
                break;
            default:
                // Failure branch. Favorite and delete failures show their own toast and return
                // early, which skips stopRefresh and stopLoadMore below. A failed detail request
                // also shows the error panel before the generic toast.
                url = (String) msg.obj;
                if (url.equals("http://api.schoolfeed.example/feed/favorite")) {
                    IToastUtils.toast(getApplicationContext(), "收藏失败，请稍后重试！");
                    return;
                }
                if (url.equals("http://api.schoolfeed.example/feed/delete-feed-reply")) {
                    IToastUtils.toast(getApplicationContext(), "删除失败，请稍后重试！");
                    return;
                }
                if (url.equals("http://api.schoolfeed.example/feed/feed-info")) {
                    rlAll.setVisibility(View.GONE);
                    error.setVisibility(View.VISIBLE);
                }
                Toast.makeText(getApplicationContext(), R.string.request_fail, Toast.LENGTH_SHORT).show();
            }
            // Ends the pull-to-refresh and load-more indicators after a success or a generic
            // failure.
            xListView.stopRefresh();
            xListView.stopLoadMore();
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // uid is read before initViews because the list and praise handlers compare against it.
        // initViews runs before initData, which fills those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_details_information_main);
        application = (CommonApplication) getApplication();
        // Logged-in user id, used to skip actions on the user's own profile and replies.
        uid = application.getLogonBean().getData().getUser().getUid();
        initViews();
        initData();
        registerBroadCast();
    }

    @Override
    protected void onPause() {
        // Stops sensor updates, restores normal audio routing and releases the voice player so
        // playback stops when the screen is left.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
        mSensorManager.unregisterListener(this);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        PlayVoiceUtilsNew.getInstance().release();
        HideKeyboard(mCommentEdit);
        super.onPause();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
        // Re-registers the proximity listener that onPause removed.
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        if (mPraisedText != null) {
            // Clears the tap highlight on the praise names, which a name tap sets before opening
            // another screen.
            mPraisedText.setHighlightColor(android.graphics.Color.TRANSPARENT);
        }
        super.onResume();
    }

    @Override
    public void initViews() {
        // ----------距离感应器-----------
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Sensor setup used by onSensorChanged to route voice audio.
        mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // Created before the adapter so that getCount has a list to read.
        replyChains = new ArrayList<SchoolNewsInfoDataPostReplyChain>();
        LinearLayout actionLeftLayout = (LinearLayout) findViewById(R.id.action_left_layout);
        rlAll = (RelativeLayout) findViewById(R.id.class_information_details_main_rl);
        error = (LinearLayout) findViewById(R.id.common_error_ll_error);
        error.setOnClickListener(this);

        TextView back = (TextView) findViewById(R.id.action_left_text);
        mCommentEdit = (EditText) findViewById(R.id.class_news_info_edit);
        mCommentLayout = (LinearLayout) findViewById(R.id.class_news_comment_layout);
        mCommentEdit.setHint("评论:");
        mCommentSend = (TextView) findViewById(R.id.class_news_info_send);
        // The send label starts grey; the TextWatcher added in loadTopView turns it blue once
        // non-blank text exists.
        mCommentSend.setTextColor(Color.parseColor("#c8c8c8"));
        mCommentSend.setOnClickListener(this);
        mCommentEdit.setOnClickListener(this);

        back.setText(R.string.school_news_details_information_main_left);
        actionLeftLayout.setOnClickListener(this);
        // 调用头部的界面
        mHeaderLayout = LayoutInflater.from(this).inflate(
                R.layout.class_details_information_main_adapter_item_header, null);
        // These views are looked up in mHeaderLayout, not the activity layout, because the header
        // is inflated separately.
        mFileLayout = (LinearLayout) mHeaderLayout.findViewById(R.id.class_xxxq_adapter_item_header_file_linearLayout);
        mFileText = (TextView) mHeaderLayout.findViewById(R.id.class_xxxq_adapter_item_header_download_file);
        mFileImage = (ImageView) mHeaderLayout.findViewById(R.id.class_xxxq_adapter_item_header_downLoad_image);

        mHeaderLayoutVoice = (LinearLayout) mHeaderLayout
                .findViewById(R.id.class_xxxq_adapter_item_header_tv_voice_layout);

        mHeaderImage = (ImageView) mHeaderLayout.findViewById(R.id.class_xxxq_adapter_item_header_iv_icon);
        mHeaderName = (TextView) mHeaderLayout.findViewById(R.id.class_xxxq_adapter_item_header_tv_name);
        mHeaderSendDate = (TextView) mHeaderLayout.findViewById(R.id.class_xxxq_adapter_item_header_tv_date);
        mHeaderTitle = (TextView) mHeaderLayout.findViewById(R.id.class_xxxq_adapter_item_header_tv_titile);
        mHeaderContent = (TextView) mHeaderLayout.findViewById(R.id.class_xxxq_adapter_item_header_tv_content);
        mHeaderGridView = (MyGridView) mHeaderLayout.findViewById(R.id.class_xxxq_adapter_item_header_gridview);
        mHeaderSingleImage = (ImageView) mHeaderLayout.findViewById(R.id.class_xxxq_adapter_item_header_sola_pic);
        mHeaderVoiceLayout = (LinearLayout) mHeaderLayout.findViewById(R.id.class_xxxq_adapter_item_header_ll_time);
        mHeaderVoiceImage = (ImageView) mHeaderLayout.findViewById(R.id.class_xxxq_adapter_item_header_iv_voice);
        mHeaderVoiceTime = (TextView) mHeaderLayout.findViewById(R.id.class_xxxq_adapter_item_header_tv_timer);
        mListUpArrow = (ImageView) mHeaderLayout.findViewById(R.id.list_up_arrow);
        mHeaderContentLayout = (LinearLayout) mHeaderLayout.findViewById(R.id.class_xxxq_adatper_item_long_layout);
        // 点赞
        mPraisedImage = (ImageView) mHeaderLayout.findViewById(R.id.class_xxxq_adapter_praised_image);
        mPraisedLayout = (LinearLayout) mHeaderLayout.findViewById(R.id.class_details_infomation_praised_layout);
        mPraisedText = (TextView) mHeaderLayout.findViewById(R.id.class_details_infomation_praised_text);
        // 头部界面单击事件
        mHeaderName.setOnClickListener(this);
        mHeaderImage.setOnClickListener(this);

        xListView = (XListView) findViewById(R.id.class_information_details_main_xlistview);
        // Tapping a reply row prepares a reply to the row's reply unless its author is the current
        // user.
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private SchoolNewsInfoDataPostReplyChain schoolNewsInfoDataPostReplyChain;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 are not reply rows; position 2 maps to replyChains index 0.
                if (position >= 2) {
                    schoolNewsInfoDataPostReplyChain = replyChains.get(position - 2);
                    replies = schoolNewsInfoDataPostReplyChain.getReplies();

                    // A one-reply chain checks replies[0], and a two-reply chain checks
                    // replies[1], the reply whose text the row shows.
                    if (replies.size() == 1) {
                        System.out.println("-------------->>>> ");
                        SchoolNewsFeedReply schoolNewsFeedReply = replies.get(0);
                        UserBean user = schoolNewsFeedReply.getUser();
                        if ((user != null) && (uid != user.getUid())) {
                            itemOnClick(mCommentEdit, 1);
                        }
                    } else if (replies.size() == 2) {
                        System.out.println("--------------->>> 2 ");
                        SchoolNewsFeedReply schoolNewsFeedReply = replies.get(1);
                        UserBean user = schoolNewsFeedReply.getUser();
                        if ((user != null) && (uid != user.getUid())) {
                            itemOnClick(mCommentEdit, 1);
                        }
                    }
                }
            }

        });

        // A long press on a reply row opens the copy/collect/delete popup anchored at the row's
        // content text.
        xListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 2) {
                    SchoolNewsInfoDataPostReplyChain schoolNewsInfoDataPostReplyChain = replyChains.get(position - 2);
                    replies = schoolNewsInfoDataPostReplyChain.getReplies();

                    TextView content = (TextView) view.findViewById(R.id.class_xxxq_main_reply_tv_content);
                    TextView contentOther = (TextView) view.findViewById(R.id.class_xxxq_main_reply_tv_other_content);

                    // replies was set just above, so the popup and its actions work on this row's
                    // chain.
                    replayContentLongClick replayLongClick = new replayContentLongClick(content, contentOther);
                    replayLongClick.onLongClick();

                }

                // Returning true consumes the press so the row's click does not also fire.
                return true;
            }
        });
        // On older Android versions header views have to be added before setAdapter.
        xListView.addHeaderView(mHeaderLayout);
        infoDetailAdapter = new SchoolNewsInformationAdaper();
        xListView.setAdapter(infoDetailAdapter);
        xListView.setXListViewListener(this);
        // Load-more stays off until loadTopView learns that more pages exist.
        xListView.setPullLoadEnable(false);

    }

    /**
     * 赞的控件处理
     */
    private void updatePriaseTextView() {
        // Rebuilds the praise text. Each non-null user becomes a clickable coloured name; names
        // are separated by ", " and a space follows the last one. A null or empty list leaves the
        // text unchanged.
        if ((praisedUserList != null) && (!praisedUserList.isEmpty())) {
            // Cleared first so the names are not appended again on a reload.
            mPraisedText.setText("");
            mPraisedText.setHighlightColor(android.graphics.Color.parseColor("#00000000"));
            // Shows a grey highlight while a finger is down and clears it on release. Returning
            // false lets LinkMovementMethod still handle the tap.
            mPraisedText.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mPraisedText.setHighlightColor(android.graphics.Color.parseColor("#FFDCDCDC"));
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        mPraisedText.setHighlightColor(android.graphics.Color.parseColor("#00000000"));
                    }
                    return false;
                }
            });
            // With users A, B and C the text becomes "A, B, C ".
            for (int i = 0; i < praisedUserList.size(); i++) {
                final UserBean userBean = praisedUserList.get(i);
                if (userBean != null) {
                    String name = userBean.getName();
                    mSpannableString = new SpannableString(name);
                    mSpannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(Color.parseColor("#576b95"));
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                            // Tapping your own name does nothing; other names open that user's
                            // contact page.
                            if (uid != userBean.getUid()) {
                                Intent intent = new Intent();
                                intent.setClass(ClassInformationDetailActivity.this, ContactsDetailActivity.class);
                                intent.putExtra("bean", userBean);
                                startActivity(intent);
                                mPraisedText.setHighlightColor(android.graphics.Color.parseColor("#FFDCDCDC"));
                            }
                        }
                    }, 0, name.length(), 24);
                    mPraisedText.append(mSpannableString);
                    if (i != praisedUserList.size() - 1) {
                        mPraisedText.append(", ");
                    } else {
                        mPraisedText.append(" ");
                    }
                    // Without this movement method, ClickableSpan taps never reach onClick.
                    mPraisedText.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }

        }

    }

    /**
     * Listens for the app's download broadcast action so the attachment label can be recomputed.
     */
    private void registerBroadCast() {
        receiver = new HeartBeatReceiver();
        IntentFilter filter = new IntentFilter("com.alravio.xxztc.android.parents.down");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerBroadCast in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Switches the input into reply mode. index 0 targets the message author. Any other index
     * targets the chain in replies and sets replie to the reply the row shows. If the box holds
     * text and the hint names someone else, showReplyNameDialog asks before discarding the draft;
     * otherwise mReply becomes 1 and the hint changes.
     */
    protected void itemOnClick(EditText edit, int index) {
        mCommentEdit.requestFocus();
        UserBean user;
        if (index == 0) {
            ShowKeyboard(edit);
            if (uid != schoolNewsInfoData.getUser().getUid()) {
                user = schoolNewsInfoData.getUser();
                String name = user.getName();
                if (user != null) {
                    mCommentEdit.setHint("回复" + name + ":");
                }
            }
        } else {
            // Two-reply chain: if the current user wrote the second reply, the hint names the
            // author of the first; otherwise it names the author of the second.
            if (replies.size() == 2) {
                replie = replies.get(1);
                ShowKeyboard(edit);
                SchoolNewsFeedReply schoolNewsFeedReply = replies.get(0);
                SchoolNewsFeedReply schoolNewsFeedReply0 = replies.get(1);
                if (uid == schoolNewsFeedReply0.getUser().getUid()) {
                    if (uid != schoolNewsFeedReply.getUser().getUid()) {
                        user = schoolNewsFeedReply.getUser();
                        String name = user.getName();
                        if (user != null) {
                            // Example: a draft "hello" with hint "回复A:" and target B opens the
                            // dialog, while an empty draft or an unchanged target switches
                            // directly.
                            if (!TextUtils.isEmpty(mCommentEdit.getText().toString().trim())
                                    && !("回复" + name + ":").equals(mCommentEdit.getHint().toString())) {
                                showReplyNameDialog(1, name);
                            } else {
                                mReply = 1;
                                mCommentEdit.setHint("回复" + name + ":");
                            }
                        }

                    }
                } else {
                    user = schoolNewsFeedReply0.getUser();
                    String name = user.getName();
                    if (user != null) {
                        if (!TextUtils.isEmpty(mCommentEdit.getText().toString().trim())
                                && !("回复" + name + ":").equals(mCommentEdit.getHint().toString())) {
                            showReplyNameDialog(1, name);
                        } else {
                            mReply = 1;
                            mCommentEdit.setHint("回复" + name + ":");
                        }
                    }
                }
            } else {
                // One-reply chain: tapping your own reply only focuses the input and shows the
                // keyboard.
                replie = replies.get(0);
                ShowKeyboard(edit);
                SchoolNewsFeedReply schoolNewsFeedReply = replies.get(0);
                if (uid != schoolNewsFeedReply.getUser().getUid()) {
                    user = schoolNewsFeedReply.getUser();
                    String name = user.getName();
                    if (user != null) {
                        if (!TextUtils.isEmpty(mCommentEdit.getText().toString().trim())
                                && !("回复" + name + ":").equals(mCommentEdit.getHint().toString())) {
                            showReplyNameDialog(1, name);
                        } else {
                            mReply = 1;
                            mCommentEdit.setHint("回复" + name + ":");
                        }
                    }
                }
            }
        }
    }

    /**
     * 输入框已有内容且回复对象改变时弹出提示dialog
     */
    private void showReplyNameDialog(final int replyIndex, final String name) {
        // Offers one item naming the new target, and choosing it discards the draft and switches
        // mode. replyIndex 0 returns to plain comment; any other value becomes mReply. Dismissing
        // the dialog keeps the draft and the old target.
        String nameText = (replyIndex == 0) ? "评论：" : "回复：";
        String[] items = { nameText + name };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichPlace) {
                switch (replyIndex) {
                case 0:
                    mCommentEdit.setText("");
                    mCommentEdit.setHint("评论:");
                    mReply = 0;
                    break;
                default:
                    mCommentEdit.setText("");
                    mCommentEdit.setHint("回复" + name + ":");
                    mReply = replyIndex;
                    break;
                }

            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Click handler that returns the input to plain-comment mode, asking first when a reply draft
     * is present.
     */
    class replyNameOnClickListener implements View.OnClickListener {
        private String name;
        private int index;
        private EditText mEdit;

        public replyNameOnClickListener(EditText edit, String name, int index) {
            this.name = name;
            this.index = index;
            mEdit = edit;
        }

        @Override
        public void onClick(View v) {
            mCommentEdit.requestFocus();
            ShowKeyboard(mEdit);
            // A draft under a reply hint triggers the confirmation; otherwise the switch happens
            // directly.
            if (!TextUtils.isEmpty(mCommentEdit.getText().toString().trim())
                    && !"评论:".equals(mCommentEdit.getHint().toString())) {
                showReplyNameDialog(0, name);
            } else {
                mReply = 0;
                mCommentEdit.setHint("评论:");
            }
        }
    }

    /**
     * Long press on the message body greys the text, vibrates and shows a popup above it. A
     * message with text gets the copy-and-collect window, and one without gets the collect-only
     * window. The chosen button comes back through onBtnSelected or onBtnSelecter.
     */
    private class ContentOnlongClickListener implements View.OnLongClickListener, ClassMessageInfoListener,
            ClassCollectionMessageInfoListener {
        private TextView content;
        private SchoolNewsInfoData schoolNewsInfoData;

        public ContentOnlongClickListener(TextView content, SchoolNewsInfoData schoolNewsInfoData) {
            this.content = content;
            this.schoolNewsInfoData = schoolNewsInfoData;

        }

        @Override
        public boolean onLongClick(View v) {

            // This highlight is cleared again when copy or collect is chosen in the text window.
            content.setBackgroundColor(Color.parseColor("#aaaaaa"));
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(100);
            if (schoolNewsInfoData != null) {
                String content2 = schoolNewsInfoData.getContent();
                schoolNewsInfoData.getFiles();
                // Null content selects the collect-only window.
                if (content2 != null) {
                    Float left = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                            getResources().getDisplayMetrics());
                    SchoolInfoMessageInfoWindow messageWindow = new SchoolInfoMessageInfoWindow(
                            ClassInformationDetailActivity.this, false, schoolNewsInfoData.getLiked(), content);
                    Float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources()
                            .getDisplayMetrics());
                    messageWindow.setiMessageListener(this);
                    messageWindow.initViews();
                    // The offsets shift the popup 20dp left and place it 45dp above the top of the
                    // text, since showAsDropDown anchors below the view.
                    messageWindow.pop.showAsDropDown(content, -left.intValue(), -content.getHeight() - width.intValue());
                } else {
                    Float left = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                            getResources().getDisplayMetrics());
                    SchoolCollectionMessageInfoWindow messageWindow = new SchoolCollectionMessageInfoWindow(
                            ClassInformationDetailActivity.this, schoolNewsInfoData.getLiked());
                    Float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources()
                            .getDisplayMetrics());
                    messageWindow.setiMessageListener(this);
                    messageWindow.initViews();
                    messageWindow.pop.showAsDropDown(content, -left.intValue(), -content.getHeight() - width.intValue());
                }
            }
            return false;
        }

        @Override
        public void onBtnSelected(SchoolInfoMessageInfoWindow.IMessageType imessageType) {
            // Copy puts the trimmed visible text on the clipboard. Collect favorites or
            // un-favorites the message depending on its liked flag.
            switch (imessageType) {
            case type_copy:
                ClipboardManager clip = (ClipboardManager) ClassInformationDetailActivity.this
                        .getSystemService(CLIPBOARD_SERVICE);
                clip.setText(content.getText().toString().trim());
                content.setBackgroundColor(Color.parseColor("#00000000"));
                break;
            case type_collection:
                isIndexCollect = true;
                // liked 0 sends a favorite with empty ids, which requestDataCollect treats as the
                // message itself; liked 1 cancels by the stored favId.
                switch (schoolNewsInfoData.getLiked()) {
                case 0:
                    requestDataCollect("", "");
                    content.setBackgroundColor(Color.parseColor("#00000000"));
                    break;
                case 1:
                    requestDataCollectCancel(schoolNewsInfoData.getFavId() + "");
                    content.setBackgroundColor(Color.parseColor("#00000000"));
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
        }

        @Override
        public void onBtnSelecter(SchoolCollectionMessageInfoWindow.IMessageType type) {
            // Collect-only window: the same favorite toggle, but the highlight is left unchanged.
            switch (type) {
            case type_collection:
                isIndexCollect = true;
                switch (schoolNewsInfoData.getLiked()) {
                case 0:
                    requestDataCollect("", "");
                    break;
                case 1:
                    requestDataCollectCancel(schoolNewsInfoData.getFavId() + "");
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * 单张图片点击事件
     */
    private class SolaPicClickListener implements View.OnClickListener {
        /**
         * Opens the previewer on a single image, passing the image URLs with position 0.
         */
        private ArrayList<MessageNFile> images;

        public SolaPicClickListener(ArrayList<MessageNFile> images) {
            this.images = images;
        }

        @Override
        public void onClick(View v) {
            ArrayList<String> urls = new ArrayList<String>();
            for (MessageNFile image : images) {

                urls.add(image.getUrl());
            }
            Intent intent = new Intent(getApplicationContext(), ImagePreviewActivitys.class);
            intent.putExtra("urls", urls);
            intent.putExtra("position", 0);
            startActivity(intent);
        }
    }

    /**
     * 图片一览点击事件
     */
    private class PicOnItemClickListener implements AdapterView.OnItemClickListener {
        private ArrayList<MessageNFile> images;

        public PicOnItemClickListener(ArrayList<MessageNFile> images) {
            this.images = images;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Grid variant: the tapped grid position becomes the preview's starting index.
            ArrayList<String> urls = new ArrayList<String>();
            for (MessageNFile image : images) {

                urls.add(image.getUrl());
            }
            Intent intent = new Intent(getApplicationContext(), ImagePreviewActivitys.class);
            intent.putExtra("urls", urls);
            intent.putExtra("position", position);
            startActivity(intent);
        }
    }

    // ============ 回复列表adapter=============
    private SchoolNewsInformationAdaper infoDetailAdapter;

    @Override
    public void initData() {
        // Reads the ids, paints cached data at once when present, then requests fresh detail.
        // onRefresh calls it again.
        feed_id = getIntent().getIntExtra("feed_id", 0);
        category = getIntent().getIntExtra("category", 9);
        // Uses the "feed_id,category" key, the same one written by the handler and the
        // TextWatcher.
        SchoolNewsInfoData schoolNewsInfoDataCache = (SchoolNewsInfoData) ReadCacheUtils.readCache(this, feed_id
                + "," + category);
        if (schoolNewsInfoDataCache != null) {
            rlAll.setVisibility(View.VISIBLE);
            schoolNewsInfoData = schoolNewsInfoDataCache;
            commentContent = schoolNewsInfoData.getCommentContent();
            // A non-empty cached draft is put back into the input, and the send label turns blue.
            if (!"".equals(commentContent)) {
                mCommentEdit.setText(commentContent);
                mCommentSend.setTextColor(Color.parseColor("#1da8e0"));
            }
            loadTopView();
        }
        // Launches from a push notification add "from"="push" to the request.
        isPush = getIntent().getBooleanExtra("isPush", false);
        if (isPush) {
            String[] key = { "category", "feed_id", "from" };
            String[] value = { category + "", feed_id + "", "push" };
            requestData(this, key, value);
        } else {
            String[] key = { "category", "feed_id" };
            String[] value = { category + "", feed_id + "" };
            requestData(this, key, value);
        }
    }

    @Override
    public void fulshView() {
        infoDetailAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // Starting over: cursor 0, no loading dialog, and flushReplyData replaces the rows.
        cursor = 0;
        isTopFlush = true;
        xListView.setSelection(0);
        // Reloads the detail, whose response repaints the header and first reply page through
        // loadTopView.
        initData();
    }

    @Override
    public void onLoadMore() {
        // nextCursor -1 means the last page is already loaded; otherwise the next page is
        // requested starting at cursor.
        if (schoolNewsInfoData.getReplies().getNextCursor() != -1) {
            isTopFlush = false;
            if (isPush) {
                String[] key = { "category", "feed_id", "cursor", "count", "from" };
                String[] value = { category + "", feed_id + "", cursor + "", count + "", "push" };
                requestDataReply(this, key, value);
            } else {
                String[] key = { "category", "feed_id", "cursor", "count" };
                String[] value = { category + "", feed_id + "", cursor + "", count + "" };
                requestDataReply(this, key, value);
            }

        } else {
            // No request goes out here, so the indicators are stopped directly. The footer shows
            // the end text only when replies exist.
            xListView.stopRefresh();
            xListView.stopLoadMore();
            if (!schoolNewsInfoData.getReplies().getData().isEmpty()) {
                xListView.setPullLoadEnable(true);
                xListView.setFooterText("没有更多数据");
            } else {
                xListView.setPullLoadEnable(false);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Routes the clicks for the back button, header author, praise popup, comment input, send
        // and retry.
        switch (v.getId()) {
        case R.id.action_left_layout:
            // Push launch: sets a global flag instead of returning the reply count.
            if (isPush) {
                Constants.PUSH_CLASS_NOTICE_FLAG = 1;
            }

            else {
                Intent intenta = new Intent();
                if (schoolNewsInfoData != null) {
                    intenta.putExtra("showCount", schoolNewsInfoData.getReplySum());
                } else {
                    intenta.putExtra("showCount", 0);
                }
                // Result code 35 carries the reply total as "showCount" for the caller, or 0 when
                // nothing has loaded.
                setResult(35, intenta);
            }
            HideKeyboard(v);
            this.finish();
            break;

        // 头部头像和名称点击事件
        case R.id.class_xxxq_adapter_item_header_tv_name:
        case R.id.class_xxxq_adapter_item_header_iv_icon:
            // Opens the author's contact page unless the author is the current user.
            if ((schoolNewsInfoData.getUser() == null) || (uid != schoolNewsInfoData.getUser().getUid())) {
                Intent intent = new Intent(getApplicationContext(), ContactsDetailActivity.class);
                intent.putExtra("bean", schoolNewsInfoData.getUser());
                startActivity(intent);
            }
            break;
        // 点赞和评论入口
        case R.id.class_xxxq_adapter_praised_image:
            // 初始化PopuptWindow
            initPopuptWindow();
            break;
        case R.id.class_details_pop_praised_layout:
            // 网络监测
            if (!NetUtils.isNetConnected(this)) {
                // When offline, shows a toast and closes the popup without sending.
                IToastUtils.toastNetwork(this);
                popupWindow.dismiss();
                break;
            }
            // 确认是否点赞
            if (!bPraised) {
                // 点赞
                String[] key = { "feed_id", "cancel" };
                // cancel "0" asks for a praise and "1" withdraws it, chosen from bPraised. The
                // response sets the new state.
                String[] value = { feed_id + "", 0 + "" };
                requestPraisedData(this, key, value);
            } else {
                // 取消点赞
                String[] keys = { "feed_id", "cancel" };
                String[] values = { feed_id + "", 1 + "" };
                requestPraisedData(this, keys, values);
            }
            popupWindow.dismiss();
            break;
        case R.id.class_details_pop_review_layout:
            // Review button: focuses the input, shows the keyboard after a delay and switches to
            // plain-comment mode, confirming first if a reply draft is present.
            mCommentEdit.requestFocus();
            popupInputMethodWindow(mCommentEdit);
            UserBean user = schoolNewsInfoData.getUser();
            String name;
            if (user != null) {
                name = user.getName();
                if (name != null) {
                    if (!TextUtils.isEmpty(mCommentEdit.getText().toString().trim())
                            && !"评论:".equals(mCommentEdit.getHint().toString())) {
                        showReplyNameDialog(0, name);
                    } else {
                        mReply = 0;
                        mCommentEdit.setHint("评论:");
                    }
                }
            }
            popupWindow.dismiss();
            break;
        case R.id.class_news_info_edit:
            ShowKeyboard(v);
            break;
        // 发送回复
        case R.id.class_news_info_send:
            // 收起键盘
            HideKeyboard(v);
            // Empty text sends nothing.
            String mEdit = mCommentEdit.getText().toString();
            if (TextUtils.isEmpty(mEdit)) {
                mCommentEdit.setClickable(false);
                break;
            } else {
                mCommentEdit.setClickable(true);
            }
            // mReply 0 posts a comment; otherwise the target reply's chain id and reply id are
            // sent.
            if (mReply == 0) {
                inputCommentActivity("", "");
            } else {
                inputCommentActivity(replie.getChainId() + "", replie.getId() + "");
            }
            break;
        // 网络访问出错，重新刷新请求
        case R.id.common_error_ll_error:
            rlAll.setVisibility(View.VISIBLE);
            error.setVisibility(View.GONE);
            // Retry shows the content area again and starts a list refresh.
            xListView.startRefresh();
            break;
        default:
            break;
        }
    }

    private void popupInputMethodWindow(final EditText edit) {
        // Waits 100 ms before asking for the keyboard, letting the popup close and focus settle.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) edit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edit, 2);
            }
        }, 100);
    }

    /**
     * 向服务器请求点赞
     * 
     * @param context
     * @param key
     * @param value
     */
    private void requestPraisedData(Context context, String[] key, String[] value) {
        // The praise toggle is a POST without the push marker; mHttpHandler handles the response.
        String url = "http://api.schoolfeed.example/feed/praise-class-feed";
        boolean isGet = false;
        NetUtils.getData(context, mHttpHandler, url, key, value, isGet);
    }

    /**
     * 初始化弹出按钮
     */
    private void initPopuptWindow() {
        // 获取自定义布局文件的视图
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a new popup on each tap. Its praise label reads "取消" when already praised and
        // "赞" otherwise.
        popupView = inflater.inflate(R.layout.class_details_infomation_pop, null);

        mPopPraisedLayout = (RelativeLayout) popupView.findViewById(R.id.class_details_pop_praised_layout);
        mPopPraisedText = (TextView) popupView.findViewById(R.id.class_details_infomation_pop_praised_text);

        String text = "";
        if (bPraised) {
            text = "取消";
        } else {
            text = "赞";
        }
        mPopPraisedText.setText(text);
        mPopReviewLayout = (RelativeLayout) popupView.findViewById(R.id.class_details_pop_review_layout);
        // 添加监听事件
        mPopPraisedLayout.setOnClickListener(this);
        mPopReviewLayout.setOnClickListener(this);

        // 实例化PopupWindow
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置动画效果
        popupWindow.setAnimationStyle(R.style.ClassInforPopAnimation);
        // Setting a background drawable lets the popup close on an outside touch.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        // 获取点赞按钮的宽度
        int praisedWidth = mPraisedImage.getWidth();
        // 获取窗口
        WindowManager windowManager2 = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // 获取控件坐标
        mPraisedImage.getLocationOnScreen(location);
        // x starts at half the display width minus half the popup's width value; y sits 10px above
        // the praise icon.
        @SuppressWarnings("deprecation")
        int xPos = windowManager2.getDefaultDisplay().getWidth() / 2 - popupWindow.getWidth() / 2;

        int disableReplyFeed = schoolNewsInfoData.getDisable_reply_feed();
        // 显示PopupWindow
        if (disableReplyFeed != 0) {
            // With replies disabled, the comment button is hidden and the popup moves 50px right.
            // Otherwise it moves left by the icon width plus 65px.
            mPopReviewLayout.setVisibility(View.GONE);
            popupWindow.showAtLocation(mPraisedImage, Gravity.NO_GRAVITY, xPos + 50, location[1] - 10);
        } else {

            mPopReviewLayout.setVisibility(View.VISIBLE);
            popupWindow.showAtLocation(mPraisedImage, Gravity.NO_GRAVITY, xPos - praisedWidth - 65, location[1] - 10);

        }
    }

    /**
     * 显示键盘
     */
    public void ShowKeyboard(View v) {
        // Asks the input method to show the soft keyboard for v.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 2);
    }

    /**
     * 隐藏键盘
     */
    public static void HideKeyboard(View v) {
        // Hides the keyboard using v's window token when the input method is active; static, so
        // only a view is needed.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Builds the comment or reply POST from the current input text.
     */
    private void inputCommentActivity(String chain_id, String reply_id) {
        String[] key;
        String[] value;
        String mEdit = mCommentEdit.getText().toString();
        // category and feed_id are numbers turned into text and are never empty, so the choice
        // rests on chain_id and reply_id. ("", "") from mReply 0 gives a plain comment, while
        // ("12", "34") gives a reply to reply 34 in chain 12.
        if (TextUtils.isEmpty("" + category) || TextUtils.isEmpty("" + feed_id) || TextUtils.isEmpty("" + chain_id)
                || TextUtils.isEmpty("" + reply_id)) {
            if (isPush) {
                key = new String[] { "feed_id", "category", "content", "from" };
                value = new String[] { feed_id + "", category + "", mEdit, "push" };
            } else {
                key = new String[] { "feed_id", "category", "content" };
                value = new String[] { feed_id + "", category + "", mEdit };
            }
        } else {
            if (isPush) {
                key = new String[] { "feed_id", "category", "reply_id", "chain_id", "content", "from" };
                value = new String[] { feed_id + "", category + "", reply_id, chain_id, mEdit, "push" };
            } else {
                key = new String[] { "feed_id", "category", "reply_id", "chain_id", "content" };
                value = new String[] { feed_id + "", category + "", reply_id, chain_id, mEdit };
            }
        }
        requestReplyData(this, key, value);
    }

    private void requestReplyData(Context context, String[] key, String[] value) {
        if (!NetUtils.isNetConnected(this)) {
            IToastUtils.toastNetwork(this);
        } else {
            // mHttpHandler closes this dialog when the response arrives.
            showLoadingDialog = Utils.showLoadingDialog(this);
            String url = "http://api.schoolfeed.example/feed/reply";
            boolean isGet = false;
            NetUtils.getData(context, mHttpHandler, url, key, value, isGet);
        }
    }

    /**
     * Opens the comment dialog screen with the ids; its result returns through onActivityResult
     * with request code 1.
     */
    private void skipToCommentActivity(String chain_id, String reply_id) {
        Intent intent = new Intent(getApplicationContext(), ClassInfoCommentShowDialog.class);
        intent.putExtra("category", category + "");
        intent.putExtra("feed_id", feed_id + "");
        intent.putExtra("chain_id", chain_id);
        intent.putExtra("reply_id", reply_id);
        intent.putExtra("isPush", isPush);
        startActivityForResult(intent, 1);
    }

    /**
     * Opens the SMS composer with info as the message body.
     */
    @SuppressWarnings("unused")
    private void ShareSmsInfo(String info) {
        Uri smsToUri = Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
        sendIntent.putExtra("sms_body", info);
        sendIntent.setType("vnd.android-dir/mms-sms");
        startActivityForResult(sendIntent, 1002);
    }

    /**
     * 请求消息详情信息
     * 
     * @param context
     * @param key
     * @param value
     */
    @Override
    public void requestData(Context context, String[] key, String[] value) {
        // Pull-to-refresh shows its own indicator, so the dialog is skipped then.
        if (!isTopFlush) {
            showLoadingDialog = Utils.showLoadingDialog(this);
        }
        String url = "http://api.schoolfeed.example/feed/feed-info";
        boolean isGet = true;
        NetUtils.getData(context, mHttpHandler, url, key, value, isGet);
    }

    /**
     * 请求第一页之后的回复数据
     * 
     * @param context
     * @param key
     * @param value
     */
    public void requestDataReply(Context context, String[] key, String[] value) {
        // GET for later reply pages, handled by the post-replies branch of mHttpHandler.
        String url = "http://api.schoolfeed.example/feed/post-replies";
        boolean isGet = true;
        NetUtils.getData(context, mHttpHandler, url, key, value, isGet);

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code qualifies; only the result code matters.
        if (resultCode == COMMENT_RESPONSE_CODE) {
            xListView.startRefresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 将数据显示到控件中。
     * */
    public void loadTopView() {

        // Paints the header from schoolNewsInfoData and replaces the reply list with its first
        // page. It runs after a cached read and after each fresh detail response.
        mHeaderContentLayout.setOnLongClickListener(new ContentOnlongClickListener(mHeaderContent, schoolNewsInfoData));
        String name = schoolNewsInfoData.getUser().getName();
        // 开启点赞
        mPraisedImage.setVisibility(View.VISIBLE);
        // 设置赞的内容切从服务器获取到点赞确认信息
        praisedUserList = schoolNewsInfoData.getPraisedUserList();
        updatePriaseTextView();
        // Set after updatePriaseTextView, which does not read bPraised.
        bPraised = (schoolNewsInfoData.getPraised() == 0) ? false : true;
        // Unlike the praise response, a non-null empty list still shows the row here.
        if (praisedUserList != null) {
            mPraisedLayout.setVisibility(View.VISIBLE);
        } else {
            mPraisedLayout.setVisibility(View.GONE);
        }
        // 点赞入口点击
        mPraisedImage.setOnClickListener(this);
        mHeaderContent.setOnLongClickListener(new ContentOnlongClickListener(mHeaderContent, schoolNewsInfoData));
        // The watcher is added once. It saves the trimmed draft into the cache on every edit, so
        // leaving the screen keeps the draft.
        if (!commentWatcherAdded) {
        commentWatcherAdded = true;
        mCommentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send is disabled and greyed during an edit and re-enabled afterwards; the blue
                // colour returns only if trimmed text remains.
                mCommentSend.setClickable(false);
                mCommentSend.setTextColor(Color.parseColor("#c8c8c8"));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mCommentSend.setClickable(true);
                String content = mCommentEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    mCommentSend.setTextColor(Color.parseColor("#1da8e0"));
                }
                // Writes to whichever schoolNewsInfoData is current at edit time, so after a
                // reload the draft goes into the newer data.
                schoolNewsInfoData.setCommentContent(content);
                ReadCacheUtils.saveCache(ClassInformationDetailActivity.this, feed_id + "," + category, schoolNewsInfoData);
            }
        });
        }
        // 用户头像
        ImageLoader.getInstance().displayImage(schoolNewsInfoData.getUser().getAvatar(), mHeaderImage,
                ImageLoadHelp.squareImageOption());
        // 用户名字
        if (!TextUtils.isEmpty(name)) {
            mHeaderName.setText(name);
        }
        // 标题
        String strTitle = schoolNewsInfoData.getTitle();

        if (!TextUtils.isEmpty(strTitle)) {
            mHeaderTitle.setText(strTitle);

        } else {
            mHeaderTitle.setVisibility(View.GONE);
        }
        // 内容
        String content = schoolNewsInfoData.getContent();
        if (!TextUtils.isEmpty(content)) {
            String text = schoolNewsInfoData.getContent();
            SpannableString s = new SpannableString(text);
            // Each "(收到请评论)" occurrence is drawn grey at 13dp.
            Pattern p = Pattern.compile("\\(收到请评论\\)");
            Matcher m = p.matcher(s);
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                s.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.setSpan(new AbsoluteSizeSpan(Utils.dip2px(13, this)), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mHeaderContent.setText(s);
        } else {
            mHeaderContent.setVisibility(View.GONE);
        }
        // Passes the content view to SpannableUtils for further span handling.
        SpannableUtils.getInstance().setSpan(this, mHeaderContent);
        int createTime = schoolNewsInfoData.getCreateTime();
        mHeaderSendDate.setText(DateUtils.getClassInfoFormatTime(createTime));
        // =============消息附件(图片和语音)===============
        if (!schoolNewsInfoData.getFiles().isEmpty()) {
            // Files are split by type: 1 collects images, and 2 keeps the voice file as
            // "url%seconds". With several voice files, the last one wins.
            ArrayList<MessageNFile> images = new ArrayList<MessageNFile>();
            String audioAndTimer = "";
            ArrayList<MessageNFile> files = schoolNewsInfoData.getFiles();
            for (MessageNFile messageNFile : files) {
                switch (messageNFile.getType()) {
                case 1:
                    images.add(messageNFile);
                    break;
                case 2:
                    audioAndTimer = messageNFile.getUrl() + "%" + messageNFile.getTime();
                    break;
                }
            }

            if (images != null && !images.isEmpty()) {
                // One image gets its own sized view; two or more use the grid.
                if (images.size() == 1) {
                    // 单张图片
                    mHeaderGridView.setVisibility(View.GONE);
                    mHeaderSingleImage.setVisibility(View.VISIBLE);

                    int width = images.get(0).getMiddleWidth();
                    int height = images.get(0).getMiddleHeight();
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mHeaderSingleImage
                            .getLayoutParams();
                    // Width 0 means no size information, so a 200dp square is used.
                    if (width == 0) {
                        layoutParams.width = Utils.dip2px(200, this);
                        layoutParams.height = Utils.dip2px(200, this);
                        mHeaderSingleImage.setLayoutParams(layoutParams);
                    } else {
                        // The longer side becomes 200dp. 800x400 gives 200x100dp, and 300x700
                        // gives 85x200dp because integer division drops the fraction.
                        if (width > height) {
                            layoutParams.height = Utils.dip2px(height * 200 / width, this);
                            layoutParams.width = Utils.dip2px(200, this);
                        } else {
                            layoutParams.width = Utils.dip2px(width * 200 / height, this);
                            layoutParams.height = Utils.dip2px(200, this);
                        }

                        mHeaderSingleImage.setLayoutParams(layoutParams);
                    }
                    ImageLoader.getInstance().displayImage(images.get(0).getMiddleUrl(), mHeaderSingleImage,
                            ImageLoadHelp.classInfomationOption());
                    mHeaderSingleImage.setOnClickListener(new SolaPicClickListener(images));

                } else {
                    mHeaderSingleImage.setVisibility(View.GONE);
                    mHeaderGridView.setVisibility(View.VISIBLE);
                    mHeaderGridView.setAdapter(new CustomGradViewPicAdapter(this, images));
                }
            } else {
                mHeaderSingleImage.setVisibility(View.GONE);
                mHeaderGridView.setVisibility(View.GONE);
            }
            // ----------显示语音---------
            if ((audioAndTimer != null) && (!"".equals(audioAndTimer))) {
                // Splits at the last '%': "x%12" yields the URL "x" and "12", which is shown as
                // 12''.
                String url = audioAndTimer.substring(0, audioAndTimer.lastIndexOf("%"));
                String timer = audioAndTimer.substring(audioAndTimer.lastIndexOf("%") + 1);
                // Starts a background download of the voice file.
                HttpDownloadHelper.autoDownload(getApplicationContext(), url);
                voicePath = url;
                mHeaderVoiceImage.setImageResource(R.drawable.voice_playing_other_left_three);
                mHeaderVoiceLayout.setOnClickListener(new ImageOnClickListener(ClassInformationDetailActivity.this,
                        2, null, voicePath, mHeaderVoiceImage, true, 2));
                mHeaderVoiceLayout.setVisibility(View.VISIBLE);
                mHeaderVoiceTime.setText(timer + "''");
            } else {
                mHeaderVoiceLayout.setVisibility(View.GONE);
            }
        } else {
            mHeaderSingleImage.setVisibility(View.GONE);
            mHeaderGridView.setVisibility(View.GONE);
            mHeaderVoiceLayout.setVisibility(View.GONE);
        }
        // 显示文档
        if (schoolNewsInfoData.getAttachFile() != null) {

            mFileLayout.setVisibility(View.VISIBLE);
            final String url = schoolNewsInfoData.getAttachFile().getUrl();
            // With no URL, nameUrl keeps its earlier value and the download icon is hidden.
            if (url != null) {
                nameUrl = getLocalName(url);
            }
            if (nameUrl != null) {
                // The label uses the download or downloaded wording depending on whether the file
                // is already on disk.
                if (!fileIsExists(nameUrl)) {
                    String accesstrySize = FormetFileSize(schoolNewsInfoData, false);
                    mFileText.setText(accesstrySize);
                } else {
                    String accesstrySize = FormetFileSize(schoolNewsInfoData, true);
                    mFileText.setText(accesstrySize);
                }
            } else {
                mFileImage.setVisibility(View.GONE);
            }

            // A tap downloads the file when it is missing and the device is online; otherwise it
            // opens the local file.
            mFileText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (!fileIsExists(nameUrl)) {
                        if (!NetUtils.isNetConnected(ClassInformationDetailActivity.this)) {
                            IToastUtils.toastNetwork(ClassInformationDetailActivity.this);
                        } else {

                            downloadAttach(url);
                        }
                    }

                    else {
                        OpenFiles file = new OpenFiles(ClassInformationDetailActivity.this);
                        file.openFile(new File(nameUrl));
                    }

                }
            });
        } else {
            mFileLayout.setVisibility(View.GONE);
        }

        // 设置回复内容
        SchoolNewsInfoRepliesData replie = schoolNewsInfoData.getReplies();
        // Replies disabled: the app-wide flag is set, the input bar is hidden and existing rows
        // are removed.
        if (schoolNewsInfoData.getDisable_reply_feed() != 0) {
            application.setDisableRepalyFeed(true);
            mCommentLayout.setVisibility(View.GONE);
            if (replyChains != null && !replyChains.isEmpty()) {
                replyChains.clear();
                this.fulshView();
                xListView.setPullLoadEnable(false);
            }
        } else {
            application.setDisableRepalyFeed(false);
            mCommentLayout.setVisibility(View.VISIBLE);
            // First-page paging. -1 with fewer than count replies disables load-more, and -1 with
            // a full page keeps it on with the end text. Any other value moves cursor to
            // nextCursor.
            int nextCursor = replie.getNextCursor();
            if (nextCursor == -1) {
                if (replie.getData().size() < count) {
                    xListView.setPullLoadEnable(false);
                } else {
                    xListView.setPullLoadEnable(true);
                    xListView.setFooterText("没有更多数据");
                }
            } else {
                xListView.setPullLoadEnable(true);
                cursor = nextCursor;
            }
            if (replyChains != null) {
                if (!replyChains.isEmpty()) {
                    replyChains.clear();
                }
            }
            // Rows are replaced with the first page.
            replyChains.addAll(replie.getData());
            this.fulshView();
            // 如果第一页没有回复，向上的箭头不显示
            if (replyChains.size() == 0) {
                // The up arrow appears only when the first page has replies.
                mListUpArrow.setVisibility(View.GONE);
            } else {
                mListUpArrow.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Starts DownloadService with the URL under "updateUrl".
     */
    private void downloadAttach(String url) {
        Intent intent = new Intent();
        intent.setClass(ClassInformationDetailActivity.this, DownloadService.class);
        intent.putExtra("updateUrl", url);
        startService(intent);
    }

    /**
     * Formats the attachment size with two decimals in B, KB or MB, choosing the downloaded or
     * not-downloaded wording. 1536 bytes gives "1.50" in the KB string. Sizes of 1073741824 bytes
     * or more return an empty string.
     */
    private String FormetFileSize(SchoolNewsInfoData schoolNewsInfoData, boolean isExists) {
        String fileSizeString = "";
        // 文档附件
        int fileS = schoolNewsInfoData.getAttachFile().getSize();
        DecimalFormat df = new DecimalFormat("#0.00");
        // The < 1024 branch below also covers zero and overwrites this result.
        if (fileS == 0) {
            if (!isExists) {
                fileSizeString = getString(R.string.grade_homework_attachment_down_B).replace("%s",
                        df.format((double) fileS));
            } else {
                fileSizeString = getString(R.string.grade_homework_attachment_down_finish_B).replace("%s",
                        df.format((double) fileS));
            }

        }
        if (fileS < 1024) {
            if (!isExists) {
                fileSizeString = getString(R.string.grade_homework_attachment_down_B).replace("%s",
                        df.format((double) fileS));
            } else {
                fileSizeString = getString(R.string.grade_homework_attachment_down_finish_B).replace("%s",
                        df.format((double) fileS));
            }
        } else if (fileS < 1048576) {
            if (!isExists) {
                fileSizeString = getString(R.string.grade_homework_attachment_down_KB).replace("%s",
                        df.format(fileS / 1024.0));
            } else {
                fileSizeString = getString(R.string.grade_homework_attachment_down_finish_KB).replace("%s",
                        df.format(fileS / 1024.0));
            }
        } else if (fileS < 1073741824) {
            if (!isExists) {
                fileSizeString = getString(R.string.grade_homework_attachment_down_M).replace("%s",
                        df.format(fileS / 1024.0 / 1024.0));
            } else {
                fileSizeString = getString(R.string.grade_homework_attachment_down_finish_M).replace("%s",
                        df.format(fileS / 1024.0 / 1024.0));
            }
        }
        return fileSizeString;
    }

    /**
     * Integer variant with truncated sizes: 1536 bytes becomes 1 in the KB string.
     */
    private String getAccesstrySize(SchoolNewsInfoData schoolNewsInfoData, boolean isExists) {
        String accesstrySize;
        // 文档附件
        int size = schoolNewsInfoData.getAttachFile().getSize();
        if ((size > 0) && (size < 1024)) {
            if (!isExists) {
                accesstrySize = getString(R.string.grade_homework_attachment_down_B).replace("%s", size + "");
            } else {
                accesstrySize = getString(R.string.grade_homework_attachment_down_finish_B).replace("%s", size + "");
            }

        } else if ((size > 1024) && (size < 1024 * 1024)) {
            size = size / 1024;
            if (!isExists) {
                accesstrySize = getString(R.string.grade_homework_attachment_down_KB).replace("%s", size + "");
            } else {
                accesstrySize = getString(R.string.grade_homework_attachment_down_finish_KB).replace("%s", size + "");
            }

        } else {
            size = size / 1024 / 1024;
            if (!isExists) {
                accesstrySize = getString(R.string.grade_homework_attachment_down_M).replace("%s", size + "");
            } else {
                accesstrySize = getString(R.string.grade_homework_attachment_down_finish_M).replace("%s", size + "");
            }

        }
        return accesstrySize;
    }

    /**
     * True when a file exists at the given path.
     */
    public boolean fileIsExists(String name) {
        File f = new File(name);
        return f.exists();
    }

    /**
     * Maps a URL to a per-user folder on external storage whose name ends in the uid, keeping the
     * last segment of the URL's file part as the file name.
     */
    private String getLocalName(String strUrl) {

        long uid = application.getLogonBean().getData().getUser().getUid();
        String path = Environment.getExternalStorageDirectory() + File.separator + "alravio" + File.separator
                + "parents" + uid;
        URL url = null;
        try {
            url = new URL(strUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // URL.getFile includes the query, so a URL ending in /docs/a.pdf?v=2 gives the name
        // "a.pdf?v=2".
        String fileName = url.getFile().substring(url.getFile().lastIndexOf("/") + 1, url.getFile().length());
        String name = path + File.separator + fileName;
        return name;
    }

    /**
     * Applies a reply page from the post-replies response. A refresh replaces the rows, load-more
     * appends them, and the cursor and load-more state follow nextCursor.
     */
    private void flushReplyData() {
        // Refresh path: an empty page only disables load-more after the rows are cleared.
        if (isTopFlush) {
            replyChains.clear();
            SchoolNewsInfoRepliesData replie = schoolNewsInfoData.getReplies();
            int nextCursor = replie.getNextCursor();
            if (replie.getData().isEmpty()) {
                xListView.setPullLoadEnable(false);
            } else {
                replyChains.addAll(replie.getData());
                if (nextCursor == -1) {
                    if (replyChains.size() < count) {
                        xListView.setPullLoadEnable(false);
                    } else {
                        xListView.setPullLoadEnable(true);
                        xListView.setFooterText("没有更多数据");
                    }
                } else {
                    xListView.setPullLoadEnable(true);
                    cursor = nextCursor;
                }
                this.fulshView();
            }
        } else {
            // Load-more path: -1 marks the end and shows the end footer; otherwise cursor moves on
            // for the next request.
            SchoolNewsInfoRepliesData replie = schoolNewsInfoData.getReplies();
            int nextCursor = replie.getNextCursor();
            if (nextCursor == -1) {
                xListView.setPullLoadEnable(true);
                xListView.setFooterText("没有更多数据");
            } else {
                cursor = nextCursor;
            }
            replyChains.addAll(replie.getData());
            this.fulshView();
        }
    }

    /**
     * Long-press popup for a reply row. It works on the reply the row shows (the second when there
     * are two), passes whether that reply is the current user's, and handles copy, collect and
     * delete.
     */
    class replayContentLongClick implements ClassMessageInfoListener {
        private TextView tvReplayContent;
        private TextView tvReplayOtherContent;

        public replayContentLongClick(TextView tvReplayContent, TextView tvReplayOtherContent) {
            this.tvReplayContent = tvReplayContent;
            this.tvReplayOtherContent = tvReplayOtherContent;
        }

        public boolean onLongClick() {
            if (tvReplayOtherContent != null) {
                tvReplayOtherContent.setBackgroundColor(Color.parseColor("#aaaaaa"));
            }
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(100);

            // -80dp is negated when used, so the popup moves 80dp to the right of the anchor.
            Float left = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -80, getResources()
                    .getDisplayMetrics());

            SchoolInfoMessageInfoWindow messageWindow;
            if (replies.size() > 1) {
                long uid2 = replies.get(1).getUser().getUid();
                messageWindow = new SchoolInfoMessageInfoWindow(ClassInformationDetailActivity.this, uid2 == uid,
                        replies.get(1).getLiked(), tvReplayOtherContent);
            } else {
                long uid2 = replies.get(0).getUser().getUid();
                messageWindow = new SchoolInfoMessageInfoWindow(ClassInformationDetailActivity.this, uid2 == uid,
                        replies.get(0).getLiked(), tvReplayContent);
            }
            Float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources()
                    .getDisplayMetrics());
            messageWindow.initViews();
            // One-reply rows anchor on the main text; two-reply rows anchor on the secondary text.
            if (replies.size() <= 1 && tvReplayContent != null) {
                tvReplayContent.setBackgroundColor(Color.parseColor("#aaaaaa"));
                messageWindow.pop.showAsDropDown(tvReplayContent, -left.intValue(), -tvReplayContent.getHeight()
                        - width.intValue());
            } else {
                if (tvReplayOtherContent != null) {
                    tvReplayOtherContent.setBackgroundColor(Color.parseColor("#aaaaaa"));
                    messageWindow.pop.showAsDropDown(tvReplayOtherContent, -left.intValue(),
                            -tvReplayOtherContent.getHeight() - width.intValue());
                }
            }

            // The listener is set after the popup is shown, which works because button taps only
            // come later.
            messageWindow.setiMessageListener(this);
            return false;
        }

        @Override
        public void onBtnSelected(SchoolInfoMessageInfoWindow.IMessageType imessageType) {

            switch (imessageType) {
            case type_copy:
                ClipboardManager clip = (ClipboardManager) ClassInformationDetailActivity.this
                        .getSystemService(CLIPBOARD_SERVICE);
                // Copy uses the reply's stored content, not the text of the view.
                if (replies.size() == 2) {
                    clip.setText(replies.get(1).getContent());
                    tvReplayOtherContent.setBackgroundColor(Color.parseColor("#00000000"));
                } else {
                    clip.setText(replies.get(0).getContent());
                    tvReplayContent.setBackgroundColor(Color.parseColor("#00000000"));
                }

                break;
            case type_collection:
                // Favorite on a reply: replie is set so that the response updates that reply's
                // liked flag and favId.
                isIndexCollect = false;
                if (replies.size() == 2) {
                    replie = replies.get(1);
                    if (replie.getLiked() == 0) {
                        requestDataCollect(replies.get(1).getChainId() + "", replies.get(1).getId() + "");

                    } else {
                        requestDataCollectCancel(replie.getFavId() + "");

                    }
                    tvReplayOtherContent.setBackgroundColor(Color.parseColor("#00000000"));
                } else {
                    replie = replies.get(0);
                    if (replie.getLiked() == 0) {
                        requestDataCollect(replies.get(0).getChainId() + "", replies.get(0).getId() + "");
                    } else {
                        requestDataCollectCancel(replie.getFavId() + "");
                    }
                    tvReplayContent.setBackgroundColor(Color.parseColor("#00000000"));
                }
                break;
            case type_delete:
                // Delete sends the shown reply's id; on success the handler refreshes the list.
                if (replies.size() == 2) {
                    requestDeleteRelplay(replies.get(1).getId());
                } else {
                    requestDeleteRelplay(replies.get(0).getId());
                }
                break;
            default:
                break;
            }
        }

    }

    /**
     * 删除回复信息请求接口
     * 
     * @param reply_id 回复消息id
     */
    public void requestDeleteRelplay(int reply_id) {
        // POST with category, feed id and reply id, plus the push marker when needed.
        String[] key_relplay;
        String[] value_relplay;
        if (isPush) {
            key_relplay = new String[] { "category", "feed_id", "reply_id", "from" };
            value_relplay = new String[] { category + "", feed_id + "", reply_id + "", "push" };
        } else {
            key_relplay = new String[] { "category", "feed_id", "reply_id" };
            value_relplay = new String[] { category + "", feed_id + "", reply_id + "" };
        }
        String url = "http://api.schoolfeed.example/feed/delete-feed-reply";
        boolean isGet = false;
        NetUtils.getData(this, mHttpHandler, url, key_relplay, value_relplay, isGet);
    }

    /**
     * Opens a reply author's contact page when a name or avatar in a row is tapped, skipping the
     * current user.
     */
    class layoutClickListener implements View.OnClickListener {

        SchoolNewsFeedReply schoolNewsFeedReply;

        public layoutClickListener(SchoolNewsFeedReply schoolNewsFeedReply) {
            this.schoolNewsFeedReply = schoolNewsFeedReply;

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            case R.id.class_xxxq_main_reply_tv_other_name:
            case R.id.class_xxxq_main_adapter_item_tv_name:
            case R.id.class_xxxq_main_adapter_item_iv_icon:
                // The null check covers the message author, while the uid test uses the reply
                // author.
                if ((schoolNewsInfoData.getUser() == null) || (uid != schoolNewsFeedReply.getUser().getUid())) {
                    Intent intent = new Intent(getApplicationContext(), ContactsDetailActivity.class);
                    intent.putExtra("isPush", isPush);
                    intent.putExtra("bean", schoolNewsFeedReply.getUser());
                    startActivity(intent);
                }
                break;

            default:
                break;
            }
        }
    }

    /** ------------回复列表Adapter----------- **/
    private class SchoolNewsInformationAdaper extends BaseAdapter {
        /**
         * The row count follows replyChains; the list adds the headers itself.
         */
        @Override
        public int getCount() {
            return replyChains.size();
        }

        @Override
        public Object getItem(int position) {
            return replyChains.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is one chain of one or two replies.
            SchoolNewsInfoDataPostReplyChain replyChain = replyChains.get(position);
            ViewHolder holder;
            // Views are inflated once and reused through the ViewHolder tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ClassInformationDetailActivity.this).inflate(
                        R.layout.class_details_information_main_adapter_item, null);
                // 头像
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.class_xxxq_main_adapter_item_iv_icon);
                // 姓名
                holder.tvTeacherName = (TextView) convertView.findViewById(R.id.class_xxxq_main_adapter_item_tv_name);
                // 日期
                holder.tvDate = (TextView) convertView.findViewById(R.id.class_xxxq_main_adapter_item_tv_date);
                // 二级链 被回复人名
                holder.tvReplayOtherName = (TextView) convertView
                        .findViewById(R.id.class_xxxq_main_reply_tv_other_name);
                // 二级链内容
                holder.tvReplayOtherContent = (TextView) convertView
                        .findViewById(R.id.class_xxxq_main_reply_tv_other_content);
                // 一级链
                holder.tvReplayContent = (TextView) convertView.findViewById(R.id.class_xxxq_main_reply_tv_content);

                holder.mInfomationLayout = (LinearLayout) convertView.findViewById(R.id.class_details_layout);
                // “回复”
                holder.mRelyText = (TextView) convertView.findViewById(R.id.class_xxxq_main_adater_item_reply_text);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Clears long-press highlights that a recycled row may still carry.
            holder.tvReplayContent.setBackgroundColor(Color.parseColor("#00000000"));
            holder.tvReplayOtherContent.setBackgroundColor(Color.parseColor("#00000000"));
            List<SchoolNewsFeedReply> replies = replyChain.getReplies();
            if (replies != null && !replies.isEmpty()) {
                // Two-reply chain. The second reply's author supplies the row's name, avatar and
                // date, the first reply's author appears as the replied-to name, and the secondary
                // text shows the second reply.
                if (replies.size() == 2) {
                    holder.tvReplayContent.setVisibility(View.GONE);
                    holder.tvReplayOtherContent.setVisibility(View.VISIBLE);
                    holder.mRelyText.setVisibility(View.VISIBLE);

                    SchoolNewsFeedReply schoolNewsFeedReply = replies.get(0);
                    SchoolNewsFeedReply schoolNewsFeedReplyo = replies.get(1);
                        UserBean user = schoolNewsFeedReplyo.getUser();
                        if (user != null) {
                            String avatar = user.getAvatar();
                            ImageLoader.getInstance().displayImage(avatar, holder.ivIcon,
                                    ImageLoadHelp.squareImageOption());
                            int createTime = schoolNewsFeedReplyo.getTime();
                            String creatTiem = DateUtils.getClassInfoFormatTime(createTime);
                            holder.tvDate.setText(creatTiem);
                            // Your own name is made unclickable; other names get a contact
                            // listener.
                            if (uid == schoolNewsFeedReply.getUser().getUid()) {
                                holder.tvReplayOtherName.setClickable(false);
                                holder.ivIcon.setClickable(false);
                                holder.tvReplayOtherName.setText(schoolNewsFeedReply.getUser().getName());
                                holder.tvReplayOtherName.setVisibility(View.VISIBLE);
                            } else {
                                holder.tvReplayOtherName.setClickable(true);
                                holder.tvReplayOtherName.setOnClickListener(new layoutClickListener(schoolNewsFeedReply));
                                holder.tvReplayOtherName.setText(schoolNewsFeedReply.getUser().getName());
                                holder.ivIcon.setOnClickListener(new layoutClickListener(schoolNewsFeedReply));
                                holder.tvReplayOtherName.setVisibility(View.VISIBLE);
                            }
                            if (uid == schoolNewsFeedReplyo.getUser().getUid()) {
                                holder.tvTeacherName.setText(schoolNewsFeedReplyo.getUser().getName());
                                holder.ivIcon.setClickable(false);
                                holder.tvTeacherName.setClickable(false);
                            } else {

                                holder.tvTeacherName.setOnClickListener(new layoutClickListener(schoolNewsFeedReplyo));
                                holder.ivIcon.setOnClickListener(new layoutClickListener(schoolNewsFeedReplyo));
                                holder.tvTeacherName.setText(schoolNewsFeedReplyo.getUser().getName());

                            }

                        }
                        // The second setText replaces the first, so the second reply's content is
                        // what shows.
                        holder.tvReplayOtherContent.setText(schoolNewsFeedReply.getContent());
                        holder.tvReplayOtherContent.setText(schoolNewsFeedReplyo.getContent());
                        SpannableUtils.getInstance().setSpan(ClassInformationDetailActivity.this,
                                holder.tvReplayOtherContent);
                } else {
                    // One-reply chain: main text only, with the replied-to name hidden.
                    holder.mRelyText.setVisibility(View.GONE);
                    holder.tvReplayOtherContent.setVisibility(View.GONE);
                    holder.tvReplayContent.setVisibility(View.VISIBLE);
                    holder.tvReplayOtherName.setVisibility(View.GONE);

                    SchoolNewsFeedReply schoolNewsFeedReplyo = replies.get(0);
                    if(schoolNewsFeedReplyo.getUser() != null){
                        ImageLoader.getInstance().displayImage( schoolNewsFeedReplyo.getUser().getAvatar(), holder.ivIcon,
                                ImageLoadHelp.squareImageOption());
	                        if (uid == schoolNewsFeedReplyo.getUser().getUid()) {
	                            holder.tvTeacherName.setText( schoolNewsFeedReplyo.getUser().getName());
	                            holder.tvTeacherName.setClickable(false);
	                            holder.ivIcon.setClickable(false);
	                        } else {
	                            holder.tvTeacherName.setOnClickListener(new layoutClickListener(schoolNewsFeedReplyo));
	                            holder.ivIcon.setOnClickListener(new layoutClickListener(schoolNewsFeedReplyo));
	
	                            holder.tvTeacherName.setText( schoolNewsFeedReplyo.getUser().getName());
	                        }
                    }
                    // The date is set even when the reply has no user.
                    int createTime = schoolNewsFeedReplyo.getTime();
                    String creatTiem = DateUtils.getClassInfoFormatTime(createTime);
                    holder.tvDate.setText(creatTiem);
                    String str = schoolNewsFeedReplyo.getContent();
                    if(!TextUtils.isEmpty(str)){
	                    holder.tvReplayContent.setText(str);
	                    SpannableUtils.getInstance().setSpan(ClassInformationDetailActivity.this, holder.tvReplayContent);
                    }

                }

            }
            return convertView;
        }
    }

    /**
     * The back key returns the same result as the back button: code 35 with "showCount".
     */
    @Override
    public void onBackPressed() {
        Intent intenta = new Intent();
        if (schoolNewsInfoData != null) {
            intenta.putExtra("showCount", schoolNewsInfoData.getReplySum());
        } else {
            intenta.putExtra("showCount", 0);
        }
        setResult(35, intenta);
        finish();
        super.onBackPressed();
    }

    /** ------------ViewHolder内嵌类----------- **/
    class ViewHolder {
        /**
         * Cached child views of one reply row, stored as the row's tag.
         */
        TextView tvTeacherName;
        TextView tvDate;
        TextView tvReplayContent;
        TextView tvReplayOtherName;
        TextView tvReplayOtherContent;
        TextView mReplysText;
        TextView mRelyText;
        LinearLayout llAll;
        ImageView ivIcon;
        ImageView ivCommentIcon;
        ImageView mUpRorrow;
        LinearLayout mInfomationLayout;
    }

    /**
     *  收藏信息
     *  chain_id ： 链id
     *   reply_id：回复数据的id
     */
    public void requestDataCollect(String chain_id, String reply_id) {
        // Favorite POST. Empty chain_id or reply_id favorites the message; when both are
        // non-empty, a reply is favorited.
        String url = "http://api.schoolfeed.example/feed/favorite";
        boolean isGet = false;

        String[] key;
        String[] value;
        // 收藏消息本身时链id(chain_id)和回复数据id(reply_id)为空
        if (!"".equals(chain_id) && !"".equals(reply_id)) {
            if (isPush) {
                key = new String[] { "category", "feed_id", "chain_id", "reply_id", "from" };
                value = new String[] { category + "", feed_id + "", chain_id, reply_id, "push" };
            } else {
                key = new String[] { "category", "feed_id", "chain_id", "reply_id" };
                value = new String[] { category + "", feed_id + "", chain_id, reply_id };
            }

        } else {
            if (isPush) {
                key = new String[] { "category", "feed_id", "from" };
                value = new String[] { category + "", feed_id + "", "push" };
            } else {
                key = new String[] { "category", "feed_id" };
                value = new String[] { category + "", feed_id + "" };
            }
        }

        NetUtils.getData(this, mHttpHandler, url, key, value, isGet);
    }

    /**
     * 取消收藏接口
     * 
     * @param id
     */
    public void requestDataCollectCancel(String id) {
        // Cancels a favorite using the favId returned by the favorite request.
        String[] keys;
        String[] values;

        if (isPush) {
            keys = new String[] { "id", "from" };
            values = new String[] { id, "push" };
        } else {
            keys = new String[] { "id" };
            values = new String[] { id };
        }
        String url = "http://api.schoolfeed.example/feed/cancel-favorite";
        boolean isGet = false;
        NetUtils.getData(this, mHttpHandler, url, keys, values, isGet);
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onSensorChanged(SensorEvent event) {
        float range = event.values[0];// 得到距离感应器的值
        // A reading at the sensor's maximum range means nothing is near, so audio uses normal
        // mode; closer readings switch to in-call mode for the earpiece.
        if (range >= mSensor.getMaximumRange()) {// 距离大于等于感应器的最大范围时使用扬声器
            audioManager.setMode(AudioManager.MODE_NORMAL);// 开启扬声器
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);// 使用听筒播放语音
        }
    }

    /**
     * On the download broadcast, recomputes the attachment label so it changes to the downloaded
     * wording once the file exists.
     */
    public class HeartBeatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only when the message has an attachment.
            if (schoolNewsInfoData.getAttachFile() != null) {
                String url = schoolNewsInfoData.getAttachFile().getUrl();
                String name = getLocalName(url);
                if (!fileIsExists(name)) {
                    String accesstrySize = FormetFileSize(schoolNewsInfoData, false);
                    mFileText.setText(accesstrySize);
                } else {
                    String accesstrySize = FormetFileSize(schoolNewsInfoData, true);
                    mFileText.setText(accesstrySize);
                }
            }
        }
    }
}
