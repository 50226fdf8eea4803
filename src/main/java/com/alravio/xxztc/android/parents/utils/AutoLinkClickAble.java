/*
 * A text span that, when tapped, opens PlazaItemDetailActivity and passes its stored string as the
 * "type" extra.
 */
package com.alravio.xxztc.android.parents.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.alravio.xxztc.android.parents.model.plaza.PlazaItemDetailActivity;

public class AutoLinkClickAble extends ClickableSpan{
	String text;
	public AutoLinkClickAble(String string) {
		super();
		this.text = string;
	}

	/**
	 * Left empty so the span keeps the surrounding text's colour and gets no underline, instead of
	 * ClickableSpan's default link styling.
	 */
	@Override
	public void updateDrawState(TextPaint ds) {
	}

	@Override
	public void onClick(View widget) {
		Context context = widget.getContext();
		Intent intent = new Intent(context, PlazaItemDetailActivity.class);
		intent.putExtra("type", text);
		context.startActivity(intent);
	}

}
