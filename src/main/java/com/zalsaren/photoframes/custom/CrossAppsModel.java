package com.zalsaren.photoframes.custom;

/**
 * Holds one cross-promoted app entry: a label, a package name and an image reference, each a plain
 * string that stays null until its setter is called.
 */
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

    /**
     * The parameter names differ from the fields, but each setter writes exactly the field its
     * getter reads.
     */
    public void setCrossImage(String promotions_image) {
        this.crossImage = promotions_image;
    }

    public void setCrossLabel(String promotions_label) {
        this.crosslabel = promotions_label;
    }

    public void setCrossPackage(String promotions_package) {
        this.crosspackage = promotions_package;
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
