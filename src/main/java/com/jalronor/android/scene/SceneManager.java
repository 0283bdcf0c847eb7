/*
 * A singleton that keeps the stack of live scenes for one root activity and exposes the native
 * scene engine's entry points. The list runs oldest first, so its last element is the top scene,
 * and the running scene is the highest one in EnterDidFinish. Every access to the list is
 * synchronized on it. Scenes are destroyed when removed, when closed from a key upward, or when a
 * new activity is set. querySceneType blocks a caller that is not on the GL thread until the GL
 * thread reads the native scene type.
 */
package com.jalronor.android.scene;

import android.os.Bundle;

import com.belnovio.android.util.Utility;
import com.jalronor.android.activity.Cocos2dRootActivity;

import java.util.ArrayList;
import java.util.List;

public class SceneManager {

    /**
     * The singleton instance.
     */
    public static final SceneManager instance = new SceneManager();

    private Cocos2dRootActivity activity = null;
    private final ArrayList<BaseScene> scenes = new ArrayList<BaseScene>();
    /**
     * Monitor the calling thread waits on while the GL thread reads the scene type.
     */
    private Object glLock = new Object();
    /**
     * Last scene type read through querySceneType. It starts at -1 and is returned unchanged when
     * there is no activity.
     */
    private int sceneType = -1;
    /**
     * Cached result of getGameVersion; -1 means it has not been fetched yet.
     */
    private int version = -1;

    public native int DataReady(long dataId, int flags, int dataType, int extra, String jsData, int valid);

    public native void ImageReady(int flags, int extra, int dataType, int imageId, String imageUrl);

    public native boolean reloadWebVideoInfo(int itemId);

    public native int GetSceneType();

    public native void SceneDataChangedNotify();

    public native boolean OpenScene(String sceneName, int flags);

    public native boolean OpenSceneWithTitleAndCategoryType(String sceneName, String title, int type, int flags);

    public native boolean OpenSceneWithTile(String sceneName, String tile, int flags);

    public native int GetRunningSceneKey();

    public native void KeyActionUp(int key);

    public native void onLowMemory();

    public native void episodeFocusChanged(int extra);

    public native void updateBtnInfo(int flags, String title, String subtitle);

    public native void webVideoUpdate(int pageIndex,String label,String name,String icon,int count);

    public native void webVideoUpdated(int itemId, String jsData);

    public native void showSearchResultCount(String keyword, int resultCount);

    public native void showKeywords(String jsData);

    public native void ShowVideoListImages();

    public native void showWaitingView(int flags,int result);

    public native void updatedWebVideoItemStatus(int updateItemId,int itemId,int selected);

    public native void finish(int itemId);

    /**
     * Destroys every scene of the previous activity before switching to the new one.
     */
    public final void setActivity(Cocos2dRootActivity activity) {
        destroyAll();
        this.activity = activity;
    }

    public final Cocos2dRootActivity getActivity() {
        return activity;
    }

    /**
     * Runs on the UI thread and drops the request if the activity is missing, finishing or
     * destroyed, or if the scene belongs to another activity. An IndexScene is only added. Any
     * other scene is also opened through openTarget, with sceneName as the target string and flags
     * as the target type.
     */
    public final void openSceneAsync(final BaseScene sceneAsyncClass, final String sceneName, final int flags) {
        Utility.runInUIThread(new Runnable() {
            @Override public void run() {
                if (activity == null || activity.isFinishing() || activity.isDestoryed())
                    return;
                if (activity != sceneAsyncClass.getActivity())
                    return;

                BaseScene sceneBase = getRunningScene();
                if (sceneBase != null && !sceneBase.isEntered())
                    return;

                if (sceneAsyncClass instanceof IndexScene) {
                    addScene(sceneAsyncClass);
                } else {
                    addScene(sceneAsyncClass);
                    sceneAsyncClass.openTarget(sceneName, flags);
                }
            }
        });
    }

    /**
     * Pauses the current running scene before pushing the new one. A scene added while the
     * activity is paused starts paused. onCreated runs only after the scene is in the list.
     */
    public final void addScene(final BaseScene sceneAsyncClass) {
        if (sceneAsyncClass == null)
            return;
        pauseTopScene();
        synchronized (scenes) {
            scenes.add(sceneAsyncClass);
        }
        if (activity != null && activity.isPaused()) {
            sceneAsyncClass.onPause();
        }
        sceneAsyncClass.onCreated();
    }

    /**
     * Targets the top scene even if it has not entered yet. onNewBundle then decides whether to
     * open the transfer now or store it.
     */
    public final void dispatchNewBundle(final Bundle newBundle) {
        BaseScene scene = getTopScene();
        if (scene != null) {
            scene.onResume();
            if (newBundle != null) {
                scene.onNewBundle(newBundle);
            }
        }
    }

    public final void clearAllDirty() {
        synchronized (scenes) {
            for (final BaseScene scene : scenes) {
                scene.clearDirty();
            }
        }
    }

    public final boolean hasDirtyScene() {
        synchronized (scenes) {
            for (final BaseScene scene : scenes) {
                if (scene.isDirty()) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void pauseTopScene() {
        BaseScene baseScene = getRunningScene();
        if (baseScene != null) {
            baseScene.onPause();
        }
    }

    /**
     * onDestroy is called outside the lock, after the scene has left the list.
     */
    public final void removeScene(BaseScene sceneAsyncClass) {
        if (sceneAsyncClass == null)
            return;
        synchronized (scenes) {
            scenes.remove(sceneAsyncClass);
        }
        sceneAsyncClass.onDestroy();
    }

    /**
     * activity is cleared first, so querySceneType falls back to its cached value and
     * getGameVersion stops refetching.
     */
    public final void destroyAll() {
        Utility.LogD("my", "SceneManager destoryAll");
        activity = null;
        synchronized (scenes) {
            for (final BaseScene scene : scenes) {
                scene.onDestroy();
            }
            scenes.clear();
        }
    }

    public final BaseScene getSceneByKey(int sceneKey) {
        synchronized (scenes) {
            for (final BaseScene scene : scenes) {
                if (scene.getSceneKey() == sceneKey) {
                    return scene;
                }
            }
        }
        return null;
    }

    /**
     * Only the bottom scene counts; returns null when the list is empty or that scene is not an
     * IndexScene.
     */
    public final IndexScene getFirstScene() {
        synchronized (scenes) {
            if (scenes.size() > 0) {
                BaseScene scene = scenes.get(0);
                if (scene instanceof IndexScene)
                    return (IndexScene) scene;
            }
        }
        return null;
    }

    /**
     * Searches from the top for the key, then removes and destroys that scene and every scene
     * above it. For keys [A, B, C, D] and key B, scenes B, C and D go, in that order. An unknown
     * key removes nothing.
     */
    public final void closeScenesFrom(int sceneKey) {
        synchronized (scenes) {
            int firstIndex = -1;
            for (int i = scenes.size() - 1; i >= 0; i--) {
                if (scenes.get(i).getSceneKey() == sceneKey) {
                    firstIndex = i;
                    break;
                }
            }
            if (firstIndex >= 0) {
                // copy, since the scenes are removed from the backing list while iterating
                List<BaseScene> fromScenes = new ArrayList<BaseScene>(scenes.subList(firstIndex, scenes.size()));
                if (fromScenes != null && fromScenes.size() > 0) {
                    for (BaseScene fromScene : fromScenes) {
                        scenes.remove(fromScene);
                        fromScene.onDestroy();
                    }
                }
            }
        }
    }

    public final BaseScene getRunningScene() {
        synchronized (scenes) {
            for (int i = scenes.size() - 1; i >= 0; i--) {
                final BaseScene scene = scenes.get(i);
                if (scene.isEntered()) {
                    return scene;
                }
            }
        }
        return null;
    }

    public final BaseScene getTopScene() {
        synchronized (scenes) {
            if (scenes.size() > 0)
                return scenes.get(scenes.size() - 1);
            return null;
        }
    }

    /**
     * Both checks use querySceneType; they differ only for negative types other than -1.
     */
    public final boolean isSceneTypeNone() {
        return querySceneType() < 0;
    }

    public final boolean hasSceneType() {
        return querySceneType() != -1;
    }

    /**
     * On the GL thread the native type is read directly. From any other thread, a read is posted
     * to the GL thread and the caller waits on glLock. Posting while holding glLock makes the GL
     * task's notify block until the caller is inside wait(), so the notify cannot be missed. An
     * interrupt returns the previously stored sceneType.
     */
    private int querySceneType() {
        final Cocos2dRootActivity act = activity;
        if (act == null) {
            return sceneType;
        }
        if (act.isInGLThread()) {
            return GetSceneType();
        } else {
            synchronized (glLock) {
                act.runOnGLThread(new Runnable() {
                    @Override public void run() {
                        sceneType = GetSceneType();
                        synchronized (glLock) {
                            glLock.notify();
                        }
                    }
                });
                try {
                    glLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return sceneType;
            }
        }
    }

    /**
     * Fetched from the activity once. A throwing call caches 0. With no activity it returns -1,
     * and the fetch is retried on the next call.
     */
    public final int getGameVersion() {
        if (version < 0 && activity != null) {
            try {
                version = activity.GetVersion();
            } catch (Throwable e) {
                version = 0;
            }
        }
        return version;
    }

}
