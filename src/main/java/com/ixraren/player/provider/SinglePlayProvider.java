/*
 * Builds a play provider around one program or a bare URL by placing it as the only entry in the
 * inherited package's program list; a ready-made package can instead be passed straight to the
 * base class.
 */
package com.ixraren.player.provider;

import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayProgram;

import java.util.ArrayList;

public class SinglePlayProvider extends BasePlayProvider
{
   
   
    public SinglePlayProvider(String url)
    {
        // A bare URL becomes a program whose play URL property is set to it.
        this(new  SinglePlayProgram(url));
    }

    public SinglePlayProvider(PlayPackage pkg)
    {
        super(pkg);
    }

    public SinglePlayProvider(PlayProgram program)
    {
        super(program.getPropDef(PlayProgram.PROP_PLAY_URL,"single:///"));
        ArrayList<PlayProgram> programlist = new ArrayList<PlayProgram>();
        programlist.add(program);
        // Uses the inherited mPackage, so this must follow the super call.
        mPackage.setProgramList(programlist);
    }
    
    private static class SinglePlayProgram extends PlayProgram
    {

        SinglePlayProgram(String url)
        {
            setProp(PROP_PLAY_URL,url);
        }
    }
    
 
}
