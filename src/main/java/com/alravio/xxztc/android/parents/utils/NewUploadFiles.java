/*
 * Uploads a local image file to a file server in the background and reports the outcome to the
 * caller's Handler. uploadFiles stores that Handler and the server address, then requestUrl starts
 * a thread that reads the file and posts its bytes through NetUtils with upLoadHandler as the
 * reply target. upLoadHandler turns a reply into REQUEST_SUCCESS, with the server's "data" value
 * under "fid", or into REQUEST_ERROR. Because handle is an instance field read when the reply
 * arrives, overlapping calls on one object all report to the Handler passed last.
 */
package com.alravio.xxztc.android.parents.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class NewUploadFiles {
    
    /**
     * These are sent as the file id and type on every upload; nothing here changes them.
     */
    private String fid = "0";
    private String type = "jpg";
    
    private String uploadFileServer;
    
    /**
     * These are the message codes the caller's Handler receives, so it must switch on these same
     * values.
     */
    private final int REQUEST_SUCCESS = 35;
    private final int REQUEST_ERROR = 34;
    
    private Handler handle;
    
    public void uploadFiles(String picAddress, final String fileServer, Handler handle) {
        this.handle = handle;
        uploadFileServer = fileServer;
        requestUrl(picAddress);
    }

    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates this
     * object. That thread must therefore have a Looper, and replies are forwarded on it.
     */
    private Handler upLoadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only a message with what equal to 200 is treated as a reply. Its "webContent"
                // must be JSON with a "data" field; bad JSON or a missing field throws
                // JSONException and gives REQUEST_ERROR.
                case 200:
                    String webContent = msg.getData().getString("webContent");
                    try {
                        JSONObject jsonObject = new JSONObject(webContent);
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putString("fid", jsonObject.getString("data"));
                        message.what = REQUEST_SUCCESS;
                        message.setData(bundle);
                        handle.sendMessage(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handle.sendEmptyMessage(REQUEST_ERROR);
                    }
                    break;
                default:
                    handle.sendEmptyMessage(REQUEST_ERROR);
                    break;
            }
        }
    };

    private void requestUrl(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The work runs on its own thread because reading the file and posting it can
                // block.
                File f = new File(url);
                // If the file does not exist, nothing is posted and the caller gets REQUEST_ERROR.
                if (f.exists()) {
                    try {
                        byte[] fileContent = Bitmap2BytesUtils.getImageBytes(url);
                        // A null from Bitmap2BytesUtils becomes an empty array, so an empty body
                        // is posted instead of failing.
                        if(fileContent == null)
                        fileContent = new byte[0];
                        NetUtils.postFile(uploadFileServer, fileContent, type, fid,
                                upLoadHandler, 0L);
                    } catch (Exception e) {
                        handle.sendEmptyMessage(REQUEST_ERROR);
                        e.printStackTrace();
                    }
                } else {
                    handle.sendEmptyMessage(REQUEST_ERROR);
                }
            }
        }).start();
    }
    
    /**
     * Reads a whole file into a byte array, returning null for a null file, a read error or a
     * short read. Errors during the read are caught; only close() can throw out of the method.
     */
    public byte[] getByte(File file) throws Exception {
	        byte[] bytes = null;
	        if (file!=null) {
	            InputStream is = null;
	            try {
	                is = new FileInputStream(file);
	                int length = (int) file.length();
	                if (length>Integer.MAX_VALUE) {
	                    System.out.println("this file is max ");
	                    return null;
	                }
	                bytes = new byte[length];
	                int offset = 0;
	                int numRead = 0;
	                // read returns -1 at end of stream, which ends the loop. If offset is then
	                // still below the length, the file gave fewer bytes than file.length()
	                // reported.
	                while (offset<bytes.length && (numRead=is.read(bytes, offset, bytes.length-offset))>=0) {
	                    offset+=numRead;
	                }
	                // 如果得到的字节长度和file实际的长度不一致就可能出错了
	                if (offset < bytes.length) {
	                    System.out.println("file length is error");
	                    return null;
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	                bytes = null;
	            }finally {
	                if (is != null) {
	                    is.close();
	                }
	            }
	        }
	        return bytes;
    }
    
}
