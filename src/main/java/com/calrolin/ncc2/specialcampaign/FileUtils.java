/*
 * Keeps downloaded campaign files in the app's private internal storage, each under a fixed prefix
 * plus a reference name, so "logo" is stored as "special_campaign_logo". Callers pass only
 * reference names: every method adds the prefix itself, and fileExists strips it off again when
 * scanning the file list. checkFileMD5 reads a stored file through getFileData and compares its
 * hex MD5 with an expected string, so callers can skip files already on disk. Failures come back
 * as false or null rather than as exceptions.
 */
package com.calrolin.ncc2.specialcampaign;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils
{
    private static final String FILE_PREFIX = "special_campaign_";

    /**
     * Compares case-insensitively against names with the prefix removed, so asking for "LOGO"
     * finds "special_campaign_logo". Files without the prefix are ignored.
     */
    public static boolean fileExists(Context context, String referenceName)
    {
        String[] filenames;

        filenames = context.fileList();
        for (String file : filenames)
        {
            String refName;

            if (file.startsWith(FILE_PREFIX))
            {
                refName = file.substring(FILE_PREFIX.length());
                if (referenceName.equalsIgnoreCase(refName))
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns false without hashing when the file is absent. The digest is written as lowercase
     * hex, two characters per byte, and the comparison ignores case, so an expected "0A1B..."
     * still matches.
     */
    public static boolean checkFileMD5(Context context, String referenceName, String md5)
    {
        if (fileExists(context, referenceName) == true)
        {
            try
            {
                MessageDigest md;
                byte[] digest;
                StringBuffer hexString;
                String digestString;

                md = MessageDigest.getInstance("MD5");
                md.update(getFileData(context, referenceName));
                digest = md.digest();
                hexString = new StringBuffer();
                for (int i = 0; i < digest.length; i++) {
                    String h;

                    // Masking turns the signed byte into 0..255. A byte of 0x0A gives "a", which
                    // is padded below to "0a", so every byte yields exactly two characters.
                    h = Integer.toHexString(0xFF & digest[i]);
                    while (h.length() < 2) h = "0" + h;
                    hexString.append(h);
                }
                digestString = hexString.toString();

                return digestString.equalsIgnoreCase(md5);
            }
            catch (NoSuchAlgorithmException e)
            {
                return false;
            }
        }

        return false;
    }

    /**
     * Replaces the content of any existing file with the same reference name.
     */
    public static boolean saveFile(Context context, String referenceName, byte[] fileBytes)
    {
        boolean success;
        FileOutputStream fos = null;

        try
        {
            fos = context.openFileOutput(FILE_PREFIX + referenceName, Context.MODE_PRIVATE);
            fos.write(fileBytes);
            fos.close();
            success = true;
        }
        catch (Exception e)
        {
            success = false;
            try
            {
                if (fos != null)
                    fos.close();
            }
            catch (Exception closeError)
            {
            }
            // Removes the partly written file so a later fileExists call does not report it.
            deleteFile(context, referenceName);
        }
        return success;
    }

    public static byte[] getFileData(Context context, String referenceName)
    {
        FileInputStream fis = null;

        try
        {
            ByteArrayOutputStream byteArray;
            byte[] buffer;
            byte[] data;

            fis = context.openFileInput(FILE_PREFIX + referenceName);
            byteArray = new ByteArrayOutputStream();
            buffer = new byte[1024];
            while (true)
            {
                int readedBytes;

                // Reads in chunks of up to 1024 bytes. A 2500-byte file arrives as 1024, 1024 and
                // 452 bytes before read returns -1.
                readedBytes = fis.read(buffer, 0, 1024);
                if (readedBytes == -1)
                    break;
                byteArray.write(buffer, 0, readedBytes);
            }
            data = byteArray.toByteArray();
            fis.close();
            byteArray.close();
            return data;
        }
        catch (Exception e)
        {
            try
            {
                if (fis != null)
                    fis.close();
            }
            catch (Exception closeError)
            {
            }
            return null;
        }
    }

    public static boolean deleteFile(Context context, String referenceName)
    {
        try
        {
            return context.deleteFile(FILE_PREFIX + referenceName);
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Decodes the stored file into a bitmap drawable bound to the app resources, or returns null
     * when the file cannot be opened.
     */
    public static BitmapDrawable getFileDrawable(Context context, String referenceName)
    {
        try
        {
            FileInputStream fis;
            BitmapDrawable srcFileDrawable;

            fis = context.openFileInput(FILE_PREFIX + referenceName);
            srcFileDrawable = new BitmapDrawable(context.getResources(), fis);
            fis.close();
            return srcFileDrawable;
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
