/*
 * Holds one cross-promoted app entry as three strings (a label, a package and an image), each with
 * a getter and setter and no validation. ResponseModel.PromotionModel keeps a list of these, and
 * toString prints all three quoted values, printing null for any field that was never set.
 */
package com.zalsaren.photoframes.custom;

public class CrossAppsModel {
    private String crosslabel;
    private String crosspackage;
    private String crossImage;

    public String getCrossImage() {
        return crossImage;
    }

    public String getCrossLabel() {
        return crosslabel;
    }

    public String getCrossPackage() {
        return crosspackage;
    }

    public void setCrossImage(String crossImage) {
        this.crossImage = crossImage;
    }

    public void setCrossLabel(String crossLabel) {
        this.crosslabel = crossLabel;
    }

    public void setCrossPackage(String crossPackage) {
        this.crosspackage = crossPackage;
    }

    @Override
    public String toString() {
        return "CrossAppsModel{" +
                "crosslabel='" + crosslabel + '\'' +
                ", crosspackage='" + crosspackage + '\'' +
                ", crossImage='" + crossImage + '\'' +
                '}';
    }
}
