/*
 * Keeps a static list of blocked integer ids, loaded from and saved to a private app file with one
 * "auid:" prefixed line per id. loadPreferences creates the list, so it must run before contains,
 * add or remove; add and remove rewrite the whole file after each change. File errors are
 * swallowed and can leave an empty or partial list.
 */
package com.calrolin.ncc2.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class BlacklistInfo {
	private static final String TAG = "BlacklistInfo";

	static String FILENAME="blacklistInfo_file";
	
	private static List<Integer> blockedAuids;

    
	public static void loadPreferences(Context context) {
		
		// A fresh list on every load, so a missing file leaves it empty.
		blockedAuids = new ArrayList<Integer>();
		try {
            FileInputStream fis = context.openFileInput(FILENAME);

            DataInputStream in = new DataInputStream(fis);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            while ((strLine = br.readLine()) != null) {
                // Lines without the prefix are skipped; text after the 5-character prefix is
                // parsed, and a non-numeric value throws NumberFormatException, which these
                // catches do not handle.
                if (strLine.startsWith("auid:")) {
                    blockedAuids.add(Integer.valueOf(strLine.substring(5)));
                }
            }
            in.close();
            fis.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }

	}
	
	public static void storePrefs(Context context) {
		 // Create a new output stream
        FileOutputStream fos;
		try {
			// MODE_PRIVATE truncates the file, so it always holds exactly the current list.
			fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);

	        PrintWriter out = new PrintWriter(fos);
	        for (int i = 0; i < blockedAuids.size(); ++i) {
		        out.println("auid:" + String.valueOf(blockedAuids.get(i)));
	        }
	
	        // Close the output stream
	        out.close();
	        fos.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
		
	}

	public static List<Integer> getBlockedAuids() {
		return blockedAuids;
	}

	public static void setBlockedAuids(List<Integer> blockedAuids) {
		BlacklistInfo.blockedAuids = blockedAuids;
	}
	
	public static boolean contains(int auid) {
		return blockedAuids.contains(auid);
	}

	public static void add(Context context, int auid) {
		// Does not check for duplicates, so the same id can appear twice.
		blockedAuids.add(auid);
		storePrefs(context);
	}
	
	public static void remove(Context context, int auid) {
		// Integer.valueOf selects remove(Object) rather than remove(int index); only the first
		// matching entry is removed.
		blockedAuids.remove(Integer.valueOf(auid));
		storePrefs(context);
	}
}
