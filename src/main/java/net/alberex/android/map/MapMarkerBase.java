package net.alberex.android.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.R;

import timber.log.Timber;

/**
 * Base for a map marker. It builds the marker icon from the image cache, then a local resource,
 * then a web image, with an optional "lofty" variant. It also acts as its own image loading
 * listener for the web image.
 */
public abstract class MapMarkerBase implements ImageLoadingListener {
  protected GoogleMap _map;
  protected MapMarkerImageCache _markerImageCache;
  private Marker _marker;
  /**
   * Keeps the marker last removed by hide(), so a click on a marker whose removal is still pending
   * still matches this object.
   */
  private Marker _markerDiscardCache;

  private float _alpha = 1.0f;

  public float getAlpha() {
    return _alpha;
  }

  public void setAlpha(float alpha) {
    // Only the lower bound is clamped, so getAlpha() can return values above 1, while the map
    // marker itself never gets more than 1.
    _alpha = Math.max(0.0f, alpha);
    if (_marker != null) {
      _marker.setAlpha(Math.min(1.0f, _alpha));
    }
  }

  public boolean isVisibleOnMap() {
    return true;
  }

  private boolean _isPositionOverridden = false;
  private LatLng _positionOverride = null;

  /**
   * Suffixes are appended to the cache identifier, so each variant of an image is cached under its
   * own key.
   */
  protected final String _imageMarkerIdentifierSuffixLofty = "_loft";
  protected final String _imageMarkerIdentifierSuffixFromWeb = "_web";

  private Map<String, MarkerImageBuilder> _imageUriToBuilderTable = new HashMap<>();

  /**
   * identifier is the cache key of image. parent is set only when the image is built on behalf of
   * a cluster.
   */
  protected class MarkerImageBuilder {
    public String identifier = null;
    public Bitmap image = null;
    public MapMarkerBase parent = null;
  }

  public class MapMarkerUpdateEvent {}

  public boolean onClick() {
    return true;
  }


  @Override
  protected void finalize() throws Throwable {
    hide();
    super.finalize();
  }

  public MapMarkerBase(MapMarkerController controller) {
    _map = controller.map();
    _markerImageCache = controller.markerImageCache();
  }

  /**
   * Also matches the previously hidden marker; see _markerDiscardCache.
   */
  public final boolean isOwningMarker(Marker marker) {
    return marker != null && (marker.equals(_marker) || marker.equals(_markerDiscardCache));
  }

  public void redraw() {
    // remove and create the map marker again
    show();
  }

  public void remove() {
    // remove but keep presentation data
    hide();
  }

  /**
   * If no icon bitmap is available, getMarkerOptions throws, nothing is added and _marker stays
   * null.
   */
  public void show() {
    if (_marker != null) {
      hide();
    }
    try {
      MarkerOptions options = getMarkerOptions();
      _marker = _map.addMarker(options);
      // A redrawn marker keeps the alpha it had.
      _marker.setAlpha(Math.min(1.0f, _alpha));
    } catch (ExceptionInInitializerError e) {
      e.printStackTrace();
    }
  }

  public void hide() {
    if (_marker != null) {
      // _marker is cleared before removal, so a second hide() does not remove the same marker
      // again.
      _markerDiscardCache = _marker;
      final Marker marker = _marker;
      _marker = null;
      Looper mainLooper = Looper.getMainLooper();
      if (Looper.myLooper() == mainLooper) {
        marker.remove();
      } else {
        // markers may only be removed on the main thread
        Handler mainHandler = new Handler(mainLooper);
        // The removal runs later on the main thread; until then the marker may still receive
        // clicks.
        mainHandler.post( () -> {
          try {
            marker.remove();
          } catch (RejectedExecutionException e) {
            Timber.e(e, "Failed to remove marker!");
          }
        });
      }
    }
  }

  /**
   * Subclasses that are drawn must override this; getMarkerOptions calls it unless the position is
   * overridden.
   */
  protected LatLng getLocation() {
    throw new UnsupportedOperationException("getLocation() not implemented!");
  }

  /**
   * Implements more advanced logic on whether the given {@link com.google.android.gms.maps.model.Marker} is similar to another <code>MapMarkerBase</code> within the map grid.
   * For example, a <code>MapMarkerCar</code> analyzes whether the cars vehicleTypeId matches.
   * @param markerController Another <code>MapMarkerBase</code> element
   * @return true if this marker is similar to the given one, according to class specific logic, false otherwise
   */
  public boolean isSimilar(MapMarkerBase markerController) {
    return false;
  }

  public void setOverridePosition(LatLng location) {
    _isPositionOverridden = true;
    _positionOverride = location;
    if (_marker != null) {
      redraw();
    }
  }

  public void clearPositionOverride() {
    _isPositionOverridden = false;
    _positionOverride = null;
    if (_marker != null) {
      redraw();
    }
  }

  /**
   * Lofty images are used only while the position is overridden and the resource flag is set.
   */
  private final boolean isLofty() {
    return _isPositionOverridden && CarSharingApplication.currentContext().getResources().getBoolean(R.bool.config_map_marker_lofty_markers_enables);
  }

  @NonNull
  protected String baseImageIdentifier() {
    throw new UnsupportedOperationException("baseImageIdentifier() not implemented!");
  }

  /**
   * Returns the marker image resource id for a locally stored image.
   * @return -1 if no local image was found
   */
  protected int getImageResource() {
    return -1;
  }

  /**
   * Get the image uri for downloading, if any
   * @return null implies no lazy loading
   */
  @Nullable
  protected String getImageUri() {
    return null;
  }

  @Nullable
  protected final MarkerOptions getMarkerOptions() throws ExceptionInInitializerError {
    MarkerOptions options = new MarkerOptions();
    options.draggable(false);

    MarkerImageBuilder builder = createImageBuilder();
    if (builder.image == null) {
      throw new ExceptionInInitializerError("Couldn't gather bitmap data for marker icon!");
    }

    BitmapDescriptor markerImageHandle = BitmapDescriptorFactory.fromBitmap(builder.image);
    options.icon(markerImageHandle);
    options.position(_isPositionOverridden ? _positionOverride : getLocation());

    return options;
  }

  protected MarkerImageBuilder createImageBuilder() {
    return createImageBuilder(null);
  }

  /**
   * Order matters: the web identifier is derived from the base identifier, and the lofty suffix
   * goes on last, e.g. "car_nor" -> "car_nor_web" -> "car_nor_web_loft". With a parent, lofty is
   * skipped because the cluster applies it itself.
   */
  protected MarkerImageBuilder createImageBuilder(MapMarkerBase parent) {
    MarkerImageBuilder builder = new MarkerImageBuilder();
    builder.parent = parent;

    applyImageBase(builder);
    applyImageFromWeb(builder);

    if (parent == null) {
      applyImageLofty(builder);
    }

    return builder;
  }

  protected final void applyImageBase(MarkerImageBuilder builder) {
    builder.identifier = baseImageIdentifier();
    if (builder.identifier != null) {
      builder.image = _markerImageCache.getImageData(builder.identifier);
      if (builder.image == null) {
        // no image was found in the cache, get local data
        int resource = getImageResource();
        // getImageResource() returns -1 when there is no local image.
        if (resource > 0) {
          // local image resource exists
          InputStream is = CarSharingApplication.currentContext().getResources().openRawResource(resource);
          Bitmap loadedImage = BitmapFactory.decodeStream(is);
          try {
            is.close();
          } catch (IOException e) {
            Timber.e(e);
          }

          // we can assume the locally stored default image has specific density metrics
          float bitmapResolution = Float.valueOf(CarSharingApplication.currentContext().getResources().getString(R.string.config_map_marker_bitmap_resolution_local));
          Bitmap autoScaledImage = _markerImageCache.getImageScaledByDPI(loadedImage, bitmapResolution);

          // we cache the image for later use
          builder.image = autoScaledImage;
          _markerImageCache.addImage(builder.image, builder.identifier);
        }
      }
    }
  }

  protected final void applyImageFromWeb(MarkerImageBuilder builder) {
    String uri = getImageUri();
    if (uri != null) {
      // On a cache miss the download is only started, and the builder keeps the base image until
      // onLoadingComplete triggers a redraw.
      String identifierWeb = builder.identifier + _imageMarkerIdentifierSuffixFromWeb;
      Bitmap imageFromWeb = _markerImageCache.getImageData(identifierWeb);
      if (imageFromWeb != null) {
        builder.identifier = identifierWeb;
        builder.image = imageFromWeb;
      } else {
        loadImage(uri, builder);
      }
    }
  }

  protected final void applyImageLofty(MarkerImageBuilder builder) {
    if (isLofty()) {
      builder.identifier = builder.identifier + _imageMarkerIdentifierSuffixLofty;
      Bitmap imageLofty = _markerImageCache.getImageData(builder.identifier);
      if (imageLofty != null) {
        builder.image = imageLofty;
      } else if (builder.image != null) {
        // Without a base image there is nothing to fade; getMarkerOptions then skips the marker.
        builder.image = getMarkerImageLofty(builder.image);
        _markerImageCache.addImage(builder.image, builder.identifier);
      }
    }
  }

  protected final void loadImage(String imageUri, MarkerImageBuilder builder) {
    // Keyed by URI, so a later request for the same URI replaces the earlier builder. A copy is
    // kept, since the lofty and cluster steps change the builder's identifier afterwards, and the
    // web image must be cached under the key that applyImageFromWeb looks up.
    MarkerImageBuilder pending = new MarkerImageBuilder();
    pending.identifier = builder.identifier;
    pending.parent = builder.parent;
    _imageUriToBuilderTable.put(imageUri, pending);

    DisplayImageOptions options = new DisplayImageOptions.Builder()
      .cacheInMemory(true)
      .build();

    // request the image. The image loading listener interface will receive the data
    CarSharingApplication.imageLoader().loadImage(imageUri, options, this);
  }

  @Override
  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    MarkerImageBuilder builder = _imageUriToBuilderTable.get(imageUri);

    String identifier = builder.identifier + _imageMarkerIdentifierSuffixFromWeb;
    float bitmapResolution = Float.valueOf(CarSharingApplication.currentContext().getResources().getString(R.string.config_map_marker_bitmap_resolution_web));
    Bitmap autoScaledImage = _markerImageCache.getImageScaledByDPI(loadedImage, bitmapResolution);

    // store the image
    _markerImageCache.addImage(autoScaledImage, identifier);

    // redraw map icon properly
    if (builder.parent != null) {
      CarSharingApplication.eventBus().post(new MapMarkerUpdateEvent());
    } else {
      // redraw the marker
      redraw();
    }
  }

  /**
   * On failure the marker keeps its base image.
   */
  @Override
  public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    // skip
  }

  @Override
  public void onLoadingStarted(String imageUri, View view) {
    // skip
  }

  @Override
  public void onLoadingCancelled(String imageUri, View view) {
    // skip
  }

  /**
   * Fades the bottom 64 rows. Rows above height - 12 get alpha scaled by sqrt((height - y - 12) /
   * 52), which always lies in 0..1, and the last rows are cleared. For height 100: y=36 -> 1.0,
   * y=62 -> about 0.71, y=88 -> 0, y 89..99 transparent.
   */
  protected Bitmap getMarkerImageLofty(Bitmap markerImage) {
    int[] pixelData = new int[markerImage.getWidth() * markerImage.getHeight()];
    markerImage.getPixels(pixelData, 0, markerImage.getWidth(), 0, 0, markerImage.getWidth(), markerImage.getHeight());

    // fade out the bottom region
    for (int y = Math.max(0, markerImage.getHeight() - 64); y < markerImage.getHeight(); y++) {
      // interpolate the transparency value
      if (y <= (markerImage.getHeight() - 12.0f)) {
        float alphaInterpolation = ( markerImage.getHeight() - y - 12.0f ) / 52.0f;
        alphaInterpolation = (float) Math.pow(alphaInterpolation, 0.5);
        for (int x = 0; x < markerImage.getWidth(); x++) {
          int i = (y * markerImage.getWidth()) + x;
          int originalColor = pixelData[i];
          pixelData[i] = adjustAlpha(originalColor, alphaInterpolation);
        }
      } else {
        // fully transparent
        for (int x = 0; x < markerImage.getWidth(); x++) {
          int i = (y * markerImage.getWidth()) + x;
          pixelData[i] = 0x0;
        }
      }
    }

    // Keeps the source bitmap's config.
    return Bitmap.createBitmap(pixelData, 0, markerImage.getWidth(), markerImage.getWidth(), markerImage.getHeight(), markerImage.getConfig());
  }

  private int adjustAlpha(int color, float factor) {
    // Only alpha is scaled; red, green and blue are kept as they are.
    int alpha = Math.round(Color.alpha(color) * factor);
    int red = Color.red(color);
    int green = Color.green(color);
    int blue = Color.blue(color);
    return Color.argb(alpha, red, green, blue);
  }
}
