/*
 * Signs audio URLs and forwards playlist requests to an AudioEngineService taken from a Dagger
 * component built in the constructor. buildURL fetches an audio key for the session id, signs the
 * URL's last path segment plus the key's audio date through sStringToHMACMD5, and appends the
 * signature and the other query parameters. Failures from the key request, encoding, signing or
 * URL parsing reach callers as AudioEngineException.
 */
package com.quanerel.audioengine.mobile.util;

import android.util.Base64;

import com.quanerel.audioengine.AudioEngineComponent;
import com.quanerel.audioengine.AudioEngineService;
import com.quanerel.audioengine.DaggerAudioEngineComponent;
import com.quanerel.audioengine.exceptions.AudioEngineException;
import com.quanerel.audioengine.mobile.QuanerelLog;
import com.quanerel.audioengine.model.AudioKey;
import com.quanerel.audioengine.model.Playlist;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import retrofit.RetrofitError;

import rx.Observable;

public class AudioUtils {

    private static final String TAG = "AudioUtils";

    private final AudioEngineComponent mAudioEngineComponent;
    private final AudioEngineService mAudioEngineService;

    /**
     * Each instance builds its own component and keeps the service it supplies for all later
     * calls.
     */
    public AudioUtils() {
        mAudioEngineComponent = DaggerAudioEngineComponent.builder().build();
        mAudioEngineService = mAudioEngineComponent.audioEngineService();
    }


    /**
     * Computes an HMAC-SHA1 over the ASCII bytes of s, keyed with the ASCII bytes of
     * encodedAudioKey, and returns it as lowercase hex: 20 digest bytes give 40 characters.
     */
    public String sStringToHMACMD5(String s, String encodedAudioKey) throws AudioEngineException {
        String sEncodedString = null;
        try {
            SecretKeySpec key = new SecretKeySpec(encodedAudioKey.getBytes("ASCII"), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(key);

            byte[] bytes = mac.doFinal(s.getBytes("ASCII"));

            StringBuffer hash = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF turns a negative byte such as -1 into 255 ("ff"); values below
                // 16 yield a single digit, so a '0' is prepended, e.g. 10 becomes "0a".
                String hex = Integer.toHexString(0xFF & bytes[i]);
                if (hex.length() == 1) {
                    hash.append('0');
                }
                hash.append(hex);
            }
            sEncodedString = hash.toString();
        } catch (UnsupportedEncodingException | InvalidKeyException | NoSuchAlgorithmException e) {
            QuanerelLog.e(TAG, "Exception [" + e.getMessage() + "]");
            throw new AudioEngineException(e.getMessage());
        }
        return sEncodedString;
    }

    public URL buildURL(String unsignedURL, String sid, String enc, String checkoutId,
            String accountId) throws AudioEngineException {
        StringBuilder queryParams = new StringBuilder();
        QuanerelLog.i(TAG, "Getting audio key for secure audio url...");
        String audioKeyHMACMD5 = null;
        String b64EncodedAudioKey = null;
        try {
            AudioKey audioKey = mAudioEngineService.getAudioKey(sid);
            // Only the last '/'-separated segment followed by the audio date is signed; e.g. for
            // .../part1.mp3 the signed text begins with "part1.mp3".
            String[] spliturl = unsignedURL.split("/");
            String urlToSign = spliturl[spliturl.length - 1] + audioKey.getAudioDate();

            QuanerelLog.i(TAG, "Getting hmac for secure audio url...");
            audioKeyHMACMD5 = sStringToHMACMD5(urlToSign, audioKey.getAudioKey());
            QuanerelLog.i(TAG, "Building signature...");
            // The 40-character hex string, not the raw digest, is Base64-encoded, giving 56
            // characters; NO_WRAP keeps line breaks out of the query.
            b64EncodedAudioKey = Base64.encodeToString(audioKeyHMACMD5.getBytes(), Base64.NO_WRAP);

            queryParams.append("?signature=").append(b64EncodedAudioKey);
            // Only audio_date is URL-encoded here; the signature, sid, ids and enc are appended
            // verbatim.
            queryParams.append("&audio_date=").append(URLEncoder.encode(audioKey.getAudioDate(), "UTF-8"));

        } catch (RetrofitError re) {
            throw new AudioEngineException(re.getMessage());
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
            throw new AudioEngineException(e2.getMessage());
        }

        queryParams.append("&sid=").append(sid);
        // Each id is added only when non-null, so the query can carry checkout_id, account_id,
        // both or neither.
        if (checkoutId != null)
            queryParams.append("&checkout_id=").append(checkoutId);
        if (accountId != null)
            queryParams.append("&account_id=").append(accountId);

        //put encryption type
        queryParams.append("&encryption=").append(enc);
        // The chunk size is fixed at 20480 here, independent of the chunkSize passed to the
        // playlist methods.
        queryParams.append("&chunk_size=").append(20480);


        String signedUrlString = unsignedURL + queryParams;
        try {
            URL signedUrl = new URL(signedUrlString);
            return signedUrl;
        } catch (MalformedURLException e) {
            throw new AudioEngineException(e.getMessage());
        }
    }

    /**
     * Passes accountId before checkoutId, the reverse of buildURL's parameter order, and returns
     * the service's Observable unchanged.
     */
    public Observable<Playlist> loadPlaylist(String session, String contentId, String accountId,
            String checkoutId, String encryptionLocation, int chunkSize) {
        return mAudioEngineService.loadPlaylist(session, contentId, accountId, checkoutId,
                encryptionLocation, chunkSize);
    }

    /**
     * Takes the same arguments as loadPlaylist but returns the Playlist from the service call
     * directly.
     */
    public Playlist getPlaylist(String session, String contentId, String accountId,
            String checkoutId, String encryptionLocation, int chunkSize) {
        return mAudioEngineService.getPlaylist(session, contentId, accountId, checkoutId,
                encryptionLocation, chunkSize);
    }


}
