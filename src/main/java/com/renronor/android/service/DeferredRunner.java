/*
 * Schedules a Runnable either on the main thread's message queue or on a new thread that gets its
 * own Looper. A null Runnable is ignored, and any exception raised while scheduling is printed
 * rather than thrown.
 */
package com.renronor.android.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class DeferredRunner
{
	public static void runInMainT(Runnable worker)
	{
		if(worker != null)
		{
			try
			{
				new Handler(Looper.getMainLooper()).post(worker);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public static void runInNewT(final Runnable worker)
	{
		if(worker != null)
		{
			try
			{
				Thread thrd = new Thread()
				{
					private Handler mHandler;
					private Looper mLooper;
					@Override
					public void run() 
					{
				        // Looper.prepare must run before the Handler is built and before worker
				        // runs, so the worker can create Handlers on this thread. Looper.loop then
				        // blocks to serve their messages.
				        Looper.prepare();
	
				        mLooper = Looper.myLooper();
				        mHandler = new Handler(mLooper) {
				            @Override
				            public void handleMessage(Message msg) {
				            	super.handleMessage(msg);
				            }
				        };
				        
				        worker.run();
	
				        Looper.loop();
					}
					
					@Override
				    protected void finalize() throws Throwable 
				    {
						if(mLooper != null)
						{
							mLooper.quit();
							mLooper = null;
						}
				        if(mHandler != null)
				    	{
				        	mHandler = null;
				    	}
				        super.finalize();
				    }
				};
				
				thrd.start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
