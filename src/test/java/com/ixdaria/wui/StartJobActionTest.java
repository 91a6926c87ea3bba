package com.ixdaria.wui;

import com.ixdaria.cloudbacko.ResultListener;
import com.ixdaria.cloudbacko.ui.ProjectInfoHolder;
import com.ixdaria.core.ProjectInfo;
import com.ixdaria.gwsbackup.SchedulerServiceTest;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class StartJobActionTest
{
	@Test
	void webUiStartsTheBackupJobOfASet(@TempDir Path home) throws Exception
	{
		Class.forName(SchedulerServiceTest.class.getName());
		Path user = SchedulerServiceTest.appHome(home, "");
		ProjectInfoHolder.setProjectInfo(new ProjectInfo(home.toString(), user.toString()));
		long before = System.currentTimeMillis();

		JSONObject res = new JSONObject(new ParamReader().parseText("action=startJob&backupSetId=s1"));
		assertEquals("0", res.getString("code"));
		assertTrue(res.getLong("timeoutTimeMillisec") >= before + 30000);
		assertEquals(1, SchedulerServiceTest.jobs(user).size());
		for (int i = 0; i < 100 && ActionFactory.jobRunner.isRunning(); i++)
			Thread.sleep(100);
		assertEquals("s1", ResultListener.getLastBackupSetID());

		JSONObject bad = new JSONObject(new ParamReader().parseText("action=startJob&backupSetId=none"));
		assertEquals("1", bad.getString("code"));
	}
}
