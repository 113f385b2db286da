/*
 * Fades map markers in and out by stepping their alpha on a timer. A single Runnable posted to a
 * Handler walks both the fade-in and fade-out lists every 10 ms and reposts itself while either
 * list has entries. `_animationIsTicking` ensures only one tick chain is pending at a time.
 * Markers that finish fading out are removed. A config flag read on each add and remove decides
 * whether any animation happens at all.
 */
package net.alberex.android.map;

import android.os.Handler;

import java.util.Vector;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.R;

public class MapMarkerAnimationHandler {
    final float _fadeInDurationSeconds;
    final float _fadeOutDurationSeconds;

    private Vector<MapMarkerBase> _markerListToFadeIn = new Vector<>();
    private Vector<MapMarkerBase> _markerListToFadeOut = new Vector<>();
    private Handler _animationTickHandler;
    private long _animationTickInterval;
    private float _animationTimeDeltaQuotient;
    private boolean _animationIsTicking;

    private Runnable _animationTick;

    public MapMarkerAnimationHandler(){
        _fadeInDurationSeconds = 0.2f;
        _fadeOutDurationSeconds = 0.2f;

        // The no-argument Handler binds to the constructing thread's Looper, so this class must be
        // created on a Looper thread, and every tick runs there.
        _animationTickHandler = new Handler();
        _animationTickInterval = 10;
        // 10 / 1000 = 0.01 s per tick, so each tick changes alpha by 0.01 / 0.2 = 0.05. A fade-in
        // from 0 therefore takes 20 ticks, about 200 ms plus Handler latency.
        _animationTimeDeltaQuotient = _animationTickInterval / 1000f;
        _animationIsTicking = false;

        _animationTick = new Runnable() {
            @Override
            public void run() {
                int i;
                MapMarkerBase markerController;

                // Walks backwards so that `remove(i)` only shifts entries already visited.
                for (i = _markerListToFadeIn.size()-1; i >= 0; i-- ) {
                    markerController = _markerListToFadeIn.get(i);

                    markerController.setAlpha(markerController.getAlpha() + (_animationTimeDeltaQuotient / _fadeInDurationSeconds));
                    if(markerController.getAlpha() >= 1f) {
                        _markerListToFadeIn.remove(i);
                    }
                }

                for(i = _markerListToFadeOut.size()-1; i >= 0; i--) {
                    markerController = _markerListToFadeOut.get(i);

                    markerController.setAlpha(markerController.getAlpha() - (_animationTimeDeltaQuotient / _fadeOutDurationSeconds));
                    if(markerController.getAlpha() <= 0f) {
                        _markerListToFadeOut.remove(i);
                        // The marker is taken off the map only after its alpha reaches 0, not when
                        // removal was requested.
                        markerController.remove();
                    }
                }

                // Stops rescheduling once both lists are empty and clears the flag, so the next
                // add or remove posts a fresh tick.
                if(_markerListToFadeIn.size() > 0 || _markerListToFadeOut.size() > 0) {
                    _animationTickHandler.postDelayed(this, _animationTickInterval);
                } else {
                    _animationIsTicking = false;
                }
            }
        };
    }

    private boolean isAnimationEnabled() {
        return CarSharingApplication.currentContext().getResources().getBoolean(R.bool.config_map_marker_show_animation);
    }

    public void addMarker(MapMarkerBase markerController) {
        markerController.show();

        if(isAnimationEnabled()) {
            animateMarkerToFadeIn(markerController);
        }
    }

    public void removeMarker(MapMarkerBase markerController) {
        if(isAnimationEnabled()) {
            animateMarkerToFadeOut(markerController);
        } else {
            // Without animation the marker is hidden at once; only clusters are removed, and other
            // marker types stay in place with alpha 0.
            markerController.setAlpha(0f);
            if(markerController instanceof MapMarkerCluster) {
                markerController.remove();
            }
        }
    }

    private void animateMarkerToFadeIn(MapMarkerBase markerController) {
        _markerListToFadeIn.add(markerController);
        // A marker caught mid fade-out keeps its current alpha and fades back in from there;
        // otherwise it starts from 0.
        if(!_markerListToFadeOut.remove(markerController)) {
            markerController.setAlpha(0f);
        }

        // The flag stops a second tick chain from being posted, which would step every marker
        // twice per interval.
        if(!_animationIsTicking) {
            _animationIsTicking = true;
            _animationTickHandler.postDelayed(_animationTick, _animationTickInterval);
        }
    }

    private void animateMarkerToFadeOut(MapMarkerBase markerController) {
        _markerListToFadeOut.add(markerController);
        if(!_markerListToFadeIn.remove(markerController)) {
            // A fresh fade-out starts at 1.4; at 0.05 per tick it reaches 0 after about 28 ticks,
            // roughly 280 ms.
            markerController.setAlpha(1.4f);
        }

        if(!_animationIsTicking) {
            _animationIsTicking = true;
            _animationTickHandler.postDelayed(_animationTick, _animationTickInterval);
        }
    }
}
