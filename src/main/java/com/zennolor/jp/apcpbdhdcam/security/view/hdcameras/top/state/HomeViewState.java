/*
 * Keeps the home screen's view state as an immutable snapshot: the live state, the screen it was
 * entered from, whether live must restart, and a camera change marker, plus the inherited launch
 * type. Each change returns a new instance, so callers must keep the returned object.
 * changeProperty copies the current values into a builder, lets a Change constant write its own
 * field, and builds again. TransitionalState constants also set needRestartLive, and MODE reads
 * the live state already in the builder, so the order of changes matters.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.state;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

public final class HomeViewState extends HomeLaunchInfo {


    private final LiveState liveState;
    private final boolean needRestartLive;
    private final TransitionalState transitionalFrom;
    private final CameraChange changeCamera;

    /**
     * Each constant records only itself in changeCamera and leaves the other fields alone.
     */
    public enum CameraChange implements Change {
        NO_CHANGE {
            @Override
            public void apply(HomeViewStateBuilder builder) {
                builder.changeCamera = this;
            }
        }, ONLIVE {
            @Override
            public void apply(HomeViewStateBuilder builder) {
                builder.changeCamera = this;
            }
        }, UNLIVE {
            @Override
            public void apply(HomeViewStateBuilder builder) {
                builder.changeCamera = this;
            }
        }

    }

    /**
     * Defaults are STOP, NONE, NO_CHANGE and no restart, so a freshly built state has live
     * stopped.
     */
    public static class HomeViewStateBuilder {
        private LaunchType launchType;
        LiveState liveState = LiveState.STOP;
        boolean needRestartLive = false;
        TransitionalState transitionalFrom = TransitionalState.NONE;
        CameraChange changeCamera = CameraChange.NO_CHANGE;


        public HomeViewStateBuilder(LaunchType launchType) {
            this.launchType = launchType;
        }

        public HomeViewState build() {
            return new HomeViewState(this);
        }
    }

    /**
     * Implemented by all three enums so that one changeProperty call can update any of them.
     */
    public interface Change {
        void apply(HomeViewStateBuilder builder);
    }

    /**
     * Every constant sets transitionalFrom and also overwrites needRestartLive. It becomes false
     * for NONE through SETTING and true for REC and CAM_PERMISSION. For MODE it is true only when
     * liveState is LIVE or LOADING.
     */
    public enum TransitionalState implements Change {
        NONE {
            @Override
            public void apply(HomeViewStateBuilder builder) {
                builder.transitionalFrom = this;
                builder.needRestartLive = false;
            }
        }, TOP {
            @Override
            public void apply(HomeViewStateBuilder builder) {
                builder.transitionalFrom = this;
                builder.needRestartLive = false;
            }
        }, CAM {
            @Override
            public void apply(HomeViewStateBuilder builder) {
                builder.transitionalFrom = this;
                builder.needRestartLive = false;
            }
        }, GRAN_TOP {
            @Override
            public void apply(HomeViewStateBuilder builder) {
                builder.transitionalFrom = this;
                builder.needRestartLive = false;
            }
        }, ADD_DEVICE {
            @Override
            public void apply(HomeViewStateBuilder builder) {
                builder.transitionalFrom = this;
                builder.needRestartLive = false;
            }
        }, SETTING {
            @Override
            public void apply(HomeViewStateBuilder builder) {
                builder.transitionalFrom = this;
                builder.needRestartLive = false;
            }
        }, MODE {
            @Override
            public void apply(HomeViewStateBuilder builder) {
                builder.transitionalFrom = this;
                // Applying LIVE then MODE gives true, while MODE on the default STOP gives false.
                // A later LiveState change does not recompute the value.
                builder.needRestartLive = (builder.liveState == LiveState.LIVE) || (builder.liveState == LiveState.LOADING);
            }
        }, REC {
            @Override
            public void apply(HomeViewStateBuilder builder) {
                builder.transitionalFrom = this;
                builder.needRestartLive = true;
            }
        }, CAM_PERMISSION {
            @Override
            public void apply(HomeViewStateBuilder builder) {
                builder.transitionalFrom = this;
                builder.needRestartLive = true;
            }
        }
    }

    /**
     * Setting the live state alone leaves needRestartLive as it was.
     */
    public enum LiveState implements Change {

        STOP {
            @Override
            public void apply(HomeViewStateBuilder builder) {
                builder.liveState = this;
            }
        }, LOADING {
            @Override
            public void apply(HomeViewStateBuilder builder) {
                builder.liveState = this;
            }
        }, LIVE {
            @Override
            public void apply(HomeViewStateBuilder builder) {
                builder.liveState = this;
            }
        }

    }

    HomeViewState(HomeViewStateBuilder builder) {
        super(builder.launchType);
        this.liveState = builder.liveState;
        this.transitionalFrom = builder.transitionalFrom;
        this.changeCamera = builder.changeCamera;
        this.needRestartLive = builder.needRestartLive;
    }

    /**
     * Copies every field, so an applied change alters only what it writes and everything else
     * carries over.
     */
    private HomeViewStateBuilder toBuilder() {
        HomeViewStateBuilder builder = new HomeViewStateBuilder(this.launchType);
        builder.launchType = this.launchType;
        builder.liveState = this.liveState;
        builder.transitionalFrom = this.transitionalFrom;
        builder.changeCamera = this.changeCamera;
        builder.needRestartLive = this.needRestartLive;
        return builder;
    }

    public HomeViewState changeProperty(Change change) {
        // For constants that have their own bodies, getClass returns the constant's anonymous
        // subclass rather than the enum type itself.
        CameraLogger.logTrace("changeProperty " + change.getClass().getName() + " is " + change);
        HomeViewStateBuilder builder = toBuilder();
        change.apply(builder);
        return builder.build();
    }

    public boolean isChangeCamera(CameraChange change) {
        return changeCamera == change;

    }

    public boolean isLiveState(LiveState state) {
        return liveState == state;
    }

    public boolean isTransitionalFrom(TransitionalState state) {
        return transitionalFrom == state;
    }

    /**
     * Replaces only the launch type and keeps the live, transition, camera change and restart
     * values.
     */
    public HomeViewState changeGeneralProperty(final LaunchType launchType) {
        CameraLogger.logTrace("changeGeneralProperty launchType is " + launchType);
        HomeViewStateBuilder builder = toBuilder();
        builder.launchType = launchType;
        return builder.build();
    }

    public boolean isRestartLive() {
        return needRestartLive;
    }

    @Override
    public String toString() {
        // Puts each own field on its own line, then appends the inherited launch type line.
        String prefix;
        String strValues = "";
        prefix = "mLiveState:";
        strValues += "\n" + prefix + liveState;
        prefix = "mNeedRestartLive:";
        strValues += "\n" + prefix + needRestartLive;
        prefix = "mTransitionalFrom:";
        strValues += "\n" + prefix + transitionalFrom;
        prefix = "mChangeCamera:";
        strValues += "\n" + prefix + changeCamera;
        strValues += "\n" + super.toString();
        return strValues;
    }
}
