package org.androidannotations.api.view;

import android.view.View;

/**
 * Stands in for AndroidAnnotations 3.3.2's HasViews (androidannotations-api), with the generic
 * findViewById that Activity and View declare since SDK 26, so that the generated activities and
 * view groups can implement it. This source comes before the jar's class.
 */
public interface HasViews {

    <T extends View> T findViewById(int id);
}
