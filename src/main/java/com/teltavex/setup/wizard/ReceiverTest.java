/*
 * Handles a broadcast carrying DownloadManager.EXTRA_DOWNLOAD_ID. It looks up that id in the
 * "INTERNAL_DB" shared preferences, where a file name is stored under the id's string form. On a
 * match it removes the entry, broadcasts the id, and posts an Extractor. The Extractor unzips the
 * named file from the public Downloads folder into the org.xbmc.kodi data folder on external
 * storage.
 */
package com.teltavex.setup.wizard;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;

import java.io.File;

public class ReceiverTest extends BroadcastReceiver {
	/**
	 * The Handler is created together with the receiver, so posted Extractors run on the looper of
	 * the thread that built it.
	 */
	private Handler mhandler=new Handler();
	 

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			
		
	    //check if the broadcast message is for our DownloadManager request
	    long downloadId = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
	    // Ids with no stored name, or only a blank one, are ignored. The entry is removed before
	    // extracting, so a repeated broadcast for the same id does nothing.
	    if((""+context.getSharedPreferences("INTERNAL_DB", Context.MODE_PRIVATE).getString(""+downloadId, "")).trim().length()>0){
	    	String tmpfileName=(""+context.getSharedPreferences("INTERNAL_DB", Context.MODE_PRIVATE).getString(""+downloadId, "")).trim();
	    	context.getSharedPreferences("INTERNAL_DB", Context.MODE_PRIVATE).edit().remove(""+downloadId).commit();
            try{
                Intent sendIntent=new Intent("com.avs.update.SEND_INSTALLING_");
                sendIntent.putExtra("ID",downloadId);
            	context.sendBroadcast(sendIntent);
            }catch(Exception ex){}
        	mhandler.post(new Extractor(tmpfileName, context,downloadId));
	    }
		} catch (Exception e) {
		}
	}

	/**
	 * Always returns true. Any exception from Unzipper.unzip is caught here.
	 */
	private boolean unpackZip(Context ctx, long ID, String path, String zipname,String unzippath)
	{
	    try
	    {
	         File zipFile = new File(path, zipname);
	         Unzipper.unzip(ctx, ID, zipFile, new File(unzippath));
	    }
	    catch(Exception e)
	    {
	    }
	    return true;
	}
	
	
	
	class Extractor implements Runnable
	{
		String FileName;
		Context context;
		long ID;
		public Extractor(String fileName, Context ctx, long id)
		{
			FileName = fileName;
			context=ctx;
			ID=id;
		}
		public void run()
		{
			try {
				File file=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/org.xbmc.kodi/");
				if(!file.exists())
				{
					file.mkdirs();
					file.setExecutable(true);
					file.setReadable(true);
					file.setWritable(true);
				}
			} catch (Exception e) {
			}
			try {
			// Drops a query part, so "pack.zip?v=2" becomes "pack.zip". A name like "pack.zip?"
			// splits into a single piece and is kept unchanged.
			if(FileName.contains("?")){
				String[] tmp=FileName.split("\\?");
				if(tmp.length>=2){
					FileName=tmp[0].trim();
				}
			}
				} catch (Exception e) {
			}
			unpackZip(context, ID,Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+Environment.DIRECTORY_DOWNLOADS+"/" , FileName,Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/org.xbmc.kodi/");
		}
	}
}
