/*
 * Screen with two buttons: one opens a web page, the other asks for a code and installs a playlist
 * add-on for the org.xbmc.kodi app. The entered code is wrapped into a one-entry JSON playlist
 * string and passed to EnterKeyTasks. That task downloads two zip archives into the public
 * Downloads folder on a background thread and passes each to Unzipper.unzipwithoutnotification
 * with a target under the app's .kodi folder. It then writes the JSON into the add-on's
 * playLists.txt. A progress dialog that ignores the back key stays up for the whole task.
 */
package com.teltavex.setup.wizard;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import com.teltavex.setup.wizard.service.MessageAPI;

import org.apache.http.util.ByteArrayBuffer;

public class PremiumFragment extends Fragment implements View.OnClickListener {
	private Button buybtn,inputbtn;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.premium, container, false);
		buybtn=(Button)rootView.findViewById(R.id.buybtn);
		inputbtn=(Button)rootView.findViewById(R.id.inputcode);
		inputbtn.setOnClickListener(this);
		buybtn.setOnClickListener(this);
		return rootView;
	}
	
	
	@Override
	public void onResume() {
	
		super.onResume();
	}


	@Override
	public void onClick(View view) {
		if(view==buybtn){
			// The try keeps the click from throwing when no activity can handle the page URL.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://www.vendor.example/iptv.html"));
				startActivity(intent);
			} catch (Exception e) {
			}
		}else if(view==inputbtn){
			try {
				callDialog();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Builds a custom dialog from R.layout.dialogtxt. The window background is set to transparent
	 * so only the layout's own drawing shows.
	 */
	private void callDialog() {
		final Dialog dialog = new Dialog(getActivity());
		LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		View alertDialogView = factory.inflate(R.layout.dialogtxt, null, false);
		dialog.setContentView(alertDialogView);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		final EditText codeinput=(EditText)dialog.findViewById(R.id.keyinput);
		Button save=(Button)dialog.findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String code=codeinput.getText().toString();
				// An empty code only shows a toast. The dialog is dismissed in both branches, so
				// retrying means tapping the button again.
				if(code.length()==0){
						Toast.makeText(getActivity(), "Error code", Toast.LENGTH_SHORT).show();
				}else{
					String towrite="[{\"url\":"+"\"http://tinyurl.com/"+code+"\",\"name\":\"AVTV\""+"}]";
					new EnterKeyTasks().execute(towrite.trim());
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private class EnterKeyTasks extends AsyncTask<String, Void, Void> {
		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Please wait...");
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
		protected Void doInBackground(String... params) {
			// Each archive is named by the current time in milliseconds plus ".zip". The add-on
			// archive comes first, then the data archive, and only after both is the playlist file
			// written.
			downloadfilePlaylistaddon("https://www.vendor.example/app/KodiWizard/playlistloader/Playlistaddon.zip", new Date().getTime()+".zip");
			downloadfilePlaylistLoader("https://www.vendor.example/app/KodiWizard/playlistloader/data/playlistdata.zip", new Date().getTime()+".zip");
			try {
				File txtfile=new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/Android/data/org.xbmc.kodi/files/.kodi/userdata/addon_data/plugin.video.playlistLoader/playLists.txt");
				// playLists.txt is written only when it already exists. If it does not, the
				// entered code is not stored anywhere.
				if(txtfile.exists()){
					// The PrintWriter empties the file. The FileOutputStream then overwrites it
					// with the JSON's bytes in the platform default charset.
					PrintWriter writer = new PrintWriter(txtfile);
					writer.print("");
					writer.close();
					FileOutputStream stream=new FileOutputStream(txtfile);
					try {
						stream.write(params[0].getBytes());
						
					}finally{
						stream.close();
					}
					
				}
			} catch (Exception e2) {
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
		    // Exceptions while dismissing are caught, so the end of the task never throws.
		    try {
		        if (progressDialog.isShowing()) {
		            progressDialog.dismiss();
		        }
		    } catch (Exception e) {
		    }
			super.onPostExecute(result);
		}
	}

	/**
	 * Downloads the add-on archive to Downloads/fileName, holding the whole body in memory before
	 * writing. It creates the plugin folder under .kodi/addons if needed, then unzips into
	 * .kodi/addons. An IOException at any point skips the remaining steps.
	 */
	private void downloadfilePlaylistaddon(String DownloadUrl,String fileName){
		try {

			URL url = new URL(MessageAPI.onServer(DownloadUrl)); // you can write here any link
			File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/"+ Environment.DIRECTORY_DOWNLOADS+ "/" + fileName);
			URLConnection ucon = url.openConnection();
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(1024);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baf.toByteArray());
			fos.flush();
			fos.close();
	        File todistination=new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/Android/data/org.xbmc.kodi/files/.kodi/addons/plugin.video.playlistLoader/");
	        if (!todistination.exists()){
	        	todistination.mkdirs();
	        }
	        Unzipper.unzipwithoutnotification(getActivity(), file, new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/Android/data/org.xbmc.kodi/files/.kodi/addons/"));
		} catch (IOException e) {
		}
	}

	/**
	 * Same flow as downloadfilePlaylistaddon, except the folder created and the unzip target are
	 * under .kodi/userdata/addon_data.
	 */
	private void downloadfilePlaylistLoader(String DownloadUrl,String fileName){
		try {

			URL url = new URL(MessageAPI.onServer(DownloadUrl)); // you can write here any link
			File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/"+ Environment.DIRECTORY_DOWNLOADS+ "/" + fileName);
			URLConnection ucon = url.openConnection();
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(1024);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baf.toByteArray());
			fos.flush();
			fos.close();
	        File todistination=new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/Android/data/org.xbmc.kodi/files/.kodi/userdata/addon_data/plugin.video.playlistLoader/");
	        if (!todistination.exists()){
	        	todistination.mkdirs();
	        }
	        Unzipper.unzipwithoutnotification(getActivity(), file, new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/Android/data/org.xbmc.kodi/files/.kodi/userdata/addon_data/"));
		} catch (IOException e) {
		}
	}
	
}
