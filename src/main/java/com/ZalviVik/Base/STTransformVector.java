package com.ZalviVik.Base;

import com.ZalviVik.Scene.STLayerVectors;

/**
 * A transform of vector layers (points or regions); its inputs and outputs are vector layers.
 */
public class STTransformVector extends STTransform {

	public STTransformVector() {
	}

	@Override
	public Class[] GetInputClasses(int Index) throws Exception {
		return new Class[] { STLayerVectors.class };
	}
}
