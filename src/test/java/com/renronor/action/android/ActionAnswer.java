/*
 * Serves as the ActionHandler for one action run: run executes the action with itself as handler
 * and returns it, and only doActionResponse and doActionEnd keep anything.
 */
package com.renronor.action.android;

import java.io.Serializable;

/**
 * Test helper: runs an action as the code does (execute(false, handler)) and keeps what its
 * handler was told, and whether it was told the end.
 */
public class ActionAnswer implements ActionHandler
{
	public int status;
	public String message;
	public Serializable result;
	public boolean ended;

	public static ActionAnswer run(BaseAction action)
	{
		ActionAnswer answer = new ActionAnswer();
		// The fields are read after this returns; handler calls that were not made leave their
		// defaults of 0, null and false.
		action.execute(false, answer);
		return answer;
	}

	public void doActionStart() {}

	public void doActionRawData(String data, String message) {}

	public void doActionResponse(int status, String message, Serializable result)
	{
		this.status = status;
		this.message = message;
		this.result = result;
	}

	public void doActionEnd() { ended = true; }
}
