/*
 * Wraps Logcat output, adding the caller's file and line to each message and, when file writing is
 * on, queuing the text to the configuration's handler so a background thread can append it to
 * disk. All state lives in one static configuration, so initDHLogConfigration must run before any
 * log call. Every log method does nothing when debug is false. Each level runs the same steps:
 * find the caller, fall back to the configured tag, call the matching android.util.Log method,
 * then send a message whose what is the level's ordinal and whose obj is the tag-prefixed text.
 */
package com.velvara.mobile.utility.log;

import android.text.TextUtils;
import android.util.Log;

/**
 * 内部日志写文件工具类
 * 
 * 只有debug配置项打开时才会输出日志，且writetofile为true时才会写文件
 * 配置参数,
 * 
 * <blockquote><pre>{@code  
 * 
 * DHLog.initDHLogConfigration(new DHLogConfiguration.Builder()
 * 		.tag("LogUtil")
 * 		.debug(true)
 * 		.writetofile(true)
 * 		.logfolder(getFilesDir().getAbsolutePath())
 * 		.build());
 * }</pre></blockquote>
 * 
 * 
 */

public class DHLog {

	/**
	 * Set by initDHLogConfigration and read by every log method and by uninit with no null check,
	 * so any call before init fails.
	 */
	static DHLogConfiguration mDhLogConfiguration;

	/**
	 * Message.what carries ordinal(), which is ERROR 0, WARNNING 1, DEBUG 2, INFO 3 and VERBOSE 4;
	 * the writer compares against the same ordinals to recover the level name it writes.
	 */
	public enum LogType {
		ERROR,WARNNING,DEBUG,INFO,VERBOSE
	}

	public static void initDHLogConfigration(DHLogConfiguration config) {
		mDhLogConfiguration = config;
	}
	
	/**
	 * Quits the writer thread; messages still queued at that moment are dropped by the looper.
	 */
	public static void uninit(){
		mDhLogConfiguration.uninit();
	}

	public static void d(String tag, String msg) {
		if (mDhLogConfiguration.debug) {
			String info = getTargetStackTraceElementStr();
			if (!TextUtils.isEmpty(info)) {
				msg = info + "\n" + msg;
			}
			
			if (TextUtils.isEmpty(tag)) {
				tag = mDhLogConfiguration.tag;
			}
			
			Log.d(tag, msg);
			
			if (mDhLogConfiguration.writetofile){
				// 加入队列
				mDhLogConfiguration.handler.sendMessage(mDhLogConfiguration.handler.obtainMessage(LogType.DEBUG.ordinal() , tag+":\t"+msg));
			}
		}
	}

	/**
	 * The extra DHLog frame from this overload is skipped by the caller search, so the reported
	 * line is still the caller's.
	 */
	public static void d(String msg) {
		d(mDhLogConfiguration.tag, msg);
	}

	public static void i(String tag, String msg) {
		if (mDhLogConfiguration.debug) {
			String info = getTargetStackTraceElementStr();
			if (!TextUtils.isEmpty(info)) {
				msg = info + "\n" + msg;
			}
			
			if (TextUtils.isEmpty(tag)) {
				tag = mDhLogConfiguration.tag;
			}
			
			Log.i(tag, msg);
			
			// 加入队列
			if (mDhLogConfiguration.writetofile){
				mDhLogConfiguration.handler.sendMessage(mDhLogConfiguration.handler.obtainMessage(LogType.INFO.ordinal() , tag+":\t"+msg));
			}
		}
	}

	public static void i(String msg) {
		i(mDhLogConfiguration.tag, msg);
	}

	public static void w(String tag, String msg) {
		if (mDhLogConfiguration.debug) {
			String info = getTargetStackTraceElementStr();
			if (!TextUtils.isEmpty(info)) {
				msg = info + "\n" + msg;
			}
			
			if (TextUtils.isEmpty(tag)) {
				tag = mDhLogConfiguration.tag;
			}
			
			Log.w(tag, msg);
			
			// 加入队列
			if (mDhLogConfiguration.writetofile){
				mDhLogConfiguration.handler.sendMessage(mDhLogConfiguration.handler.obtainMessage(LogType.WARNNING.ordinal() , tag+":\t"+msg));
			}
		}
	}

	public static void w(String msg) {
		w(mDhLogConfiguration.tag, msg);
	}

	/**
	 * Only Logcat receives tr; the queued file text holds just the tag and message, so the
	 * throwable's stack trace is not written to the file.
	 */
	public static void w(String tag, String msg, Throwable tr) {
		if (mDhLogConfiguration.debug) {
			String info = getTargetStackTraceElementStr();
			if (!TextUtils.isEmpty(info)) {
				msg = info + "\n" + msg;
			}
			
			if (TextUtils.isEmpty(tag)) {
				tag = mDhLogConfiguration.tag;
			}
			
			Log.w(tag, msg, tr);
			
			// 加入队列
			if (mDhLogConfiguration.writetofile){
				mDhLogConfiguration.handler.sendMessage(mDhLogConfiguration.handler.obtainMessage(LogType.WARNNING.ordinal() , tag+":\t"+msg));
			}
		}
	}

	public static void w(String msg, Throwable tr) {
		w(mDhLogConfiguration.tag, msg, tr);
	}

	public static void v(String tag, String msg) {
		if (mDhLogConfiguration.debug) {
			String info = getTargetStackTraceElementStr();
			if (!TextUtils.isEmpty(info)) {
				msg = info + "\n" + msg;
			}
			
			if (TextUtils.isEmpty(tag)) {
				tag = mDhLogConfiguration.tag;
			}
			
			Log.v(tag, msg);
			
			// 加入队列
			if (mDhLogConfiguration.writetofile){
				mDhLogConfiguration.handler.sendMessage(mDhLogConfiguration.handler.obtainMessage(LogType.VERBOSE.ordinal() , tag+":\t"+msg));
			}
		}
	}

	public static void v(String msg) {
		v(mDhLogConfiguration.tag, msg);
	}

	public static void e(String tag, String msg) {
		if (mDhLogConfiguration.debug) {
			String info = getTargetStackTraceElementStr();
			if (!TextUtils.isEmpty(info)) {
				msg = info + "\n" + msg;
			}
			
			if (TextUtils.isEmpty(tag)) {
				tag = mDhLogConfiguration.tag;
			}
			
			Log.e(tag, msg);
			
			// 加入队列
			if (mDhLogConfiguration.writetofile){
				mDhLogConfiguration.handler.sendMessage(mDhLogConfiguration.handler.obtainMessage(LogType.ERROR.ordinal() , tag+":\t"+msg));
			}
		}
	}

	public static void e(String msg) {
		e(mDhLogConfiguration.tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (mDhLogConfiguration.debug) {
			String info = getTargetStackTraceElementStr();
			if (!TextUtils.isEmpty(info)) {
				msg = info + "\n" + msg;
			}
			
			if (TextUtils.isEmpty(tag)) {
				tag = mDhLogConfiguration.tag;
			}
			
			Log.e(tag, msg, tr);
			
			// 加入队列
			if (mDhLogConfiguration.writetofile){
				mDhLogConfiguration.handler.sendMessage(mDhLogConfiguration.handler.obtainMessage(LogType.ERROR.ordinal() , tag+":\t"+msg));
			}
		}
	}

	public static void e( String msg, Throwable tr) {
		e(mDhLogConfiguration.tag, msg, tr);
	}
	
	/**
	 * Returns "(File:line)" for the caller, or "" when no frame outside DHLog follows a DHLog
	 * frame, in which case the message is left without a prefix.
	 */
	private static String getTargetStackTraceElementStr() {
        final StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        if (elements == null) {
            return "";
        }

        StackTraceElement targetStackTraceElement = null;
        boolean shouldTrace = false;
        // Thread and VM frames before the first DHLog frame are passed over because shouldTrace is
        // still false. Nested DHLog frames, as in d(msg) calling d(tag, msg), keep it true until
        // the real caller appears.
        for (StackTraceElement stackTraceElement : elements) {
        	
            // 找到 DHLog 自身调用之后的第一个调用者
            boolean isLogMethod = stackTraceElement.getClassName().equals(DHLog.class.getName());
            
            if (shouldTrace && !isLogMethod) {
                targetStackTraceElement = stackTraceElement;
                break;
            }
            shouldTrace = isLogMethod;
        }

        StringBuilder caller = new StringBuilder();
        // getFileName can be null and getLineNumber negative for frames without debug info, which
        // gives text such as "(null:-1)".
        if (targetStackTraceElement != null) {
            caller.append("(");
            caller.append(targetStackTraceElement.getFileName());
            caller.append(":");
            caller.append(targetStackTraceElement.getLineNumber());
            caller.append(")");
        }
        return caller.toString();
    }
	
}
