/*
 * Describes HD camera models by code, name resource, category and variant, and keeps them in a
 * static registry shared by all callers. Models must be registered before they can be looked up.
 * Lookups by code fall back to category 2, variant 3 or the normal camera name when the code is
 * unknown. The reverse lookups scan in registration order and fall back to code 2.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

import com.zennolor.jp.apcpbdhdcam.R;

import java.util.LinkedHashMap;

/**
 * Classes for HdCamera Model List
 */
public class HdCameraModel {

    int modelCode;
    int nameResId;
    int category;
    int variant;

    /**
     * nameResId stays 0, so getNameResId returns 0 for such a model rather than the normal-name
     * fallback.
     */
    public HdCameraModel(int modelCode, int category, int variant) {
        this.modelCode = modelCode;
        this.category = category;
        this.variant = variant;
    }

    public HdCameraModel(int modelCode, int nameResId, int category, int variant) {
        this.modelCode = modelCode;
        this.nameResId = nameResId;
        this.category = category;
        this.variant = variant;
    }

    public static class Registry {

        /**
         * Insertion-ordered and keyed by model code; registering the same code again replaces the
         * model but keeps its original position.
         */
        static LinkedHashMap<Integer, HdCameraModel> models = new LinkedHashMap<>();

        public static int getCategory(int modelCode) {
            if (models.get(modelCode) != null) {
                return models.get(modelCode).category;
            }
            return 2;
        }

        public static void clear(){
            models.clear();
        }

        public static void register(HdCameraModel hdModel) {
            models.put(hdModel.modelCode, hdModel);
        }

        /**
         * True when any registered model matches both values; an empty registry gives false.
         */
        public static boolean hasModel(int category, int variant) {
            for (HdCameraModel hdModel : models.values()) {
                if (hdModel.category == category && hdModel.variant == variant)
                    return true;
            }
            return false;
        }

        public static int getVariant(int modelCode) {
            if (models.get(modelCode) != null) {
                return models.get(modelCode).variant;
            }
            return 3;
        }

        public static int getNameResId(int modelCode) {
            if (models.get(modelCode) != null) {
                return models.get(modelCode).nameResId;
            }
            return R.string.hdcameras_normal;
        }

        /**
         * The first match in registration order wins: with codes 5 then 7 both in category 1, the
         * result is 5.
         */
        public static int getModelCodeByCategory(int category) {
            for (HdCameraModel hdModel : models.values()) {
                if (hdModel.category == category)
                    return hdModel.modelCode;
            }
            return 2;
        }

        public static int getModelCodeByVariant(int variant) {
            for (HdCameraModel hdModel : models.values()) {
                if (hdModel.variant == variant)
                    return hdModel.modelCode;
            }
            return 2;
        }
    }
}
