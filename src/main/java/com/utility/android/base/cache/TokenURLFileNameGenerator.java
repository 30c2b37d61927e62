package com.utility.android.base.cache;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.utility.android.base.logging.AndroidLog;

public class TokenURLFileNameGenerator implements FileNameGenerator {
    private static final String TAG = TokenURLFileNameGenerator.class.getSimpleName();

    public TokenURLFileNameGenerator() {
        AndroidLog.i(TAG, "TokenURLFileNameGenerator");
    }

    // Cuts the URL at "token" so the cache file name does not depend on it
    @Override
    public String generate(String imageURL) {
        if (imageURL.contains("token")) {
            String retVal = imageURL.substring(0, imageURL.indexOf("token"));
            return String.valueOf(retVal.hashCode());
        }
        return String.valueOf(imageURL.hashCode());
    }
}
