package com.ixraren.medialib;

import android.content.Context;

import com.ixraren.player.provider.PlayProviderFactory;
import com.ixraren.player.view.TestUIFactory;

public class Plugin extends com.ixraren.player.Plugin
{
    @Override
    public int init(Context context)
    {
        PlayProviderFactory.addFactory("pptv://", new PptvPlayProviderFactory(context));
        TestUIFactory.register("pptv", new PptvTestUIFactory(context));
        return 0;
    }
}
