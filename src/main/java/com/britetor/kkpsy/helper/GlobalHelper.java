/*
 * Holds process-wide boolean flags in one lazily created shared instance; callers reach it through
 * getInstance and read or set the flags, which are all false at start.
 */
package com.britetor.kkpsy.helper;

public class GlobalHelper {
    /**
     * Null until getInstance runs for the first time.
     */
    private static GlobalHelper instance = null;

    private boolean isRunning = false;
    private    boolean isLoadUserData = false;

    private    boolean isLoadTuhaoGame = false;

    private    boolean isToSession = false;


    public boolean isRunning() {
        return isRunning;
    }

    public void setIsRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

    public boolean isLoadUserData() {
        return isLoadUserData;
    }

    public void setIsLoadUserData(boolean loadUserData) {
        isLoadUserData = loadUserData;
    }


    public boolean isLoadTuhaoGame() {
        return isLoadTuhaoGame;
    }

    public void setIsLoadTuhaoGame(boolean isLoadTuhaoGame) {
        this.isLoadTuhaoGame = isLoadTuhaoGame;
    }

    public boolean isToSession() {
        return isToSession;
    }

    public void setIsToSession(boolean isToSession) {
        this.isToSession = isToSession;
    }

    public static GlobalHelper getInstance() {
        // The first call creates the instance and later calls return that same object, so flag
        // values last for the life of the process.
        if (instance == null)instance = new GlobalHelper();
        return instance;
    }
}
