/*
 * Holds an int state carrier and two empty markers for the drawer closing and opening. The state
 * values are not defined here.
 */
package com.taldaro.m.model;

public class StateHolders {

    public static class StateHolder{
        public int state;
        public StateHolder(int state){
            this.state = state;
        }
    }

    public static class DrawerClosedMarker{

    }

    public static class DrawerOpenedMarker {
    }

}
