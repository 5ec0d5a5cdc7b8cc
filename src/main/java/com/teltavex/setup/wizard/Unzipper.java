/*
 * Extracts a zip archive into a destination directory, then deletes a file of the same name from
 * the public Downloads folder. unzip does the work on a new background thread and, on success,
 * broadcasts a completion intent carrying the given id, which the fragment's receiver uses to mark
 * the matching list entry as done. unzipwithoutnotification runs on the caller's thread, logs
 * failures and sends no broadcast. If extraction throws, both return early, so neither the
 * broadcast nor the cleanup happens.
 */
package com.teltavex.setup.wizard;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public class Unzipper {
	private static String LOG_TAG=Unzipper.class.getSimpleName();
	/**
	 * Returns as soon as the thread starts; the outcome is reported only through the completion
	 * broadcast, whose ID extra lets the receiver find the matching row.
	 */
	public static void unzip(final Context ctx,final Long id,final File file, final File destination)
			throws ZipException, IOException {
		new Thread() {
			public void run() {
				ZipInputStream zin;
				try {
						zin = new ZipInputStream(new FileInputStream(file));
						
						String workingDir = destination.getAbsolutePath() + "/";
						// Every extracted entry must resolve under this prefix. The trailing
						// separator stops a sibling such as dest-other from matching dest.
						String canonicalDir = destination.getCanonicalPath() + File.separator;
						byte[] buffer = new byte[4096];
						ZipEntry entry;
						while ((entry = zin.getNextEntry()) != null) {
							// Skip entries that would end up outside the destination
							if (!new File(workingDir, entry.getName()).getCanonicalPath().startsWith(canonicalDir)) {
								continue;
							}
							if (entry.isDirectory()) {
								// Assume directories are stored parents first
								// then children.
								File dir = new File(workingDir, entry.getName());
								if (!dir.exists()) {
									dir.mkdirs();
								}
								continue;
							}
							// Creates missing parents even when the archive has no directory
							// entries for them.
							new File(workingDir, entry.getName()).getParentFile().mkdirs();
							FileOutputStream fos = new FileOutputStream(
									workingDir + entry.getName());

							int bytesRead;
							// read returns -1 at the end of the current entry, not the end of the
							// archive, so each file gets only its own bytes.
							while ((bytesRead = zin.read(buffer)) != -1) {
								fos.write(buffer, 0, bytesRead);
							}
							fos.close();
						}
						zin.close();
				} catch (Exception e) {
					return;
				}
				try {
					// Sent only after extraction finishes without an exception; any failure to
					// send is ignored.
					Intent completeIntent = new Intent(
							"com.avs.update.SEND_COMPLETE_");
					completeIntent.putExtra("ID", id);
					ctx.sendBroadcast(completeIntent);
				} catch (Exception e1) {

				}				
				try {
					// Deletes, by name, the archive from public Downloads, where the fragment's
					// DownloadManager requests save their files. If file lives elsewhere, only a
					// same-named file in Downloads is removed.
					File tmp = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/"
							+ Environment.DIRECTORY_DOWNLOADS,
							file.getName().trim());
					tmp.setReadable(true);
					tmp.setExecutable(true);
					tmp.setWritable(true);
					tmp.delete();
				} catch (Exception ex) {
				}
			}
		}.start();

	}
	/**
	 * Performs the same extraction as unzip, but synchronously on the calling thread, with
	 * failures logged and no completion broadcast.
	 */
	public static void unzipwithoutnotification(final Context ctx,final File file, final File destination)
			throws ZipException, IOException {		
				ZipInputStream zin;
				try {
						zin = new ZipInputStream(new FileInputStream(file));						
						String workingDir = destination.getAbsolutePath() + "/";
						String canonicalDir = destination.getCanonicalPath() + File.separator;
						byte[] buffer = new byte[4096];
						ZipEntry entry;
						while ((entry = zin.getNextEntry()) != null) {
							// Skip entries that would end up outside the destination
							if (!new File(workingDir, entry.getName()).getCanonicalPath().startsWith(canonicalDir)) {
								continue;
							}
							if (entry.isDirectory()) {
								// Assume directories are stored parents first
								// then children.
								File dir = new File(workingDir, entry.getName());
								if (!dir.exists()) {
									dir.mkdirs();
								}
								continue;
							}
							new File(workingDir, entry.getName()).getParentFile().mkdirs();
							FileOutputStream fos = new FileOutputStream(
									workingDir + entry.getName());

							int bytesRead;
							while ((bytesRead = zin.read(buffer)) != -1) {
								fos.write(buffer, 0, bytesRead);
							}
							fos.close();
						}
						zin.close();
				} catch (Exception e) {
					Log.e(LOG_TAG, "FAILED>>> "+ e.toString());
					return;
				}							
				try {
					File tmp = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/"
							+ Environment.DIRECTORY_DOWNLOADS,
							file.getName().trim());
					tmp.setReadable(true);
					tmp.setExecutable(true);
					tmp.setWritable(true);
					tmp.delete();
				} catch (Exception ex) {
				}
			

	}
}
