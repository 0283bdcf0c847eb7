/*
 * Decides whether a request that matched no specific path should open a particular screen or just
 * bring up the root Cocos2d activity. The request is turned into TransferData, and a chain of type
 * checks sets needSpecificActivity when the value holds enough to open something. If it is set,
 * TileNavigator.createScene is asked for a scene. When a scene comes back, every other activity is
 * finished and Cocos2dRootActivity is started with the request's parameters; otherwise
 * TileNavigator.open handles the request. With no specific target, the root activity is started
 * only when it is not already first in the context list.
 */
package com.jalronor.android.scheme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.TileNavigator;
import com.jalronor.android.activity.Cocos2dRootActivity;
import com.jalronor.android.model.TileData.TileDataType;
import com.jalronor.android.model.Category;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoItem;

import java.util.ArrayList;

public final class OpenMainAction implements SchemeAction
{
    @Override
    public final boolean handle(final Context context, final SchemeUri uri)
    {
        try
        {
            final TransferData transferData = new TransferData(uri);
            boolean needSpecificActivity = false;
            do
            {
                // A non-empty goto value always takes the specific path, before the type is even
                // looked at.
                if (!Utility.stringIsEmpty(transferData.getStringValue("goto")))
                {
                    needSpecificActivity = true;
                    break;
                }
                // A type outside the TileDataType range falls through with needSpecificActivity
                // false, so it only brings up the root activity. For example, type -1 or a type
                // equal to values().length does this.
                if (transferData.type < 0 || transferData.type >= TileDataType.values().length)
                    break;

                // Each branch ends with break, and enum ordinals are distinct, so exactly one
                // check decides the outcome.
                if (transferData.type == TileDataType.Topic.ordinal())
                {
                    // A topic qualifies through either a non-zero numeric value or a playlist id
                    // that TileNavigator resolves to a number above zero.
                    if (Utility.parseInt(transferData.value) != 0 || TileNavigator.resolvePlaylistId(transferData) > 0)
                        needSpecificActivity = true;
                    break;
                }
                if (transferData.type == TileDataType.WebVideoInfo.ordinal())
                {
                    // The value may be a whole WebVideo object or a numeric id; an object, or an
                    // id above zero, qualifies.
                    final WebVideo webVideo = transferData.value == null || !(transferData.value instanceof WebVideo) ? null : (WebVideo) transferData.value;
                    if (null != webVideo || Utility.parseInt(transferData.value) > 0)
                        needSpecificActivity = true;
                    break;
                }
                if (transferData.type == TileDataType.Episode.ordinal() || transferData.type == TileDataType.PlayEpisode.ordinal())
                {
                    // Episode and PlayEpisode share one rule: a WebVideoItem object, or a numeric
                    // id above zero, qualifies.
                    final WebVideoItem episodeInfo = transferData.value == null || !(transferData.value instanceof WebVideoItem) ? null : (WebVideoItem) transferData.value;
                    if (null != episodeInfo || Utility.parseInt(transferData.value) > 0)
                        needSpecificActivity = true;
                    break;
                }
                if (transferData.type == TileDataType.WebVideo.ordinal())
                {
                    if (Utility.parseInt(transferData.value) != 0)
                        needSpecificActivity = true;
                    break;
                }
                // Live, LiveChannel, App and Activity always qualify, without any check on the
                // value.
                if (transferData.type == TileDataType.Live.ordinal())
                {
                    needSpecificActivity = true;
                    break;
                }
                if (transferData.type == TileDataType.User.ordinal())
                {
                    int userAction = Utility.parseInt(transferData.value);
                    // Only the MYFAV, WEBVIDEORECENT and LOCALAPP categories qualify. Any other
                    // user value falls back to the root activity.
                    final boolean openAction = userAction == Category.MYFAV || userAction == Category.WEBVIDEORECENT || userAction == Category.LOCALAPP;
                    if (openAction)
                        needSpecificActivity = true;
                    break;
                }
                if (transferData.type == TileDataType.Setting.ordinal())
                {
                    int settingAction = Utility.parseInt(transferData.value);
                    // Likewise, only FAULTDIAGNOSIS, SETTINGS, LIVESETTINGS and CUSTOMCHANNEL
                    // qualify for setting requests.
                    final boolean openAction = settingAction == Category.FAULTDIAGNOSIS || settingAction == Category.SETTINGS || settingAction == Category.LIVESETTINGS || settingAction == Category.CUSTOMCHANNEL;
                    if (openAction)
                        needSpecificActivity = true;
                    break;
                }
                if (transferData.type == TileDataType.LiveChannel.ordinal())
                {
                    needSpecificActivity = true;
                    break;
                }
                if (transferData.type == TileDataType.Star.ordinal())
                {
                    if (Utility.parseInt(transferData.value) != 0)
                        needSpecificActivity = true;
                    break;
                }
                if (transferData.type == TileDataType.MediaUrl.ordinal())
                {
                    if (Utility.parseInt(transferData.value) != 0)
                        needSpecificActivity = true;
                    break;
                }
                if (transferData.type == TileDataType.PageUrl.ordinal())
                {
                    // A page URL qualifies on any non-null value, without the empty-string check
                    // used for video and live URLs.
                    if (transferData.value != null)
                        needSpecificActivity = true;
                    break;
                }
                if (transferData.type == TileDataType.VideoUrl.ordinal())
                {
                    // Video and live URLs qualify only when the value is a non-empty String; a
                    // value of any other type counts as empty.
                    String videoUrl = (transferData.value instanceof String) ? (String) transferData.value : null;
                    if (!Utility.stringIsEmpty(videoUrl))
                        needSpecificActivity = true;
                    break;
                }
                if (transferData.type == TileDataType.LiveUrl.ordinal())
                {
                    String liveUrl = (transferData.value instanceof String) ? (String) transferData.value : null;
                    if (!Utility.stringIsEmpty(liveUrl))
                        needSpecificActivity = true;
                    break;
                }
                if (transferData.type == TileDataType.App.ordinal())
                {
                    needSpecificActivity = true;
                    break;
                }
                if (transferData.type == TileDataType.VodPlayList.ordinal())
                {
                    if (Utility.parseInt(transferData.value) != 0)
                        needSpecificActivity = true;
                    break;
                }
                if (transferData.type == TileDataType.Activity.ordinal())
                {
                    needSpecificActivity = true;
                    break;
                }
                // Game never qualifies. Neither does any type that no branch matches, so both lead
                // only to the root-activity path.
                if (transferData.type == TileDataType.Game.ordinal())
                    break;
                if (transferData.type == TileDataType.VodPlayListInfo.ordinal())
                {
                    if (TileNavigator.resolvePlaylistId(transferData) > 0)
                        needSpecificActivity = true;
                    break;
                }
            } while (false);

            if (needSpecificActivity)
            {
                // The scene is built against the current context when there is one, and against
                // Utility.getContext otherwise.
                Context invokeContext = Utility.getCurrentContext();
                if (invokeContext == null)
                    invokeContext = Utility.getContext();
                Object target = TileNavigator.createScene(invokeContext, transferData);
                if (target != null)
                {
                    // Close every other activity and bring the root activity up with the request
                    ArrayList<Context> contextList = new ArrayList<Context>(Utility.getContextList());
                    {
                        // The loop walks a copy of the context list taken before any activity is
                        // finished, and it spares only Cocos2dRootActivity instances.
                        for (Context c : contextList)
                        {
                            if (c instanceof Activity && !(c instanceof Cocos2dRootActivity))
                                ((Activity)c).finish();
                        }
                    }
                    Intent intent = new Intent(context, Cocos2dRootActivity.class);
                    // All request parameters are forwarded as extras, not just the transfer
                    // fields. A null or empty bundle adds none.
                    Bundle bundle = Utility.mapToBundle(uri.getParams());
                    if (bundle != null && !bundle.isEmpty())
                        intent.putExtras(bundle);
                    AppHelper.startActivityWithRequestId(context, intent, uri.getRequestId());
                }
                else
                {
                    // No scene could be built, so TileNavigator.open takes over in the caller's
                    // context, and no activity is finished.
                    TileNavigator.open(context, transferData);
                }
            }
            else
            {
                ArrayList<Context> contextList = new ArrayList<Context>(Utility.getContextList());
                {
                    Context topContext = null;
                    // Only the first entry of the context list is checked. When the list is empty
                    // or that entry is not a Cocos2dRootActivity, the root activity is started
                    // with the request parameters; otherwise nothing happens.
                    if (contextList.size() > 0)
                        topContext = contextList.get(0);
                    if (topContext == null || !(topContext instanceof Cocos2dRootActivity))
                    {
                        Intent intent = new Intent(context, Cocos2dRootActivity.class);
                        Bundle bundle = Utility.mapToBundle(uri.getParams());
                        if (bundle != null && !bundle.isEmpty())
                            intent.putExtras(bundle);
                        AppHelper.startActivityWithRequestId(context, intent, uri.getRequestId());
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Failures are only printed. The method still returns true, so the router reports
            // success even after an exception here.
            e.printStackTrace();
        }

        return true;
    }
}
