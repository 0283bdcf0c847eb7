/*
 * Maps URL prefixes to provider factories in a shared registry and builds providers for a URL. A
 * static block registers the local, input and resource factories. getByUrl picks a factory by
 * prefix. createWithConfig merges default query parameters into the URL, calls the subclass's
 * create, then copies the factory's stored config onto the new provider's base package.
 */
package com.ixraren.player.provider;

import android.content.Context;
import android.net.Uri;

import com.ixraren.player.PlayTaskBox;
import com.ixraren.player.core.Factory;
import com.ixraren.player.core.PlayCatalog;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PropMutableKey;

import java.util.Collection;

public abstract class PlayProviderFactory extends Factory
{

    /**
     * Properties collected through setConfig and applied to each provider this factory builds
     * through createWithConfig.
     */
    protected PlayPackage mConfig = new PlayPackage();
    /**
     * Query string such as a=1&b=2 that is merged into each URL; an empty string leaves URLs
     * unchanged.
     */
    protected String mDefaultUrlParams = "";
    
    static
    {
        addFactory("file://",new LocalPlayProvider.Factory());
        addFactory("local://",new LocalPlayProvider.Factory());
        addFactory("/",new LocalPlayProvider.Factory());
        addFactory("input://",new InputPlayProvider.Factory());
        addFactory("res://",new ResourcePlayProvider.Factory());
    }
    
    public static void addFactory(String prefix,PlayProviderFactory factory)
    {
        register(PlayProviderFactory.class, prefix, factory);
    }
    
    /**
     * Configures the factory registered under prefix, not necessarily this instance; an unknown
     * prefix is ignored.
     */
    public <E> void setFactoryConfig(String prefix,PropMutableKey<E> key,E value)
    {
        PlayProviderFactory factory = get(PlayProviderFactory.class , prefix);
        if(factory != null){
            factory.setConfig(key,value);
        }   
    }
    
    public static Collection<String> getFactoryNames()
    {
        return getNames(PlayProviderFactory.class);
    }
    
    public static Collection<PlayProviderFactory> getFactories()
    {
        return getFactories(PlayProviderFactory.class);
    }
    
    public static PlayProviderFactory getFactory(String prefix)
    {
        return get(PlayProviderFactory.class , prefix);
    }
    
    public static PlayProviderFactory getByUrl(String url)
    {
        PlayProviderFactory factory = null;
        Collection<String> prefixs = getNames(PlayProviderFactory.class);
        if(prefixs != null){
            for(String prefix : prefixs){
                // The first registered prefix that starts the URL wins, in the iteration order of
                // the registered names; with no match the result is null.
                if(url.startsWith(prefix)){
                    factory = getFactory(prefix);
                    break;
                }
            }
        }
        return factory;
    }
 
    public PlayCatalog.Group buildEpgGroup(Context ctx)
    {
        return null;
    }

    abstract public PlayProvider create(PlayTaskBox player, String url);
    
    public <E> void setConfig(PropMutableKey<E> key,E value) 
    {
        mConfig.setProp(key,value); 
    }
    
    public PlayProvider createWithConfig(PlayTaskBox box,String url)
    {
        url = mergeUrlParams(url,mDefaultUrlParams);
        PlayProvider provider = create(box,url);
        // Config is applied only after create, so it lands on the package the new provider built;
        // create must not return null.
        provider.getBasePackage().apply(mConfig);
        return provider;
    }
    
    public String mergeUrlParams(String url,String query)
    {
        if(query.isEmpty() == false){
            Uri u1 = Uri.parse(url);
            // A dummy scheme turns the bare query into a parseable URI so that its parameter names
            // can be read.
            Uri u2 = Uri.parse("test://?" + query);
            Uri.Builder builder = u1.buildUpon();
            for(String name : u2.getQueryParameterNames()){
                if(u1.getQueryParameter(name) == null){
                    builder.appendQueryParameter(name, u2.getQueryParameter(name));
                }
            }
            url = builder.build().toString();
        }
        return url;
    }

}
