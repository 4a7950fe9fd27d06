/*
 * Plain line layer that draws its stored lines with no drag preview.
 */
package com.taldaro.viewer.connect;

public class LineLayer extends LineLayerBase {
}
