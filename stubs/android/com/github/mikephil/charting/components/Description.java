// Small working replacement for MPAndroidChart: the chart's description (kept only, not drawn).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
