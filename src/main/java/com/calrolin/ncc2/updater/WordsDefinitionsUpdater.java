/*
 * Keeps the app's local word-definition files in step with a remote server, using a TCP socket
 * that carries JSON messages, each ended by a carriage return. connect() starts a SocketConnection
 * thread, which follows any overload redirect to another port and then starts a SocketReceiver.
 * The receiver splits incoming text into messages for a MessageProcessor, which parses each one
 * and posts a UIUpdater to the main thread, where the registered listeners are notified. Requests
 * go out through send(): checkForUpdate sends a combined MD5 of the local files, getUpdateInfos
 * sends the per-file hashes gathered by that same pass, and performAdd asks for one file.
 * Downloads and deletions touch only a words_definitions_tmp copy made by setupTemporaryFolder,
 * which setNewCategoriesPath later swaps in, so that copy must exist before adds or deletes are
 * applied.
 */
package com.calrolin.ncc2.updater;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calrolin.ncc2.matchmanager.Category;
import com.calrolin.ncc2.matchmanager.MatchManager;
import com.calrolin.ncc2.utils.Base64;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordsDefinitionsUpdater {

	/**
	 * Default endpoint: SocketConnection starts on this port, and it stops retrying once the port
	 * is back to this value.
	 */
	private static final String host = "updates-host.example";
	private static final int port = 4444;

	/**
	 * Created by the first getInstance call; that call's context is kept for the life of the
	 * process.
	 */
	private static WordsDefinitionsUpdater instance = null;

	/**
	 * A non-null socket is what isConnected reports as connected; the socket and the two streams
	 * are set by SocketConnection and used by send and SocketReceiver.
	 */
	private Socket socket = null;
	private OutputStreamWriter outWriter = null;
	private BufferedReader inReader = null;
	
	/* Socket message constants */
	private final String lineSeparator = "\r";
	
	/* Server message constants */
	private final static String CHECK_FOR_UPDATE = "check_global_md5";
	/**
	 * Values sent in a request's "method" field and matched against a reply's "for_method" field;
	 * NEED_TO_UPDATE and UP_TO_DATE are the only accepted values of a check reply.
	 */
	private final static String GET_UPDATE_INFOS = "get_update_files_list";
	private final static String PERFORM_ADD = "get_file";
	private final static String NEED_TO_UPDATE = "need_to_update";
	private final static String UP_TO_DATE = "up_to_date";
	
	/* Threads */
	private SocketReceiver receiverThread = null;
	/**
	 * The receiver creates it and disconnect stops it; it is null while disconnected.
	 */
	private MessageProcessor processorThread = null;

	/**
	 * All listener callbacks from network threads are posted here, so they run on the Android main
	 * thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private Context context;
	private ArrayList<WordsDefinitionsUpdaterEventListener> listeners;

	/**
	 * Guards only the listeners list; notification works on copies, so the lock is never held
	 * during callbacks.
	 */
	private Object mLock = new Object();

	private WordsDefinitionsUpdater(Context context) {
		this.context = context;
		listeners = new ArrayList<WordsDefinitionsUpdaterEventListener>();
	}

	/**
	 * Calls after the first return the same object and ignore the context argument.
	 */
	public static WordsDefinitionsUpdater getInstance(Context context) {
		if(instance == null) {
			instance = new WordsDefinitionsUpdater(context);
		}
		
		return instance;
	}
	
	public void addEventListener(WordsDefinitionsUpdaterEventListener listener) {
		synchronized(mLock) {
			listeners.add(listener);
		}
	}
	
	public void removeEventListener(WordsDefinitionsUpdaterEventListener listener) {
		synchronized(mLock) {
			listeners.remove(listener);
		}
	}
	
	/**
	 * Listeners may add or remove themselves while being notified, because the loop walks this
	 * copy and not the live list.
	 */
	private ArrayList<WordsDefinitionsUpdaterEventListener> getListenersCopy() {
		ArrayList<WordsDefinitionsUpdaterEventListener> cpListeners;
		
		synchronized(mLock) {
			cpListeners = new ArrayList<WordsDefinitionsUpdaterEventListener>(listeners);
		}
		
		return cpListeners;
	}
	
	/**
	 * Converts with the platform default charset before encoding.
	 */
	private String encodeBase64(String str) {
		return Base64.encodeBytes(str.getBytes());
	}
	
	/**
	 * Returns null when decoding throws, and callers must handle that.
	 */
	private String decodeBase64(String str) {
		String result = null;
		
        try {
			result = new String(Base64.decode(str));
		} catch (IOException e) {}
		
		return result;
	}
	
	/**
	 * Builds a JSON object from params plus a "method" key, e.g. params {"value": "animals_3"}
	 * with PERFORM_ADD gives fields value and method. Returns null if the put throws.
	 */
	private String prepareMessage(String method, Map<String, Object> params) {
		JSONObject jsonObj;
		
		if(params != null) {
			jsonObj = new JSONObject(params);
		}
		else {
			jsonObj = new JSONObject();
		}
		
		String msg = null;
		
		try {
			jsonObj.put("method", method);
			msg = jsonObj.toString();
		} catch (JSONException e) {}
		
		return msg;
	}
	
	/**
	 * When already connected, listeners are told at once on the calling thread; otherwise the
	 * result arrives later on the main thread through UIUpdater(true).
	 */
	public void connect() {
		if(socket != null) {
			ArrayList<WordsDefinitionsUpdaterEventListener> cpList = getListenersCopy();
			
			for(WordsDefinitionsUpdaterEventListener listener: cpList) {
				listener.connectionEstablished(this);
			}
		}
		else {
			new SocketConnection().start();
		}
	}
	
	/**
	 * Worker threads only get a stop flag and leave at their next loop check. connectionClosed is
	 * posted whether or not the close succeeded. The receiver thread calls this itself when the
	 * stream ends.
	 */
	public void disconnect() {
		if(socket != null) {
			if(receiverThread != null) {
				receiverThread.stop();
				receiverThread = null;
			}
			
			if(processorThread != null) {
				processorThread.stop();
				processorThread = null;
			}

			try {
				socket.close();
				socket = null;
				
				mainHandler.post(new UIUpdater(true, true));
			} catch (IOException e) {
				socket = null;
				
				mainHandler.post(new UIUpdater(true, true));
			}			
		}
	}
	
	public boolean isConnected() {
		return (socket != null);
	}
		
	/**
	 * Case-insensitive match of a directory name against each category's dictionary prefix;
	 * returns null when none matches.
	 */
	private Category getCategoryByDirectoryPath(String directory) {
		ArrayList<Category> categories = MatchManager.getInstance().allCategories;
		
		Category category = null;
		
		for(Category cat: categories) {
			if(cat.getDictionaryPrefix().equalsIgnoreCase(directory)) {
				category = cat;
				break;
			}
		}
		
		return category;
	}
	
	/**
	 * Canonical paths resolve ".." and links, so /a/tmp/../x becomes /a/x and fails the check. The
	 * trailing separator keeps a sibling such as /a/tmpX from matching /a/tmp. Any IOException
	 * counts as outside.
	 */
	private boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Returns the text before the last underscore, e.g. "animals_3" gives "animals"; a name with
	 * no underscore makes substring throw.
	 */
	private String getDirectoryByCategoryFileName(String filename) {
		int lastIndexUnderscore = filename.lastIndexOf('_');
		return filename.substring(0, lastIndexUnderscore);
	}
	
	/**
	 * Filled by getGlobalMD5 and read by getUpdateInfos, so checkForUpdate must have run first.
	 */
	private ArrayList<JSONObject> categoriesFiles;
	
	private JSONArray getCategoriesFiles() {
		JSONArray arr = new JSONArray();
		
		for(JSONObject obj: categoriesFiles) {
			arr.put(obj);
		}
		
		return arr;
	}
	
	/**
	 * Each file hash is MD5 of the file name without its last extension, followed by the hex MD5
	 * of its content, in uppercase. Each category sum is MD5 of its file hashes, sorted and
	 * joined. The global value is MD5 of every file hash, sorted and joined. Returns null when the
	 * folder is missing or any step throws.
	 */
	private String getGlobalMD5() {
		
		categoriesFiles = new ArrayList<JSONObject>();
		
		String globalMD5 = null;
		
		/* File location: $applicationDirectoryPath/words_definitions/$category_prefix */
		File applicationDirectoryPath = context.getFilesDir();
		File wordsDir = new File(applicationDirectoryPath + "/words_definitions");
		if(wordsDir.exists() && wordsDir.isDirectory()) {
			try {
				String[] categoryDirs = wordsDir.list();
				// Sorting fixes the order of the category entries sent later by getUpdateInfos.
				Arrays.sort(categoryDirs);
				
				ArrayList<String> globalSumMD5 = new ArrayList<String>();
				
				for(String catDir: categoryDirs) {
					// A directory with no matching category leaves this null, so the next put
					// throws and the whole result becomes null.
					Category category = getCategoryByDirectoryPath(catDir);
					
					JSONObject categoryObject = new JSONObject();
					categoryObject.put("dictionary_prefix", category.getDictionaryPrefix() + "_");
					categoryObject.put("name_id", category.getId());
					
					File categoryDir = new File(wordsDir + "/" + catDir);
					if(categoryDir.exists() && categoryDir.isDirectory()) {
						String[] categoryFiles = categoryDir.list();
						
						ArrayList<String> filesMD5 = new ArrayList<String>();
						
						JSONObject fileObj = new JSONObject();
						
						for(String file: categoryFiles) {
							File f = new File(categoryDir + "/" + file.trim());
							
							FileInputStream fInput = new FileInputStream(f);
							
							String contentMD5 = getStringMD5FromFile(fInput);
							fInput.close();
							
							// Example: "animals_3.txt" with content hash H is hashed as
							// MD5("animals_3" + H). A name with no dot throws here.
							String md5 = getStringMD5(file.substring(0, file.lastIndexOf('.')) + contentMD5);
							
							md5 = md5.toUpperCase();
							
							// Get rid of the extension in the categories list
							int dotIndex = file.indexOf('.');
							// This cuts at the first dot while the hash input above cuts at the
							// last, so the two differ only for names with several dots.
							String filename = file.substring(0, dotIndex);
							
							fileObj.put(filename, md5);
							
							filesMD5.add(md5);
							
							globalSumMD5.add(md5);
						}
						
						categoryObject.put("files", fileObj);
						
						// Sorting makes the category sum independent of the order in which the
						// directory is listed.
						Collections.sort(filesMD5);
						
						String categoryMD5 = "";
						
						for(String md5: filesMD5) {
							categoryMD5 = categoryMD5 + md5;
						}
						
						categoryObject.put("category_sum", getStringMD5(categoryMD5).toUpperCase());
						
						categoriesFiles.add(categoryObject);
					}
				}
				
				// The global hash covers every file across all categories, so it changes whenever
				// any single file hash changes.
				Collections.sort(globalSumMD5);
				
				String totalUnifiedMD5 = "";
				
				for(String md5: globalSumMD5) {
					totalUnifiedMD5 = totalUnifiedMD5 + md5; 
				}
				
				// Hex from encodeHexString is already uppercase; checkForUpdate uppercases it
				// again before sending.
				globalMD5 = getStringMD5(totalUnifiedMD5);
				
			} catch (Exception e) {
				
			}
		}
		
		return globalMD5;
	}
	
	/**
	 * Copies each category directory one level deep into the temporary folder. The first IO
	 * failure returns false and leaves a partial copy. It returns true without creating anything
	 * when the live folder is missing.
	 */
	public boolean setupTemporaryFolder() {
		File applicationDirectoryPath = context.getFilesDir();
		File wordsDir = new File(applicationDirectoryPath + "/words_definitions");
		if(wordsDir.exists() && wordsDir.isDirectory()) {
			File tempDir = new File(applicationDirectoryPath + "/words_definitions_tmp");
			if(tempDir.exists() && tempDir.isDirectory()) {
				/* The tmp folder should not exist here */
				deleteTemporaryFolder();
			}
			tempDir.mkdir();
			
			String[] directories = wordsDir.list();
			
			for(String directory: directories) {
				File catTempDir = new File(tempDir + "/" + directory);
				catTempDir.mkdirs();
				
				File catFilesDir = new File(wordsDir + "/" + directory);
				String[] files = catFilesDir.list();
				
				for(String file: files) {
					InputStream in = null;
					OutputStream out = null;
					try {
						in = new FileInputStream(catFilesDir + "/" + file);
						out = new FileOutputStream(catTempDir + "/" + file);
						
						// copyFile closes the output stream itself; the flush and close after it
						// act on a stream that is already closed.
						copyFile(in, out);
						in.close();
						out.flush();
						out.close();
					}
					catch(IOException e) {
						// An incomplete copy must not replace the dictionaries
						try {
							if(in != null) in.close();
							if(out != null) out.close();
						} catch(IOException e1) {}
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Only sends the request; the file is written when the matching get_file reply reaches
	 * UIUpdater.
	 */
	public void performAdd(String filename) {
		
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("value", filename);
		
		String message = prepareMessage(PERFORM_ADD, params);
		
		send(message);
	}
	
	/**
	 * Works synchronously on the temporary copy and notifies listeners on the caller's thread.
	 * Nothing is reported when the temporary folder does not exist.
	 */
	public void performDelete(String filename) {
		String directory = getDirectoryByCategoryFileName(filename);
		
		File applicationDirectoryPath = context.getFilesDir();
		File wordsDir = new File(applicationDirectoryPath + "/words_definitions_tmp");
		if(wordsDir.exists() && wordsDir.isDirectory()) {
			
			File fileToDelete = new File(wordsDir  + "/" + directory + "/" + filename);
			
			// The containment check rejects names that resolve outside the temporary folder before
			// anything is deleted.
			if(isInsideDirectory(wordsDir, fileToDelete) && fileToDelete.exists()) {
				fileToDelete.delete();

				ArrayList<WordsDefinitionsUpdaterEventListener> cpList = getListenersCopy();
				
				for(WordsDefinitionsUpdaterEventListener listener: cpList) {
					listener.updateActionTaskSuccessfullyPerformed(this);
				}
				
			}
			else {
				ArrayList<WordsDefinitionsUpdaterEventListener> cpList = getListenersCopy();
				
				for(WordsDefinitionsUpdaterEventListener listener: cpList) {
					listener.updateActionTaskFailed(this);
				}
			}
		}
	}
	
	/**
	 * An update is a fresh download, and the reply handler overwrites the existing file.
	 */
	public void performUpdate(String filename) {
		
		performAdd(filename);
		
	}
	
	/**
	 * Deletes exactly two levels: the files in each category folder, then the folders, then the
	 * root. File.delete does not remove non-empty directories.
	 */
	public void deleteTemporaryFolder() {
		
		File applicationDirectoryPath = context.getFilesDir();
		File tempDir = new File(applicationDirectoryPath + "/words_definitions_tmp");
		String[] directories = tempDir.list();
		
		// No temporary folder yet when the update fails before it is set up.
		if(directories == null) {
			return;
		}
		
		for(String directory: directories) {
			File catTempDir = new File(tempDir + "/" + directory);
			
			String[] files = catTempDir.list();
			
			for(String file: files) {
				File catTempFile = new File(catTempDir + "/" + file);
				catTempFile.delete();
			}
			
			catTempDir.delete();
		}
		
		tempDir.delete();
		
	}

	/**
	 * Empties the live folder two levels deep, then renames the temporary folder into its place.
	 * When no temporary folder exists, the rename fails and the live folder is left as it was.
	 */
	public void setNewCategoriesPath() {
		
		File applicationDirectoryPath = context.getFilesDir();
		File tmpDir = new File(applicationDirectoryPath + "/words_definitions_tmp");
		if(tmpDir.exists() && tmpDir.isDirectory()) {
			

			/* Delete the actual directory */
			File actDir = new File(applicationDirectoryPath + "/words_definitions");
			String[] directories = actDir.list();
			
			for(String directory: directories) {
				File catActDir = new File(actDir + "/" + directory);
				
				String[] files = catActDir.list();
				
				for(String file: files) {
					File catActFile = new File(catActDir + "/" + file);
					catActFile.delete();
				}
				
				catActDir.delete();
			}
			
			actDir.delete();
		}
		
		tmpDir.renameTo(new File(applicationDirectoryPath + "/words_definitions"));
	}
	
	/**
	 * Copies in 1 KB chunks until read returns -1; closes the output but leaves the input to the
	 * caller.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		
		int read;
		
		while((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		out.close();
	}
	
	private String getFileContent(FileInputStream fInput) throws IOException {
		
		String fileContent = "";
		byte[] buffer = new byte[1024];
		
		while(fInput.read(buffer) != -1) {
			fileContent = fileContent + new String (buffer);
		}
		
		fInput.close();
		
		return fileContent;
	}
	
	/**
	 * Hashes the string's default-charset bytes; the result is 32 uppercase hex characters, or
	 * null if the digest cannot be created.
	 */
	private String getStringMD5(String input) {
		String md5 = null;

		try {
			//Create MessageDigest object for MD5
			MessageDigest md = MessageDigest.getInstance("MD5");

			//Update input string in message digest
			byte[] bytes = input.getBytes();
			md.update(bytes, 0, bytes.length);

			//Converts message digest value in base 16 (hex)

			md5 = encodeHexString(md.digest());

		} catch (Exception e) {
			//Do nothing
		}

		return md5;
	}

	/**
	 * Reading the stream to its end through DigestInputStream feeds every byte to the digest. The
	 * caller still has to close the stream.
	 */
	private String getStringMD5FromFile(InputStream file) {
		String md5 = null;
		
		try {
			//Create MessageDigest object for MD5
			MessageDigest md = MessageDigest.getInstance("MD5");
			
			//Read the whole stream through the message digest
			DigestInputStream digestStream = new DigestInputStream(file, md);
			byte[] buffer = new byte[1024];
			
			while(digestStream.read(buffer) != -1) { }
			
			md5 = encodeHexString(md.digest());
			
		} catch(Exception e) {
			//Do nothing
		}
		
		return md5;
	}
	
	/**
	 * Each byte is masked to 0..255 and zero-padded to two digits, e.g. 0x0A gives "0a" and -1
	 * gives "ff", so MD5 yields 32 characters, uppercased at the end.
	 */
	private String encodeHexString(byte[] digest) {
		
		StringBuffer sb = new StringBuffer(digest.length * 2);
		
		for(int i = 0; i < digest.length; i++) {

			int v = digest[i] & 0xFF;

			if(v < 0x10) {
				sb.append('0');
			}

			sb.append(Integer.toHexString(v));
		}

		return sb.toString().toUpperCase();
	}
	
	/**
	 * The return value only says whether the request was sent; the server's verdict comes later as
	 * categoriesNeedToUpdate or categoriesUpToDate.
	 */
	public boolean checkForUpdate() {
		boolean result = false;

		// Sends every known category prefix with "_" appended, whether or not it has a local
		// directory.
		JSONArray categories = new JSONArray();
		
		ArrayList<Category> allCategories = MatchManager.getInstance().allCategories;
		for(Category category: allCategories) {
			categories.put(category.getDictionaryPrefix() + "_");
		}

		String globalMD5 = getGlobalMD5();
		if(globalMD5 == null) {
			return false;
		}
		
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("global_md5", globalMD5.toUpperCase());
		params.put("categories", categories);
		
		String message = prepareMessage(CHECK_FOR_UPDATE, params);
		result = send (message);

		return result;
		
	}
	
	/**
	 * Sends the category entries that the last getGlobalMD5 pass stored.
	 */
	public void getUpdateInfos() {
		
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		
		params.put("local_files_list", getCategoriesFiles());
		
		String message = prepareMessage(GET_UPDATE_INFOS, params);
		send(message);
		
	}
	
	/**
	 * Writes the message, then the carriage-return separator, then flushes. Returns false when not
	 * connected or when the write throws, including for a null message.
	 */
	private boolean send(String message) {
		
		boolean sent = false;
		
		if(socket != null) {
			if(outWriter != null) {
				try {
					outWriter.write(message);
					outWriter.write(lineSeparator);
					outWriter.flush();

					sent = true;
				} catch (Exception e) {}
			}
		}
		
		return sent;
	}
	
	/**
	 * Runs on the main thread in one of three modes: connection events when signalConnection is
	 * set, a serialization error when response is null, or a dispatch on the reply's for_method
	 * field.
	 */
	private class UIUpdater implements Runnable {
		private boolean signalConnection = false;
		private boolean isDisconnected = false;
		private JSONObject response = null;

		public UIUpdater() {
			
		}
		
		public UIUpdater(JSONObject response) {
			this.response = response;
		}

		public UIUpdater(boolean signalConnection) {
			this.signalConnection = signalConnection;
		}

		public UIUpdater(boolean signalConnection, boolean isDisconnected) {
			this.signalConnection = signalConnection;
			this.isDisconnected = isDisconnected;
		}

		@Override
		public void run() {
			if(signalConnection) {
				
				if(isDisconnected) {
					ArrayList<WordsDefinitionsUpdaterEventListener> cpList = getListenersCopy();
					
					for(WordsDefinitionsUpdaterEventListener listener: cpList) {
						listener.connectionClosed(WordsDefinitionsUpdater.this);
					}
				}
				else {
					// After SocketConnection finishes, a non-null socket means success and a null
					// socket means every attempt failed.
					if(isConnected()) {
						ArrayList<WordsDefinitionsUpdaterEventListener> cpList = getListenersCopy();
						
						for(WordsDefinitionsUpdaterEventListener listener: cpList) {
							listener.connectionEstablished(WordsDefinitionsUpdater.this);
						}

					}
					else {
						ArrayList<WordsDefinitionsUpdaterEventListener> cpList = getListenersCopy();
						
						for(WordsDefinitionsUpdaterEventListener listener: cpList) {
							listener.connectionFailed(WordsDefinitionsUpdater.this);
						}
					}
				}
			}
			else {
				// A null response means MessageProcessor could not parse the raw message.
				if(response == null) {
					WordsDefinitionsUpdater.this.createError();
				}
				else {
					try {
						
						String methodName = response.getString("for_method");
						
						// Error replies carry code and description fields, which are passed to
						// listeners inside an Error.
						if(methodName.equalsIgnoreCase("error")) {
							Error error = new Error("ArenaError: "
									+ response.getString("code")
									+ " - "
									+ response.getString("description"));
							
							ArrayList<WordsDefinitionsUpdaterEventListener> cpList = getListenersCopy();
							
							for(WordsDefinitionsUpdaterEventListener listener: cpList) {
								listener.requestDidFail(WordsDefinitionsUpdater.this, error);
							}
						}
						else if(methodName.equalsIgnoreCase(CHECK_FOR_UPDATE)) {
							
							String responseValue = response.getString("value");
							// Any value other than the two known ones is reported as a
							// serialization error.
							if(responseValue.equalsIgnoreCase(NEED_TO_UPDATE)) {
								
								ArrayList<WordsDefinitionsUpdaterEventListener> cpList = getListenersCopy();
								
								for(WordsDefinitionsUpdaterEventListener listener: cpList) {
									listener.categoriesNeedToUpdate(WordsDefinitionsUpdater.this);
								}
								
							} else if(responseValue.equalsIgnoreCase(UP_TO_DATE)) {
								
								ArrayList<WordsDefinitionsUpdaterEventListener> cpList = getListenersCopy();
								
								for(WordsDefinitionsUpdaterEventListener listener: cpList) {
									listener.categoriesUpToDate(WordsDefinitionsUpdater.this);
								}
								
							} else {
								
								WordsDefinitionsUpdater.this.createError();
								
							}
							
						} else if(methodName.equalsIgnoreCase(GET_UPDATE_INFOS)) {
							
							JSONArray toUpdate = response.getJSONArray("to_be_updated");
							JSONArray toAdd = response.getJSONArray("to_be_added");
							JSONArray toDelete = response.getJSONArray("to_be_deleted");
							
							// Copies each name list into an array in reply order.
							String toBeUpdate[] = new String[toUpdate.length()];
							for(int i = 0; i < toUpdate.length(); ++i) {
								toBeUpdate[i] = (String) toUpdate.get(i);
							}
							
							String toBeDelete[] = new String[toDelete.length()];
							for(int i = 0; i < toDelete.length(); ++i) {
								toBeDelete[i] = (String) toDelete.get(i);
							}
							
							String toBeAdd[] = new String[toAdd.length()];
							for(int i = 0; i < toAdd.length(); ++i) {
								toBeAdd[i] = (String) toAdd.get(i);
							}
						
							ArrayList<WordsDefinitionsUpdaterEventListener> cpList = getListenersCopy();
							
							for(WordsDefinitionsUpdaterEventListener listener: cpList) {
								// Arguments go in the order add, delete, update, unlike the order
								// of the fields read above.
								listener.updateInfos(WordsDefinitionsUpdater.this, toBeAdd, toBeDelete, toBeUpdate);
							}
						
						} else if(methodName.equalsIgnoreCase(PERFORM_ADD)) {
							
							// Reply fields: value holds the base64 file content, for_file_name
							// holds the name that picks the category folder.
							String data64 = response.getString("value");
							
							String fileName = response.getString("for_file_name");
							
							/* Get the string contained in the base64 string */
							String dataString = decodeBase64(data64);
							
							/* Get the path to where the file has to be created */
							
							String directory = getDirectoryByCategoryFileName(fileName);
							
							File applicationDirectoryPath = context.getFilesDir();
							File wordsDir = new File(applicationDirectoryPath + "/words_definitions_tmp");
							
							// Without a temporary folder the download is reported as failed and
							// nothing is written.
							if(wordsDir.exists() && wordsDir.isDirectory()) {

								File file = new File(wordsDir  + "/" + directory + "/" + fileName);
								
								try {
									
									// Rejects names that resolve outside the temporary folder,
									// such as ones containing "..".
									if(!isInsideDirectory(wordsDir, file)) {
										throw new IOException("Invalid file name: " + fileName);
									}
									
									// An existing file is recreated, and a new file is created
									// before writing; both branches use the default charset. A
									// null decode result makes the write throw, which is reported
									// as a failure.
									if(file.exists()) {
										file.delete();
										file.createNewFile();
									
										BufferedWriter fOut = new BufferedWriter(new FileWriter(file));
										
										fOut.write(dataString);
										fOut.close();
										
										/* Perform UI update */
										
										ArrayList<WordsDefinitionsUpdaterEventListener> cpList = getListenersCopy();
										
										for(WordsDefinitionsUpdaterEventListener listener: cpList) {
											listener.updateActionTaskSuccessfullyPerformed(WordsDefinitionsUpdater.this);
										}
										
									}
									else {
										file.createNewFile();
										
										PrintWriter fOut = new PrintWriter(file);
										
										char[] data = dataString.toCharArray();
										
										fOut.write(data);
										fOut.close();
									
										/* Perform UI update */
										
										ArrayList<WordsDefinitionsUpdaterEventListener> cpList = getListenersCopy();
										
										for(WordsDefinitionsUpdaterEventListener listener: cpList) {
											listener.updateActionTaskSuccessfullyPerformed(WordsDefinitionsUpdater.this);
										}
										
									}
									
								} catch (Exception e) {

									/* Perform UI update */
									
									ArrayList<WordsDefinitionsUpdaterEventListener> cpList = getListenersCopy();
									
									for(WordsDefinitionsUpdaterEventListener listener: cpList) {
										listener.updateActionTaskFailed(WordsDefinitionsUpdater.this);
									}
									
								}
								
							}
							else {
								/* Perform UI update */
								
								ArrayList<WordsDefinitionsUpdaterEventListener> cpList = getListenersCopy();
								
								for(WordsDefinitionsUpdaterEventListener listener: cpList) {
									listener.updateActionTaskFailed(WordsDefinitionsUpdater.this);
								}
								
							}
							
						} else {
							WordsDefinitionsUpdater.this.createError();
						}

					} catch (JSONException e) {
						WordsDefinitionsUpdater.this.createError();
					}
				}
			}
		}
		
	}

	/**
	 * Reports a fixed serialization error to every listener; used for unparsable messages, unknown
	 * methods and missing JSON fields.
	 */
	private void createError() {
		Error error = new Error("ArenaError: Serialization error");
		
		ArrayList<WordsDefinitionsUpdaterEventListener> cpList = getListenersCopy();
		
		for(WordsDefinitionsUpdaterEventListener listener: cpList) {
			listener.requestDidFail(WordsDefinitionsUpdater.this, error);
		}
	}

	/**
	 * Polls a synchronized queue every 250 ms, parses each message and posts one UIUpdater per
	 * message in arrival order. Messages still queued when stop is set are dropped.
	 */
	private class MessageProcessor implements Runnable {

		private volatile boolean stop = false;

		private Vector<String> messages;

		public MessageProcessor() {
			messages = new Vector<String>();
		}

		public void stop() {
			this.stop = true;
		}

		public void processMessage(String message) {
			messages.add(message);
		}


		@Override
		public void run() {

			while(stop != true) {

				if(messages.size() > 0) {
					String message = messages.remove(0);

					UIUpdater uiUpdater = null;
					try {
						JSONObject response = new JSONObject(message);

						uiUpdater = new UIUpdater(response);

					} catch (Exception e) {

						uiUpdater = new UIUpdater();
					}

					mainHandler.post(uiUpdater);

				} else {
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {}
				}

			}

		}

	}

	/**
	 * Reads up to 512 characters at a time and splits them on the separator, keeping an unfinished
	 * tail in inString across reads. Example: "{a}\r{b" yields "{a}" and keeps "{b}"; a later
	 * "}\r" completes "{b}".
	 */
	private class SocketReceiver implements Runnable {
		private volatile boolean stop = false;

		public void stop() {
			stop = true;
		}

		@Override
		public void run() {

			// Kept here too: disconnect() may clear the field while messages are still dispatched
			MessageProcessor processor = processorThread = new MessageProcessor();
			new Thread(processor).start();	// Startup the processor thread

			char[] buffer = new char[512];
			String inString = "";
			ArrayList<String> messageStack = new ArrayList<String>();

			while(stop != true) {
				try {
					// Blocks indefinitely, because SocketConnection sets the timeout to zero
					// before starting this thread.
					int readedByte = inReader.read(buffer, 0, buffer.length);
					if(readedByte != -1) {

						String bufferString = new String(buffer, 0, readedByte);

						int separatorIndex;

						do {
							separatorIndex = bufferString.indexOf(lineSeparator);
							if(separatorIndex == -1) {
								inString = inString + bufferString;
							}
							else {
								inString = inString + bufferString.substring(0, separatorIndex);
								messageStack.add(inString);

								inString = "";
								bufferString = bufferString.substring(separatorIndex + 1, bufferString.length());
							}
						} while(separatorIndex != -1 && bufferString.length() > 0);

						for(String message: messageStack) {
							processor.processMessage(message);
						}

						messageStack.clear();
					}
					else {
						// End of stream: disconnect sets this receiver's stop flag, so the loop
						// ends after the short sleep.
						disconnect();
					}
				} catch (SocketTimeoutException e) {
				} catch (IOException e) {		
					disconnect();
				}

				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {}

			}
		}
	}

	/**
	 * Opens the socket and waits up to 30 s for a welcome message. An overload reply gives a new
	 * port after its last colon, and the loop retries there. The loop ends once a socket is kept
	 * or the port is back to the default, e.g. 4444 redirected to 5000 retries on 5000, while any
	 * exception resets the port and ends the loop. The outcome is then posted as a connection
	 * event.
	 */
	private class SocketConnection extends Thread {
		@Override
		public void run() {

			int port = WordsDefinitionsUpdater.port;

			do {
				try {

					socket = new Socket(host, port);
					outWriter = new OutputStreamWriter(socket.getOutputStream(), Charset.forName("US-ASCII"));
					inReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

					// Applies only to the welcome read; a timeout there lands in the catch and
					// ends in connectionFailed.
					socket.setSoTimeout(1000 * 30);

					char[] buffer = new char[1024];
					int readedByte = inReader.read(buffer, 0, buffer.length);
					if(readedByte != -1) {
						String welcomeMsg = new String(buffer, 0, readedByte);
						if(welcomeMsg.startsWith("server overloaded, retry connecting on port:")) {
							port = Integer.parseInt(welcomeMsg.substring(welcomeMsg.lastIndexOf(":") + 1));

							socket.close();
							socket = null;
						}
						else {
							System.err.println("connection established");

							// Zero means no timeout, so the receiver's reads block until data
							// arrives or the socket closes.
							socket.setSoTimeout(0);

							receiverThread = new SocketReceiver();
							new Thread(receiverThread).start();

						}
					}
				} catch(Exception e) {
					if(socket != null) {
						try {
							socket.close();
						} catch (IOException e1) {}
						socket = null;
					}
					// A port that cannot be reached is not tried again: the failure is reported.
					port = WordsDefinitionsUpdater.port;
				}

			} while(socket == null && port != WordsDefinitionsUpdater.port);

			UIUpdater updater = new UIUpdater(true);
			mainHandler.post(updater);	
		}
	}

}
