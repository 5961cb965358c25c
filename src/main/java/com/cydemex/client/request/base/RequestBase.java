/*
 * Holds the state each request shares with RequestManager: the listener, the error fields filled
 * by doRequest, the cancel flag and the running task.
 */
package com.cydemex.client.request.base;

import com.cydemex.client.R;
import com.cydemex.client.WCApplication;

abstract public class RequestBase {
	public enum CacheLevel{
		CacheLevelNone,
		CacheLevelUser,
		CacheLevelFull,
	};

	public interface OnRequestListener{
		void onRequestError(RequestBase request);
	}

	OnRequestListener mListener;
	/**
	 * Filled by doRequest on the worker thread and read by listeners in onRequestError.
	 */
	public int errorCode = 0;
	public String errorString = "";
	private RequestManager.RequestTask mExecTask;
	private Object mExtra;
	private boolean mForceLoad = false;	
	private boolean mCancel = false;
	
	public RequestBase(OnRequestListener listener){
		mListener = listener;
	}

	public void clearRuquestListener(){
		mListener = null;
	}

	public OnRequestListener getRequestListener(){
		return mListener;
	}
	
	/**
	 * The flag is set first so that a request still queued is cancelled when its task starts. A
	 * running task is cancelled without interrupting its thread.
	 */
	public void cancel(){
		mCancel = true;
		if(mExecTask != null){
			mExecTask.cancel(false);
		}
	}
	
	public boolean isCancel(){
		return mCancel;
	}

	abstract protected boolean doRequest();

	abstract protected void handleResponse();
	
	void setExecTask(RequestManager.RequestTask task){
		mExecTask = task;
	}

	public void setForceLoad(boolean forceLoad){
		mForceLoad = forceLoad;
	}
	public boolean getForceLoad(){
		return mForceLoad;
	}
	
	public Object getExtra(){
		return mExtra;
	}
	
	public void setExtra(Object extra){
		mExtra = extra;
	}
	protected void handleRequestError() {
		if(mListener != null){
			// Replaces a null message with a generic one. Does nothing when the listener has been
			// cleared.
			if(errorString == null){
				errorString = WCApplication.getInst().getResources().getString(R.string.message_error_data);
			}
			mListener.onRequestError(this);
		}
	}
}
