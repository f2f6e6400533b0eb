package com.zennolor.jp.apcpbdhdcam.cloud.model;

/**
 * One paid plan of the cloud service. The default plan has an empty id, which matches no user's
 * plan.
 */
public class PayingPlan {
    private String id = "";

    public PayingPlan() {
    }

    public String getId() {
        return id;
    }
}
