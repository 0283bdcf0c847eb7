/*
 * Plays Android resources as programs. The constructor reads package, resource type and name from
 * the URL path, defaulting to the app package and drawable. load builds the program list, either
 * the one named resource or every field of the matching generated R inner class. update opens the
 * chosen program's resource descriptor after closing the previously opened one, so through mLast
 * at most one descriptor stays open.
 */
package com.ixraren.player.provider;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.ixraren.player.PlayTaskBox;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.debug.Log;
import com.ixraren.player.util.ResourceHelper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ResourcePlayProvider extends BasePlayProvider
{
    private static final String TAG = "ResourcePlayProvider" ;
    
    private Context mContext;
    private String mPack;
    private String mType;
    private String mName;
    ResourceHelper mRes;
    /**
     * Program whose descriptor is currently open; it is closed and replaced on each update.
     */
    private ResourcePlayProgram mLast; 
    
    public ResourcePlayProvider(PlayTaskBox box,String url)
    {
        super(new ResourcePlayPackage(url));
        mContext = box.getContext();
        mRes = new ResourceHelper(mContext);
        mPack = mContext.getPackageName();
        mType = "drawable"; 
        // Path segments map in order: for [com.example, raw, intro], mPack is com.example, mType
        // is raw and mName is intro. Missing segments keep the defaults and leave mName null.
        List<String> args = getUriPaths();
        if(args.size() > 0){
            mPack = args.get(0);
        }
        if(args.size() > 1){
            mType = args.get(1);
        }
        if(args.size() > 2){
            mName = args.get(2);
        }
      }    
    
    protected void load()
    {
        List<PlayProgram> programList = new ArrayList<PlayProgram>();
        if(mName == null){
            try 
            {
                // Reflects on the generated class, for example com.example.R$drawable, and each
                // public field name becomes one program title. If the class is absent, the
                // exception is logged and the list stays empty.
                Class<?> clazz = Class.forName(mPack + ".R$" + mType);
                Field[] drawables = clazz.getFields();
                for (Field f : drawables) 
                {
                    try {
                        PlayProgram p = new ResourcePlayProgram(f.getName());
                        programList.add(p);
                    } catch (Exception e) {
                        Log.w(TAG,"load" , e);                    
                    }                
                }
            } 
            catch (Exception e) 
            {
                Log.w(TAG,"load" , e);
            }
        } else {
            PlayProgram p = new ResourcePlayProgram(mName);
            programList.add(p);
        }
        // The list is set even when reflection failed, leaving the package with an empty program
        // list.
        mPackage.setProgramList(programList);        
    }

    protected void update(PlayProgram prg)
    {
        // Only programs made by load are expected here; any other PlayProgram fails the cast.
        ResourcePlayProgram rprg = (ResourcePlayProgram)prg;
        if(mLast != null){
            mLast.close();
            mLast = null;
        }
        rprg.load(mRes,mType);
        mLast = rprg;
    }

    private static class ResourcePlayProgram extends PlayProgram
    {
        ResourcePlayProgram(String name)
        {
            setProp(PROP_TITLE,name);
        }
        
        public void close()
        {
            AssetFileDescriptor afd = getProp(PROP_PLAY_FD);
            // the descriptor is missing when the resource could not be opened
            if(afd != null){
                try {
                    afd.close();
                } catch (IOException e) {
                    Log.w(TAG,"update" , e);
                }
            }
            // Clearing the prop makes a second close do nothing.
            setProp(PROP_PLAY_FD,null);
        }
        
        public void load(ResourceHelper res,String type)
        {
            // The title doubles as the resource name. When the lookup fails, nothing is opened and
            // the descriptor and MIME props keep their previous values.
            AssetFileDescriptor afd = res.getRawResourceFd(getProp(PROP_TITLE), type);
            if(afd != null){
                setProp(PROP_PLAY_FD,afd);
                setProp(PROP_MINE_TYPE,"image/*");
            }            
        }
        
    }


    private static class ResourcePlayPackage extends PlayPackage
    {
        ResourcePlayPackage(String url)
        {
            super("Resource package" , url);
            setProp(PROP_MODE,Mode.LIVE);
        }
    }
    

    static public class Factory extends PlayProviderFactory
    {

        @Override
        public PlayProvider create(PlayTaskBox player, String url)
        {
            return new ResourcePlayProvider(player,url);
        }
        
    }
    
}
