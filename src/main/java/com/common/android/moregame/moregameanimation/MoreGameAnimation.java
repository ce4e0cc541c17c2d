package com.common.android.moregame.moregameanimation;

/** how the more-games panel comes in (MoreGames.show takes the ordinal) */
public enum MoreGameAnimation {
	MGAT_BOUNCE
}
