/*
 * Callback that receives a single untyped payload from the SDK.
 */
package com.cyledor.cocosplay.tiny.callback;

public abstract interface CocosPlayCallbackListener
{
  public abstract void onCallBack(Object payload);
}
