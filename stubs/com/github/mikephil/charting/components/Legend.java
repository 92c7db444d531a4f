// Replacement for MPAndroidChart (not served by a registry): the legend, drawn under the chart
// with the label of each line when enabled.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
