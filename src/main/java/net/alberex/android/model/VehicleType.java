package net.alberex.android.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple DTO that holds basic information about a vehicle type.
 * <ul>
 * <li>Title, e.g. "SUV"</li>
 * <li>Color (some vehicle types may exist in a particular color only, e.g. "white")</li>
 * <li>Model (exact model names like VW EOS)</li>
 * <li>Driver licence class (e.g. required driver licence class, "D" or "B"</li>
 * <li>Pin (normal and active) image URLs</li>
 * <li>Nearby vehicle list item image URL</li>
 * <li>Vehicle detail view image URL</li>
 * </ul>
 */
public class VehicleType implements  IndexedModel {
	public Integer vehicleTypeId;
	public String title;
	public String color;
	public String model;
	public String driverLicenceClass;
	public String pinNormalImageURL;
	public String pinActiveImageURL;
	public String nearByListImageURL;
	public String detailViewImageURL;

	/**
	 * Every key is required; a missing one makes getInt or getString throw JSONException.
	 */
	public static VehicleType fromJSON(JSONObject v) throws JSONException {
		VehicleType type = new VehicleType();

		type.vehicleTypeId = v.getInt("vehicleTypeId");
		type.title = v.getString("title");
		type.color = v.getString("color");
        type.model = v.getString("model");
		type.driverLicenceClass = v.getString("driverLicenceClass");
		type.pinNormalImageURL = v.getString("pinNormalImageURL");
		type.pinActiveImageURL = v.getString("pinActiveImageURL");
		type.nearByListImageURL = v.getString("nearByListImageURL");
		type.detailViewImageURL = v.getString("detailViewImageURL");

		return type;
	}

	/**
	 * The index is vehicleTypeId, which fromJSON always sets.
	 */
	@Override
	public Integer getIndex() {
		return vehicleTypeId;
	}

	/**
	 * The argument must be a VehicleType. Every field except vehicleTypeId is overwritten, so the
	 * index stays as it was.
	 */
	@Override
	public void copyValuesFrom(IndexedModel indexedModel) {
		VehicleType update = (VehicleType) indexedModel;

		title = update.title;
		color = update.color;
        model = update.model;
		driverLicenceClass = update.driverLicenceClass;
		pinNormalImageURL = update.pinNormalImageURL;
		pinActiveImageURL = update.pinActiveImageURL;
		nearByListImageURL = update.nearByListImageURL;
		detailViewImageURL = update.detailViewImageURL;
	}
}
