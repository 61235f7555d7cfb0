/*
 * Copies the text of outer.editTexts[2] into GuildScreen.guildDescription on each edit. It reads
 * the field itself rather than the text it is passed, and both onTextChanged and afterTextChanged
 * copy it, so every edit writes the description twice.
 */
package com.obreto.ms.battle;

import android.text.Editable;
import android.text.TextWatcher;

import com.obreto.ms.kr.ui.GuildScreen;

class NameTextWatcher implements TextWatcher {

	final GameView outer;

	NameTextWatcher(GameView v) {
		outer = v;
	}
	@Override
	public void onTextChanged(CharSequence s, int x, int y, int z) 
	{
		GuildScreen.guildDescription = outer.editTexts[2].getText().toString();

	}
	@Override
	public void afterTextChanged(Editable s) 
	{
		GuildScreen.guildDescription = outer.editTexts[2].getText().toString();
	}
	@Override
	public void beforeTextChanged(CharSequence s, int x, int y, int z) 
	{

	}
}
