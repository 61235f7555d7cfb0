package com.obreto.ms.battle;

/**
 * One guild chat line as GuildChat parses it from the chat server's JSON: who sent it, the text as
 * shown, the line height it takes in the chat list, and the item it links to (ids, icons and kinds
 * are the server's comma-separated strings).
 */
public class GuildMessage {
	public int code;
	public String message;
	public float height;
	public long userIdx;
	public long guildIdx;
	public long linkedIdx;
	public String nickName;
	public int grade;
	public long sendTime;
	public int itemCode;
	public int itemCount;
	public String itemIds;
	public String itemIcons;
	public String itemKinds;
}
