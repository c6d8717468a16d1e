// Small working replacement for MPAndroidChart: the chart's legend (kept only, not drawn).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
