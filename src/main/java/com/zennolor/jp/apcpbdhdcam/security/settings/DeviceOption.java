/*
 * Pairs an option kind with a value that cannot change after construction; the no-argument
 * constructor leaves both at 0, and new DeviceOption(2, 5) stores value 0.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

public class DeviceOption {
    private int kind;
    private int value;

    public DeviceOption(){}

    public DeviceOption(int kind, int value){
        this.kind = kind;
        // only kinds 1 and 3 keep their value
        if (this.kind == 1 || this.kind == 3){
            this.value = value;
        } else {
            this.value = 0;
        }
    }

    public int getKind() {
        return kind;
    }

    public int getValue() {
        return value;
    }
}
