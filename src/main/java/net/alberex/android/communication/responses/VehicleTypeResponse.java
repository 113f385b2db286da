package net.alberex.android.communication.responses;

import java.util.ArrayList;

import net.alberex.android.model.VehicleType;

/**
 * A container for runtime results from a server request for vehicle types.
 */
public class VehicleTypeResponse extends BaseResponse {
    /**
     * A list of vehicle types (duh).
     */
    public ArrayList<VehicleType> vehicleTypeList = new ArrayList<>();
}
