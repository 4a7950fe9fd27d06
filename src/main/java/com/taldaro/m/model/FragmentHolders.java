/*
 * Holds one carrier for a fragment index and three empty markers whose type alone is the signal;
 * nothing here checks the index range.
 */
package com.taldaro.m.model;

public class FragmentHolders {
    public static class FragmentIndexHolder{
        public int fragmentIndex;
        public FragmentIndexHolder(int index){
            this.fragmentIndex = index;
        }
    }

    public static class MoveToReadMarker {
    }

    public static class CloseNavigationMarker {
    }

    public static class MoveToAskMarker {
    }
}
