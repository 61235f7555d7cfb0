package com.obreto.ms.kr.ui;

/** The guild record's helpers under the name the training menu uses (PartyData). */
public class GuildInfo extends PartyData {
}
