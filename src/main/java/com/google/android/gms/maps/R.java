package com.google.android.gms.maps;

public final class R
{
  private R()
  {
  }

  public static final class attr
  {
    public static final int ambientEnabled = 2130903089;
    public static final int cameraBearing = 2130903133;
    public static final int cameraMaxZoomPreference = 2130903134;
    public static final int cameraMinZoomPreference = 2130903135;
    public static final int cameraTargetLat = 2130903136;
    public static final int cameraTargetLng = 2130903137;
    public static final int cameraTilt = 2130903138;
    public static final int cameraZoom = 2130903139;
    public static final int latLngBoundsNorthEastLatitude = 2130903317;
    public static final int latLngBoundsNorthEastLongitude = 2130903318;
    public static final int latLngBoundsSouthWestLatitude = 2130903319;
    public static final int latLngBoundsSouthWestLongitude = 2130903320;
    public static final int liteMode = 2130903405;
    public static final int mapType = 2130903408;
    public static final int uiCompass = 2130903611;
    public static final int uiMapToolbar = 2130903612;
    public static final int uiRotateGestures = 2130903613;
    public static final int uiScrollGestures = 2130903614;
    public static final int uiScrollGesturesDuringRotateOrZoom = 2130903615;
    public static final int uiTiltGestures = 2130903616;
    public static final int uiZoomControls = 2130903617;
    public static final int uiZoomGestures = 2130903618;
    public static final int useViewLifecycle = 2130903620;
    public static final int zOrderOnTop = 2130903645;

    private attr()
    {
    }
  }

  public static final class id
  {
    public static final int hybrid = 2131230921;
    public static final int none = 2131230966;
    public static final int normal = 2131230967;
    public static final int satellite = 2131231000;
    public static final int terrain = 2131231069;

    private id()
    {
    }
  }

  public static final class styleable
  {
    public static final int[] MapAttrs;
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

    static
    {
      int[] arrayOfInt = new int[24];
      arrayOfInt[0] = 2130903089;
      arrayOfInt[1] = 2130903133;
      arrayOfInt[2] = 2130903134;
      arrayOfInt[3] = 2130903135;
      arrayOfInt[4] = 2130903136;
      arrayOfInt[5] = 2130903137;
      arrayOfInt[6] = 2130903138;
      arrayOfInt[7] = 2130903139;
      arrayOfInt[8] = 2130903317;
      arrayOfInt[9] = 2130903318;
      arrayOfInt[10] = 2130903319;
      arrayOfInt[11] = 2130903320;
      arrayOfInt[12] = 2130903405;
      arrayOfInt[13] = 2130903408;
      arrayOfInt[14] = 2130903611;
      arrayOfInt[15] = 2130903612;
      arrayOfInt[16] = 2130903613;
      arrayOfInt[17] = 2130903614;
      arrayOfInt[18] = 2130903615;
      arrayOfInt[19] = 2130903616;
      arrayOfInt[20] = 2130903617;
      arrayOfInt[21] = 2130903618;
      arrayOfInt[22] = 2130903620;
      arrayOfInt[23] = 2130903645;
      MapAttrs = arrayOfInt;
    }

    private styleable()
    {
    }
  }
}
