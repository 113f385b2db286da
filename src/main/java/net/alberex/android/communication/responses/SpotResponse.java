/*
 * Carries the spots a server reply returned; spotList starts empty rather than null.
 */
package net.alberex.android.communication.responses;

import java.util.ArrayList;
import java.util.List;

import net.alberex.android.model.Spot;

public class SpotResponse extends BaseResponse {
    /**
     * A list of spots fetched.
     */
    public List<Spot> spotList = new ArrayList<>();
}
