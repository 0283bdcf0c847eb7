/*
 * Resource for the Lib type, whose load and unload hooks do no work and always report success.
 */
package com.belnovio.android.resource;

public class LibResource extends ResourceBase {

	public LibResource(ResourceManager manager, IResourceInfo info){
		super( manager,  info);
	}
	@Override
	public boolean onLoad() {
		return true;
	}
	@Override
	public boolean unLoad(){
		return true;
	}
}
