/*
 * Turns a username and password into a 40-character lowercase hex string by chaining four SHA-1
 * rounds. Each round hashes a prefix read from the string resources, joined with the previous
 * round's hex output. encrypt checks and lower-cases the input, saltPepperAndHash runs the rounds
 * on one MessageDigest, and byteArrayToHexString encodes each result.
 */
package net.alberex.android.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.R;

public class AlberexSaltyHash {


    private static final String HEX_ALPHABET = "0123456789abcdef";
    /**
     * Read from the application's resources when the class is first initialised, so
     * currentContext() must already return a context at that point; the array order is the order
     * the rounds use.
     */
    private static final String[] KEYS = new String[]{
            CarSharingApplication.currentContext().getResources().getString(R.string.url_encoding_sha1_pepper_0),
            CarSharingApplication.currentContext().getResources().getString(R.string.url_encoding_sha1_pepper_1),
            CarSharingApplication.currentContext().getResources().getString(R.string.url_encoding_sha1_pepper_2),
            CarSharingApplication.currentContext().getResources().getString(R.string.url_encoding_sha1_pepper_3),
    };

    public AlberexSaltyHash() {}

    /**
     * Hashes username and password for the request parameter of the REST requests.
     */
    public static String encrypt(String username, String password) throws NoSuchAlgorithmException {
        // Only the username is lower-cased, so "Alice" and "alice" give the same hash with one
        // password, while the case of the password still changes the result.
        if (username == null) {
            throw new IllegalArgumentException("username must not be null");
        }
        if (password == null) {
            throw new IllegalArgumentException("password must not be null");
        }

        //1. to lowercase
        String usernameLowerCased = username.toLowerCase();

        //SHA-1 digest
        MessageDigest md = MessageDigest.getInstance("SHA");

        //encrypt with saltpepperHashing
        return saltPepperAndHash(usernameLowerCased, password, md);
    }

    /**
     * Rounds one to three hash the password alone, and only the fourth round mixes in the
     * username, behind the last prefix. Each digest() call resets the digest, so the same instance
     * can take the next update. getBytes() uses the platform default charset, so the bytes for
     * non-ASCII input depend on it.
     */
    private static String saltPepperAndHash(String username,String password, MessageDigest messageDigest) {

        //mit pepper
        messageDigest.update((KEYS[0] + password).getBytes());
        byte[] pwhash = messageDigest.digest();
        String pwhashs = byteArrayToHexString(pwhash);

        //mit weiterem pepper
        messageDigest.update((KEYS[1] + pwhashs).getBytes());
        pwhash = messageDigest.digest();
        pwhashs = byteArrayToHexString(pwhash);

        //mit weiterem pepper
        messageDigest.update((KEYS[2] + pwhashs).getBytes());
        pwhash = messageDigest.digest();
        pwhashs = byteArrayToHexString(pwhash);

        //mit salt
        String internSalt = KEYS[3] + username;

        messageDigest.update((internSalt + pwhashs).getBytes());
        pwhash = messageDigest.digest();
        pwhashs = byteArrayToHexString(pwhash);

        return pwhashs;
    }

    private static String byteArrayToHexString(byte[] b){
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte aB : b) {
            // Masking with 0xff turns a negative byte into 0..255; the high nibble picks the first
            // character and the low nibble the second, so byte 0x1a (26) gives "1a" and byte -1
            // (255) gives "ff".
            int v = aB & 0xff;
            sb.append(HEX_ALPHABET.charAt(v >> 4)).append(HEX_ALPHABET.charAt(v & 0xf));
        }
        return sb.toString();
    }
}
