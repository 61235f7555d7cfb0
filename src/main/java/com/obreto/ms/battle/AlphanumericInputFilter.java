/*
 * Input filter that keeps an insertion only if all of it is ASCII letters or digits. Otherwise it
 * returns an empty string, so "ab3" passes and "a-b" is dropped whole.
 */
package com.obreto.ms.battle;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

class AlphanumericInputFilter implements InputFilter{
	final GameView gameRenderer;
	AlphanumericInputFilter(GameView gameRenderer){
		this.gameRenderer = gameRenderer;
	}
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {

		Pattern ps = Pattern.compile("^[a-zA-Z0-9]*$");

		if (!ps.matcher(source).matches())
			return "";
		
		return source;

	}
}
