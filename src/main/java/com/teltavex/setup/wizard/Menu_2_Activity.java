/*
 * Screen with a toggle that adds or removes playercorefactory.xml in the org.xbmc.kodi userdata
 * folder. UIbutton draws the toggle green exactly when that file exists, and it redraws on every
 * resume and after each change. A tap deletes the file if it is there, or downloads it through
 * DownloadXmlFile if it is not, but only while the com.example.localcast package is installed.
 * Otherwise a dialog that cannot be cancelled offers the store page. Its buttons call back into
 * this activity's DialogInterface.OnClickListener.
 */
package com.teltavex.setup.wizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

import com.teltavex.setup.wizard.service.MessageAPI;

public class Menu_2_Activity extends Activity implements View.OnClickListener,DialogInterface.OnClickListener{

	private ImageView togglebtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_2);
		findViewById(R.id.backbtn).setOnClickListener(this);
		togglebtn=(ImageView)findViewById(R.id.chromecasttoggle);
		togglebtn.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		UIbutton();
		super.onResume();
	}
	/**
	 * Back key presses are consumed, so the user must choose OK or Cancel.
	 */
	private void ShowPopupMessage(){
		AlertDialog.Builder leaveonDialog = new AlertDialog.Builder(this);
		leaveonDialog.setCancelable(false);
		leaveonDialog.setTitle("Install LocalCast");
		leaveonDialog.setMessage("Please install LocalCast first");
		leaveonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		    	if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
		    	}else{
		    		return false;
		    	}
			}
		});
		leaveonDialog.setPositiveButton("OK",Menu_2_Activity.this);
		leaveonDialog.setNegativeButton("Cancel",Menu_2_Activity.this);
		leaveonDialog.show();
	}

	private boolean appInstalledOrNot(String uri) {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
		pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
		app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
		app_installed = false;
		}
		return app_installed;
		}
	
	@Override
	public void onClick(View view) {
		// The back button finishes the screen. The branch below runs only for the toggle image.
		if(view.getId() ==R.id.backbtn){
			finish();
		}else{
			if(view==togglebtn){
				if(appInstalledOrNot("com.example.localcast")==true){
					if(existxmlfile()==true){
						try {
							File filetmp=new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/Android/data/org.xbmc.kodi/files/.kodi/userdata/playercorefactory.xml");
					         // The toggle is redrawn only when delete reports success.
					         if(filetmp.delete()){
					        	 UIbutton();
					         }
							
						} catch (Exception e) {
						}
					}else{
						new DownloadXmlFile().execute();
					}
					
				}else{
					ShowPopupMessage();
				}
			}
		}
	}
	/**
	 * Shows a blocking progress dialog on the UI thread and fetches the file on a background
	 * thread. It then dismisses the dialog and redraws the toggle, so the toggle turns green only
	 * if the file was written.
	 */
	private class DownloadXmlFile extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog = new ProgressDialog(Menu_2_Activity.this);

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Downloading...");
			progressDialog.setCancelable(false);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			    	if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
			    	}else{
			    		return false;
			    	}
				}
			});
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				DownloadFromUrl("https://downloads.example/KodiWizard/playercorefactory.xml");
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			UIbutton();
		}
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which== DialogInterface.BUTTON_NEGATIVE){
			finish();
		}else{
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.localcast")));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.localcast")));
			}
		}
	}
	
	private boolean existxmlfile() {
		boolean exist=false;
		try {
			File filetmp=new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/Android/data/org.xbmc.kodi/files/.kodi/userdata/playercorefactory.xml");
	        if (filetmp.exists()){
	        	exist=true;
	        }
		} catch (Exception e) {
		}
		return exist;
	}

	/**
	 * When the com.example.localcast package is missing, the xml file is removed first. The green
	 * state therefore requires both the package and the file.
	 */
	private void UIbutton() {
		try {
			if(appInstalledOrNot("com.example.localcast")==false){
				File filetmp=new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/Android/data/org.xbmc.kodi/files/.kodi/userdata/playercorefactory.xml");
		         filetmp.delete();
			}
		} catch (Exception e) {
		}
		if(existxmlfile()==true){
			togglebtn.setImageDrawable(getResources().getDrawable(R.drawable.toggle_green_selector));
		}else{
			togglebtn.setImageDrawable(getResources().getDrawable(R.drawable.toggle_red_selector));
		}
	}

	/**
	 * Reads the whole response into memory one byte at a time; the buffer grows past its initial
	 * 1024 bytes as needed. Only after that does it create the output file, so a read error leaves
	 * no partial file behind. Any IOException ends the method without a result.
	 */
	public void DownloadFromUrl(String DownloadUrl) {
		try {
			File dir;
			dir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/Android/data/org.xbmc.kodi/files/.kodi/userdata/");
			// The connection opens whatever string MessageAPI.onServer returns for DownloadUrl.
			URL url = new URL(MessageAPI.onServer(DownloadUrl)); // you can write here any link
			File file = new File(dir, "playercorefactory.xml");
			URLConnection ucon = url.openConnection();
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(1024);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			bis.close();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baf.toByteArray());
			fos.flush();
			fos.close();
		} catch (IOException e) {
		}

	}
	
	
	
}
