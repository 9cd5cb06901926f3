/*
 * Holds the logging settings made by Builder. When file writing is on, it owns a HandlerThread
 * whose looper runs WriteHandler, so log text from any thread is appended to disk, in order, on
 * one background thread. DHLog posts messages with a level ordinal in what and the text in obj.
 * WriteHandler stamps each with the time and level and appends it to a per-day file, moving to the
 * next numbered file once the newest reaches MAX_BYTES. handler stays null when writetofile is
 * false.
 */
package com.velvara.mobile.utility.log;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * DHLog 本地化配置信息
 * 
 * 
 */
public class DHLogConfiguration {

	/**
	 * 512000 bytes; once the newest file of the day has reached this size, writing moves on to the
	 * next numbered file.
	 */
	private static final int MAX_BYTES = 500 * 1024;
	
	HandlerThread mHandlerThread; 
	public Handler handler;
	
	public String tag = "DHLog";
	public boolean debug; 
	public boolean writetofile;
	public String logfolder;
	
	private DHLogConfiguration(Builder builder) {
		this.tag = builder.tag;
		this.debug = builder.debug;
		this.writetofile = builder.writetofile;
		this.logfolder = builder.logfolder;
		
		// The thread and handler are created only here, which is why DHLog checks writetofile
		// before touching handler.
		if (writetofile){
			mHandlerThread = new HandlerThread("AndroidFileLogger." + logfolder); 
			mHandlerThread.start();  
			handler = new WriteHandler(mHandlerThread.getLooper(), logfolder, MAX_BYTES);
		}
	}
	
	public void uninit(){
		if (mHandlerThread != null){
			mHandlerThread.quit();
		}
	}

	static class WriteHandler extends Handler {   
		private final String folder;    
		private final int maxFileSize;
		
		/**
		 * Both formats are used only on the handler thread, which matters because SimpleDateFormat
		 * is not safe for concurrent use.
		 */
		SimpleDateFormat logTimeFormat;
		SimpleDateFormat logFileTimeFormat;

		WriteHandler(Looper looper, String folder, int maxFileSize) {      
			super(looper);      
			this.folder = folder;      
			this.maxFileSize = maxFileSize;
			this.logTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			this.logFileTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
		}

		@Override     
		public void handleMessage(Message msg) {  
			String content = (String) msg.obj;   
			Date date = new Date();            
			String datetimeStr = logTimeFormat.format(date);
			String dateStr = logFileTimeFormat.format(date);
			
			// An unrecognised what leaves level empty, which yields two adjacent tabs in the line.
			String level = "";
			if (msg.what == DHLog.LogType.DEBUG.ordinal()){
				level = DHLog.LogType.DEBUG.name();
			}else if (msg.what == DHLog.LogType.ERROR.ordinal()){
				level = DHLog.LogType.ERROR.name();
			}else if (msg.what == DHLog.LogType.VERBOSE.ordinal()){
				level = DHLog.LogType.VERBOSE.name();
			}else if (msg.what == DHLog.LogType.WARNNING.ordinal()){
				level = DHLog.LogType.WARNNING.name();
			}else if (msg.what == DHLog.LogType.INFO.ordinal()){
				level = DHLog.LogType.INFO.name();
			}
			
			// The line is the time, a tab, the level name, a tab, then content. Content already
			// holds "tag:\t(File:line)\n" before the message, so one entry spans at least two file
			// lines.
			String info = datetimeStr + "\t" + level + "\t" + content + "\n";
			FileWriter logWriter = null;			
			// The date in the base name starts a new series of files each calendar day, e.g.
			// DHlogs_<yyyy-MM-dd>_0.txt.
			File logFile = getLogFile(folder, "DHlogs_" + dateStr);

			// The file is opened in append mode and closed after every message, so no handle is
			// held between messages. An IOException is swallowed and that line is lost.
			try {     
				logWriter = new FileWriter(logFile, true);      
				logWriter.append(info);      
				logWriter.flush();      
				logWriter.close();   
			}catch (IOException e) {    
				if (logWriter != null) {         
					try {             
						logWriter.flush();            
						logWriter.close();        
					}catch (IOException ignored) {
					}
				}     
			}   
		}  

		/** 
		 * This is where the log file is created. 
		 * The log file is determined by the following whether exists 
		 * and the size of the log file. 
		 *  
		 * @return the file to write to. 
		 */   
		private File getLogFile(String folderName, String fileNameBase) {
			// The result of mkdirs is ignored; if the folder cannot be made, the later FileWriter
			// open throws and the line is dropped.
			File folder = new File(folderName);      
			if (!folder.exists()) {  
				folder.mkdirs();
			}      
			
			File newestFile = null;   
			int count = 0;      
			File file = new File(folder, String.format("%s_%s.txt", fileNameBase, count));    
			// Probes _0, _1, ... and stops at the first missing index: newestFile is the last
			// existing one and file the first free one. A gap in the numbering hides any higher
			// files.
			while (file.exists()) {        
				newestFile = file;        
				count++;        
				file = new File(folder, String.format("%s_%s.txt", fileNameBase, count));
			}      
			
			// Example: _0 and _1 exist and _1 holds 600000 bytes, so _2 is returned; at 100000
			// bytes _1 would be appended to. With no files, _0 is returned. The limit checked is
			// MAX_BYTES itself.
			if (newestFile != null) {        
				long size = newestFile.length();        
				if (size >= MAX_BYTES) {          
					return file;        
				} else {          
					return newestFile;        
				}      
			} else {        
				return file;      
			}    
		}
	}

	/**
	 * DHLog配置参数构建者
	 * 
	 */
	public static final class Builder {
		/**
		 * Defaults are debug on and file writing off. The folder default reads external storage
		 * when the Builder is created, even if logfolder() later replaces it.
		 */
		String tag = "DHLog";
		boolean debug = true;
		boolean writetofile = false;
		String logfolder = Environment.getExternalStorageDirectory().getAbsolutePath();;

		/**
		 * 请设置一个有意义的tag
		 * 
		 * @param tag
		 * @return
		 */
		public Builder tag(String tag) {
			this.tag = tag;
			return this;
		}

		/**
		 * 是否开启调试
		 * 
		 * @param debug
		 *            true：开启调试 false：关闭调试
		 * @return
		 */
		public Builder debug(boolean debug) {
			this.debug = debug;
			return this;
		}

		/**
		 * 是否将日志写在本地
		 * 
		 * @param writetofile
		 *            true：将日志写在本地 false：将日志只打印在控制台中
		 * @return
		 */
		public Builder writetofile(boolean writetofile) {
			this.writetofile = writetofile;
			return this;
		}

		/**
		 * debug为true并且writetofile为true时，设置日志存放的目录。如：Environment.getExternalStorageDirectory().getAbsolutePath();
		 * 
		 * @param logfolder
		 * @return
		 */
		public Builder logfolder(String logfolder) {
			this.logfolder = logfolder;
			return this;
		}

		/**
		 * 构建DHLog本地配置实体对象
		 * 
		 * @return
		 */
		public DHLogConfiguration build() {
			return new DHLogConfiguration(this);
		}
	}
	
}
