/*
 * Collects analytics beans delivered by broadcast and ships them on background threads. A
 * broadcast with isCache set starts CacheThread to send and clear stored data, but only when
 * AnalyticsUtils reports a network; any other broadcast adds the Serializable "data" bean to the
 * shared events list and starts AnalyticsThread. Both sides lock on the receiver instance, and
 * AnalyticsThread empties the list into one line of query string per bean before sending it by
 * GET, or caches the text when offline.
 */
package com.common.android.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsReceiver extends BroadcastReceiver{
	public static final String STR_GAID_FINISHED = "getGaidFinished";
	public final static String STR_ISCACHE = "isCache";
	public final static String STR_SENDDATA = "sendData";
	public final static String STR_ANALYTICSRECEIVER = "com.common.analytics.receiver";
	public final static String STR_ANALYTICSSHAR = "AnalyticsShar";
	
	public final static String STR_ANALYTICS_TIMEOFFSET = "Analytics_timeOffset";

	private Context context;
	private List<AnalyticsBean> events;
	/**
	 * -1 marks an unknown offset, for which each bean gets serverTime 0; otherwise serverTime is
	 * the current time minus this offset.
	 */
	private long timeOffset = -1;

	@Override
	public void onReceive( Context context , Intent intent ) {
		this.context = context;
		
		boolean isCache = intent.getBooleanExtra(STR_ISCACHE, false);
		intent.getBooleanExtra( STR_SENDDATA , false);
		
		if (isCache) {
			if(AnalyticsUtils.checkNetwork(context)){
				new Thread(new CacheThread()).start();
			}
		} else {
			AnalyticsBean bean = (AnalyticsBean) intent.getSerializableExtra("data");
			synchronized (this) {
				if(events==null){
					events = new ArrayList<AnalyticsBean>();
				}
				if(bean!=null){
					events.add(bean);
				}
				if(!events.isEmpty()){
					sendAnalyticsData();
				}			
			}
		}
	}
	public void sendAnalyticsData(){
		new Thread(new AnalyticsThread()).start();
	}
	
	class AnalyticsThread implements Runnable{
		@Override
		public void run() {
			
			String sendUrl = AnalyticsUtils.getAnalyticsUrl(context);
			StringBuffer params = new StringBuffer();
			synchronized (AnalyticsReceiver.this) {				
				if(events!=null&&!events.isEmpty()){			
					for(AnalyticsBean bean : events){
						if(timeOffset!=-1){
							long serverTime = System.currentTimeMillis() - timeOffset;
							bean.setServerTime(serverTime);
						}else{
							bean.setServerTime(0);
						}
						params.append(bean.toString());
						params.append(System.getProperties().getProperty("line.separator"));
					}
					events.clear();
					// Dropping the list makes the next onReceive create a new one, and a second
					// thread that reaches this block afterwards finds it null and builds an empty
					// params.
					events = null;
				}
			}
			if(AnalyticsUtils.checkNetwork(context)){		
				StringBuffer buffer = AnalyticsUtils.sendDataByGet(sendUrl, params.toString());
				if(buffer!=null){
					AnalyticsUtils.cacheAnalytics(context,buffer.toString());
				}
			}else{
				AnalyticsUtils.cacheAnalytics(context, params.toString());
			}
		}
	}
	
	class CacheThread implements Runnable{
		@Override
		public void run() {
			AnalyticsUtils.sendAndClearAnalytics(context, AnalyticsUtils.getAnalyticsUrl(context));
		}
	}

}
