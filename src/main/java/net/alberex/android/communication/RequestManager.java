package net.alberex.android.communication;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Keeps track of the currently running requests.
 */
public class RequestManager {
    /**
     * Each entry is the URI of a running request, split into segments. Matching uses
     * UriSegment.areEqual, so requests that differ only in numeric or [key] segments count as the
     * same.
     */
    private final Vector<ArrayList<UriSegment>> _runningRequestList = new Vector<>();

    /**
     * Register a running request.
     * @param requestToken Request to register
     */
    public void registerRunningRequest(HttpRequestBase requestToken) {
        // A request that matches an existing entry is not added again. One entry can therefore
        // stand for several concurrent requests, and unregistering any one of them removes it.
        if (!isRequestRunning(requestToken)) {
            ArrayList<UriSegment> openRequestsUriSegments = UriSegment.convertUrl(requestToken.getURI());
            _runningRequestList.add(openRequestsUriSegments);
        }
    }

    /**
     * Unregister a running request.
     * @param requestToken Request to unregister.
     */
    public void unregisterRunningRequest(HttpRequestBase requestToken) {
        ArrayList<UriSegment> requestedUriSegments = UriSegment.convertUrl(requestToken.getURI());
        // Loops over a copy so the shared Vector is changed only by the single removeAll.
        ArrayList<ArrayList<UriSegment>> clonedOriginalList = new ArrayList<>(_runningRequestList);
        ArrayList<ArrayList<UriSegment>> listToDeleteFromOriginal = new ArrayList<>();

        for (int i = clonedOriginalList.size() - 1; i >= 0; --i) {
            ArrayList<UriSegment> currentUriSegments = clonedOriginalList.get(i);
            if (UriSegment.areEqual(requestedUriSegments, currentUriSegments)) {
                // delete
                listToDeleteFromOriginal.add(clonedOriginalList.get(i));
            }
        }
        // Removes every matching entry, not just the first.
        _runningRequestList.removeAll(listToDeleteFromOriginal);
    }

    /**
     * Returns if a request is already running.
     * @param requestToken The request to check.
     * @return True if a request is running.
     */
    public boolean isRequestRunning(HttpRequestBase requestToken) {
        // Compares the full ASCII URI, including scheme and host, split on "/".
        String urlSegmentEndPoint = requestToken.getURI().toASCIIString();
        return isRequestRunning(urlSegmentEndPoint);
    }

    /**
     * Returns if a request is already running.
     * @param urlSegmentEndPoint String of the endpoint
     * @return True if a request is running.
     */
    public boolean isRequestRunning(String urlSegmentEndPoint) {
        // Vector methods lock on the list itself, so no other thread can add or remove entries
        // while this block runs.
        synchronized (_runningRequestList) {
            boolean hasAlreadyAnOpenRequest = false;
            ArrayList<UriSegment> requestedUriSegments = UriSegment.convertUrl(urlSegmentEndPoint);
            Vector<ArrayList<UriSegment>> clonedOriginalList = new Vector<>(_runningRequestList);
            // Check if this request already has been send
            for (ArrayList<UriSegment> currentUriSegments : clonedOriginalList) {
                if (UriSegment.areEqual(requestedUriSegments, currentUriSegments)) {
                    hasAlreadyAnOpenRequest = true;
                    break;
                }
            }
            return hasAlreadyAnOpenRequest;
        }
    }
}
