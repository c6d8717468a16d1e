// Stand-in for the ManNiu SDK's player actions: the code stream a live view asks for.
package com.mn.player;

public class MNControlAction {

    public enum MNCodeStream {
        VIDEO_FUL
    }
}
