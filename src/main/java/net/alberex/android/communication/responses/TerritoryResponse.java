package net.alberex.android.communication.responses;

import java.util.ArrayList;

import net.alberex.android.model.Territory;

/**
 * A container for runtime results from a server request for territories.
 */
public class TerritoryResponse extends BaseResponse {
    /**
     * A list of territories (duh).
     */
    public ArrayList<Territory> territoryList = new ArrayList<>();
}
