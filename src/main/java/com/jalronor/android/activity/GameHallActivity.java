/*
 * Game hall screen that refuses to run on unsupported systems, TVs or other app types, then works
 * from the CocosPlay SDK download callbacks. When `onSuccess` reports the SDK ready, it
 * initializes the SDK, registers its listeners and requests the game list.
 * `onSuccessOfRequestGameInfoList` then filters that list and shows it in a grid whose clicks
 * reach `launchGameAt`. The `sdkInitialized` flag, set only in `onSuccess`, gates every later SDK
 * call from the lifecycle methods and from the exit dialog.
 */
package com.jalronor.android.activity;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.cyledor.cocosplay.tiny.CocosPlayGameInfo;
import com.cyledor.cocosplay.tiny.CocosPlayGameModeEnum;
import com.cyledor.cocosplay.tiny.CocosPlayTiny;
import com.cyledor.cocosplay.tiny.callback.CocosPlayRequestGameInfoListListener;
import com.cyledor.cocosplay.tiny.callback.OnCocosPlaySDKDownloadListener;
import com.jalronor.android.R;
import com.jalronor.android.adapter.GameInfoAdapter;
import com.jalronor.android.view.widget.DialogBuilder;
import com.belnovio.android.common.AppType;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class GameHallActivity
  extends MRBaseActivity
  implements CocosPlayRequestGameInfoListListener, OnCocosPlaySDKDownloadListener
{
  /**
   * Game to start as soon as the SDK becomes ready; `onSuccess` launches it and resets all three
   * pending fields.
   */
  private String pendingGameKey = null;
  private String pendingGameName = null;
  private int pendingOrientation = 0;
  boolean sdkInitialized = false;
  /**
   * Mode filters applied in `onSuccessOfRequestGameInfoList`; while both are false, the game list
   * is shown unfiltered.
   */
  private boolean tryForTwoXEnabled = false;
  private boolean fullForTwoXEnabled = false;
  private GridView gameGridView = null;
  private RelativeLayout retryLayout = null;
  /**
   * Games backing the grid, indexed by the position passed to `launchGameAt`; null until the list
   * request succeeds.
   */
  private List<CocosPlayGameInfo> gameInfoList = null;
  
  static void showConfirmDialog(GameHallActivity activity)
  {
    // Skipped before SDK initialization or after destruction, so the dialog never opens on a dead
    // window.
    if ((activity.sdkInitialized) && (!activity.isActivityDestroyed()))
    {
      DialogBuilder confirmDialogBuilder = new DialogBuilder(activity).setTitle(R.string.game_confirm).setContent(R.string.game_exit_message);
      // The dialog is created before the buttons are set; the builder then attaches the confirm
      // and cancel listeners, each given this activity.
      Dialog dialog = confirmDialogBuilder.createDialog((View.OnClickListener)null);
      confirmDialogBuilder.setPositiveButton(R.string.game_confirm, new GameHallDialogConfirmListener(activity)).setNegativeButton(R.string.game_cancel, new GameHallDialogCancelListener(activity));
      Utility.showDialog(dialog);
    }
  }
  
  private void launchGame(String gameName, String gameKey, int orientation)
  {
    AnalyticsHelper.onEvent(this, "Game_Click", gameName);
    // Orientation 0 selects the portrait loading image; any other value selects the landscape one.
    int loadingDrawableId = orientation == 0 ? R.drawable.game_loading_portrait : R.drawable.game_loading_landscape;
    CocosPlayTiny.setLoadingMusicPlayEnabled(gameKey, true, null);
    CocosPlayTiny.setLoadingBgShowEnabled(gameKey, true);
    CocosPlayTiny.runGame(this, gameKey, getResources().getDrawable(loadingDrawableId));
  }
  
  public final void handleMessage(Message msg)
  {
    // Only message code 0 is handled: it hides the loading indicator and shows the message's
    // string object, if present, as a bottom toast.
    if (msg.what == 0)
    {
      dismissLoading();
      if (msg.obj != null) {
        showToast((String)msg.obj, Gravity.BOTTOM);
      }
    }
  }
  
  public final void launchGameAt(int position)
  {
    // Ignores clicks before the list has arrived and positions at or past its end.
    if ((this.gameInfoList != null) && (position < this.gameInfoList.size())) {
      launchGame(this.gameInfoList.get(position).mGameName, this.gameInfoList.get(position).mGameKey, this.gameInfoList.get(position).mOrientation);
    }
  }
  
  public void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    if (this.handler != null) {
      // Posted rather than run inline, so the work happens after the window attach completes and
      // only when a handler exists.
      this.handler.post(new GameHallAttachedRunnable(this));
    }
  }
  
  public void onCancel() {}
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Each gate shows its reason and returns before `setContentView`, so the grid and retry views
    // are looked up only on supported setups.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    {
      showToast(getString(R.string.game_unsupported_system), Gravity.BOTTOM);
      finish();
      return;
    }
    if (Utility.isTV())
    {
      showToast(getString(R.string.game_unsupported_tv), Gravity.BOTTOM);
      finish();
      return;
    }
    if (Utility.getAppType() != AppType.MoliTVHD)
    {
      showToast(getString(R.string.game_unsupported_app), Gravity.BOTTOM);
      finish();
      return;
    }
    setContentView(R.layout.game_hall);
    this.gameGridView = ((GridView)findViewById(R.id.game_grid));
    this.retryLayout = ((RelativeLayout)findViewById(R.id.game_retry));
  }
  
  protected void onDestroy()
  {
    // Destroys the SDK only if `onSuccess` initialized it.
    if (this.sdkInitialized) {
      CocosPlayTiny.destroy();
    }
    dismissLoading();
    super.onDestroy();
  }
  
  public void onFailed(String error)
  {
    // The callback may arrive after the activity is gone, so UI work is skipped then.
    if (isActivityDestroyed()) {
      return;
    }
    dismissLoading();
    showToast(getResources().getString(R.string.game_load_failed), Gravity.BOTTOM);
  }
  
  public void onFailureOfRequestGameInfoList()
  {
    if (isActivityDestroyed()) {
      return;
    }
    dismissLoading();
    showToast(getResources().getString(R.string.game_load_failed), Gravity.BOTTOM);
  }
  
  protected void onPause()
  {
    super.onPause();
    // Pause and resume are forwarded to the SDK only after initialization.
    if (this.sdkInitialized) {
      CocosPlayTiny.pause();
    }
  }
  
  public void onProgress(int downloaded, int total) {}
  
  protected void onResume()
  {
    super.onResume();
    if (this.sdkInitialized) {
      CocosPlayTiny.resume();
    }
  }
  
  public void onStart(String path) {}
  
  public void onSuccess(String path)
  {
    if (isActivityDestroyed()) {
      return;
    }
    // The flag is set before init, so lifecycle callbacks triggered during initialization already
    // forward to the SDK.
    this.sdkInitialized = true;
    CocosPlayTiny.initCocosPlaySDK(this);
    // Starts the list request that completes in `onSuccessOfRequestGameInfoList` or
    // `onFailureOfRequestGameInfoList`.
    CocosPlayTiny.requestGameInfoList(0, Integer.MAX_VALUE, this);
    this.retryLayout.setOnClickListener(new GameHallRetryClickListener(this));
    CocosPlayTiny.setAnalyseDownloadListener(new GameHallAnalyseDownloadListener(this));
    CocosPlayTiny.setDemoGameEndedListener(new GameHallDemoEndedListener(this));
    CocosPlayTiny.setOnGameExitListener(new GameHallExitListener(this));
    CocosPlayTiny.setOnDownloadCancelListener(new GameHallDownloadCancelListener(this));
    CocosPlayTiny.setOnDownloadInMobileNetworkListener(new GameHallMobileNetworkDownloadListener(this));
    CocosPlayTiny.setOnIncompatibleListener(new GameHallIncompatibleListener(this));
    CocosPlayTiny.setOnLoadingGameFailedListener(new GameHallLoadingFailedListener(this));
    CocosPlayTiny.setAutoAddShortcutEnabled(true);
    CocosPlayTiny.setNetworkStatusPromptEnabled(true);
    // A pending game is launched only after the SDK and its listeners are set up.
    if (!Utility.stringIsEmpty(this.pendingGameKey))
    {
      launchGame(this.pendingGameName, this.pendingGameKey, this.pendingOrientation);
      this.pendingGameKey = null;
      this.pendingGameName = null;
      this.pendingOrientation = 0;
    }
  }
  
  public void onSuccessOfRequestGameInfoList(List gameInfos)
  {
    if (isActivityDestroyed()) {
      return;
    }
    AnalyticsHelper.onEvent(this, "GameCenter_View");
    // Without an active filter, the SDK's list is used as given.
    this.gameInfoList = gameInfos;
    CocosPlayGameInfo gameInfo;
    // Keep only the games whose mode matches an enabled filter
    if ((this.tryForTwoXEnabled) || (this.fullForTwoXEnabled))
    {
      this.gameInfoList = new ArrayList();
      int i = 0;
      // Example: with only `tryForTwoXEnabled` set, modes [TRY_FOR_2X, FULL_FOR_2X, TRY_FOR_2X]
      // keep the first and third games, so there are two grid items. A game can match only one
      // mode, so it is never added twice.
      while (i < gameInfos.size())
      {
        gameInfo = (CocosPlayGameInfo)gameInfos.get(i);
        if ((gameInfo.mGameMode == CocosPlayGameModeEnum.TRY_FOR_2X) && (this.tryForTwoXEnabled)) {
          this.gameInfoList.add(gameInfo);
        }
        if ((gameInfo.mGameMode == CocosPlayGameModeEnum.FULL_FOR_2X) && (this.fullForTwoXEnabled)) {
          this.gameInfoList.add(gameInfo);
        }
        i += 1;
      }
    }
    dismissLoading();
    // The retry view is hidden and the grid shown only once data exists.
    this.retryLayout.setVisibility(View.GONE);
    this.gameGridView.setVisibility(View.VISIBLE);
    GameInfoAdapter gameInfoAdapter = new GameInfoAdapter(this, this.gameInfoList);
    this.gameGridView.setAdapter(gameInfoAdapter);
    this.gameGridView.setOnItemClickListener(new GameHallItemClickListener(this));
  }
}
