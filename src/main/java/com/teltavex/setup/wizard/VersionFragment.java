/*
 * Shows a list of update options fetched from a server and lets the user preview, open or install
 * them. On create it starts the billing helper. When setup succeeds, it loads the list through
 * GetAllInfo only if one of two subscriptions is active; otherwise it asks the activity for its
 * purchase screen. Choosing an update asks for confirmation, deletes two folders in
 * UpdateWithDelete, and enqueues a DownloadManager download whose id and URL are saved in shared
 * preferences. CheckStatus polls running downloads every 1.5 seconds while the fragment is
 * resumed, and GetReceiverInfo maps installing and complete broadcasts back to list rows through
 * the saved URL.
 */
package com.teltavex.setup.wizard;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.teltavex.setup.wizard.service.MessageAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VersionFragment extends Fragment implements
		IabHelper.OnIabSetupFinishedListener, View.OnClickListener {
	// The helper object
	private IabHelper mHelper;
	/**
	 * -1 before setup starts, -2 while setup is pending, 0 after setup fails and 1 after it
	 * succeeds.
	 */
	private int installedaplsrvices = -1;
	private Optionadapter adapter;
	/**
	 * Backing list shared by the adapter, CheckStatus, the receiver and Update. Rows are matched
	 * by trimmed URL, so entries with the same URL change together.
	 */
	ArrayList<URLUpdateoption> arr;
	private ListView listV;
	private GetReceiverInfo receiver;
	private Handler mhandler = new Handler();	
	/**
	 * Either subscription id is enough to load the list; any exception, including one from a
	 * detached activity, is swallowed.
	 */
	private Runnable checkprchase = new Runnable() {
		public void run() {
			try {

				if (mHelper.is_Subscriber(getActivity(),
						"com.teltavex.setup.m.unlock")
						|| mHelper.is_Subscriber(getActivity(),
								"com.teltavex.setup.y.unlock")) {
					new GetAllInfo().execute();
				} else {
					Toast.makeText(getActivity(),
							"Purchase an option to active this option.",
							Toast.LENGTH_LONG).show();
				// The cast assumes the host is HomeActivityStausBar; with any other host the
				// purchase screen is silently skipped.
				try {
						((HomeActivityStausBar) getActivity()).Gofullaccess();
					} catch (Exception e) {
 					}
				}
			} catch (Exception e) {

			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.versionlyout, container,
				false);
		// Created once here, so that onResume and onDestroy register and unregister the same
		// instance.
		receiver = new GetReceiverInfo();
		try {

			installedaplsrvices = -2;
			mHelper = new IabHelper(getActivity(),
					"YOUR_BASE64_ENCODED_PUBLIC_KEY");
			mHelper.startSetup(this);

		} catch (Exception e) {
		}
		listV = (ListView) rootView.findViewById(R.id.list________);
		arr = new ArrayList<URLUpdateoption>();
		// The adapter wraps arr itself, so filling or clearing arr and then calling
		// notifyDataSetChanged redraws the list.
		adapter = new Optionadapter(getActivity(), R.layout.version_roww,arr);
		listV.setAdapter(adapter);
		return rootView;

	}

	@Override
	public void onResume() {
		IntentFilter filter = new IntentFilter();
		// The completion action matches the one that Unzipper.unzip broadcasts.
		filter.addAction("com.avs.update.SEND_COMPLETE_");
		filter.addAction("com.avs.update.SEND_INSTALLING_");
		filter.setPriority(1000);
		getActivity().registerReceiver(receiver, filter);
		// Starts the polling loop; CheckStatus reposts itself until onPause removes it.
		mhandler.post(CheckStatus);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mhandler.removeCallbacks(CheckStatus);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
		getActivity().unregisterReceiver(receiver);

	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		if (!result.isSuccess()) {
			installedaplsrvices = 0;
			// The toast goes through runOnUiThread, so it shows on the UI thread whichever thread
			// delivers this callback.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {					
					Toast.makeText(
							getActivity(),
							"Error connecting to Google Play Services, may be your devices don't support this option",
							Toast.LENGTH_SHORT).show();
				}
			});

		} else {
			installedaplsrvices = 1;
			// A new Handler binds to the looper of the calling thread, so checkprchase runs on
			// that thread.
			Handler h = new Handler();
			h.post(checkprchase);
		}
	}

	@Override
	public void onClick(View view) {
		// Row clicks depend on the root layout's child at index 3 carrying the row's
		// URLUpdateoption as its tag, which the adapter sets on viewtest____. A failed cast or a
		// bad index is swallowed.
		if (view.getId() == R.id.rootitems) {
			try {
				if (((URLUpdateoption) ((LinearLayout) view).getChildAt(3)
						.getTag()).isIs_launch()) {
					if (((URLUpdateoption) ((LinearLayout) view).getChildAt(3)
							.getTag()).URL != null) {
						try {
							String id = ((URLUpdateoption) ((LinearLayout) view)
									.getChildAt(3).getTag()).URL.split("v=")[1];
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri
									.parse("vnd.youtube://" + id));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivity().startActivity(intent);
						} catch (Exception ex) {
							Intent i = new Intent(Intent.ACTION_VIEW, Uri
									.parse(((URLUpdateoption) ((LinearLayout) view)
											.getChildAt(3).getTag()).URL));
							startActivity(i);
						}
					}
				} else {
					// Non-launch entries ask for confirmation. Yes runs UpdateWithDelete, which
					// deletes the folders first and then passes this URL to Update.
					final String title = ((URLUpdateoption) ((LinearLayout) view)
							.getChildAt(3).getTag()).getTitle();
					final String updateURL = ((URLUpdateoption) ((LinearLayout) view)
							.getChildAt(3).getTag()).getURL();
					new AlertDialog.Builder(getActivity())
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle("Update....")
							.setMessage(
									"Are you sure you want to update\n" + title)
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											   new UpdateWithDelete().execute(updateURL);										
										}
									}).setNegativeButton("No", null).show();
				}
			} catch (Exception ec) {
			}
		}
		
		if (view.getId() == R.id.preview) {
			String URLYoutube="";
				try {
					
				    // Preview buttons carry the preview URL as their tag. A null tag throws here,
				    // which leaves URLYoutube empty, so the fallback starts nothing.
				    URLYoutube = view.getTag().toString();
					String id = URLYoutube.split("v=")[1];
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("vnd.youtube://" + id));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					getActivity().startActivity(intent);
				} catch (Exception ec) {
					
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(URLYoutube));
					if (URLYoutube.length() > 0)
						getActivity().startActivity(i);
				}
			

		}
		
	}

	/**
	 * Broadcasts a start intent. Only when the URL contains a dot does it enqueue a download into
	 * public Downloads, named update_ plus the current epoch milliseconds plus the derived
	 * extension.
	 */
	private void Update(String URL) {
		try {
			Intent startIntent = new Intent("com.avs.update.SEND_START_");
			getActivity().sendBroadcast(startIntent);
		} catch (Exception ex) {

		}
		if (URL.contains(".")) {
			String extension = URL.substring(URL.lastIndexOf("."));
			try {
				if (extension.contains("?")) {
					String[] tmp = extension.split("\\?");
					if (tmp.length >= 2) {
						extension = tmp[0].trim();
					}
				}
			} catch (Exception ex) {
			}
			if (extension.contains("/")) {
				extension = "";
			}
			DownloadManager.Request request = new DownloadManager.Request(
					Uri.parse(URL));
			request.allowScanningByMediaScanner();

			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
			String timestamp = "" + new Date().getTime();
			Log.e("NATIVE", "NATIVE update_" + timestamp + extension);
			request.setDestinationInExternalPublicDir(
					Environment.DIRECTORY_DOWNLOADS, "update_" + timestamp
							+ extension);
			DownloadManager dm = (DownloadManager) getActivity()
					.getSystemService(Context.DOWNLOAD_SERVICE);
			long currentID = dm.enqueue(request);
			// INTERNAL_DB maps the download id to the saved file name, and
			// DOWNOLAD_INFO_INTERNAL_DB maps it to the source URL, which the receiver uses to find
			// the row. commit writes synchronously.
			getActivity()
					.getSharedPreferences("INTERNAL_DB",
							Context.MODE_PRIVATE).edit()
					.putString("" + currentID, "update_" + timestamp + extension).commit();
			 
			getActivity()
			.getSharedPreferences("DOWNOLAD_INFO_INTERNAL_DB",
					Context.MODE_PRIVATE).edit()
			.putString("" + currentID, URL)
			.commit();

		 
			// Every row with the same trimmed URL gets the id and status 0, which makes the
			// adapter show its progress bar.
			for(int j=0;j<arr.size();j++)
			{
				if(arr.get(j).getURL().trim().equals(URL.trim()))
				{
					arr.get(j).setInfo("Downloading...  ");
					arr.get(j).setCurrentID(currentID);
					arr.get(j).setCurrent_status(0);
				}
			}
			try
			{
				adapter.notifyDataSetChanged();
			}
			catch(Exception ec)
			{
				
			}
		}

	}

	/**
	 * The progress dialog is built when the task object is constructed, so an activity must be
	 * attached at that point, not just at execute.
	 */
	private class GetAllInfo extends AsyncTask<Void, Void, ArrayList<URLUpdateoption>> {

		ProgressDialog pg = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute() {
			pg.setMessage("Please Wait...");
			pg.setCancelable(false);
			pg.show();

			super.onPreExecute();
		}

		@Override
		protected ArrayList<URLUpdateoption> doInBackground(Void... params) {
		    return new MessageAPI(getActivity()).GetALLINFO();
		}

		@Override
		protected void onPostExecute(ArrayList<URLUpdateoption> result) {

			if (pg != null && pg.isShowing()) {
				pg.dismiss();
			}
			// arr is cleared even when the result is null or empty, but the adapter is notified
			// only when there are rows.
			arr.clear();
			if (result != null && result.size() > 0) {
				 
				for (int i = 0; i < result.size(); i++) {
					// Titles are numbered by position: the second entry, titled Foo, becomes 2.
					// Foo. Info and progress fields start fresh.
					arr.add(new URLUpdateoption((i+1)+". "+result.get(i).getTitle(), result.get(i).getURL(), result.get(i).isIs_launch(),result.get(i).getPreviewURL()));
				}
				if (adapter != null) {				    
					((BaseAdapter) listV.getAdapter()).notifyDataSetChanged();
				}
			}			 
			super.onPostExecute(result);
		}
	}

	private class GetReceiverInfo extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Both actions carry the download id under ID, which is turned back into a URL
				// through DOWNOLAD_INFO_INTERNAL_DB. An unknown id yields an empty string, which
				// matches only rows whose trimmed URL is empty.
				if ("com.avs.update.SEND_INSTALLING_".equals(intent.getAction())) {
					long ID = intent.getExtras().getLong("ID");
					String url = getActivity()
							.getSharedPreferences("DOWNOLAD_INFO_INTERNAL_DB",
									Context.MODE_PRIVATE)
							.getString("" + ID, "");
					for(int j=0;j<arr.size();j++)
					{
						if(arr.get(j).getURL().trim().equals(url.trim()))
						{
							arr.get(j).setInfo("Installing...  ");
							// 100 keeps the progress bar visible and full, because the row still
							// holds its download id.
							arr.get(j).setCurrent_status(100);
						}
					}				 
					adapter.notifyDataSetChanged();
					return;
				}
				if ("com.avs.update.SEND_COMPLETE_".equals(intent.getAction())) {
					long ID = intent.getExtras().getLong("ID");
					String url = getActivity()
							.getSharedPreferences("DOWNOLAD_INFO_INTERNAL_DB",
									Context.MODE_PRIVATE)
							.getString("" + ID, "");
					for(int j=0;j<arr.size();j++)
					{
						if(arr.get(j).getURL().trim().equals(url.trim()))
						{
							arr.get(j).setInfo("Update has successfully completed");
							// Resetting both fields hides the progress bar and stops CheckStatus
							// from polling this row; the id's URL entry is removed next.
							arr.get(j).setCurrent_status(-1);
							arr.get(j).setCurrentID(-1);
							 
						}
					}				
					getActivity().getSharedPreferences(
							"DOWNOLAD_INFO_INTERNAL_DB", Context.MODE_PRIVATE)
					.edit().remove("" + ID).commit();
					 
					adapter.notifyDataSetChanged();
					return;
				}
			} catch (Exception ec) {

			}
		}
		
	}	
	
	
	 
	
	/**
	 * Recycled row views are reused through ViewHolder, and every row and preview button reports
	 * clicks to the fragment's onClick.
	 */
	class Optionadapter extends ArrayAdapter<URLUpdateoption>
	{
		private int resource;
	    private LayoutInflater inflater;
	    private Context ctx;
	
		public Optionadapter(Context context, int resource, List<URLUpdateoption> objects) 
		{
			super(context, resource, objects);
			this.resource = resource;
			ctx = context;
			inflater = LayoutInflater.from(ctx);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View view;
		    final ViewHolder holder;
		    if (convertView == null) 
		    {
		        view = inflater.inflate(resource, parent, false);
		        holder = new ViewHolder();
		        holder.root = (LinearLayout) view.findViewById(R.id.rootitems);
		         
		        holder.row_1_item = (TextView) view.findViewById(R.id.row_1_item);
		        holder.row_2_item = (TextView) view.findViewById(R.id.row_2_item);
		        holder.preview = (Button) view.findViewById(R.id.preview);	 
		        holder.preview.setOnClickListener(VersionFragment.this);
		        holder.viewTest=view.findViewById(R.id.viewtest____);
		        holder.pg=(ProgressBar) view.findViewById(R.id.currentstatus);
		        
		        view.setTag(holder);
		    } 
		    else 
		    {
		        view = convertView;
		        holder = (ViewHolder) convertView.getTag();
		    }
		    final URLUpdateoption obj = getItem(position);
		    if(obj!=null)
		    {
		    	// The row object is tagged on viewtest____ so that onClick can reach it through
		    	// the root layout's child at index 3.
		    	holder.viewTest.setTag(obj);
		    	holder.row_1_item.setText(obj.getTitle());
		    	holder.row_1_item.setTag(obj.getURL());
		    	// Null or blank info hides the second line instead of leaving an empty gap.
		    	if(obj.getInfo()==null)
		    	{
		    		holder.row_2_item.setText("");
		    		holder.row_2_item.setVisibility(View.GONE);
		    	}
		    	else
		    	{
		    		if(obj.getInfo().trim().length()==0)
		    		{
		    			holder.row_2_item.setText("");
			    		holder.row_2_item.setVisibility(View.GONE);
		    		}
		    		else
		    		{
		    			holder.row_2_item.setVisibility(View.VISIBLE);
		    			holder.row_2_item.setText(obj.getInfo().trim());
		    		}
		    	}
		    	// The bar shows only while a download id is set and status is not -1. CheckStatus
		    	// ignores a -1 poll result, so a download that stops running keeps its last
		    	// percentage until a broadcast resets it.
		    	if(obj.getCurrentID()!=-1 && obj.getCurrent_status()!=-1)
				{
		    		holder.pg.setVisibility(View.VISIBLE);
					holder.pg.setProgress(obj.getCurrent_status());
				}
				else
				{
					 holder.pg.setVisibility(View.GONE);
					 holder.pg.setProgress(0);
				}		    	
		    	try
		    	{
		    		holder.preview.setTag(obj.getPreviewURL());
		    	}catch(Exception ec)
		    	{
		    		
		    	}
		        holder.root.setOnClickListener(VersionFragment.this);
		    }
		    return view;
		}
		class ViewHolder
		{
		    TextView row_1_item,row_2_item;		   
		    Button  preview;		    
		    View viewTest;
		    LinearLayout root;
		    ProgressBar pg;
		}
		@Override
		public void notifyDataSetChanged() {		 
			super.notifyDataSetChanged();			
		}	
	}
	
	/**
	 * Polls each row that has a download id and refreshes the list only if some percentage
	 * changed. It reschedules itself every time, until onPause removes it.
	 */
	private Runnable CheckStatus=new Runnable() {
		@Override
		public void run() {
			if(arr!=null && arr.size()>0)
			{
				boolean check=false;
				for(int i=0;i<arr.size();i++)
				{
					if(arr.get(i).getCurrentID()!=-1)
					{
						int status=GetProcessDownload(arr.get(i).getCurrentID());
						if(status!=-1)
						{
							if(status!=arr.get(i).getCurrent_status())
							{
								check=true;
							    arr.get(i).setCurrent_status(status);
							}
						}
					}
				}
				if(check)
				{
					adapter.notifyDataSetChanged();
				}
			}
			
			mhandler.postDelayed(CheckStatus, 1500);
		}
	};
	
	/**
	 * Returns the percent done of a running download, or -1 when the download is not running, is
	 * not found, or has no known total size yet.
	 */
	private int GetProcessDownload(long downloadId)
	{
		int progress=-1;
		DownloadManager downloadManager =(DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();		 
		if (query != null) {
			query.setFilterById(downloadId);
			query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
			Cursor c = downloadManager.query(query);
			if (c.moveToNext()) {
				// Columns are found by name. 512 of 2048 bytes gives 25, and the cast truncates,
				// so 2047 of 2048 gives 99.
				long total = 0, restbyte = -1;
				for (int i = 0; i < c.getColumnCount(); i++) {
					if (c.getColumnName(i).equalsIgnoreCase("bytes_so_far")) {
						restbyte = c.getLong(i);
					}
					if (c.getColumnName(i).equalsIgnoreCase("total_size")) {
						total = c.getLong(i);
					}					 
				}
				if (total > 0)
					progress = (int) ((restbyte / (double) total) * 100);
			}
			c.close();
		}
		return progress;
	}
	
	/**
	 * Deletes the userdata and addons folders under another app's external files directory before
	 * starting the download. A failure in either deletion is ignored, so the download still
	 * starts.
	 */
	private class UpdateWithDelete extends AsyncTask<String, Void,String> {

		ProgressDialog pg = new ProgressDialog(getActivity());
		 
		 /**
		  * Works depth first, deleting children before their directory, because a non-empty
		  * directory cannot be deleted.
		  */
		 void DeleteRecursive( File fileOrDirectory) {
	            if( fileOrDirectory.isDirectory()){
	                for (File child : fileOrDirectory.listFiles())
	                    DeleteRecursive(child);
	            }
	 
	            fileOrDirectory.delete();
	     }
		@Override
		protected void onPreExecute() {
			pg.setMessage("Please wait...");
			pg.setCancelable(false);
			pg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {			
			try
			{
				DeleteRecursive(new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/Android/data/org.xbmc.kodi/files/.kodi/userdata/"));
			}catch(Exception ec)
			{
				
			}	
			 
			try
			{
				DeleteRecursive(new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/Android/data/org.xbmc.kodi/files/.kodi/addons/"));
			}catch(Exception ec)
			{
				
			}	
			 
			// Passes the URL through unchanged, so that onPostExecute can hand it to Update on the
			// UI thread.
			return params[0];			 
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (pg != null && pg.isShowing()) {
				pg.dismiss();
			}
			Update(result);
		}
	}
}
