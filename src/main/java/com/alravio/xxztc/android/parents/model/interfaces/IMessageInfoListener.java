/*
 * A single-method callback that gives its implementer a MessageInfoWindowNew.IMessageType value.
 */
package com.alravio.xxztc.android.parents.model.interfaces;

import com.alravio.xxztc.android.parents.custom.popview.MessageInfoWindowNew;

/**
 * 消息类型接口监听
 * 
 */

public interface IMessageInfoListener {
	void onBtnSelected(MessageInfoWindowNew.IMessageType type);
}
