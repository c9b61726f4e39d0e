/*
 * Checks that the filter factory and the resource helper agree with the order of the FilterType
 * constants. The first 95 constants are built-in filters. NONE and STORE become pass-through
 * filters, and the others become vignette, grade or effect filters. Every constant after those 95
 * belongs to a downloadable pack and is a LUT filter that the factory leaves as pass-through. The
 * pack test checks this split by counting: the per-pack table counts plus 95 must equal the number
 * of constants.
 */
package com.prinono.studio.main.filter.helper;

import android.content.Context;

import com.prinono.studio.main.filter.base.AbsFilter;
import com.prinono.studio.main.filter.base.PassThroughFilter;
import com.prinono.studio.main.filter.effect.EffectFilter;
import com.prinono.studio.main.filter.effect.GradeFilter;
import com.prinono.studio.main.filter.effect.mx.VignetteFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FilterFactoryTest {
    /**
     * The Robolectric application serves as the Context that both the factory and the thumbnail
     * lookup are given.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyTypeBuildsTheFilterItsNameSays() throws Exception {
        // The camera's list shows the first 95 constants: the store, the first look, no filter.
        assertEquals(FilterType.STORE, FilterType.values()[0]);
        assertEquals(FilterType.NONE, FilterType.values()[2]);
        // Requiring more than 95 constants makes sure the pack branch below runs at least once.
        assertTrue(FilterType.values().length > 95);
        for (int i = 0; i < FilterType.values().length; i++) {
            FilterType type = FilterType.values()[i];
            AbsFilter filter = FilterFactory.createFilter(type, context);
            String name = type.name();
            // Pack constants and the two placeholders share the pass-through class. isLutFilter
            // then tells them apart: it must hold for index 95 and above and fail for NONE and
            // STORE.
            if (i >= 95 || type == FilterType.NONE || type == FilterType.STORE) {
                assertSame(name, PassThroughFilter.class, filter.getClass());
                assertEquals(name, i >= 95, FilterResourceHelper.isLutFilter(type));
            } else if (type == FilterType.VIGNETTE_FILTER) {
                assertSame(VignetteFilter.class, filter.getClass());
            } else if (type == FilterType.OSLO || name.matches("[A-Z]+_[123]")) {
                assertSame(name, GradeFilter.class, filter.getClass());
            } else {
                assertSame(name, EffectFilter.class, filter.getClass());
                // Each remaining constant's name must also be a public static String field of
                // EffectFilter, read here by reflection with a null receiver. If the field is
                // missing, NoSuchFieldException fails the test.
                String shader = (String) EffectFilter.class.getField(name).get(null);
                assertEquals(name, shader, ((EffectFilter) filter).getFragmentShader());
            }
            // No built-in constant may count as downloaded.
            assertFalse(name, i < 95 && FilterResourceHelper.isDownloadedFilter(type));
        }
    }

    @Test
    public void aLookGoesAThirdOfTheWayToItsFamilyAtEachLevel() {
        float[] warm1 = grade(FilterType.WARM_1);
        float[] warm2 = grade(FilterType.WARM_2);
        float[] warm3 = grade(FilterType.WARM_3);
        assertEquals(1f / 3f, warm1[GradeFilter.WARMTH], 1e-5f);
        assertEquals(2f / 3f, warm2[GradeFilter.WARMTH], 1e-5f);
        assertEquals(1f, warm3[GradeFilter.WARMTH], 1e-5f);
        // The neutral values stay where the family does not move them.
        assertEquals(1f, warm1[GradeFilter.CONTRAST], 1e-5f);
        // MONO's full value is saturation 0, so MONO_3 reaches 0, and MONO_1 moves a third of the
        // way down from the neutral 1, to 2/3.
        assertEquals(0f, grade(FilterType.MONO_3)[GradeFilter.SATURATION], 1e-5f);
        assertEquals(2f / 3f, grade(FilterType.MONO_1)[GradeFilter.SATURATION], 1e-5f);
    }

    @Test
    public void theShopsPacksGetOneFilterPerTableWithNamesAndThumbnails() {
        // The expected table counts sum to 3+10+3+2+6+4+3+11 = 42.
        Map<String, Integer> tables = new LinkedHashMap<String, Integer>();
        tables.put("portrait_b", 3);
        tables.put("portrait_m", 10);
        tables.put("foodie_a", 3);
        tables.put("seaside_a", 2);
        tables.put("stilllife_c", 6);
        tables.put("architecture_m", 4);
        tables.put("outside_v", 3);
        tables.put("season", 11);
        int total = 0;
        for (Map.Entry<String, Integer> pack : tables.entrySet()) {
            assertEquals(pack.getKey(), (int) pack.getValue(), FilterResourceHelper.getPackFilters(pack.getKey()).size());
            total += pack.getValue();
        }
        // With 42 pack tables the enum must hold 95 + 42 = 137 constants, so no constant is left
        // outside a pack.
        assertEquals(95 + total, FilterType.values().length);
        // An unknown pack gives an empty list.
        assertTrue(FilterResourceHelper.getPackFilters("nowhere").isEmpty());

        // The expected names turn each constant's name into words in title case, with underscores
        // as spaces: NIGHT_VISION becomes "Night Vision".
        assertEquals("Oslo", FilterResourceHelper.getFilterName(FilterType.OSLO));
        assertEquals("Night Vision", FilterResourceHelper.getFilterName(FilterType.NIGHT_VISION));
        assertEquals("Warm 2", FilterResourceHelper.getFilterName(FilterType.WARM_2));
        // The loop starts at 1, so STORE at index 0 is not required to have a thumbnail.
        for (int i = 1; i < 95; i++) {
            assertNotNull(FilterType.values()[i].name(),
                    FilterResourceHelper.getFilterThumbnail(context, FilterType.values()[i]));
        }
        // A pack filter has no bundled thumbnail, so the lookup returns null.
        assertNull(FilterResourceHelper.getFilterThumbnail(context, FilterType.SEASON_VENUS));
    }

    /**
     * The cast holds only for grade types; any other type throws ClassCastException.
     */
    private float[] grade(FilterType type) {
        return ((GradeFilter) FilterFactory.createFilter(type, context)).getParameters();
    }
}
