/*
 * Wraps a cross-promotion payload in two levels: the outer object holds one PromotionModel, which
 * in turn holds a list of CrossAppsModel entries. Both levels are plain getter and setter holders
 * with no checks, so either the promotion or its list may be null when read.
 */
package com.zalsaren.photoframes.custom;

import java.util.List;

public class ResponseModel {

    private PromotionModel CrossPromotion;

    public PromotionModel getCrossPromotion() {
        return CrossPromotion;
    }

    public void setCrossPromotion(PromotionModel crossPromotion) {
        CrossPromotion = crossPromotion;
    }

    @Override
    public String toString() {
        return "ResponseModel{" +
                "CrossPromotion=" + CrossPromotion +
                '}';
    }

    public static class PromotionModel {
        private List<CrossAppsModel> CrossApps;

        public List<CrossAppsModel> getCrossApps() {
            return CrossApps;
        }

        public void setCrossApps(List<CrossAppsModel> crossApps) {
            CrossApps = crossApps;
        }

        @Override
        public String toString() {
            return "ResponseModel{" +
                    "CrossApps=" + CrossApps +
                    '}';
        }
    }
}
