/*
 * Value types carrying view and trip settings: a code string, three boolean flags, two
 * home-and-destination pairs, and a city. Constructors store their arguments unchanged, and
 * nothing here checks nulls or values.
 */
package com.taldaro.m.model;

import com.taldaro.model.DestinationInfo;
import com.taldaro.model.PlaceLocation;

public class ViewSettings {

    /**
     * The code string is stored as given and not interpreted here.
     */
    public static class CodeHolder{
        public String code;
        public CodeHolder(String code){
            this.code = code;
        }
    }

    public static class ZoomHolder{
        public boolean zoomable;
        public ZoomHolder(boolean z){
            this.zoomable = z;
        }
    }

    public static class ImmersiveHolder{
        public boolean immersive;
        public ImmersiveHolder(boolean im){
            this.immersive = im;
        }
    }

    public static class EnableHolder{
        public boolean enable;
        public EnableHolder(boolean en){
            this.enable = en;
        }
    }

    /**
     * Has the same two fields as RouteHolder; the separate types let a receiver tell a trip from a
     * route by class.
     */
    public static class TripHolder {
        public PlaceLocation home;
        public PlaceLocation destination;
        public TripHolder (PlaceLocation home, PlaceLocation destination) {
            this.home = home;
            this.destination = destination;
        }
    }

    public static class RouteHolder {
        public PlaceLocation home;
        public PlaceLocation destination;
        public RouteHolder (PlaceLocation home, PlaceLocation destination) {
            this.home = home;
            this.destination = destination;
        }
    }

    /**
     * Stores the DestinationInfo reference it is given, without a null check.
     */
    public static class CityHolder {
        public DestinationInfo city;
        public CityHolder (DestinationInfo city) {
            this.city = city;
        }
    }
}
