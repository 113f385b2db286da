/*
 * Draws one marker that stands for the group of markers in a grid node. The constructor pins it to
 * the node's snapped cell center through the position override, so the average computed by
 * getLocation is not where the marker is drawn. The icon starts from a sample marker's image
 * builder, made with this cluster as parent, so the sample skips its lofty step and a late web
 * image posts an update event instead of redrawing. The cluster then applies the lofty fade itself
 * and draws a count badge on top. A tap zooms the camera to fit all the clustered locations.
 */
package net.alberex.android.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.R;

public class MapMarkerCluster extends MapMarkerBase {
  private MapMarkerGridNode _gridNode;

  public MapMarkerCluster(MapMarkerController controller, MapMarkerGridNode gridNode) {
    super(controller);
    // The override set next runs while no map marker exists yet, so it causes no redraw; because
    // it is always set, the lofty check for clusters depends only on the config flag.
    _gridNode = gridNode;

    // position the marker cluster at the clusters center position
    setOverridePosition(_gridNode
      .getGridPosition()
      .getLocationOnMapSnappedToCellCenter(controller.map()));
  }

  @Override
  public boolean onClick() {
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    for (MapMarkerBase markerController : _gridNode.getMarkersToCluster()) {
      builder.include(markerController.getLocation());
    }

    LatLngBounds bounds;
    try {
      // build throws IllegalStateException when no location was included, as with an empty
      // cluster; the tap is then consumed without moving the camera.
      bounds = builder.build();
    } catch (IllegalStateException e) {
      e.printStackTrace();
      return true;
    }

    DisplayMetrics displaymetrics = new DisplayMetrics();
    CarSharingApplication
      .currentActivity()
      .getWindowManager()
      .getDefaultDisplay()
      .getMetrics(displaymetrics);
    int height = displaymetrics.heightPixels;
    int width = displaymetrics.widthPixels;
    // Padding is an eighth of the longer screen side, e.g. a 1080 x 1920 pixel display gives 240
    // pixels.
    int padding = Math.max(width, height) / 8;

    CameraUpdate newLatLngBounds = CameraUpdateFactory.newLatLngBounds(bounds, padding);
    _map.animateCamera(newLatLngBounds);

    return true;
  }

  @Override
  protected LatLng getLocation() {
    double sumLat = 0, sumLng = 0;
    List<MapMarkerBase> list = _gridNode.getMarkersToCluster();
    for (MapMarkerBase markerController : list) {
      LatLng location = markerController.getLocation();
      sumLat += location.latitude;
      sumLng += location.longitude;
    }
    // An empty list divides zero by zero and gives NaN coordinates.
    double count = list.size();
    return new LatLng(sumLat / count, sumLng / count);
  }

  @Override
  protected MarkerImageBuilder createImageBuilder() {
    try {
      // Passing this as parent makes the sample skip its own lofty step, so the fade is applied
      // once, here, before the badge is added.
      MarkerImageBuilder builder = _gridNode.getMarkerSample().createImageBuilder(this);
      applyImageLofty(builder);
      applyImageCluster(builder);
      return builder;
    } catch (IndexOutOfBoundsException e) {
      e.printStackTrace();
      // show() catches this error, so a failing sample leaves the cluster without a map marker.
      throw new ExceptionInInitializerError();
    }
  }

  protected final void applyImageCluster(MapMarkerBase.MarkerImageBuilder builder) {
    String clusterIdentifier = getClusterImageIdentifier(builder.identifier);

    // get the cached cluster marker or create it
    Bitmap clusterImage = _markerImageCache.getImageData(clusterIdentifier);
    if (clusterImage == null) {
      clusterImage = createMarkerImageWithClusterCountLabel(builder.image);
    }

    builder.identifier = clusterIdentifier;
    builder.image = clusterImage;
  }

  private String getClusterImageIdentifier(String markerImageIdentifier) {
    // For example "car_nor_loft" with 7 markers becomes "car_nor_loft_clu7", so every count gets
    // its own cache key.
    return markerImageIdentifier + "_clu" + String.valueOf(_gridNode.getMarkersToCluster().size());
  }

  private Bitmap createMarkerImageWithClusterCountLabel(Bitmap markerImage) {
    if (markerImage == null) {
      throw new ExceptionInInitializerError("Bitmap createMarkerImageWithClusterCountLabel( Bitmap markerImage ) requires a valid marker!");
    }

    // create absolute font size
    DisplayMetrics metrics = CarSharingApplication.currentActivity().getResources().getDisplayMetrics();
    // Configured size in density-independent units times the display density, e.g. 12 at density
    // 2.0 gives 24 pixels.
    float clusterCounterTextSize = Float.valueOf(CarSharingApplication.currentContext().getResources().getString(R.string.config_map_marker_cluster_counter_font_size)) * metrics.density;

    // create the label image
    Bitmap clusterLabelImage = renderClusterLabel(_gridNode.getMarkersToCluster().size(), clusterCounterTextSize);

    // computed positioning, relative to the marker image
    Point clusterCounterLabelCenter = new Point();
    // The badge center sits at three quarters of the width and, measured with the width too, a
    // quarter down from the top, e.g. (60, 20) for an 80-pixel-wide marker.
    clusterCounterLabelCenter.x = (int) (markerImage.getWidth() * 0.75f);
    clusterCounterLabelCenter.y = (int) (markerImage.getWidth() * 0.25f);

    // computed positioning of the label image's boundaries, relative to the marker image
    Point clusterCounterLabelPosition = new Point();
    // With an 80 x 100 marker and a 40 x 30 badge the corner is (40, 5) and the result stays 80 x
    // 100; a 50-pixel-tall badge gives y = -5, so the result grows to 105 pixels tall and the
    // marker is drawn 5 pixels lower.
    clusterCounterLabelPosition.x = clusterCounterLabelCenter.x - (clusterLabelImage.getWidth() / 2);
    clusterCounterLabelPosition.y = clusterCounterLabelCenter.y - (clusterLabelImage.getHeight() / 2);

    // computed positioning of the result bounds, relative to the marker image
    Rect resultBoundsRelativeToMarkerImage = new Rect(
      Math.min(0, clusterCounterLabelPosition.x), // starting at negative location means we shift the result image
      Math.min(0, clusterCounterLabelPosition.y), // starting at negative location means we shift the result image
      Math.max(markerImage.getWidth(), clusterCounterLabelPosition.x + clusterLabelImage.getWidth()),
      markerImage.getHeight()
    );

    // create the result we return
    Bitmap result = Bitmap.createBitmap(resultBoundsRelativeToMarkerImage.width(), resultBoundsRelativeToMarkerImage.height(), Bitmap.Config.ARGB_8888);

    // use paint and canvas to create result
    Canvas canvas = new Canvas(result);

    // draw marker image
    canvas.drawBitmap(markerImage, 0, result.getHeight() - markerImage.getHeight(), new Paint());

    // draw label image
    canvas.drawBitmap(
      clusterLabelImage,
      clusterCounterLabelPosition.x,
      result.getHeight() - markerImage.getHeight() + clusterCounterLabelPosition.y,
      new Paint()
    );

    return result;
  }

  private Bitmap renderClusterLabel(int count, float fontSze) {
    // create required text parameters
    String clusterCounterText = String.valueOf(count);
    int clusterCounterTextColor = CarSharingApplication.currentContext().getResources().getColor(R.color.map_marker_cluster_caption);
    Typeface font = Typeface.create("Thoma",Typeface.BOLD);

    // create the paint used for drawing text
    Paint captionPainter = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
    // setFlags replaces the flags passed to the constructor, leaving only anti-aliasing.
    captionPainter.setFlags(Paint.ANTI_ALIAS_FLAG);
    captionPainter.setStyle(Paint.Style.FILL);
    captionPainter.setColor(clusterCounterTextColor);
    captionPainter.setTextAlign(Paint.Align.CENTER);
    captionPainter.setTextSize(fontSze);
    captionPainter.setTypeface(font);

    // measure the bounds of the text for vertical alignment
    Rect clusterCounterTextBounds = new Rect();
    captionPainter.getTextBounds(clusterCounterText, 0, clusterCounterText.length(), clusterCounterTextBounds);

    int clusterCounterLabelColor = CarSharingApplication.currentContext().getResources().getColor(R.color.map_marker_cluster_label);
    // The radius is 0.85 of the text height, so the badge is 1.7 times as tall as the digits.
    int circleRadius = (int) (clusterCounterTextBounds.height() * 0.85f);

    // computed positioning of label image's label bounds
    Point clusterCounterLabelSize = new Point();
    // The width grows past the diameter by how much the text is wider than tall: text 20 high and
    // 12 wide gives radius 17 and width 34, a circle, while text 36 wide gives width 50.
    clusterCounterLabelSize.x = Math.max( circleRadius * 2, (circleRadius * 2) - clusterCounterTextBounds.height() + clusterCounterTextBounds.width() );
    clusterCounterLabelSize.y = circleRadius * 2;

    // computed positioning of label image's label center
    Point clusterCounterLabelCenter = new Point();
    clusterCounterLabelCenter.x = clusterCounterLabelSize.x / 2;
    // The text is centered horizontally by the paint's CENTER alignment and vertically by putting
    // its baseline half the measured text height below this center.
    clusterCounterLabelCenter.y = clusterCounterLabelSize.y / 2;

    // create the result we return
    Bitmap result = Bitmap.createBitmap(clusterCounterLabelSize.x, clusterCounterLabelSize.y, Bitmap.Config.ARGB_8888);

    // use paint and canvas to create result
    Canvas canvas = new Canvas(result);

    // draw the label
    Paint labelPainter = new Paint();
    labelPainter.setFlags(Paint.ANTI_ALIAS_FLAG);
    labelPainter.setColor(clusterCounterLabelColor);
    // A width equal to the diameter gives a plain circle; a wider label gives a pill shape.
    if (clusterCounterLabelSize.x <= circleRadius * 2) {
      // circular shape
      canvas.drawCircle(
        clusterCounterLabelCenter.x,
        clusterCounterLabelCenter.y,
        circleRadius,
        labelPainter
      );
    } else {
      // rectangular shape with round edges
      int deltaBoundsCenterToCircleCenter = ( clusterCounterLabelSize.x / 2 ) - circleRadius;

      // For a 50-pixel-wide label with radius 17 the offset is 25 - 17 = 8, so the rectangle spans
      // the center plus or minus 8 and the two end circles fill out the full 50 pixels.
      canvas.drawRect(
        clusterCounterLabelCenter.x - deltaBoundsCenterToCircleCenter,
        clusterCounterLabelCenter.y - circleRadius,
        clusterCounterLabelCenter.x + deltaBoundsCenterToCircleCenter,
        clusterCounterLabelCenter.y + circleRadius,
        labelPainter
      );

      // left edge
      canvas.drawCircle(
        clusterCounterLabelCenter.x - deltaBoundsCenterToCircleCenter,
        clusterCounterLabelCenter.y,
        circleRadius,
        labelPainter
      );

      // right edge
      canvas.drawCircle(
        clusterCounterLabelCenter.x + deltaBoundsCenterToCircleCenter,
        clusterCounterLabelCenter.y,
        circleRadius,
        labelPainter
      );
    }

    // draw the cluster count label
    canvas.drawText(clusterCounterText, 0, clusterCounterText.length(), clusterCounterLabelCenter.x, clusterCounterLabelCenter.y + clusterCounterTextBounds.height()/2, captionPainter);

    return result;
  }
}
