/*
 * Decides whether a play source belongs to one of three partners and, if so, dispatches it to that
 * partner's transfer method. Matching compares the source's player type with each partner's app
 * id, in the order default, market app, web video. A nonpositive type never matches, so a partner
 * whose id is still zero cannot claim a source.
 */
package com.jalronor.android.partner;

import android.content.Context;

import com.belnovio.android.player.BasePlaySource;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.PlayItem;

public final class PartnerPlayHelper
{
	/**
	 * Returns false when the source is not a partner source, or when the default partner matches
	 * but pid or vid does not parse to a positive number.
	 */
	public static boolean handlePlay(PlayItem playItem, BasePlaySource source)
	{
		if (!isPartnerSource(source))
			return false;
		int sourceType = source.getPlayerType();
		if (sourceType > 0 && sourceType == DefaultPartnerHandler.getInstance()
				.getAppId())
		{
			int pid = Utility.parseInt(source.getExtraValue("pid"));
			int vid = Utility.parseInt(source.getExtraValue("vid"));
			if (pid > 0 && vid > 0)
			{
				// The current context is preferred; the application context from
				// Utility.getContext is the fallback when no current one exists.
				Context context = Utility.getCurrentContext();
				if (context == null)
					context = Utility.getContext();
				return DefaultPartnerHandler.getInstance().transfer(context, playItem, pid, vid);
			}
		} else if (sourceType > 0 && sourceType == MarketAppPartner.getInstance()
				.getAppId())
		{
			Context context = Utility.getCurrentContext();
			if (context == null)
				context = Utility.getContext();
			return MarketAppPartner.getInstance().transfer(context, playItem, source);
		} else if (sourceType > 0 && sourceType == WebVideoPartner.getInstance()
				.getAppId())
		{
			Context context = Utility.getCurrentContext();
			if (context == null)
				context = Utility.getContext();
			return WebVideoPartner.getInstance().transfer(context, playItem, source);
		}

		return false;
	}

	/**
	 * Returns false for a null source, a failed market check, or a config_player_partner setting
	 * turned off (it defaults to on), all before any partner id lookup is made.
	 */
	public static boolean isPartnerSource(BasePlaySource source)
	{
		if (source == null || !AppSettings.isRegularMarket() || !AppSettings
				.getConfigBoolean("config_player_partner", true))
			return false;
		int sourceType = source.getPlayerType();
		if (sourceType > 0 && sourceType ==  DefaultPartnerHandler.getInstance().getAppId())
			return true;
		if (sourceType > 0 && sourceType ==  MarketAppPartner.getInstance().getAppId())
			return true;
		if (sourceType > 0 && sourceType == WebVideoPartner.getInstance().getAppId())
			return true;
		return false;
	}
}
