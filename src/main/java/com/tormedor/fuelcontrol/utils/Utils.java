package com.tormedor.fuelcontrol.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Preference keys, the server's API paths (appended to the main URL from the settings QR) and the
 * Base64 image helpers.
 */
public class Utils {

    public static final String SP_MAINURL = "main_url";
    public static final String SP_IMAGEURL = "image_url";
    public static final String SP_COMPANY_ID = "company_id";
    public static final String PROFILE = "profile_pic";

    // Followed by an id
    public static final String DISPATCHER_API = "/api/Dispatchers/";
    public static final String FUEL_API = "/api/FuelStations/";
    public static final String CAR_API = "/api/Vehicles/";
    public static final String CUSTOMER_API = "/api/Customers/";
    /**
     * No trailing slash, unlike the three paths above.
     */
    public static final String FUEL_TYPE_API = "/api/FuelTypes";
    public static final String VENDOR_API = "/api/Vendors";
    public static final String DISPATCH_POST_API = "/api/FuelDispatches";
    public static final String RECEIPT_POST_API = "/api/FuelReceipts";

    // The receipt photo, held until a receipt is opened from the dashboard
    public static String encodedImage;

    public static Bitmap convertBase64ToBitmap(String base64) {
        // Base64.decode throws IllegalArgumentException on text that is not Base64.
        // decodeByteArray returns null for bytes that hold no image.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static String encodeImage(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 80 drops any transparency, and every encode compresses again. NO_WRAP
        // keeps the text on one line, with no line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }
}
