package com.ixdaria.obc;

import java.nio.charset.StandardCharsets;

/** Test helper: a request of user alice (password pw) to the backup-server stand-in, as the client sends it. */
public class ObsAccount
{
	public static void post(int port, String stub, String others) throws Exception
	{
		FieldLengthParamList p = new FieldLengthParamList();
		p.add("LOGIN_NAME", "alice");
		p.add("PASSWORD", "pw");
		if (others != null)
			p.add("OTHERS", others.getBytes(StandardCharsets.UTF_8));
		new HttpConnector(null, null, 10000).send("127.0.0.1", Integer.toString(port), "/obs/obc/" + stub + ".obc?u=alice", p, null).close();
	}
}
