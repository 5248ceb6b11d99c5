package com.calrolin.ncc2.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.calrolin.ncc2.matchmanager.Category;
import com.calrolin.ncc2.matchmanager.MatchManager;
import com.calrolin.ncc2.options.PreferencesManager;
import com.calrolin.ncc2.updater.WordsDefinitionsUpdater;
import com.calrolin.ncc2.updater.WordsDefinitionsUpdaterEventAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class NCC2InitOperations
{
	private Context context;
	
	
	public NCC2InitOperations(Context context)
	{
		this.context=context;
	}
	
	public void performInitOperations()
	{
		// False only when copying the bundled definitions failed. In that case the update check
		// below never starts.
		boolean categoryPresent=checkForStoredCategories();
		
		MatchManager.getInstance().categoryOnMemory=categoryPresent;
		
		// We should now start the WordsUpdaterThread
		if (categoryPresent)	// We have a dictionary stored somewhere
		{
			PreferencesManager prefManager=PreferencesManager.getInstance();
			
			// Once the stored flag says an update is needed, no further check runs at startup.
			// Only categoriesUpToDate clears the flag again.
			if (!prefManager.getCategoriesNeedUpdate())	// We do nothing if we already know that a dictionary is not up-to-date
			{
				new Thread(new WordsUpdaterThread()).start();
			}
		}
	}
	
	// Copies the bundled words definitions from the assets into the internal files directory if missing,
	// otherwise makes sure every category has its own subfolder
	private boolean checkForStoredCategories()
	{				
		// Returns false only after a failed copy, which has already removed everything written.
		// The next start then copies everything again.
		File applicationDirectoryPath=context.getFilesDir();
		
		
		File wordsDir=new File(applicationDirectoryPath + "/words_definitions");		
			
					
		// Check if a directory already exists containing dictionary words
		if ( !(wordsDir.exists() && wordsDir.isDirectory() ) )	// The directory doesn't exist yet
		{
			// We create folders and words
			AssetManager assetManager=context.getAssets();

			String []categories;
			
			try
			{
				categories=assetManager.list("words_definitions");
			}
			catch(Exception e)
			{
				deleteWordsDefinitionsFromMemory();
							
				return false;
			}
			
			// Each asset subfolder becomes a category folder. Files are copied only one level
			// deep.
			for (String categorySingle : categories)
			{
				File categoryTempDir=new File(applicationDirectoryPath + "/words_definitions/" + categorySingle);
				categoryTempDir.mkdirs();
				
				
				String []categoriesFiles;
				
				try
				{
					categoriesFiles=assetManager.list("words_definitions/" + categorySingle);				
				}
				catch (Exception e)
				{	
					// We clean up everything created
					deleteWordsDefinitionsFromMemory();
										
					return false;
				}
				
				for (String categorySingleFile : categoriesFiles)
				{												
					try
					{	
						InputStream in = assetManager.open("words_definitions/" + categorySingle + "/" + categorySingleFile);			

						// Any existing file at the target path is overwritten.
						OutputStream out = new FileOutputStream(categoryTempDir + "/" + categorySingleFile);
						copyFile(in, out);
						in.close();
						out.flush();
						out.close();
					}
					catch(IOException e)
					{						
						deleteWordsDefinitionsFromMemory();
												
						return false;
					}
				}
			}		
			
			return true;
		}
		else	// The directory exists
		{					
			// This branch always returns true and only creates missing category folders, named by
			// dictionary prefix.
			ArrayList<Category> categories=MatchManager.getInstance().allCategories;
			
			for (Category category : categories)
			{			
				File categoryDir=new File(wordsDir + "/" + category.getDictionaryPrefix() );
				
				if ( !(categoryDir.exists() && categoryDir.isDirectory() ) )
				{
					categoryDir.mkdirs();				
				}			
			}
			
			return true;
		}
	}
	
	
	/**
	 * Copies in 1024-byte chunks until end of stream. Neither stream is closed here; the caller
	 * does that.
	 */
	private static void copyFile(InputStream in, OutputStream out) throws IOException 
	{
	    byte[] buffer = new byte[1024];
	    int read;
	    
	    // read returns -1 at end of stream. A short read writes only the bytes read, e.g. 300 of
	    // the 1024.
	    while((read = in.read(buffer)) != -1)
	    {
	      out.write(buffer, 0, read);
	    }
	}
	
	// We use this method to clean up the words_definitions folder and all its subfolders
	private void deleteWordsDefinitionsFromMemory()
	{
		// Deletes files first, then category folders, then the root, because File.delete fails on
		// a non-empty directory. list returns null when the path is not a directory.
		File applicationDirectoryPath=context.getFilesDir();
		
		
		File wordsDir=new File(applicationDirectoryPath + "/words_definitions");
		
		String []allCategoryDir=wordsDir.list();

		if (allCategoryDir != null)
		{
			for (String catTempDir : allCategoryDir)
			{
				File catTemp=new File(wordsDir + "/" + catTempDir);
				
				String []allCategoryFiles=catTemp.list();
				
				if (allCategoryFiles != null)
				{
					for (String catTempFile : allCategoryFiles)
					{
						File catFiles=new File(catTemp + "/" + catTempFile);
						catFiles.delete();
					}
				}
						
				catTemp.delete();			
			}
		}
		
		wordsDir.delete();
	}
	
	// Class defined for spawning a WordsUpdaterThread which will run a WordsUpdater
	private class WordsUpdaterThread extends WordsDefinitionsUpdaterEventAdapter implements Runnable
	{
		/**
		 * Registers as a listener on the constructing thread, then connects in run. Every terminal
		 * callback unregisters and disconnects.
		 */
		private WordsDefinitionsUpdater updater;
		
		public WordsUpdaterThread()
		{
			updater=WordsDefinitionsUpdater.getInstance(context);
			updater.addEventListener(this);
		}
		
		// Method to run for Thread instantiation
		public void run()
		{
			// Then we start the connection to check for updates			
			updater.connect();
		}
		
		// Stops listening to the WordsUpdater and closes its connection
		private void startDisconnectProcedure()
		{
			if ( updater != null )
			{
				updater.removeEventListener(this);
				updater.disconnect();			
			}			
		}
		
		
		@Override
		public void connectionEstablished(WordsDefinitionsUpdater updater)
		{
			// When checkForUpdate returns false, disconnect now. Otherwise the connection stays
			// open until one of the result callbacks below closes it.
			if (!updater.checkForUpdate() )	// If no update check is performed
			{
				startDisconnectProcedure();			
			}
		}
		
		@Override
		public void connectionFailed(WordsDefinitionsUpdater updater)
		{		
			startDisconnectProcedure();
		}
		
		@Override
		public void connectionClosed(WordsDefinitionsUpdater updater)
		{
			startDisconnectProcedure();
		}
		
		@Override
		public void requestDidFail(WordsDefinitionsUpdater updater, Error error)
		{
			startDisconnectProcedure();
		}
		
		@Override
		public void categoriesNeedToUpdate(WordsDefinitionsUpdater updater)
		{
			// A persisted true stops later startups from checking again (see
			// performInitOperations).
			PreferencesManager.getInstance().setCategoriesNeedUpdate(true);
			
			startDisconnectProcedure();
		}
		
		@Override
		public void categoriesUpToDate(WordsDefinitionsUpdater updater)
		{			
			PreferencesManager.getInstance().setCategoriesNeedUpdate(false);
			
			startDisconnectProcedure();			
		}
	}
}
