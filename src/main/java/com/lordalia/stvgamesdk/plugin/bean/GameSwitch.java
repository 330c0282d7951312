/*
 * Plain holder for one integer switch, dramaVideoState, with a getter and setter; unlike the other
 * beans it is not Serializable.
 */
package com.lordalia.stvgamesdk.plugin.bean;

public class GameSwitch {
    private int dramaVideoState;

    public int getDramaVideoState() {
        return dramaVideoState;
    }

    public void setDramaVideoState(int dramaVideoState) {
        this.dramaVideoState = dramaVideoState;
    }

}
