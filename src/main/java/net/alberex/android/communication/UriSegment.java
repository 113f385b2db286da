package net.alberex.android.communication;

import java.net.URI;
import java.util.ArrayList;

/**
 * One "/"-separated part of a URL. It is flagged numeric when it has only digits, and as a key
 * when it is wrapped in "[" and "]".
 */
public class UriSegment {

    String _urlSegmentString;
    boolean _isNumeric;
    boolean _isKey;

    public UriSegment(String urlSegmentString) {
        _urlSegmentString = urlSegmentString;
        _isNumeric = containsOnlyNumbers(_urlSegmentString);
        _isKey = _urlSegmentString.startsWith("[") && _urlSegmentString.endsWith("]");
    }

    /**
     * An empty string counts as numeric, but convertUrl never creates empty segments.
     * Character.isDigit also accepts non-ASCII digits.
     */
    private boolean containsOnlyNumbers(String str) {
        for (int i = 0; i < str.length(); i++) {
            //If we find a non-digit character we return false.
            if (!Character.isDigit(str.charAt(i)))
                return false;
        }
        return true;
    }

    public static ArrayList<UriSegment> convertUrl(URI url) {
        String urlString = url.toASCIIString();
        return convertUrl(urlString);
    }

    public static ArrayList<UriSegment> convertUrl(String urlString) {
        String[] urlStringSegments = urlString.split("/");
        ArrayList<UriSegment> urlSegments = new ArrayList<UriSegment>(urlStringSegments.length);

        for (int i = 0; i < urlStringSegments.length; ++i) {
            if (urlStringSegments[i] != null && !urlStringSegments[i].isEmpty()) {
                urlSegments.add(new UriSegment(urlStringSegments[i]));
            }
        }
        return urlSegments;
    }

    // Compares two uri segments of a http url for equality and ignores values and keys if enabled.
    public static boolean areEqual(UriSegment segment0, UriSegment segment1) {
        boolean ignoreIds = true;
        // ignoreIds is always true here. Any two segments that are each numeric or a key match
        // whatever their values, so "42", "7" and "[id]" all match each other.
        return (ignoreIds && ((segment0._isKey || segment0._isNumeric) && (segment1._isKey || segment1._isNumeric)) ?
                true : segment0._urlSegmentString.equals(segment1._urlSegmentString));
    }

    // Compares two uri segment of a http url to test for equality.
    public static boolean areEqual(ArrayList<UriSegment> segmentList0, ArrayList<UriSegment> segmentList1) {
        // Only the last min(n, m) segments are compared, so a list matches every longer list that
        // ends with it. If either list is empty, the result is false.
        int minLength = Math.min(segmentList0.size(), segmentList1.size());
        boolean areEqual = false;

        // Test all last n items of the lists
        for (int i = 1; i <= minLength; ++i) {

            if (areEqual(segmentList0.get(segmentList0.size() - i), segmentList1.get(segmentList1.size() - i))) {
                areEqual = true;
            } else {
                areEqual = false;
                break;
            }
        }

        return areEqual;
    }

}
