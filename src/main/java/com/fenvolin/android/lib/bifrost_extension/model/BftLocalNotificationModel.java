/*
 * Holds a local notification request as a serializable object graph: routing fields at the top
 * level, scheduling and display options in ParamsBean, and route data in Extras. Every value,
 * flags and times included, is kept as a String behind plain getters and setters, with no parsing
 * or validation, so any conversion is left to the code that reads it.
 */
package com.fenvolin.android.lib.bifrost_extension.model;

import java.io.Serializable;

/**
 * Implements Serializable so a whole instance can be passed as a single serializable value, for
 * example as an Intent or Bundle extra.
 */
public class BftLocalNotificationModel implements Serializable {
    private String target;
    private String id;
    private String module;
    private String action;
    private String t;
    /**
     * ParamsBean must itself be Serializable, or default serialization of this object would throw
     * NotSerializableException.
     */
    private ParamsBean params;

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public ParamsBean getParams() {
        return params;
    }

    public void setParams(ParamsBean params) {
        this.params = params;
    }

    /**
     * Timing, constraint and display options; every field is a String, so each value is stored
     * exactly as given and stays null when it was never set.
     */
    public static class ParamsBean implements Serializable{
        private String title;
        private String description;
        private String ot;
        /**
         * The time fields (exact, end, trigger, interval, flex and start) are plain text; no unit
         * or format is enforced here.
         */
        private String exactTime;
        private String endTime;
        private String triggerTime;
        private String intervalTime;
        private String flexTime;
        /**
         * The constraint flags are strings rather than booleans, so any text passes through
         * unchecked until a reader interprets it.
         */
        private String updateCurrent;
        private String requiresCharging;
        private String requiresDeviceIdle;
        private String requiresEndMsInvalid;
        private String requirementsEnforced;
        private String networkType;
        private String requireNetwork;
        private String sound;
        /**
         * The name is kept as spelled, and its getter and setter follow it.
         */
        private String viberate;
        /**
         * Extras must also be Serializable, for the same reason as params in the outer class.
         */
        private Extras extras;
        private String startTime;

        public String getRequiresCharging() {
            return requiresCharging;
        }

        public void setRequiresCharging(String requiresCharging) {
            this.requiresCharging = requiresCharging;
        }

        public String getRequiresDeviceIdle() {
            return requiresDeviceIdle;
        }

        public void setRequiresDeviceIdle(String requiresDeviceIdle) {
            this.requiresDeviceIdle = requiresDeviceIdle;
        }

        public String getRequiresEndMsInvalid() {
            return requiresEndMsInvalid;
        }

        public void setRequiresEndMsInvalid(String requiresEndMsInvalid) {
            this.requiresEndMsInvalid = requiresEndMsInvalid;
        }

        public String getRequirementsEnforced() {
            return requirementsEnforced;
        }

        public void setRequirementsEnforced(String requirementsEnforced) {
            this.requirementsEnforced = requirementsEnforced;
        }

        public String getNetworkType() {
            return networkType;
        }

        public void setNetworkType(String networkType) {
            this.networkType = networkType;
        }

        public String getRequireNetwork() {
            return requireNetwork;
        }

        public void setRequireNetwork(String requireNetwork) {
            this.requireNetwork = requireNetwork;
        }

        public String getUpdateCurrent() {
            return updateCurrent;
        }

        public void setUpdateCurrent(String updateCurrent) {
            this.updateCurrent = updateCurrent;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getTriggerTime() {
            return triggerTime;
        }

        public void setTriggerTime(String triggerTime) {
            this.triggerTime = triggerTime;
        }

        public String getIntervalTime() {
            return intervalTime;
        }

        public void setIntervalTime(String intervalTime) {
            this.intervalTime = intervalTime;
        }

        public String getFlexTime() {
            return flexTime;
        }

        public void setFlexTime(String flexTime) {
            this.flexTime = flexTime;
        }

        /**
         * The matching setter for exactTime sits further down, next to setOt; the pair still maps
         * to the same field.
         */
        public String getExactTime() {
            return exactTime;
        }

        public String getSound() {
            return sound;
        }

        public void setSound(String sound) {
            this.sound = sound;
        }

        public String getViberate() {
            return viberate;
        }

        public void setViberate(String viberate) {
            this.viberate = viberate;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getOt() {
            return ot;
        }

        public void setOt(String ot) {
            this.ot = ot;
        }

        public void setExactTime(String exactTime) {
            this.exactTime = exactTime;
        }

        public Extras getExtras() {
            return extras;
        }

        public void setExtras(Extras extras) {
            this.extras = extras;
        }
    }

    /**
     * Holds route data and its own t value, and is Serializable so it can be nested in ParamsBean.
     */
    public static class Extras implements Serializable {

        /**
         * The accessors keep the underscore (getRoute_data, setRoute_data) so their names match
         * the field.
         */
        private String route_data;

        /**
         * Separate from the top-level t field of BftLocalNotificationModel; each has its own
         * accessors.
         */
        private String t;
        public String getRoute_data() {
            return route_data;
        }

        public String getT() {
            return t;
        }

        public void setT(String t) {
            this.t = t;
        }

        public void setRoute_data(String route_data) {
            this.route_data = route_data;
        }
    }

}
