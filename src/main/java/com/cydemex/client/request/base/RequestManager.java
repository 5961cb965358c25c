/*
 * Runs requests through a process-wide singleton that keeps a FIFO of pending requests and a list
 * of running ones, starting each on the AsyncTask thread pool. doRequest runs in the background,
 * while handleResponse or handleRequestError run on the main thread in onPostExecute. Each
 * finished or cancelled task posts a message that removes its request from both lists and starts
 * the next pending one.
 */
package com.cydemex.client.request.base;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class RequestManager {
	private static RequestManager gRequestManager = null;
	private List<RequestBase> mRequests = new ArrayList<RequestBase>();
	private List<RequestBase> mWorkRequests = new ArrayList<RequestBase>();

	public static synchronized RequestManager getInstance(){
		if(gRequestManager == null){
			gRequestManager = new RequestManager();
		}
		return gRequestManager;
	}
	/**
	 * Removal is queued to the looper of the thread that first called getInstance, not done inside
	 * the task callback.
	 */
	private Handler mRemoveRequestHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(android.os.Message msg) {
			RequestBase request = (RequestBase)msg.obj;
			removeRequest(request);
			return true;
		};
	});

	private RequestManager(){
	}

	public void sendRequest(RequestBase request){
		if(request != null){
			synchronized (this) {
				mRequests.add(request);
			}
			sendWorkingRequest();
		}
	}

	private void sendWorkingRequest(){
		RequestBase request = null;
		synchronized (this) {
			// Starts another request only while 16 or fewer are running, so at most 17 run at
			// once. The rest wait until a removal calls this again.
			if(mWorkRequests.size() > 16){
				return;
			}
			if(mRequests.size() > 0){
				request = mRequests.get(0);
				mRequests.remove(0);
				mWorkRequests.add(request);
			}
		}
		if(request != null){
			new RequestTask(request).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * Cancels and detaches every request, queued or running, that uses this listener. They stay in
	 * the lists until their tasks finish or are cancelled.
	 */
	public void removeHandler(RequestBase.OnRequestListener handler){
		synchronized (this) {
			for (int i=0;i<mRequests.size();i++){
				RequestBase request = mRequests.get(i);
				RequestBase.OnRequestListener h = request.getRequestListener();
				if (h == handler){
					request.cancel();
					request.clearRuquestListener();
				}
			}
			for (int i=0;i<mWorkRequests.size();i++){
				RequestBase request = mWorkRequests.get(i);
				RequestBase.OnRequestListener h = request.getRequestListener();
				if (h == handler){
					request.cancel();
					request.clearRuquestListener();
				}
			}
		}
	}

	private void removeRequest(RequestBase request){		
		synchronized (this) {
			mRequests.remove(request);
			mWorkRequests.remove(request);			
		}
		sendWorkingRequest();
	}

	class RequestTask extends AsyncTask<RequestBase, String, Boolean>{
		private RequestBase mRequest = null;

		public RequestTask(RequestBase request){
			mRequest = request;
		}
		
		@Override
		protected void onPreExecute() {
			mRequest.setExecTask(this);
			if(mRequest.isCancel()){
				// A request cancelled while queued is cancelled here, so onCancelled, not
				// onPostExecute, sends it for removal.
				this.cancel(false);
			}
		}

		@Override
		protected Boolean doInBackground(RequestBase... params) {
			boolean req = mRequest.doRequest();
			return req;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			Message msg = new Message();
			msg.what=1;
			msg.obj = mRequest;
			mRemoveRequestHandler.sendMessage(msg);
		};
		
		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			// A cancelled request gets no callback.
			if(!mRequest.isCancel()){
				if(success){
					mRequest.handleResponse();
				}else{
					mRequest.handleRequestError();
				}
				Message msg = new Message();
				msg.what=1;
				msg.obj = mRequest;
				mRemoveRequestHandler.sendMessage(msg);
			}
		}
	}
}
