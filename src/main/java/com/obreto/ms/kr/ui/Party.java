package com.obreto.ms.kr.ui;

import java.util.ArrayList;

/** A group of guild members, as PageCache keeps their cached pages. */
public class Party {
    public ArrayList<MemberEntry> members = new ArrayList<MemberEntry>();
}
