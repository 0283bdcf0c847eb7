package com.tencent.mm.sdk.modelmsg;

/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry serves: the sign-in
 * (authorization) request.
 */

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendAuth {

	public static class Req extends BaseReq {

		public String scope;
		public String state;
	}
}
