package com.privetra.fui.biz.process;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter;

/** The filter sliders: a slider value reaches its GPUImage filter through FilterAdjuster. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilterItemStrengthTest {

    private static float read(GPUImageFilter filter, String name) throws Exception {
        Field field = filter.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return ((Number) field.get(filter)).floatValue();
    }

    @Test
    public void sliderValueSetsTheFilterParameter() throws Exception {
        GPUImageGammaFilter gamma = new GPUImageGammaFilter(1.8f);
        FilterItem item = new FilterItem(0, gamma, true);
        // Built at the default 0, which maps to the start of the range.
        assertEquals(1.0f, read(gamma, "gamma"), 1e-6);
        item.setValue(50);
        assertEquals(1.6f, read(gamma, "gamma"), 1e-6);
        item.setValue(-50);
        assertEquals(0.4f, read(gamma, "gamma"), 1e-6);
    }

    @Test
    public void twoParameterAndWholeNumberFilters() throws Exception {
        GPUImageBulgeDistortionFilter bulge = new GPUImageBulgeDistortionFilter();
        new FilterItem(0, bulge, true).setValue(50);
        assertEquals(0.6f, read(bulge, "radius"), 1e-6);
        assertEquals(0.3f, read(bulge, "scale"), 1e-6);

        GPUImageKuwaharaFilter kuwahara = new GPUImageKuwaharaFilter();
        new FilterItem(0, kuwahara).setValue(33.9);
        assertEquals(1f, read(kuwahara, "radius"), 0);
    }

    @Test
    public void filterWithoutAdjusterIsLeftAlone() {
        // Levels has no single strength; setting a value must not fail.
        new FilterItem(0, new GPUImageLevelsFilter(), false).setValue(80);
    }
}
