/*
 * Events for the game asset update flow: GamesChanged lists entries whose server version differs,
 * GamesUpdateFailed lists entries left uninstalled, and GamesUpdateDone means every entry
 * installed.
 */
package com.taldaro.event;

import com.taldaro.db.ResourceInfo;

import java.util.ArrayList;

public class GameListEvents {
    public static class GamesChanged {
        public ArrayList<ResourceInfo> games;

        public GamesChanged (ArrayList<ResourceInfo> games) {
            this.games = games;
        }
    }

    public static class GamesUpdateFailed {
        public ArrayList<ResourceInfo> games;

        public GamesUpdateFailed (ArrayList<ResourceInfo> games) {
            this.games = games;
        }
    }

    public static class GamesUpdateDone { }
}
