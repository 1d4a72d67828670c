package com.google.android.gms.maps;

/**
 * Wrapper class for the resource indices. This is like android.R but which won't clash with any
 * other resources the application might use.
 */
public final class R {
  private R() {}

  /* Contains a subset of the attrs that are used in com.google.android.gms.maps.GoogleMap */
  public static final class attr {
    private attr() {}

    public static final int ambientEnabled = 0x7f04002d;
    public static final int cameraBearing = 0x7f04008b;
    public static final int cameraMaxZoomPreference = 0x7f04008c;
    public static final int cameraMinZoomPreference = 0x7f04008d;
    public static final int cameraTargetLat = 0x7f04008e;
    public static final int cameraTargetLng = 0x7f04008f;
    public static final int cameraTilt = 0x7f040090;
    public static final int cameraZoom = 0x7f040091;
    public static final int latLngBoundsNorthEastLatitude = 0x7f040222;
    public static final int latLngBoundsNorthEastLongitude = 0x7f040223;
    public static final int latLngBoundsSouthWestLatitude = 0x7f040224;
    public static final int latLngBoundsSouthWestLongitude = 0x7f040225;
    public static final int liteMode = 0x7f04027d;
    public static final int mapType = 0x7f040280;
    public static final int uiCompass = 0x7f040407;
    public static final int uiMapToolbar = 0x7f040408;
    public static final int uiRotateGestures = 0x7f040409;
    public static final int uiScrollGestures = 0x7f04040a;
    public static final int uiScrollGesturesDuringRotateOrZoom = 0x7f04040b;
    public static final int uiTiltGestures = 0x7f04040c;
    public static final int uiZoomControls = 0x7f04040d;
    public static final int uiZoomGestures = 0x7f04040e;
    public static final int useViewLifecycle = 0x7f040411;
    public static final int zOrderOnTop = 0x7f04042b;
  }

  /* Contains a subset of the ids that are used in com.google.android.gms.maps.GoogleMap */
  public static final class id {
    private id() {}

    public static final int hybrid = 0x7f0900d3;
    public static final int none = 0x7f090139;
    public static final int normal = 0x7f09013a;
    public static final int satellite = 0x7f09016d;
    public static final int terrain = 0x7f0901b7;
  }

  /* Contains a subset of the R.styleable that are used in com.google.android.gms.maps.GoogleMap */
  public static final class styleable {
    private styleable() {}

    public static final int[] MapAttrs = {
      0x7f04002d, 0x7f04008b, 0x7f04008c, 0x7f04008d, 0x7f04008e, 0x7f04008f, 0x7f040090,
      0x7f040091, 0x7f040222, 0x7f040223, 0x7f040224, 0x7f040225, 0x7f04027d, 0x7f040280,
      0x7f040407, 0x7f040408, 0x7f040409, 0x7f04040a, 0x7f04040b, 0x7f04040c, 0x7f04040d,
      0x7f04040e, 0x7f040411, 0x7f04042b
    };

    public static final int MapAttrs_ambientEnabled = 0;
    public static final int MapAttrs_cameraBearing = 1;
    public static final int MapAttrs_cameraMaxZoomPreference = 2;
    public static final int MapAttrs_cameraMinZoomPreference = 3;
    public static final int MapAttrs_cameraTargetLat = 4;
    public static final int MapAttrs_cameraTargetLng = 5;
    public static final int MapAttrs_cameraTilt = 6;
    public static final int MapAttrs_cameraZoom = 7;
    public static final int MapAttrs_latLngBoundsNorthEastLatitude = 8;
    public static final int MapAttrs_latLngBoundsNorthEastLongitude = 9;
    public static final int MapAttrs_latLngBoundsSouthWestLatitude = 10;
    public static final int MapAttrs_latLngBoundsSouthWestLongitude = 11;
    public static final int MapAttrs_liteMode = 12;
    public static final int MapAttrs_mapType = 13;
    public static final int MapAttrs_uiCompass = 14;
    public static final int MapAttrs_uiMapToolbar = 15;
    public static final int MapAttrs_uiRotateGestures = 16;
    public static final int MapAttrs_uiScrollGestures = 17;
    public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 18;
    public static final int MapAttrs_uiTiltGestures = 19;
    public static final int MapAttrs_uiZoomControls = 20;
    public static final int MapAttrs_uiZoomGestures = 21;
    public static final int MapAttrs_useViewLifecycle = 22;
    public static final int MapAttrs_zOrderOnTop = 23;
  }
}
