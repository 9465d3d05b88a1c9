/*
 * Contract for obtaining an opened android.hardware.Camera.
 */
package com.fenrimex.cpichealth.barcode.camera;

import android.hardware.Camera;

public interface OpenCameraInterface {
	Camera open();
}
