/*
 * Downloads one remote campaign's image files, checks each against an MD5 sum and serves them in
 * place of built-in images. initialize creates the shared instance that getInstance returns, so it
 * must run first. A listener should be set before synchronizeImages, because the fetch thread
 * reports results through it. CampaignFetcher queries the web service, records the campaign flags
 * and ID, stores each file through FileUtils and then sets readyForCustomization.
 * getSpecialDrawableForFilename serves stored files only while that flag and
 * customizationActivated are both true, and registerViewEvent reports an impression for the
 * fetched campaign ID on a separate thread.
 */
package com.calrolin.ncc2.specialcampaign;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.calrolin.bdarenaconnector.BDArenaConnector;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialCampaignManager
{
    private static final String WS_BASE_URL = "https://planner.campaigns.example/ws/get_skin.php";
    private static final String TARGET_SYSTEM_NAME = "Android";

    /**
     * Stays null until initialize is called; each call to initialize replaces it.
     */
    private static SpecialCampaignManager instance;

    /**
     * Maps the names that views ask for (srcFilename) to the reference names the files are stored
     * under.
     */
    private ArrayList<SpecialImage> specialImages;
    private Context context;
    private String appKey;
    private boolean keepAdvEnabled;
    /**
     * Holds -1 until a fetched campaign supplies "camp_id". registerViewEvent sends whatever value
     * is held at that moment.
     */
    private int campaignID;
    private boolean readyForCustomization;
    private boolean customizationActivated;
    private SpecialCampaignManagerListener listener;

    private CampaignFetcher campaignFetcherThread;

    static
    {
        instance = null;
    }

    private SpecialCampaignManager(Context context, String appKey, ArrayList<SpecialImage> specialImages)
    {
        this.campaignFetcherThread = null;
        this.context = context;
        this.appKey = appKey;
        this.specialImages = specialImages;
        this.keepAdvEnabled = true;
        this.campaignID = -1;
        this.readyForCustomization = false;
        this.customizationActivated = false;
    }

    public static void initialize(Context context, String appKey, ArrayList<SpecialImage> specialImages)
    {
        instance = new SpecialCampaignManager(context, appKey, specialImages);
    }

    public static SpecialCampaignManager getInstance()
    {
        return instance;
    }

    public boolean isReadyForCustomization()
    {
        return readyForCustomization;
    }

    public void setReadyForCustomization(boolean readyForCustomization)
    {
        this.readyForCustomization = readyForCustomization;
    }

    public boolean isCustomizationActivated()
    {
        return customizationActivated;
    }

    public void setCustomizationActivated(boolean customizationActivated)
    {
        this.customizationActivated = customizationActivated;
    }

    public boolean isKeepAdvEnabled()
    {
        return keepAdvEnabled;
    }

    public void setKeepAdvEnabled(boolean keepAdvEnabled)
    {
        this.keepAdvEnabled = keepAdvEnabled;
    }

    public SpecialCampaignManagerListener getListener()
    {
        return listener;
    }

    public void setListener(SpecialCampaignManagerListener listener)
    {
        this.listener = listener;
    }

    /**
     * Clears readiness first so nothing is served while files may be replaced, and puts
     * keepAdvEnabled back to true until the server says otherwise.
     */
    public void synchronizeImages()
    {
        readyForCustomization = false;
        keepAdvEnabled = true;
        // A previous fetch still running is told to stop before a new one starts
        if (campaignFetcherThread != null)
            campaignFetcherThread.stopped = true;
        campaignFetcherThread = new CampaignFetcher();
        campaignFetcherThread.start();
    }

    /**
     * Returns null unless both flags are true, and also when no SpecialImage has the given source
     * name (compared ignoring case), so callers fall back to their own resource. A match can still
     * yield null if the stored file cannot be read.
     */
    public Drawable getSpecialDrawableForFilename(String filename)
    {
        if (readyForCustomization == false || customizationActivated == false)
            return null;
        for (SpecialImage image : specialImages)
        {
            if (image.getSrcFilename().equalsIgnoreCase(filename))
                return FileUtils.getFileDrawable(context, image.getReferenceName());
        }
        return null;
    }

    public void registerViewEvent()
    {
        ViewImpressionSender impressionSender;

        impressionSender = new ViewImpressionSender();
        impressionSender.start();
    }

    /**
     * Performs a blocking GET and returns the body as text, or null on a protocol or I/O error.
     * Both callers run it on a background thread. The connection manager is shut down in every
     * case.
     */
    private String executeHttpRequest(String url)
    {
        DefaultHttpClient httpclient;
        HttpGet httpGet;

        httpclient = new DefaultHttpClient();
        httpGet = new HttpGet(url);
        try
        {
            HttpResponse response;

            response = httpclient.execute(httpGet);
            return EntityUtils.toString(response.getEntity());
        }
        catch (ClientProtocolException e)
        {
            return null;
        }
        catch (IOException e)
        {
            return null;
        }
        finally
        {
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * Works like executeHttpRequest but returns the raw body bytes; it is used for file downloads.
     */
    private byte[] executeHttpFileRequest(String url)
    {
        DefaultHttpClient httpclient;
        HttpGet httpGet;

        httpclient = new DefaultHttpClient();
        httpGet = new HttpGet(url);
        try
        {
            HttpResponse response;

            response = httpclient.execute(httpGet);
            return EntityUtils.toByteArray(response.getEntity());
        }
        catch (ClientProtocolException e)
        {
            return null;
        }
        catch (IOException e)
        {
            return null;
        }
        finally
        {
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * Builds "base?name=value&name=value", with values URL-encoded as UTF-8 and names appended as
     * they are. For method=get_campaign and app_key "a b" the result ends in
     * "?method=get_campaign&app_key=a+b". If encoding throws, that pair is left out but the "&"
     * separator is still added.
     */
    private String encodeMethodURL(String baseURL, ArrayList<HttpParameter> params)
    {
        String finalURL;

        finalURL = baseURL + "?";
        for (int i = 0; i < params.size(); i++)
        {
            HttpParameter param;

            param = params.get(i);
            try
            {
                finalURL += (param.getParam() + "=" + URLEncoder.encode(param.getValue(), "utf-8"));
            }
            catch (UnsupportedEncodingException e)
            {
            }
            if (i < params.size() - 1)
                finalURL += "&";
        }
        return finalURL;
    }

    /**
     * Runs one synchronization and reports its outcome through the listener, which is called from
     * this background thread.
     */
    private class CampaignFetcher extends Thread
    {
        /**
         * synchronizeImages sets this when a newer fetch begins. It is checked before each file,
         * so an older thread quits at that point without calling the listener.
         */
        public volatile boolean stopped = false;

        @Override
        public void run()
        {
            ArrayList<HttpParameter> params;
            String requestURL;
            String response;

            params = new ArrayList<HttpParameter>();
            params.add(new HttpParameter("method", "get_campaign"));
            params.add(new HttpParameter("app_key", appKey));
            params.add(new HttpParameter("target_system_name", TARGET_SYSTEM_NAME));
            try
            {
                // The auid parameter is optional: if the connector or its player data cannot
                // supply it, the request is sent without it.
                params.add(new HttpParameter("auid", "" + BDArenaConnector.getInstance().getLocalPlayerData().getAuid()));
            }
            catch (Exception e)
            {
            }
            requestURL = encodeMethodURL(WS_BASE_URL, params);
            response = executeHttpRequest(requestURL);
            if (response != null)
            {
                JSONArray campaigns;

                try
                {
                    // The response must be a JSON array. Only its first element is used as the
                    // campaign, and an empty array means there is no campaign. A missing key
                    // raises JSONException, which is reported as a failure.
                    campaigns = new JSONArray(response);
                    if (campaigns.length() != 0)
                    {
                        JSONObject campaign;
                        JSONArray files;

                        campaign = campaigns.getJSONObject(0);
                        keepAdvEnabled = campaign.getBoolean("keep_adv_enabled");
                        campaignID = campaign.getInt("camp_id");
                        files = campaign.getJSONArray("files");
                        for (int i = 0; i < files.length(); i++)
                        {
                            if (stopped == true)
                                return;
                            try
                            {
                                JSONObject file;
                                String filePath;
                                String fileMD5;
                                String fileReferenceName;

                                file = files.getJSONObject(i);
                                filePath = file.getString("filepath");
                                fileMD5 = file.getString("md5");
                                fileReferenceName = file.getString("reference_name");
                                // Files already stored with the expected checksum are not downloaded again
                                if (FileUtils.fileExists(context, fileReferenceName) == true && FileUtils.checkFileMD5(context, fileReferenceName, fileMD5) == true)
                                    continue;
                                // A stored copy whose checksum differs is deleted before a
                                // replacement is downloaded.
                                if (FileUtils.fileExists(context, fileReferenceName) == true)
                                    FileUtils.deleteFile(context, fileReferenceName);
                                {
                                    byte[] fileBytes;

                                    // A failed download, checksum mismatch or failed save ends the
                                    // whole synchronization with synchronizationFailed. Files
                                    // saved earlier in the loop stay on disk.
                                    fileBytes = executeHttpFileRequest(filePath);
                                    if (fileBytes == null)
                                    {
                                        listener.synchronizationFailed();
                                        return;
                                    }
                                    else
                                    {
                                        MessageDigest md;
                                        byte[] digest;
                                        StringBuffer hexString;
                                        String h;
                                        String digestString;

                                        md = MessageDigest.getInstance("MD5");
                                        md.update(fileBytes);
                                        digest = md.digest();
                                        hexString = new StringBuffer();
                                        // Uses the same two-characters-per-byte hex form as
                                        // FileUtils.checkFileMD5, so both compare the same format
                                        // against the server's md5 string.
                                        for (int j = 0; j < digest.length; j++)
                                        {
                                            h = Integer.toHexString(0xFF & digest[j]);
                                            while (h.length() < 2)
                                                h = "0" + h;
                                            hexString.append(h);
                                        }
                                        digestString = hexString.toString();
                                        if (digestString.equalsIgnoreCase(fileMD5) == false)
                                        {
                                            listener.synchronizationFailed();
                                            return;
                                        }

                                        if (FileUtils.saveFile(context, fileReferenceName, fileBytes) == false)
                                        {
                                            listener.synchronizationFailed();
                                            return;
                                        }
                                    }
                                }
                            }
                            catch (NoSuchAlgorithmException e)
                            {
                                listener.synchronizationFailed();
                                return;
                            }
                        }
                        // Reached only once every listed file is on disk with a matching checksum.
                        readyForCustomization = true;
                        listener.synchronizationSuccessfullyCompletedAndReadyForCustomization();
                    }
                    else
                    {
                        listener.synchronizationSuccessfullyCompletedWithNoData();
                    }
                }
                catch (JSONException e)
                {
                    listener.synchronizationFailed();
                    return;
                }
            }
            else
            {
                listener.synchronizationFailed();
                return;
            }
        }
    }

    /**
     * Sends one register_view request and ignores the response. Any exception, such as missing
     * player data, drops the request silently.
     */
    private class ViewImpressionSender extends Thread
    {
        @Override
        public void run()
        {
            try
            {
                ArrayList<HttpParameter> params;
                String requestURL;

                params = new ArrayList<HttpParameter>();
                params.add(new HttpParameter("method", "register_view"));
                params.add(new HttpParameter("app_key", appKey));
                params.add(new HttpParameter("camp_id", "" + campaignID));
                params.add(new HttpParameter("target_system_name", TARGET_SYSTEM_NAME));
                params.add(new HttpParameter("auid", "" + BDArenaConnector.getInstance().getLocalPlayerData().getAuid()));
                // Age and gender are sent only when the player data reports isRegistered.
                if (BDArenaConnector.getInstance().getLocalPlayerData().isRegistered() == true)
                {
                    params.add(new HttpParameter("age", "" + BDArenaConnector.getInstance().getLocalPlayerData().getAge()));
                    params.add(new HttpParameter("gender", BDArenaConnector.getInstance().getLocalPlayerData().getGender()));
                }
                requestURL = encodeMethodURL(WS_BASE_URL, params);
                executeHttpRequest(requestURL);
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Holds one query-string name and its raw value; encodeMethodURL applies the encoding.
     */
    private class HttpParameter
    {
        private String param;
        private String value;

        public HttpParameter(String param, String value)
        {
            this.param = param;
            this.value = value;
        }

        public String getParam()
        {
            return param;
        }

        public void setParam(String param)
        {
            this.param = param;
        }

        public String getValue()
        {
            return value;
        }

        public void setValue(String value)
        {
            this.value = value;
        }
    }

}
