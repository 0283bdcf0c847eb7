package com.alibaba.wireless.security.open.initialize;

/*
 * Stand-in for Alibaba's SecurityGuard SDK (com.alibaba.wireless.security), which no registry
 * serves: the SDK's start.
 */

import android.content.Context;

import com.alibaba.wireless.security.open.SecException;

public interface IInitializeComponent {

	int initialize(Context context) throws SecException;
}
