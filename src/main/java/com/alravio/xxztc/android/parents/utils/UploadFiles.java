/*
 * Uploads local image or voice files on background threads and reports the outcome to a
 * caller-supplied Handler. uploadFiles and uploadFile store the callback handler, server, type and
 * timestamp in fields, then start one thread per file through requestUrl. Each thread reads the
 * file's bytes and passes them, together with upLoadHandler, to NetUtils.postFile. upLoadHandler
 * turns server replies into FileBean entries in the shared files list and messages the caller with
 * what 2 (all images done), 3 (a voice file done) or -1 (failure). Fields are overwritten on each
 * call, so an instance serves one batch at a time.
 */
package com.alravio.xxztc.android.parents.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alravio.xxztc.android.parents.model.bean.FileBean;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFiles {

    /**
     * Gains one FileBean per accepted reply and is sent whole in each result message; it is never
     * cleared, so entries from earlier calls on the same instance stay in it and count toward the
     * size check below.
     */
    public ArrayList<FileBean> files = new ArrayList<>();
    private ArrayList<String> fileUrls;
    private String uploadFileServer;
    private Handler handler;
    private String fileType;
    /**
     * Starts at "0"; each accepted reply stores the server's data value here, and each upload
     * thread sends whatever value this field holds when that thread reaches postFile.
     */
    private String fid = "0";
    private long time;
    private int voiceTime;
    private Handler upLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    // Relayed failure: the errorvalue is copied unchanged into a new what -1
                    // message for the caller.
                    long error_value = msg.getData().getLong("errorvalue");
                    Message messages = handler.obtainMessage();
                    messages.what = -1;
                    Bundle bundlet = new Bundle();
                    bundlet.putLong("errorvalue", error_value);
                    messages.setData(bundlet);
                    handler.sendMessage(messages);
                    break;
                case 200:
                    String webContent = msg.getData().getString("webContent");
                    // An empty reply sends nothing to the caller, so neither a result nor an error
                    // arrives for that file.
                    if (!TextUtils.isEmpty(webContent)) {
                        try {
                            JSONObject jsonObject = new JSONObject(webContent);
                            // A failure code goes to the error reply below, like an unreadable one.
                            if (jsonObject.getInt("code") != 0) {
                                throw new JSONException("upload refused: " + webContent);
                            }
                            fid = jsonObject.getString("data");
                            FileBean fileBean = new FileBean();
                            fileBean.setFid(fid);
                            int type = 1;
                            // Any type other than "jpg" is treated as voice (type 2) and gets
                            // voiceTime attached.
                            if (fileType.equals("jpg")) {
                                type = 1;
                            } else {
                                type = 2;
                                fileBean.setTime(voiceTime);
                            }
                            fileBean.setType(type);
                            files.add(fileBean);
                            if (fileBean.getType() == 1) {
                                // Images report only once the list reaches the number of urls; for
                                // example, three urls give a single what 2 message after the third
                                // success. With fileUrls null, no message is sent.
                                if (fileUrls != null && files.size() == fileUrls.size()) {
                                    Message message = handler.obtainMessage();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("list", files);
                                    bundle.putLong("time", time);
                                    message.setData(bundle);
                                    message.what = 2;
                                    handler.sendMessage(message);
                                }
                            } else if (fileBean.getType() == 2) {
                                // Voice files report on every success, with what 3.
                                Message message = handler.obtainMessage();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("list", files);
                                bundle.putLong("time", time);
                                message.setData(bundle);
                                message.what = 3;
                                handler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The error carries the batch time rather than any server value, so
                            // the caller identifies the failed upload by the time it passed in.
                            Message error = handler.obtainMessage(-1);
                            Bundle errorBundle = new Bundle();
                            errorBundle.putLong("errorvalue", time);
                            error.setData(errorBundle);
                            handler.sendMessage(error);
                        }
                    }
                    break;
            }
        }


    };

    /**
     * Each url is a local file path. All threads start at once, so their replies can arrive in any
     * order. A null list starts nothing.
     */
    public void uploadFiles(ArrayList<String> urls, String type,
                            String uploadFileServer, Handler handler, long time) {
        this.handler = handler;
        this.uploadFileServer = uploadFileServer;
        this.fileType = type;
        this.fileUrls = urls;
        this.time = time;
        if (fileUrls != null) {
            for (String url : fileUrls) {
                requestUrl(url);
            }
        }
    }

    /**
     * uploadServer is the local file path handed to requestUrl, and fileServer is where it is
     * posted; fileUrls keeps its previous value.
     */
    public void uploadFile(String uploadServer, String type,
                           String fileServer, Handler handler, long time, int voiceTime) {
        this.handler = handler;
        this.uploadFileServer = fileServer;
        this.fileType = type;
        this.time = time;
        this.voiceTime = voiceTime;
        requestUrl(uploadServer);
    }

    private void requestUrl(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data = null;
                File image_file = new File(url);
                try {
                    // Only "amr" is read raw; every other type goes through Bitmap2BytesUtils
                    // using the path.
                    if (fileType.equals("amr")) {
                        data = getByte(image_file);
                    } else {
                        data = Bitmap2BytesUtils.getImageBytes(url);
                    }
                } catch (Exception e) {
                    // A read failure leaves data null, and postFile is still called with it.
                    e.printStackTrace();
                }
                NetUtils.postFile(uploadFileServer, data, fileType, fid,
                        upLoadHandler, time);
            }
        }).start();
    }

    /**
     * Reads the whole file into an array sized by its length; returns null for a null file, a
     * short read or a read error.
     */
    public byte[] getByte(File f) throws Exception {
        byte[] data = null;
        if (f != null) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                int filelength = (int) f.length();
                if (filelength > Integer.MAX_VALUE) {
                    System.out.println("this file is max ");
                    return data;
                }
                data = new byte[filelength];
                int readlength = 0;
                // read may return fewer bytes than requested, so the loop continues from the
                // current offset until the array is full or the stream ends.
                while (readlength < data.length) {
                    int iread = fis.read(data, readlength, data.length
                            - readlength);
                    // 如果读取的数据长度小于0则退出读取循环
                    if (iread < 0) {
                        break;
                    }
                    readlength += iread;
                }
                if (readlength < data.length) {
                    System.out.println("file length is error");
                    return null;
                }
                return data;

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // 如果文件输入流不为空则需要执行关闭操作
                if (fis != null) {
                    // An exception from close escapes through the throws clause, which is why
                    // callers must handle Exception.
                    fis.close();
                }
            }
        }
        return data;

    }

}
