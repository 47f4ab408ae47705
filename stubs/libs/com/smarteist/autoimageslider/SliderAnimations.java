// Stand-in for the auto image slider library, which no registry here serves.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
