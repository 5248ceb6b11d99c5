/*
 * Lets a player report a word from the results list as missing from the dictionary. onClick checks
 * that the word starts with the played "letter" and then shows either a confirm dialog or a
 * warning. Confirming starts WordSignalerTask, which posts an XML envelope with the category, the
 * word and the device and app version, and treats a reply beginning with "SUCCESS" as success.
 * onPostExecute then shows a done alert or an error alert. onAlertButtonClick compares the three
 * alert fields by identity to tell which dialog a button belongs to.
 */
package com.calrolin.ncc2.resultsmodules;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;

import com.calrolin.ncc2.CustomLayout;
import com.calrolin.ncc2.utils.AlertCallbackInterface;
import com.calrolin.ncc2.utils.AlertViewButtonInterface;
import com.calrolin.ncc2.utils.AlertViewCustom;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

public class SignalButtonListener implements OnClickListener, AlertViewButtonInterface, AlertCallbackInterface
{
	
	private Map<String, String> signalData = null;
	
	private AlertViewCustom wrongInitWordAlert;
	private AlertViewCustom signalWordAlert;
	private AlertViewCustom alertSignalEnd;
	private CustomLayout parent;
	
	public SignalButtonListener(CustomLayout parent, Map<String, String> signalData)
	{
		super();
		
		this.signalData = signalData;
		this.parent = parent;
	}

	public void onClick(View v) 
	{
		// An empty word shows no dialog; the map must hold a non-null "text".
		if(signalData.get("text").length() > 0)
		{
			String firstLetter = signalData.get("text").substring(0, 1);
			
			// The check ignores case; for example, "Albero" with letter "a" passes.
			if(firstLetter.equalsIgnoreCase(signalData.get("letter")))
			{
				signalWordAlert = new AlertViewCustom(parent.getContext(), parent, "parola mancante!", "Pensi che questa parola debba essere aggiunta al dizionario?\nPremi 'Invia' per inoltrare la segnalazione.", new String[] {"Invia!", "No, non ora"}, 450, this, false);
				signalWordAlert.show();
			}
			else
			{
				wrongInitWordAlert = new AlertViewCustom(parent.getContext(), parent, "attenzione", "la parola non inizia con la lettera con la quale si è giocato.", new String[] {"Chiudi"}, 300, this, false);
				wrongInitWordAlert.show();
			}
		}
	}
	
	
	/**
	 * Routes by object identity against the stored alerts; for the warning, only button 0 closes
	 * it.
	 */
	public void onAlertButtonClick(AlertViewCustom alert, int index)
	{
		if(alert == wrongInitWordAlert && index == 0)
		{
			wrongInitWordAlert.hide();
		}
		else if(alert == signalWordAlert)
		{
			signalWordAlert.hide();
			
			// Index 0 is the "Invia!" button; the other button only closes the dialog.
			if(index == 0)
			{
                new WordSignalerTask().execute();
			}
		}
		else if(alert == alertSignalEnd)
		{
			alertSignalEnd.hide();
		}
	}
	
	/**
	 * No action is needed when an alert finishes hiding.
	 */
	public void hideAlertEnd(AlertViewCustom alert)
	{
	}
	
	// splits any "]]>" so the value cannot close the surrounding CDATA section
	private static String cdata(String value)
	{
		// String.valueOf turns a null value into the text "null". For example, "a]]>b" becomes
		// "a]]]]><![CDATA[>b", which a parser reads back as "a]]>b".
		return String.valueOf(value).replace("]]>", "]]]]><![CDATA[>");
	}
	
	
	private class WordSignalerTask extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(Void... params) 
		{
			// Fallback sent if the package lookup below fails.
			String appVersion = "1.0";
			
			try
			{
				// Runs in doInBackground, so the lookup and the network call stay off the UI
				// thread.
				appVersion = parent.getContext().getPackageManager().getPackageInfo(parent.getContext().getPackageName(), 0).versionName;
			}
			catch(PackageManager.NameNotFoundException ex)
			{
				// keep the default version
			}
			
			// the xml request
			String targetURI = "http://www.signals.example/iphone/ncc2/mailsender.php";
			
			String bodyString =
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
			"<envelope>" + 
				"<category><![CDATA[" + cdata(signalData.get("category")) + "]]></category>" +
				"<word><![CDATA[" + cdata(signalData.get("text")) + "]]></word>" +
				"<version><![CDATA[Android - " + Build.MODEL + " : " + appVersion + "]]></version>\r\n" +
			"</envelope>";

				    	
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost req = new HttpPost(targetURI);
			req.setHeader("Content-Type", "text/xml");
				    		
			try
			{
				// Encodes the body as UTF-8 to match the encoding given in the XML declaration.
				StringEntity se = new StringEntity(bodyString, HTTP.UTF_8);
				se.setContentType("text/xml");
				req.setEntity(se);
			}
			catch (UnsupportedEncodingException e) 
			{	    			    			
				return Boolean.FALSE;
			}
				    		
	        try
	        {
	        	HttpResponse res = httpClient.execute(req);
	        	InputStream instream = res.getEntity().getContent();
	        	int ch;
	        	StringBuffer sb = new StringBuffer();
	        	        	
	        	// Reads one byte at a time and casts each to a char; only the ASCII prefix
	        	// "SUCCESS" is checked, so multi-byte characters later in the reply do not matter.
	        	while( (ch = instream.read()) != -1)
	        		sb.append((char) ch);
	        		
	        	String result = sb.toString();

	        	if(!result.startsWith("SUCCESS"))
	        		return Boolean.FALSE;
	        }
	        catch(Exception e)
	        {    	
	        	// Any failure while executing the request or reading the reply yields false, which
	        	// leads to the error alert.
	        	return Boolean.FALSE;
	        }
	        finally
	        {
	        	// Closes the reply's stream and the connection with the client.
	        	httpClient.getConnectionManager().shutdown();
	        }
	        	    	
	        // Reached only when the reply began with "SUCCESS".
	        return Boolean.TRUE;
		}

        @Override
		protected void onPostExecute(Boolean resultTask) 
		{
			// onPostExecute runs on the UI thread, so the alert can be built and shown here.
			showResultAlert(resultTask.booleanValue());
		}
	}
	
	
	/**
	 * Both outcomes are stored in alertSignalEnd, so the alertSignalEnd branch of
	 * onAlertButtonClick hides whichever one appeared.
	 */
	public void showResultAlert(boolean result)
	{
		if(result)
		{
			alertSignalEnd = new AlertViewCustom(parent.getContext(), parent, "Fatto!!", "La tua segnalazione è stata inoltrata.\nGrazie per la collaborazione e buon divertimento!", new String[] {"Ok"}, 400, this, false);
		}
		else
		{
			alertSignalEnd = new AlertViewCustom(parent.getContext(), parent, "Oops!!", "Si è verificato un errore.\nVerifica di avere una connessione Internet attiva.", new String[] {"Ok"}, 0, this, false);
		}
		
		alertSignalEnd.show();
	}
}
