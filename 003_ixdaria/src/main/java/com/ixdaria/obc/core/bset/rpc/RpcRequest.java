package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.obc.core.AppConfig;

/**
 * A backup set request whose parameters a task may add to before it is sent.
 */
public abstract class RpcRequest extends BackupBlock
{
	public RpcRequest(String loginName, String password, AppConfig projectInfo)
	{
		super(loginName, password, projectInfo);
	}
}
