/*
 * Shows the state of three files in the org.xbmc.kodi app's userdata folder on external storage,
 * and launches that app. onCreateView inflates the layout, keeps the three status labels and
 * routes the launch button's clicks to this fragment. onResume refills the labels each time the
 * fragment comes back to the foreground, and onClick hands control to the org.xbmc.kodi app.
 */
package com.teltavex.setup.wizard;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HomeFragment extends Fragment implements View.OnClickListener {
	private Button launch;
	private TextView chromecaststatustxt,advancedtxt,versiondetails;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.homefragment, container, false);
		chromecaststatustxt=(TextView)rootView.findViewById(R.id.chromecaststatustxt);
		advancedtxt=(TextView)rootView.findViewById(R.id.advancedtxt);
		versiondetails=(TextView)rootView.findViewById(R.id.versiondetails);
		launch=(Button)rootView.findViewById(R.id.lunchkodi);
		launch.setOnClickListener(this);
		return rootView;
	}
	@Override
	public void onResume() {
		// Each of the three checks has its own try, so an error on one file still lets the other
		// labels update. Only the existence of the first two files matters.
		try {
			
		
		   File filetmp=new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/Android/data/org.xbmc.kodi/files/.kodi/userdata/playercorefactory.xml");
			        if (filetmp.exists()){
			        	chromecaststatustxt.setText("ON");
		
			        }else{
			        	chromecaststatustxt.setText("OFF");
			        }
			
		} catch (Exception e) {
			
		}
		
		try {
			File filetmp=new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/Android/data/org.xbmc.kodi/files/.kodi/userdata/advancedsettings.xml");
	        if (filetmp.exists()){
	        	advancedtxt.setText("Installed");

	        }else{
	        	advancedtxt.setText("Not Installed");
	        }
		} catch (Exception e) {
		}
		
		try {
			// The label shows the file's whole text, with line breaks turned into "\n". A missing
			// file shows a fixed fallback instead.
			File filetmp=new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/Android/data/org.xbmc.kodi/files/.kodi/userdata/versiontype.txt");
	        if (filetmp.exists()){
	        	FileInputStream fin = new FileInputStream(filetmp);
				String ret = convertStreamToString(fin);
				versiondetails.setText(ret);
				fin.close();
	        }else{
	        	versiondetails.setText("Unknown version");
	        }
		} catch (Exception e) {
		}
		
		
		super.onResume();
	}
	 /**
	  * Reads the stream line by line and appends "\n" after every line, the last one included, so
	  * "1.2\r\nfull" becomes "1.2\nfull\n". An empty stream returns "". Closing the reader also
	  * closes the given stream.
	  */
	 public  static String convertStreamToString(InputStream is) throws Exception {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
			reader.close();
			return sb.toString();
		}
	@Override
	public void onClick(View view) {
		
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launch activity. In that case the click does nothing.
		Intent i = getActivity().getPackageManager()
				.getLaunchIntentForPackage("org.xbmc.kodi");
		if (i == null)
			return;
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addCategory(Intent.CATEGORY_HOME);
		
		getActivity().startActivityForResult(i, 0);
		
	}
	
	

}
