/*
 * Handler base that holds its target only through a weak reference, so a queued message does not
 * keep the target reachable. Each message is passed to the subclass together with the target,
 * which may already be null.
 */
package com.lorvilin.proj.jiaxiao.android.app;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱引用的特性,防止handler内存泄漏 ，通过泛型指定想要引用的对象，子类实现handleMessage
 */
public abstract class MyWeakReferenceHandler<T> extends Handler {


	private WeakReference<T> weakReferenceActivity = null;
	
	public MyWeakReferenceHandler(T t){
		weakReferenceActivity = new WeakReference<T>(t);
	}
	
	/**
	 * 在handler所在的线程中执行
	 */
	@Override 
    public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// get() returns null once the target has been collected, so the subclass method must check
		// its second argument.
		handleMessage(msg,weakReferenceActivity.get());
    }
	
	/**
	 * 处理消息，activity 为弱引用对象，可能已被回收而为null
	 * @param msg
	 * @param activity
	 */
    public abstract void handleMessage(Message msg, T activity);


}
