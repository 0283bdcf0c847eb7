package com.ixraren.wallpaperplayer.menu;

import android.content.Context;

import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.view.PlayInfoForUI;

import java.util.Arrays;
import java.util.List;

/**
 * The picture size column: the zoom modes the package offers (PROP_MENU_ZOOM_MODES), else full
 * screen, keep ratio, original, 4:3 and 16:9.
 */
public class ZoomModeMenuGroupMaker extends PropMenuGroupMaker<PlayPackage.ZoomMode> {
	private static final PlayPackage.ZoomMode[] sDefault = { PlayPackage.ZoomMode.FULL, PlayPackage.ZoomMode.SCALE,
			PlayPackage.ZoomMode.ORIGINAL, PlayPackage.ZoomMode.NARROW, PlayPackage.ZoomMode.WIDE };

	public ZoomModeMenuGroupMaker(PlayInfoForUI info) {
		super(info, "zoom", PlayPackage.PROP_ZOOM_MODE, PlayPackage.PROP_ZOOM_MODE);
	}

	@Override
	protected List<PlayPackage.ZoomMode> getValues() {
		PlayPackage.ZoomMode[] values = mInfo.mPackage == null ? null
				: mInfo.mPackage.getProp(PlayPackage.PROP_MENU_ZOOM_MODES);
		return Arrays.asList(values != null ? values : sDefault);
	}

	@Override
	protected String getTitle(Context context) {
		return "画面比例";
	}

	@Override
	protected String getItemTitle(Context context, PlayPackage.ZoomMode value) {
		switch (value) {
		case FULL:
			return "全屏";
		case SCALE:
			return "保持画面比例";
		case ORIGINAL:
			return "原片大小";
		case TWICE:
			return "两倍窗口";
		case HALF:
			return "半屏";
		case QUARTER:
			return "1/4屏";
		case NARROW:
			return "4:3";
		case WIDE:
			return "16:9";
		case THEATRE:
			return "剧院模式";
		default:
			return value.name();
		}
	}
}
