/*
 * Reads per-model values from property files bundled as app assets, keyed by the device model name
 * in upper case. When the asset, key or number is missing or unreadable, each method returns a
 * fallback instead of throwing. BatteryRecord uses the juice and capacity lookups, where 0 means
 * unknown.
 */
package com.beldelin.dodo.battery;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.beldelin.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DeviceSpecs {
    /**
     * Returns the float listed for this model in device_juice.properties, or 0. Any exception,
     * including a malformed number, is printed and also yields 0, and the stream is closed on
     * every path.
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    static float getDeviceJuice(Context context) {
        InputStream inputStream = null;
        try {
            final Properties properties = new Properties();
            inputStream = context.getAssets().open("device_juice.properties");
            if (inputStream == null) return 0;
            properties.load(inputStream);
            final String value = properties.getProperty(Build.MODEL.toUpperCase());
            if (TextUtils.isEmpty(value)) return 0;
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same lookup as getDeviceJuice against device_capacity.properties, parsed as an integer, with
     * 0 for any miss or failure.
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    static int getDeviceCapacity(Context context) {
        InputStream inputStream = null;
        try {
            final Properties properties = new Properties();
            inputStream = context.getAssets().open("device_capacity.properties");
            if (inputStream == null) return 0;
            properties.load(inputStream);
            final String value = properties.getProperty(Build.MODEL.toUpperCase());
            if (TextUtils.isEmpty(value)) return 0;
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

     // Falls back to 30 minutes when the device has no entry
     @SuppressWarnings("TryFinallyCanBeTryWithResources")
     public static int getTimeout(Context context){
         InputStream inputStream = null;
         try {
             final Properties properties = new Properties();
             inputStream = context.getAssets().open("timeout.properties");
             if (inputStream == null) return 1800000;
             properties.load(inputStream);
             // Unlike the other lookups, spaces are removed from the model name before it is used
             // as the key.
             final String value = properties.getProperty(Build.MODEL.toUpperCase().replace(" ", ""));
             if (TextUtils.isEmpty(value)) return 1800000;
             // Parsed as an integer in the same unit as the 1800000 fallback, which also covers a
             // missing asset, a missing key and any parse error.
             return Integer.valueOf(value);
         } catch (Exception e) {
             e.printStackTrace();
             return 1800000;
         } finally {
             if (inputStream != null) {
                 try {
                     inputStream.close();
                 } catch (IOException e) {
                 }
             }
         }
     }

     /**
      * Returns the whole save_modes asset as text, or an empty string when it cannot be opened or
      * read; failures are not logged.
      */
     public static String getSaveModes(Context context){
         String string = "";
         InputStream inputStream = null;
         try {
             inputStream = context.getAssets().open("save_modes");
             string = IoUtils.readAsString(inputStream);
         } catch (Exception e) {
         } finally {
             if (inputStream != null) {
                 try {
                     inputStream.close();
                 } catch (IOException e) {
                 }
             }
         }
         return string;
     }


}
