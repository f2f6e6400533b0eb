/*
 * Caches the map a DataSource returns and reports it as one of three states. Before load the state
 * is UNDEFINED; after it, a non-empty map gives PROCESSING, while a null or empty map gives EMPTY.
 */
package com.zennolor.jp.apcpbdhdcam.security.util.status;

import java.util.Map;

public class StatusHolder {
    public enum State {
        PROCESSING,
        EMPTY,
        UNDEFINED
    }

    private DataSource source;
    private Map<Integer, ?> data;
    private boolean loaded = false;

    public StatusHolder(DataSource source) {
        this.source = source;
    }

    public void load() {
        data = source.getData();
        loaded = true;
    }

    public State getState() {
        if (data != null && data.size() > 0) {
            return State.PROCESSING;
        }
        else if (loaded) {
            return State.EMPTY;
        }
        else {
            return State.UNDEFINED;
        }
    }

    public Map<Integer, ?> getData() {
        return data;
    }
}
