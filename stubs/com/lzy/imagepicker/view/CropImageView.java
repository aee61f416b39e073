// Replacement for com.lzy.imagepicker (ImagePicker): only the crop frame's shape, which the app sets.
package com.lzy.imagepicker.view;

public class CropImageView {

    public enum Style {
        RECTANGLE
    }
}
