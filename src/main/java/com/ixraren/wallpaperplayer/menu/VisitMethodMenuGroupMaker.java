package com.ixraren.wallpaperplayer.menu;

import android.content.Context;

import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.view.PlayInfoForUI;

import java.util.Arrays;
import java.util.List;

/**
 * The play order column: the orders the package offers (PROP_MENU_VISIT_METHODS), else the usual
 * ones.
 */
public class VisitMethodMenuGroupMaker extends PropMenuGroupMaker<PlayPackage.VisitMethod> {
	private static final PlayPackage.VisitMethod[] sDefault = { PlayPackage.VisitMethod.SEQUENCE,
			PlayPackage.VisitMethod.RANDOM, PlayPackage.VisitMethod.SINGLE, PlayPackage.VisitMethod.CYCLE_SEQUENCE,
			PlayPackage.VisitMethod.CYCLE_RANDOM, PlayPackage.VisitMethod.CYCLE_SINGLE };

	public VisitMethodMenuGroupMaker(PlayInfoForUI info) {
		super(info, "visit", PlayPackage.PROP_VISIT_METHOD, PlayPackage.PROP_VISIT_METHOD);
	}

	@Override
	protected List<PlayPackage.VisitMethod> getValues() {
		PlayPackage.VisitMethod[] values = mInfo.mPackage == null ? null
				: mInfo.mPackage.getProp(PlayPackage.PROP_MENU_VISIT_METHODS);
		return Arrays.asList(values != null ? values : sDefault);
	}

	@Override
	protected String getTitle(Context context) {
		return "播放顺序";
	}

	@Override
	protected String getItemTitle(Context context, PlayPackage.VisitMethod value) {
		switch (value) {
		case SEQUENCE:
			return "顺序";
		case RANDOM:
			return "随机";
		case SINGLE:
			return "单剧播放";
		case CYCLE_SEQUENCE:
			return "列表循环顺序";
		case CYCLE_RANDOM:
			return "列表循环随机";
		case CYCLE_SINGLE:
			return "单剧循环播放";
		case FULL_RANDOM:
			return "全剧随机";
		case SAMPLING:
			return "抽样播放";
		default:
			return value.name();
		}
	}
}
