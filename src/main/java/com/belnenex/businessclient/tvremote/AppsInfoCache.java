/*
 * Turns the app-list blob received from the peer into AppInfo entries, and stores raw bytes in the
 * AppsInfoIp and AppsInfoData files. isLengthValid checks a blob's self-declared length. parseApps
 * appends to the shared list that adapters and listeners read by position. The read helpers return
 * null when a file is absent or unreadable, and write failures are only logged.
 */
package com.belnenex.businessclient.tvremote;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Keeps the app list parsed from a length-prefixed byte blob, and caches raw bytes in two files
 * under .esharecache in the phone's external storage.
 */
public class AppsInfoCache
{
    /**
     * Holds AppInfo entries; other classes index it by list position, and parseApps only appends,
     * never reorders.
     */
    public ArrayList apps = new ArrayList();

    public AppsInfoCache()
    {
        // The folder is created only when external storage is mounted; later file calls log
        // failures instead of throwing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            File dir = new File(Environment.getExternalStorageDirectory() + "/.esharecache/");
            if (!dir.exists())
                dir.mkdirs();
        }
    }

    // Reads a little-endian 32-bit integer at the given offset.
    public static int readInt(byte[] data, int offset)
    {
        int i = 0xFF & data[(offset + 0)];
        int j = 0xFF & data[(offset + 1)];
        int k = 0xFF & data[(offset + 2)];
        // Bytes 10 00 00 00 give 16, since the first byte is least significant.
        return (0xFF & data[(offset + 3)]) << 24 | k << 16 | j << 8 | i << 0;
    }

    /**
     * Removes only the AppsInfoIp file and leaves the data file in place.
     */
    public void deleteIpFile()
    {
        File file = new File(Environment.getExternalStorageDirectory() + "/.esharecache/", "AppsInfoIp");
        if (file.exists())
            file.delete();
    }

    // The first integer of the data holds the total length of the data.
    public boolean isLengthValid(byte[] data)
    {
        // Any exception, such as a null array or one shorter than four bytes, makes this return
        // false.
        boolean valid = false;
        try
        {
            if (readInt(data, 0) == data.length)
                valid = true;
        }
        catch (Exception e)
        {
        }
        return valid;
    }

    private static boolean fits(int offset, int length, int end)
    {
        // True when the range starting at offset with the given length ends at or before end.
        // Comparing length with end minus offset avoids int overflow from large lengths read out
        // of the data. With offset 10 and end 16, length 6 fits and length 7 does not.
        return offset >= 0 && length >= 0 && offset <= end && length <= end - offset;
    }

    // Each entry holds length-prefixed fields: label, package name, class name, type and icon.
    public void parseApps(byte[] data)
    {
        if (data.length < 4)
            return;
        // Capping at the array length keeps reads in bounds: a header claiming 500 bytes on a
        // 300-byte array gives a total of 300.
        int total = Math.min(readInt(data, 0), data.length);
        int offset = 4;
        // Each break stops at the first field that would pass total. Entries already added stay,
        // and the partly filled entry is dropped.
        while (offset < total)
        {
            AppInfo info = new AppInfo(this);
            if (!fits(offset, 4, total))
                break;
            int labelLength = readInt(data, offset);
            offset += 4;
            if (!fits(offset, labelLength, total))
                break;
            byte[] labelBytes = new byte[labelLength];
            System.arraycopy(data, offset, labelBytes, 0, labelLength);
            offset += labelLength;
            // new String(byte[]) decodes with the platform default charset.
            info.label = new String(labelBytes);
            if (!fits(offset, 4, total))
                break;
            int packageLength = readInt(data, offset);
            offset += 4;
            if (!fits(offset, packageLength, total))
                break;
            byte[] packageBytes = new byte[packageLength];
            System.arraycopy(data, offset, packageBytes, 0, packageLength);
            offset += packageLength;
            info.packageName = new String(packageBytes);
            if (!fits(offset, 4, total))
                break;
            int classLength = readInt(data, offset);
            offset += 4;
            if (!fits(offset, classLength, total))
                break;
            byte[] classBytes = new byte[classLength];
            System.arraycopy(data, offset, classBytes, 0, classLength);
            offset += classLength;
            info.className = new String(classBytes);
            if (!fits(offset, 4, total))
                break;
            int typeLength = readInt(data, offset);
            offset += 4;
            // The type field has its own length prefix, but only its first four bytes are read as
            // the value. Offset then skips the whole declared length: length 8 reads one int and
            // advances eight.
            if (!fits(offset, 4, total) || !fits(offset, typeLength, total))
                break;
            int type = readInt(data, offset);
            offset += typeLength;
            info.type = type;
            if (!fits(offset, 4, total))
                break;
            int iconLength = readInt(data, offset);
            offset += 4;
            if (!fits(offset, iconLength, total))
                break;
            byte[] icon = new byte[iconLength];
            System.arraycopy(data, offset, icon, 0, iconLength);
            offset += iconLength;
            info.icon = icon;
            this.apps.add(info);
        }
    }

    public byte[] readIpFile()
    {
        File file = new File(Environment.getExternalStorageDirectory() + "/.esharecache/", "AppsInfoIp");
        byte[] data = null;
        if (file.exists())
        {
            try
            {
                // The buffer is sized from the file length and filled with a single read call.
                int length = (int) file.length();
                data = new byte[length];
                FileInputStream stream = new FileInputStream(file);
                stream.read(data, 0, length);
                stream.close();
            }
            catch (Exception e)
            {
                Log.e("jsmith", "Create File Failed!\n");
                return null;
            }
        }
        return data;
    }

    public void writeIpFile(byte[] data)
    {
        File file = new File(Environment.getExternalStorageDirectory() + "/.esharecache/", "AppsInfoIp");
        try
        {
            if (!file.exists())
                file.createNewFile();
            // Opening the stream truncates earlier content, so each write replaces the whole file.
            // The finally block closes the stream even if write throws.
            FileOutputStream stream = new FileOutputStream(file);
            try
            {
                stream.write(data);
            }
            finally
            {
                stream.close();
            }
        }
        catch (Exception e)
        {
            Log.e("jsmith", "Create File:/sdcard/.esharecache/AppsInfoIp Failed!\n");
        }
    }

    public byte[] readDataFile()
    {
        File file = new File(Environment.getExternalStorageDirectory() + "/.esharecache/", "AppsInfoData");
        byte[] data = null;
        if (file.exists())
        {
            try
            {
                // Same read pattern as readIpFile, against AppsInfoData.
                int length = (int) file.length();
                data = new byte[length];
                FileInputStream stream = new FileInputStream(file);
                stream.read(data, 0, length);
                stream.close();
            }
            catch (Exception e)
            {
                Log.e("jsmith", "Create File Failed!\n");
                return null;
            }
        }
        return data;
    }

    public void writeDataFile(byte[] data)
    {
        File file = new File(Environment.getExternalStorageDirectory() + "/.esharecache/", "AppsInfoData");
        try
        {
            if (!file.exists())
                file.createNewFile();
            FileOutputStream stream = new FileOutputStream(file);
            try
            {
                stream.write(data);
            }
            finally
            {
                stream.close();
            }
        }
        catch (Exception e)
        {
            Log.e("jsmith", "Create File Failed!\n");
        }
    }
}
